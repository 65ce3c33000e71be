/*
 * Models a board category. Its values come from the JSON keys named in the annotations, with extra
 * checked and type fields for local use. Categories sort by order and then by name, are matched by
 * _id, and get an int item id from the hash of _id.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class Category implements Serializable, Cloneable, Comparable<Category> {
    @Expose
    @SerializedName("_id")
    public String _id;
    /**
     * checked and type carry no Gson annotations.
     */
    public boolean checked;
    @Expose
    @SerializedName("deleted")
    public boolean deleted;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("group_id")
    public String group_id;
    @Expose
    @SerializedName("lower_name")
    public String lower_name;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("no_push")
    public boolean no_push;
    @Expose
    @SerializedName("order")
    public int order;
    @Expose
    @SerializedName("party_id")
    public String party_id;
    @Expose
    @SerializedName("update_dt")
    public String update_dt;
    /**
     * Defaults to NONE unless code sets ALL or NORMAL.
     */
    public _Type type = _Type.NONE;

    public enum _Type {
        ALL,
        NORMAL,
        NONE
    }

    @NonNull
    public Category clone() throws CloneNotSupportedException {
        return (Category) super.clone();
    }

    /**
     * Sorts by ascending order, then by name. Names are compared directly, so both must be
     * non-null when the orders are equal.
     */
    public int compareTo(Category other) {
        if (this.order == other.order) {
            return this.name.compareTo(other.name);
        }
        return this.order > other.order ? 1 : -1;
    }

    /**
     * Returns the hash of _id, or -1 when _id is empty.
     */
    public int getItemId() {
        if (Utils.isEmpty(this._id)) {
            return -1;
        }
        return this._id.hashCode();
    }

    /**
     * Two nulls count as equal. When only _id is null, v.equals(null) returns false, and otherwise
     * the result is _id.equals(v).
     */
    public boolean isEquals(String v) {
        if (this._id == null && v == null) {
            return true;
        }
        if (this._id == null) {
            return v.equals(this._id);
        }
        return this._id.equals(v);
    }
}
