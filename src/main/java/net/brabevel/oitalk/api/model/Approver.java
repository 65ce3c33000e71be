/*
 * Gson-mapped approver: name, E.164 phone, state string and ok_dt time. clone is shallow, which
 * fully copies it since every field is an immutable String.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Approver implements Serializable, Cloneable {

	@Expose @SerializedName("mobi_e164") public String mobi_e164;
	@Expose @SerializedName("name") public String name;				// 결재자 이름
	@Expose @SerializedName("ok_dt") public String ok_dt;
	@Expose @SerializedName("state") public String state;

	@Override
	@NonNull
	public Approver clone() throws CloneNotSupportedException {
		return (Approver) super.clone();
	}
}
