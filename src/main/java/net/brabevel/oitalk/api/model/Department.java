/*
 * Gson-mapped department node, plus list-display state held in the fields without @SerializedName:
 * depth, is_leaf, selected, checked and item_type. Departments sort by order, compare as equal by
 * photo, name and checked, and build an icon file name from the photo's pattern name.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;

public class Department implements Serializable, Cloneable, Comparable<Department> {
	public int depth = 0;
	public boolean is_leaf = true;
	@SerializedName("name") public String name;
	@SerializedName("root_id") public String root_id;
	@SerializedName("order") public Integer order;
	@SerializedName("_id") public String _id;
	@SerializedName("update_dt") public String update_dt;
	@SerializedName("reg_dt") public String reg_dt;
	@SerializedName("lower_name") public String lower_name;
	@SerializedName("desc") public String desc;
	@SerializedName("deleted") public boolean deleted;
	@SerializedName("creator_id") public String creator_id;
	@SerializedName("private") public boolean isPrivate;
	@SerializedName("parent_id") public String parent_id;
	@SerializedName("children") public List<Children> children;
	/**
	 * Starts non-null, so getPatternName and isNotUsed usually find a photo unless JSON or a
	 * caller sets it to null.
	 */
	@SerializedName("photo") public Photo photo = new Photo();
	@SerializedName("group_user_count") public String group_user_count;
	@SerializedName("group_id") public String group_id;

	public boolean selected = false;

    /**
     * Values for item_type, read and written through setItemType and getItemType.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_CHECK = 2;
    public static final int TYPE_MULTI_CHECK = 3;
    public static final String PTN_PREFIX = "icon_de_";

    public boolean checked = false;
    public int item_type = TYPE_ITEM;

    /**
     * photo is cloned and the children list is copied, but the Children elements are shared.
     */
    @NonNull
    public Department clone() throws CloneNotSupportedException {
        Department d = (Department)super.clone();
        if (photo != null) {
            d.photo = photo.clone();
        }
        if (children != null) {
			d.children = new ArrayList<>(children);
        }
        return d;
    }

	/**
	 * Sorts ascending by order, with a null order counted as 0. For example, order 3 against a
	 * null order gives 1.
	 */
	@Override
	public int compareTo(Department another) {
		int order = getOrder();
		int another_order = another.getOrder();
		return (order == another_order ? 0 : (order > another_order ? 1 : -1));
	}

	/**
	 * An overload of Object.equals. It compares photo only when this photo is non-null, treats a
	 * null name as "", and also compares checked. _id is not compared.
	 */
	public boolean equals(Department d) {
		if (d == null) {
			return false;
		}

        if (photo != null) {
            if (!photo.equals(d.photo)) {
                return false;
            }
        }
		if (!getName().equals(d.getName())) {
			return false;
		}
		if (checked != d.checked) {
			return false;
		}
		return true;
	}

    public void setItemType(int type) {
        this.item_type = type;
    }

    public int getItemType() {
        return this.item_type;
    }

	public String getId() {
		return _id;
	}

	/**
	 * Hash of _id, or -1 when it is empty. Distinct ids can collide.
	 */
	public long getItemId() {
		return (!Utils.isEmpty(_id) ? _id.hashCode() : -1);
	}

	public String getName() {
		return (!Utils.isEmpty(name) ? name : "");
	}

	public int getOrder() {
		return (order != null) ? order : 0;
	}

    public void setChecked(boolean b) {
        this.checked = b;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * True when there is no photo, or the photo has neither a pattern name nor a url.
     */
    public boolean isNotUsed() {
		return (photo == null || (Utils.isEmpty(photo.getPatternName()) && Utils.isEmpty(photo.url)));
    }

	/**
	 * For a pattern name p, returns "icon_de_" + p + ".png". Otherwise returns "".
	 */
	public String getPatternName() {
		if (photo != null && !Utils.isEmpty(photo.getPatternName())) {
			return PTN_PREFIX+photo.getPatternName()+".png";
		}
		return "";
	}
}
