package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One boolean per profile field, named after that field. All fields are primitives, so
 * super.clone() yields a fully independent copy with every flag preserved.
 */
public class MemberInfo implements Serializable, Cloneable {
    @Expose @SerializedName("name") public boolean name;
	@Expose @SerializedName("email") public boolean email;
	@Expose @SerializedName("birthday") public boolean birthday;
	@Expose @SerializedName("mobi_phone") public boolean mobi_phone;
	@Expose @SerializedName("sex") public boolean sex;
	@Expose @SerializedName("etc0") public boolean etc0;
	@Expose @SerializedName("etc1") public boolean etc1;
	@Expose @SerializedName("etc2") public boolean etc2;
	@Expose @SerializedName("level") public boolean level;
	@Expose @SerializedName("reg_no") public boolean reg_no;
	@Expose @SerializedName("home_addr") public boolean home_addr;
	@Expose @SerializedName("department") public boolean department;
	@Expose @SerializedName("recommender") public boolean recommender;
	
	/**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	public MemberInfo clone() throws CloneNotSupportedException {
		return (MemberInfo) super.clone();
	}
}
