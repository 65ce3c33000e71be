package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Recurrence option. All fields are primitives or immutable Strings, so super.clone() needs no
 * further copying.
 */
public class IntervalOpt implements Serializable, Cloneable {
	@Expose @SerializedName("th") public int th;
	@Expose @SerializedName("dow") public String dow;
	@Expose @SerializedName("day") public int day;

	public IntervalOpt() { }

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	@NonNull
	public IntervalOpt clone() throws CloneNotSupportedException {
		return (IntervalOpt)super.clone();
	}
}
