/*
 * Links a server Account to a phone number and name, plus list state (checked, new flag, view
 * type) held in fields without @Expose. Display names come from getName, which first asks the
 * PhoneBook singleton for a local contact with the same number, so sorting and labels depend on
 * the device address book. account may be a GroupUser, in which case the account id is read from
 * account_id and _id is the group user id.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.model.LocalContact;

/**
 * 연락처 사용자 정보
 */
public class AccountContact implements Serializable, Cloneable, Comparable<AccountContact> {
	@Expose @SerializedName("account") public Account account;
	@Expose @SerializedName("block_type") public String block_type;
    @Expose @SerializedName("mobi_e164") public String mobi_e164;
    @Expose @SerializedName("mobi_phone") public String mobi_phone;
	@Expose @SerializedName("name") public String name;
	@Expose @SerializedName("owner_id") public String owner_id;		/// 친구 목록 소유자 ID
	@Expose @SerializedName("reg_dt") public String reg_dt;
	@Expose @SerializedName("update_dt") public String update_dt;

	private boolean checked;
	private boolean isNewFlag;
	private int viewType;

	public AccountContact() {
		// Starts with an empty Account so account-based getters have an object to read.
		account = new Account();
	}

	public AccountContact(String ownerId, Account account) {
		owner_id = ownerId;
		// Keeps the given reference as is; it may be null.
		this.account = account;
	}

	/**
	 * The GroupUser itself becomes account, and its name and both phone forms are copied into this
	 * contact.
	 */
	public AccountContact(GroupUser user) {
		account = user;
		if (user != null) {
			name = user.getName();
			mobi_phone = user.getPhoneNumber();
			mobi_e164 = user.getPhoneNumberE164();
		}
	}

	@NonNull
	@Override
	public AccountContact clone() throws CloneNotSupportedException {
		AccountContact clone = (AccountContact) super.clone();

		// Deep-copies account so the clone can be edited separately.
		if(account != null) clone.account = account.clone();
		return clone;
	}

	@Override
	public int compareTo(AccountContact o) {
        // Empty names sort after named contacts, and a null other counts as empty: "" versus "Kim"
        // returns 1, putting "Kim" first. Named pairs compare ignoring case.
        if (getName().length() == 0) {
            if (o == null || o.getName().length() == 0) {
                return 0;
            }
            return 1;
        }

        if (o == null || o.getName().length() == 0) {
            return -1;
        }

        return getName().compareToIgnoreCase(o.getName());
    }

	public boolean equals(AccountContact contact) {
		// Only update_dt is compared, so two contacts with no update time ("" and "") count as
		// equal once the other's account is present.
		if(contact == null || contact.account == null) return false;
		return getUpdateDt().equals(contact.getUpdateDt());
	}

	public boolean equalsId(String id) {
		return id != null && id.equals(getAccountId());
	}

	public String getAccountId() {
		// For a GroupUser, _id identifies the group membership, so the account id comes from
		// account_id.
		if(account instanceof GroupUser) return ((GroupUser)account).account_id;
		return account != null ? account._id : "";
	}

	public String getAccountName() {
		return account != null ? account.getName() : "";
	}

	public String getGroupUserId() {
		if(account instanceof GroupUser) return account._id;
		return "";
	}

	public String getIntroduce() {
		return account != null ? account.getIntroduce() : "";
	}

	public int getItemId() {
		// Contacts without an account id fall back to the phone number hash; -1 when neither
		// exists.
		if(account != null && !Utils.isEmpty(account._id)) {
			return account._id.hashCode();
		} else {
			return (!Utils.isEmpty(mobi_phone)) ? mobi_phone.hashCode() : -1;
		}
	}

	public String getName() {
		// Priority is the local address-book name, then this record's name, then the account name,
		// each trimmed.
		LocalContact contact = PhoneBook.getInstance().get(mobi_phone);

		if (contact != null && !Utils.isEmpty(contact.name)) {
			return contact.name.trim();
		}

		if (!TextUtils.isEmpty(name)) {
			return name.trim();
		}

		return getAccountName();
	}

	public String getNationalPhoneNumber() {
		return PhoneNumberUtils.formattedNationalPhoneNumber(mobi_phone);
	}

	public String getPhoneNumber() {
		return !Utils.isEmpty(mobi_phone) ? mobi_phone : "";
	}

	public String getPhoneNumberE164() {
		return !Utils.isEmpty(mobi_e164) ? mobi_e164 : "";
	}

	public String getThumbUrl() {
		return account != null ? account.getThumbUrl() : "";
	}

	public String getUpdateDt() {
		return (update_dt != null) ? update_dt : "";
	}

	public String getUrl() {
		return account != null ? account.getUrl() : "";
	}

	public String getViewName() {
		if(account == null) return "";

		// Group users show their raw name field, the signed-in user sees the account name, and
		// everyone else gets the address-book-aware getName.
		return (account instanceof GroupUser) ? name : (MyAccount.getInstance().isSelf(getAccountId())) ? getAccountName() : getName();
	}

	public int getViewType() {
		return viewType;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isGroupUser() {
		return account instanceof GroupUser;
	}

	public boolean isInstaller() {
		// True when the contact matched a server account with a non-empty id.
		return account != null && !Utils.isEmpty(account._id);
	}

	public boolean isNewFlag() {
		return isNewFlag;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setNewFlag(boolean newFlag) {
		isNewFlag = newFlag;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
