/*
 * Holds one received invitation as mapped from JSON by Gson: the group and department it comes
 * from, its photo, caller and target, and the chat room it refers to. Invitations sort by their
 * registration time string. clone() gives copies with separate photo, caller and target objects.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Invitation implements Serializable, Cloneable, Comparable<Invitation> {
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("group_id") public String group_id;
	@Expose @SerializedName("group_name") public String group_name;
	@Expose @SerializedName("catch_id") public String catch_id;
	@Expose @SerializedName("department_id") public String department_id;
	@Expose @SerializedName("department_name") public String department_name;
	@Expose @SerializedName("photo") public Photo photo;
    @Expose @SerializedName("caller") public Caller caller;
	@Expose @SerializedName("target") public Target target;
	@Expose @SerializedName("reg_dt") public String reg_dt;
	@Expose @SerializedName("type") public String type;
	@Expose @SerializedName("url") public String url;
	@Expose @SerializedName("party_id") public String party_id;				// 대화방ID
	@Expose @SerializedName("party_name") public String party_name;				// 대화방

	@Override
	protected Invitation clone() throws CloneNotSupportedException {
		Invitation clone = (Invitation) super.clone();

		if (photo != null) {
			clone.photo = photo.clone();
		}

		if (caller != null) {
			clone.caller = caller.clone();
		}

		if (target != null) {
			clone.target = target.clone();
		}
		
		return clone;
	}

    public String getRegDt() {
        return (reg_dt == null ? "" : reg_dt);
    }

    /**
     * Compares reg_dt as plain strings with null treated as empty, so undated invitations sort
     * first. The order follows time only as far as the strings sort that way, for example in one
     * zero-padded format. A null obj throws.
     */
    @Override
    public int compareTo(Invitation obj) {
        return (getRegDt().compareTo(obj.getRegDt()));
    }
}
