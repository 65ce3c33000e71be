/*
 * Holds one joined flag from the server; clone is shallow, which copies it fully since the only
 * field is a boolean.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountState implements Serializable, Cloneable {
	@Expose @SerializedName("joined") public boolean joined;

	@Override
	@NonNull
	public AccountState clone() throws CloneNotSupportedException {
		return (AccountState) super.clone();
	}
}
