/*
 * Gson-mapped, serializable menu entry holding id, icon and text strings. clone is a
 * field-by-field copy; because Strings are immutable, fields of the copy can be reassigned without
 * affecting the original.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable, Cloneable
{
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("text")
    @Expose
    public String text;

    @NonNull
    @Override
    public MenuItem clone() throws CloneNotSupportedException {
        MenuItem mi = (MenuItem)super.clone();

        return mi;
    }
}
