/*
 * Holds an enabled flag and its update time, mapped from JSON by Gson.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mini implements Serializable, Cloneable {
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("update_dt") public String update_dt;

	/**
	 * The fields are a primitive and a String, so the shallow copy from super.clone() shares
	 * nothing that can change.
	 */
	@Override
	public Mini clone() throws CloneNotSupportedException {
		return (Mini) super.clone();
	}
}
