/*
 * Describes one block entry in which owner_id has blocked account_id, with type holding MSG or
 * MSG_PROFILE. The equals helpers compare nullable fields without throwing, and getName feeds
 * compareTo so entries sort by name, a missing name counting as "". clone is shallow, which is a
 * full copy here since every instance field is a String or boolean.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class AccountBlock implements Serializable, Cloneable, Comparable<AccountBlock> {
	public static final String MSG = "msg";
	public static final String MSG_PROFILE = "msg_profile";

	@Expose @SerializedName("_id") public String _id;
	@Expose @SerializedName("account_id") public String account_id;
	@Expose @SerializedName("deleted") public boolean deleted;
	@Expose @SerializedName("name") public String name;
	@Expose @SerializedName("owner_id") public String owner_id;	// 차단 설정 사용자
	@Expose @SerializedName("photo_thumb_url") public String photo_thumb_url;
	@Expose @SerializedName("reg_dt") public String reg_dt;
	@Expose @SerializedName("type") public String type;					// msg or msg_profile
	@Expose @SerializedName("update_dt") public String update_dt;

	@Override
	@NonNull
	public AccountBlock clone() throws CloneNotSupportedException {
		return (AccountBlock) super.clone();
	}

	@Override
	public int compareTo(AccountBlock o) {
		return getName().compareTo(o.getName());
	}

	public boolean equalsAccountId(String accountId) {
		// A null stored account_id yields false instead of throwing; a null argument also yields
		// false.
		return account_id != null && account_id.equals(accountId);
	}

	public boolean equalsId(String id) {
		return _id != null && _id.equals(id);
	}

	public boolean equalsType(String type) {
		return this.type != null && this.type.equals(type);
	}

	public long getItemId() {
		// Hash of _id as a long, or -1 when the id is empty.
		return !Utils.isEmpty(_id) ? _id.hashCode() : -1;
	}

	public String getName() {
		return (name != null) ? name : "";
	}

	public String getPhotoThumbUrl() {
		return (photo_thumb_url != null) ? photo_thumb_url : "";
	}
}
