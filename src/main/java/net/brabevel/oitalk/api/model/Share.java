/*
 * Gson model listing shared department names; clone gives the copy its own list holding the same
 * strings, so adding or removing departments on one does not affect the other.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Share implements Serializable, Cloneable {
    @Expose
    @SerializedName("departments")
    public List<String> departments;

    @NonNull
    @Override
    public Share clone() throws CloneNotSupportedException {
        Share clone = (Share) super.clone();
        if (this.departments != null) clone.departments = new ArrayList<>(this.departments);
        return clone;
    }
}
