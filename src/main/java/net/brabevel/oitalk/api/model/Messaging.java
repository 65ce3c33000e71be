package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * individual defaults to false when the field is absent.
 */
public class Messaging implements Serializable, Cloneable {
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("individual") public boolean individual = false;

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	@NonNull
	public Messaging clone() throws CloneNotSupportedException {
		return (Messaging) super.clone();
	}
}
