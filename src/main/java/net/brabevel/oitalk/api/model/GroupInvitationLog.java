/*
 * Carries one logged group invitation as mapped from JSON by Gson: the group, its target, the
 * referred account and name, and registration and update times kept as strings. A clone() copy
 * gets its own Target. The getters replace missing values with empty strings, so display code need
 * not handle null.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupInvitationLog implements Serializable, Cloneable {
    @Expose @SerializedName("_id") public String _id;
	@Expose @SerializedName("group_id") public String group_id;
	@Expose @SerializedName("group_code") public String group_code;
	@Expose @SerializedName("group_name") public String group_name;
	@Expose @SerializedName("target") public Target target;
	@Expose @SerializedName("etc0") public String etc0;
	@Expose @SerializedName("ref_id") public String ref_id;
	@Expose @SerializedName("account_id") public String account_id;
	@Expose @SerializedName("ref_name") public String ref_name;
	@Expose @SerializedName("deparment_id") public String deparment_id;
	@Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("update_dt") public String update_dt;

	public GroupInvitationLog() {
	}

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	@NonNull
	public GroupInvitationLog clone() throws CloneNotSupportedException {
        // super.clone() copies every field by reference; target is the only field that is not a
        // String, so it is the only one cloned again below.
        GroupInvitationLog clone = (GroupInvitationLog) super.clone();

        if (target != null) {
            clone.target = target.clone();
        }

        return clone;
	}

    /**
     * A null name becomes an empty string; unlike getEtc0, the value is not trimmed.
     */
    public String getGroupName() {
        return (group_name == null ? "" : group_name);
    }

    public String getUserName() {
        return (ref_name == null ? "" : ref_name);
    }

    /**
     * Trims surrounding whitespace, so a value of only spaces comes back as an empty string, the
     * same as null.
     */
    public String getEtc0() {
        return (etc0 != null ? etc0.trim() : "");
    }
}
