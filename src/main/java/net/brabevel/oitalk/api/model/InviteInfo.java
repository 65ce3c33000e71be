package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * All fields are Strings, so super.clone() gives an independent copy.
 */
public class InviteInfo implements Serializable, Cloneable {
	@Expose @SerializedName("etc0") public String etc0;
	@Expose @SerializedName("department_id") public String department_id;

	public InviteInfo() { }

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	@NonNull
	public InviteInfo clone() throws CloneNotSupportedException {
		return (InviteInfo)super.clone();
	}

    /**
     * null gives "", and any other value is returned trimmed.
     */
    public String getEtc0() {
        return (etc0 != null ? etc0.trim() : "");
    }
}
