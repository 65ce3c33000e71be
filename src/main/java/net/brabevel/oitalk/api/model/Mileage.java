/*
 * Holds employee and caller mileage as Number values mapped from JSON by Gson.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mileage implements Serializable, Cloneable {
    @Expose @SerializedName("employee") public Number employee;
    @Expose @SerializedName("caller") public Number caller;

	/**
	 * The copy shares both Number references; the standard wrapper types are immutable, so this is
	 * only a concern for a mutable Number subclass.
	 */
	@Override
	public Mileage clone() throws CloneNotSupportedException {
		return (Mileage) super.clone();
	}
}
