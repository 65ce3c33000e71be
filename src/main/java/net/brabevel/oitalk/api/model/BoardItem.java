/*
 * Models one board entry in a list. Its values come from the JSON keys named in the annotations.
 * It sorts by display order and then by name, and clone gives a copy whose share, photo and admin
 * lists can change without affecting the original.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;

public class BoardItem implements Serializable, Comparable<BoardItem>, Cloneable {
    @Expose
    @SerializedName("admin_ids")
    public List<String> admin_ids;
    @Expose
    @SerializedName("admins")
    public List<GroupUser> admins;
    /**
     * Not annotated for Gson, unlike the other fields.
     */
    public boolean checked;
    @Expose
    @SerializedName("creator_id")
    public String creator_id;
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
    @SerializedName("opened")
    public boolean opened;
    @Expose
    @SerializedName("order")
    public int order;
    @Expose
    @SerializedName("photo")
    public Photo photo;
    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;
    @Expose
    @SerializedName("share")
    public Share share;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("update_dt")
    public String update_dt;
    @Expose
    @SerializedName("_id")
    public String _id;

    public BoardItem() {
    }

    public BoardItem(String id) {
        this._id = id;
    }

    /**
     * Clones share and photo and copies both admin lists into new ArrayLists. The GroupUser
     * elements inside admins are still shared.
     */
    @NonNull
    public BoardItem clone() throws CloneNotSupportedException {
        BoardItem item = (BoardItem) super.clone();
        if (this.share != null) {
            item.share = this.share.clone();
        }
        if (this.photo != null) {
            item.photo = this.photo.clone();
        }
        if (this.admins != null) {
            item.admins = new ArrayList(this.admins);
        }
        if (this.admin_ids != null) {
            item.admin_ids = new ArrayList(this.admin_ids);
        }
        return item;
    }

    /**
     * Sorts by ascending order, then by name with null as "". For example, order 1 comes before
     * order 3, and two entries with order 2 compare "A" against "B".
     */
    public int compareTo(BoardItem other) {
        if (this.order == other.order) {
            return getName().compareTo(other.getName());
        }
        return this.order > other.order ? 1 : -1;
    }

    /**
     * Returns the hash of _id for adapter ids, or -1 when _id is empty.
     */
    public int getItemId() {
        if (Utils.isEmpty(this._id)) {
            return -1;
        }
        return this._id.hashCode();
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }
}
