/*
 * Holds metadata exchanged with the web page as JSON, with each exposed field bound to its
 * snake_case key; it can be serialized or shallow-copied so a caller can keep its own copy.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Meta implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("group_id")
    public String group_id;

    @Expose
    @SerializedName("car_num")
    public String car_num;


    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("user_id")
    public String user_id;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("submit_text")
    public String submit_text;

    @Expose
    @SerializedName("sec")
    public String sec;

    public String etc0;

    public String inviter;

    public String group_code;

    public String mobi_e164;

    public List<String> dept_ids;

    /**
     * Never returns null: a missing number gives an empty string, and surrounding spaces are
     * dropped, so " AB12 " becomes "AB12".
     */
    public String getCarNum() {
        return car_num != null ? car_num.trim() : "";
    }

    @NonNull
    @Override
    public Meta clone() throws CloneNotSupportedException {
        // Shallow copy: the copy's dept_ids still points to the same list as the original's.
        return (Meta) super.clone();
    }
}
