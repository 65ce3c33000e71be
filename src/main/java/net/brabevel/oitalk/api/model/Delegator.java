/*
 * Gson-mapped name and phone_e164 pair. clone's field copy is complete because both fields are
 * immutable strings.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Delegator implements Serializable, Cloneable {
	@Expose @SerializedName("phone_e164") public String phone_e164;
	@Expose @SerializedName("name") public String name;

	@NonNull
	public Delegator clone() throws CloneNotSupportedException {
		return (Delegator)super.clone();
	}
}
