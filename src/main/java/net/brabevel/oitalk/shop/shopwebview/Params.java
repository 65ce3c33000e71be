/*
 * A serializable set of string options, a style and a force flag, mapped by Gson under the JSON
 * names shown.
 */
package net.brabevel.oitalk.shop.shopwebview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Params implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("style")
    @Expose
    public String style;


    @SerializedName("start")
    @Expose
    public String start;

    @SerializedName("end")
    @Expose
    public String end;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("mobi_e164")
    @Expose
    public String mobi_e164;

    @SerializedName("foo")
    @Expose
    public String foo;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("date")
    @Expose
    public String date;

    @SerializedName("force")
    @Expose
    public boolean force = false;


    /**
     * Compares only name, and two null names count as equal; every other field is ignored.
     */
    public boolean isEquals(@NonNull Params b) {
        String B = b.name;
        String A = this.name;

        if(B != null) {
            return B.equals(A);
        }
        else if(A != null) {
            return A.equals(B);
        }
        return B == A;
    }


    public boolean isModalStyle() {
        return style != null && style.equals("modal");
    }


    /**
     * A null style counts as normal, and any style other than normal or modal makes both checks
     * false.
     */
    public boolean isNormalStyle() {
        return style == null || style.equals("normal");
    }

}
