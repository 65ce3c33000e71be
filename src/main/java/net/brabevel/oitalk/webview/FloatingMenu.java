/*
 * Gson-mapped, serializable list of menu items. clone gives the copy its own ArrayList, so adding
 * or removing entries leaves the original alone, yet both share the same MenuItem objects; a null
 * list stays null.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FloatingMenu implements Serializable, Cloneable
{
    @SerializedName("items")
    @Expose
    public List<MenuItem> items;

    @NonNull
    @Override
    public FloatingMenu clone() throws CloneNotSupportedException {
        FloatingMenu fm = (FloatingMenu)super.clone();

        if(items != null)
            fm.items = new ArrayList<>(items);

        return fm;
    }
}
