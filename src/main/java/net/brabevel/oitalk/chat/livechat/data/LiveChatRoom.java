/*
 * Holds one live chat call between a caller and a receiver in a group: the ids, a call state, and
 * an optional Option carrying sound and vibration flags. A room can be built empty, from explicit
 * ids, from a Payload, or from a Parcel. Gson maps its exposed fields by their serialized names,
 * and Parcel writing and reading follow one fixed field order. Display names and thumbnails are
 * looked up in local databases on every call, and whether the group is B2C decides which tables
 * are used.
 */
package net.brabevel.oitalk.chat.livechat.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupUserDB;

public class LiveChatRoom implements Serializable, Cloneable, Parcelable {
	/**
	 * These are the call states: isEnded tests for IDLE and isChatting tests for OFFHOOK, while
	 * RINGING is not read anywhere in this class.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_RINGING = 1;
	public static final int STATE_OFFHOOK = 2;

	@Expose
	@SerializedName("option")
	private Option option;

	@Expose
	@SerializedName("state")
	private int state = -1;

	@Expose
	@SerializedName("group_id")
	private String group_id;

	@Expose
	@SerializedName("group_url")
	private String group_url;

	@Expose
	@SerializedName("caller")
	private String caller;

	@Expose
	@SerializedName("receiver")
	private String receiver;

	@Expose
	@SerializedName("call_id")
	private String call_id;

	/**
	 * Fields are read in exactly the order writeToParcel writes them: five strings, then the state
	 * int, then the Option. Changing the order on only one side shifts every later field.
	 */
	protected LiveChatRoom(Parcel in) {
		group_id = in.readString();
		group_url = in.readString();
		caller = in.readString();
		receiver = in.readString();
		call_id = in.readString();
		state = in.readInt();

		Serializable serializable = in.readSerializable();
		// When the room had no Option, a null was written, which reads back as null, fails the
		// instanceof test and leaves option null.
		if(serializable instanceof Option) {
			option = (Option)serializable;
		}
	}

	public LiveChatRoom() {
	}

	public LiveChatRoom(String groupId, String groupUrl, String caller, String receiver, String callId) {
		this.group_id = groupId;
		this.group_url = groupUrl;
		this.caller = caller;
		this.receiver = receiver;
		this.call_id = callId;
	}

	/**
	 * Only the five ids are copied, so state stays -1 and option stays null.
	 */
	public LiveChatRoom(@NonNull Payload payload) {
		group_id = payload.getGroupId();
		group_url = payload.getGroupUrl();
		caller = payload.getCaller();
		receiver = payload.getReceiver();
		call_id = payload.getCallId();
	}

	@NonNull
	@Override
	public LiveChatRoom clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. Sharing the String fields is harmless because
		// strings are immutable, but Option has public mutable flags, so it is cloned to keep
		// changes on the copy away from this room.
		LiveChatRoom cloneRoom = (LiveChatRoom) super.clone();
		if(option != null) {
			cloneRoom.option = option.clone();
		}

		return cloneRoom;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(group_id);
		dest.writeString(group_url);
		dest.writeString(caller);
		dest.writeString(receiver);
		dest.writeString(call_id);
		dest.writeInt(state);
		if(option != null) {
			dest.writeSerializable(option);
		} else {
			dest.writeSerializable(null);
		}
	}

	public static final Creator<LiveChatRoom> CREATOR = new Creator<LiveChatRoom>() {
		@Override
		public LiveChatRoom createFromParcel(Parcel in) {
			return new LiveChatRoom(in);
		}

		@Override
		public LiveChatRoom[] newArray(int size) {
			return new LiveChatRoom[size];
		}
	};

	public String getCallId() {
		return call_id;
	}

	public String getCaller() {
		return caller;
	}

	public String getCallerName() {
		return resolveName(caller);
	}

	public String getCallerThumbUrl() {
		return resolveThumbUrl(caller);
	}

	public String getGroupId() {
		return group_id;
	}

	public String getGroupUrl() {
		return group_url;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverName() {
		return resolveName(receiver);
	}

	public String getReceiverThumbUrl() {
		return resolveThumbUrl(receiver);
	}

	public int getState() {
		return state;
	}

	/**
	 * B2C status is computed from the group id on each call, and that result also picks the lookup
	 * tables used by resolveName and resolveThumbUrl.
	 */
	public boolean isB2C() {
		return Group.isB2C(getGroupId());
	}

	/**
	 * Compares the local account with the caller; isIncoming is simply the negation of this.
	 */
	public boolean isCaller() {
		return MyAccount.getInstance().equal(caller);
	}

	public boolean isChatting() {
		return (state == STATE_OFFHOOK);
	}

	public boolean isEnded() {
		return (state == STATE_IDLE);
	}

	public boolean isEqualsCallId(String callId) {
		// Returns false whenever this room has no call id, even if the argument is also empty or
		// null.
		return (!Utils.isEmpty(call_id) && call_id.equals(callId));
	}

	public boolean isEqualsCaller(String caller) {
		return (!Utils.isEmpty(this.caller) && this.caller.equals(caller));
	}

	public boolean isEqualsLocal(String account) {
		// Compares the account with the caller when the room is incoming, and with the receiver
		// when the local account placed the call.
		return (isIncoming() ? getCaller() : getReceiver()).equals(account);
	}

	public boolean isEqualsReceiver(String receiver) {
		return (!Utils.isEmpty(this.receiver) && this.receiver.equals(receiver));
	}

	public boolean isIncoming() {
		return !isCaller();
	}

	public boolean isSoundOn() {
		return (option != null && option.sound);
	}

	public boolean isVibrationOn() {
		return (option != null && option.vibration);
	}

	public void setCallId(String callId) {
		this.call_id = callId;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * An empty account gives "". Non-B2C groups read the member name from the group's user table.
	 * B2C rooms try the contact table first and fall back to the account table only when the
	 * contact name is empty; for example, an account with no saved contact name gets its
	 * account-table name.
	 */
	private String resolveName(String account) {
		if(Utils.isEmpty(account))
			return "";

		if(!isB2C()) {
			return GroupUserDB.getInstance().getNameByAccId(getGroupId(), account);
		}

		String storedName = AccountContactDB.getInstance().getName(account);
		if(Utils.isEmpty(storedName)) {
			storedName = AccountDB.getInstance().getName(account);
		}

		return storedName;
	}

	/**
	 * Uses the same empty check and the same table order as resolveName, but returns thumbnail
	 * URLs.
	 */
	private String resolveThumbUrl(String account) {
		if(Utils.isEmpty(account))
			return "";

		if(!isB2C()) {
			return GroupUserDB.getInstance().getThumbUrlByAccId(getGroupId(), account);
		}

		String storedThumbUrl = AccountContactDB.getInstance().getThumbUrl(account);
		if(Utils.isEmpty(storedThumbUrl)) {
			storedThumbUrl = AccountDB.getInstance().getThumbUrl(account);
		}

		return storedThumbUrl;
	}
}
