/*
 * Holds string fields and a FloatingMenu that Gson fills from the JSON keys named in each
 * @SerializedName. clone makes a shallow copy, then replaces floating_menu with its own clone when
 * one is present, so the copy and the original do not share that object. The string fields stay
 * shared, which is harmless because String is immutable.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _PopupWindow implements Serializable, Cloneable  {
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("style")
    @Expose
    public String style;
    @SerializedName("no_title")
    @Expose
    public String no_title;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("floating_menu")
    @Expose
    public FloatingMenu floating_menu;

    @NonNull
    @Override
    public _PopupWindow clone() throws CloneNotSupportedException {
        _PopupWindow obj = (_PopupWindow)super.clone();
        // A null floating_menu stays null in the copy.
        if (this.floating_menu != null) {
            obj.floating_menu = this.floating_menu.clone();
        }

        return obj;
    }
}
