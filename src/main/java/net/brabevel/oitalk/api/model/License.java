package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.DateUtil;

/**
 * Group license. All fields are primitives or Strings, so super.clone() gives an independent copy.
 * Both limits are 0 when absent.
 */
public class License implements Serializable, Cloneable {
	@Expose @SerializedName("key") public String key;
    @Expose @SerializedName("name") public String name;
	@Expose @SerializedName("expire_dt") public String expire_dt;
	@Expose @SerializedName("reg_dt") public String reg_dt;
	@Expose @SerializedName("max_users") public int max_users;
	@Expose @SerializedName("max_guests") public int max_guests;

	/**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	public License clone() throws CloneNotSupportedException {
		return (License) super.clone();
	}

	public boolean isExpire() {
		return DateUtil.isExpire(expire_dt);
	}
}
