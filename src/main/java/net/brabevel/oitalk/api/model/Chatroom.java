/*
 * Models a chat room as exchanged through Gson, together with the derived values a room list
 * needs: display name, member ids, party and one-to-one status, push-alert state, blocked and
 * hidden status, and ordering by latest activity. Several of these read local state outside the
 * object: the MyAccount singleton to skip the current user, and AccountDB, AccountContactDB,
 * GroupUserDB and AccountBlockDB for names and blocks. removeMember also writes the member list
 * back through ChatroomDB. An empty _id marks a room with no server id, and isParty, getMemberIds
 * and isEqualsId change behaviour on it. clone copies the lists, so a copy can be edited without
 * changing the original.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.GroupUserDB;

public class Chatroom implements Serializable, Cloneable, Comparable<Chatroom> {
	/**
	 * isSystem compares creator_id against this value. It is not final, so it can be reassigned at
	 * runtime.
	 */
	public static String SYS_CREATOR_ID = "000000010000010002000000"; // oitalk 시스템
																		// 관리자

	@Expose @SerializedName("_id")
	public String _id;
	@Expose @SerializedName("creator_id")
	public String creator_id;
	@Expose @SerializedName("party")
	public boolean party;
	@Expose @SerializedName("members")
	public List<String> members;
	@Expose @SerializedName("name")
	public String name;
	@Expose @SerializedName("category")
	public String category;
	@Expose @SerializedName("subcategory")
	public String subcategory;
	@Expose @SerializedName("type")
	public String type; // 채팅방타입 alone, nor, sec, conf, live
	@Expose @SerializedName("group_id")
	public String group_id;
	@Expose @SerializedName("last_chat")
	public LastChat last_chat;
	@Expose @SerializedName("notice")
	public ChatNotice notice;
	@Expose @SerializedName("unread")
	public int unread;
	public Date dt;
	@Expose @SerializedName("reg_dt")
	public String reg_dt;
	@Expose @SerializedName("update_dt")
	public String update_dt;
	@Expose @SerializedName("conf")
	public Conference conf;
	/**
	 * The type field is compared against these constants. Only TY_ALONE is checked in this class,
	 * through isAlone.
	 */
	public static final String TY_ALONE = "alone"; // 개인
	public static final String TY_NOR = "nor"; // 일반
	public static final String TY_SEC = "sec"; // 보안
	public static final String TY_CONF = "conf"; // 전자회의
	public static final String TY_LIVE = "live"; // 라이브톡

	public boolean bombFlag = false;
	public static final String PUSH_ALERT_ON = "on";
	public static final String PUSH_ALERT_OFF = "off";

	/**
	 * Holds PUSH_ALERT_ON or PUSH_ALERT_OFF. A null or empty value counts as on in isPushAlert but
	 * not in isPushAlertOn.
	 */
	@Expose @SerializedName("push_alert") public String push_alert;
	@Expose @SerializedName("do_not_push_notitalk") public boolean do_not_push_notitalk;
    @Expose @SerializedName("notitalk") public NotiTalk notitalk;
	@Expose @SerializedName("who_blocked_members") public List<String> who_blocked_members;
	@Expose @SerializedName("hide_room_members") public List<String> hide_room_members;
	/**
	 * Used instead of members by getMemberIds and getName when the room is not a party and this
	 * list has more than one entry.
	 */
	@Expose @SerializedName("one2one_members") public List<String> one2one_members;
	@Expose @SerializedName("is_apt") public boolean is_apt;
    @Expose @SerializedName("polls") public List<Poll> polls;

	/**
	 * Creates notitalk and last_chat up front. members and the other lists stay null until set.
	 */
	public Chatroom() {
		notitalk = new NotiTalk();
		last_chat = new LastChat();
	}

	/**
	 * Builds a room locally. party is derived only for rooms without an id: for example, no id
	 * with three member ids gives party true, and any room with an id gives false until setParty
	 * is called.
	 */
	public Chatroom(String group_id, String id, String type, String push_alert, List<String> memberIds) {
		this.group_id = group_id;
		this._id = id;
		this.type = type;
		this.push_alert = push_alert;
		// Copies memberIds, so later changes to the caller's list do not reach the room.
		members = new ArrayList<>();
		if (memberIds != null) {
			members.addAll(memberIds);
		}
		// 아이디가 없는 방은 3명 이상이면 단체방
		party = Utils.isEmpty(id) && memberIds != null && memberIds.size() > 2;
	}

	public String getCreatorId() {
		return creator_id;
	}

	public boolean isSystem() {
		return SYS_CREATOR_ID.equals(creator_id);
	}

	public boolean isNotiTalk() {
		// True only when category is exactly "msg".
		return Chatroom.isCategoryMsg(category);
	}

	public static boolean isCategoryMsg(String category) {
		return (!TextUtils.isEmpty(category) && "msg".equals(category));
	}

	/**
	 * 그룹 아이디
	 * @return 그룹 아이디
	 */
	public String getGroupId() {
		// Falls back to a fixed default group id when group_id is null or empty, so isB2C always
		// checks a non-empty id.
		return Utils.isEmpty(group_id) ? "000000010000010001000000" : group_id;
	}

	public boolean isB2C() {
		return Group.isB2C(getGroupId());
	}

	public int getMemberCount() {
		return members != null ? members.size() : 0;
	}

	public String getRegDt() {
		return (!Utils.isEmpty(reg_dt) ? reg_dt : "");
	}

	public String getLastChatRegDt() {
		return (last_chat != null && !Utils.isEmpty(last_chat.reg_dt)) ? last_chat.reg_dt : "";
	}

	/**
	 * Uses the last chat's reg_dt, then the room's reg_dt, then "". It never returns null, which
	 * equals relies on.
	 */
	public String getLastMessageDate() {
		String date = getLastChatRegDt();
		if (Utils.isEmpty(date)) {
			date = getRegDt();
		}
		return date;
	}

	public String getUpdateDt() {
		return (update_dt != null ? update_dt : "");
	}

	/**
	 * For example, a room with an id, party false and one2one_members [a, b] returns that list,
	 * while an unsaved or party room returns members. The live list is returned, not a copy.
	 */
	public List<String> getMemberIds() {
		List<String> strings;
		if (!isEmptyId() && !party && one2one_members != null && one2one_members.size() > 1) {
			strings = one2one_members;
		} else {
			strings = members;
		}
		return strings;
	}

	/**
	 * 대화상대 썸네일 리스트
	 */
	public List<String> getMemberThumbUrls(List<AccountContact> memberList) {
		List<String> urls = new ArrayList<String>();
		if (memberList != null && !memberList.isEmpty()) {
			for (AccountContact m : memberList) {
				if (MyAccount.getInstance().isSelf(m.getAccountId())) continue;
				urls.add(m.getThumbUrl());
				if (urls.size() >= 4) {
					break;
				}
			}
		}
		return urls;
	}

	/**
	 * Returns "" whenever memberList is null or empty, even if the room has a name. Otherwise the
	 * explicit name wins, then the own account name for alone rooms, then up to 15 view names of
	 * other members joined with commas.
	 */
	public String getName(List<AccountContact> memberList) {
		String name = "";
		if (memberList != null && !memberList.isEmpty()) {
			if (!Utils.isEmpty(this.name)) {
				name = this.name;
			} else {
				if (isAlone()) {
					name = MyAccount.getInstance().getName();
				} else {
					List<String> names = new ArrayList<>();
					for (AccountContact member : memberList) {
						if (MyAccount.getInstance().isSelf(member.getAccountId())) continue;
						names.add(member.getViewName());
						if (names.size() >= 15) {
							break;
						}
					}
					if (!names.isEmpty()) {
						name = TextUtils.join(",", names);
					}
				}
			}
		}
		return name;
	}

	/**
	 * Like getName(List), but member names come from the local databases through getMemberName
	 * instead of from contact objects.
	 */
	public String getName() {
		String name = "";
		if (!Utils.isEmpty(this.name)) {
			name = this.name;
		} else {
			if (isAlone()) {
				name = MyAccount.getInstance().getName();
			} else {
				List<String> ids = (!party && one2one_members != null && one2one_members.size() > 1) ? one2one_members : members;
				// At least two ids are needed. A single id, for example, gives "".
				if (ids != null && ids.size() >= 2) {
					int size = ids.size();
					int max = 15;
					// Only the first 15 ids are examined, and the current user counts among them,
					// so 20 ids that include self give at most 14 names.
					int count = size > max?max:size;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < count; i++) {
						String id = ids.get(i);
						if (MyAccount.getInstance().isSelf(id)) continue;
						String n = getMemberName(id);
						if (!Utils.isEmpty(n)) {
							sb.append(n);
							// A comma follows each name except at the last index. If the last id
							// is self or has no name, a trailing comma is left and removed below.
							// For example, ids [A, B, me] build "A,B," and end as "A,B".
							if (i < (count - 1)) {
								sb.append(",");
							}
						}
					}
					String allStr = sb.toString();
					int lastIndexOfComa = allStr.lastIndexOf(",");
					int lastIndex = allStr.length() - 1;
					if (lastIndexOfComa > -1 && lastIndex > -1 && lastIndex == lastIndexOfComa) {
						allStr = allStr.substring(0, lastIndexOfComa);
					}
					name = allStr;
				}
			}
		}
		return name;
	}

	/**
	 * Hash of _id, for use as a stable list item id. Rooms with no id give -1, and distinct ids
	 * can collide.
	 */
	public int getItemId() {
		if (!Utils.isEmpty(_id)) {
			return _id.hashCode();
		}
		return -1;
	}

	public static boolean isAlone(String type) {
		return TY_ALONE.equals(type);
	}

	public boolean isAlone() {
		return isAlone(type);
	}

	/**
	 * In B2C groups, accounts marked unknown give "", and the contact name is preferred over the
	 * account name. Other groups look the name up by account id in the group's user table.
	 */
	private String getMemberName(String memberId) {
		if (Group.isB2C(group_id)) {
			if (AccountDB.getInstance().isExistUnknown(memberId)) return "";
			String name = AccountContactDB.getInstance().getName(memberId);
			if (!Utils.isEmpty(name)) {
				return name;
			}
			return AccountDB.getInstance().getName(memberId);
		} else {
			return GroupUserDB.getInstance().getNameByAccId(group_id, memberId);
		}
	}

	public boolean isBomb() {
		return bombFlag;
	}

	public void setBomb(boolean b) {
		bombFlag = b;
	}

	public void setParty(boolean v) {
		party = v;
	}

	/**
	 * A room without an id derives the flag from members (more than two members means party); a
	 * room with an id uses the stored flag.
	 */
	public boolean isParty() {
        return isEmptyId() ? (members != null && members.size() > 2) : party;
	}

	public boolean isEmptyId() {
		return Utils.isEmpty(_id);
	}

	/**
	 * Always false for a room without an id, even when id is also empty.
	 */
	public boolean isEqualsId(String id) {
		return !isEmptyId() && _id != null && _id.equals(id);
	}

	/**
	 * An overload, not an override of Object.equals, so hash-based collections still use identity.
	 * It compares only the values that change a list row: unread, push_alert, bombFlag, last
	 * message date and update date. Ids and names are ignored.
	 */
	public boolean equals(Chatroom creator) {
		if (creator == null) {
			return false;
		}
		if (unread != creator.unread)
			return false;
		if (!TextUtils.equals(push_alert, creator.push_alert))
			return false;
		if (bombFlag != creator.bombFlag)
			return false;
		if (!getLastMessageDate().equals(creator.getLastMessageDate()))
			return false;
		if (!getUpdateDt().equals(creator.getUpdateDt()))
			return false;
		return true;
	}

	/**
	 * Merges into the existing list rather than replacing it. Ids already present, including
	 * repeats within newMembers, are added once. newMembers must be non-null.
	 */
	public void setMembers(List<String> newMembers) {
		if (members == null) {
			members = new ArrayList<>();
		}
		for (String s : newMembers) {
			if (!members.contains(s)) {
				members.add(s);
			}
		}
	}

	/**
	 * Removes the first occurrence, then stores the whole list under group_id and _id. Nothing is
	 * stored when the list is null or empty.
	 */
	public void removeMember(String memberId) {
		if (members != null && !members.isEmpty()) {
			members.remove(memberId);
			ChatroomDB.getInstance().insertMember(group_id, _id, members, null, true);
		}
	}

	/**
	 * A missing value means on here. Use isPushAlertOn to require an explicit "on".
	 */
	public boolean isPushAlert() {
		return Utils.isEmpty(push_alert) || PUSH_ALERT_ON.equals(push_alert);
	}

	public boolean isPushAlertOn() {
		return PUSH_ALERT_ON.equals(push_alert);
	}

	public void setPushAlert(boolean b) {
		push_alert = b?PUSH_ALERT_ON:PUSH_ALERT_OFF;
		Debug.trace("+++++ push alert = " + push_alert);
	}

	public boolean isDoNotPushNotiTalk() {
		return do_not_push_notitalk;
	}

	public void setDoNotPushNotiTalk(boolean b) {
		do_not_push_notitalk = b;
	}

	/**
	 * Only B2C rooms that are neither party nor alone can be blocked. The room counts as blocked
	 * if any other member id is in the local block table.
	 */
	public boolean isBlocked() {
		if (!isB2C() || isParty() || isAlone()) {
			return false;
		}

		for (String id : getMemberIds()) {
			if (!MyAccount.getInstance().isSelf(id) && AccountBlockDB.getInstance().isExist(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only if the current user's id is in hide_room_members.
	 */
	public boolean isHide() {
		if (hide_room_members != null && !hide_room_members.isEmpty()) {
			return hide_room_members.contains(MyAccount.getInstance().getId());
		}
		return false;
	}

	/**
	 * Lists get new ArrayLists, and last_chat, conf and notice are cloned. List elements such as
	 * Poll entries, as well as notitalk and dt, are shared with the original.
	 */
	public Chatroom clone() throws CloneNotSupportedException {
		Chatroom chatroom = (Chatroom)super.clone();
		if (members != null) {
			chatroom.members = new ArrayList<>(members);
		}
		if (one2one_members != null) {
			chatroom.one2one_members = new ArrayList<>(one2one_members);
		}
		if (last_chat != null) {
			chatroom.last_chat = last_chat.clone();
		}
		if (conf != null) {
			chatroom.conf = conf.clone();
		}
		if (notice != null) {
			chatroom.notice = notice.clone();
		}
        if (polls != null) {
            chatroom.polls = new ArrayList<>(polls);
        }
		if (who_blocked_members != null) {
			chatroom.who_blocked_members = new ArrayList<>(who_blocked_members);
		}
		if (hide_room_members != null) {
			chatroom.hide_room_members = new ArrayList<>(hide_room_members);
		}
		return chatroom;
	}

	/**
	 * Sorts newest first by comparing date strings case-insensitively, so order follows string
	 * order of the stored dates. A room with no dates compares as "" and sorts after any dated
	 * room.
	 */
	@Override
	public int compareTo(Chatroom another) {
		String date1 = !Utils.isEmpty(getLastChatRegDt()) ? getLastChatRegDt() : getRegDt();
		String date2 = !Utils.isEmpty(another.getLastChatRegDt()) ? another.getLastChatRegDt() : another.getRegDt();
		return date2.compareToIgnoreCase(date1);
	}
}
