/*
 * Keeps a local SQLite copy of each group's members, with their department links, extra cars and a
 * per-group sync date, and answers lookups on that copy. Member writes go through insertGroupUser,
 * which updates the row keyed by group id and group user id or inserts a new one. Callers then
 * rebuild the member's department rows and, in add, replace the member's extend_car rows. Deletes
 * cascade by hand to departments, extend cars and the parking SMS state held by ParkingSMSDB. A
 * per-group map of account id to GroupUser, held in userCache, sits in front of findByAccId; reads
 * in findByAccId and updates in insertGroupUser fill it, and most delete paths drop entries.
 * Lookups build SQL text with values passed through escapeSql, while deletes and updates use bound
 * arguments.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.brabevel.common.cache.Cache;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Policy;
import net.brabevel.oitalk.api.model.Sender;

/**
 *
 * TABLES
 *  - group_user
 *  - group_user_department
 *  - extend_car
 *  - group_user_sync_dt
 */
public class GroupUserDB extends BaseDB {
	/**
	 * The JVM initializes this holder class only when getInstance first reads it, so the single
	 * GroupUserDB is created lazily on that first call.
	 */
	private static class SingletonHolder {
		private static final GroupUserDB instance = new GroupUserDB();
	}
	/**
	 * Outer key is the group id and inner key the account id; the inner map stores the GroupUser
	 * objects handed to putCachedUser, not copies made here.
	 */
	private Cache<String, HashMap<String, GroupUser>> userCache = new Cache<>(2);

	public static GroupUserDB getInstance() {
		return GroupUserDB.SingletonHolder.instance;
	}

	/**
	 * SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	 */
	protected String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. A null comes back as null, and string concatenation then turns it into
		// the text null between the quotes, not SQL NULL.
		return value != null ? value.replace("'", "''") : null;
	}

	/**
	 * Caching된 멤버 반환
	 *
	 * @param groupId
	 * @param accountId
	 * @return
	 */
	private GroupUser getCachedUser(String groupId, String accountId) {
		// A miss here never reaches the database; an empty group id or account id, or an uncached
		// group, simply yields null.
		GroupUser user = null;

		if (userCache != null && !Utils.isEmpty(groupId)) {
			HashMap<String, GroupUser> conv = userCache.get(groupId);
			if (conv != null && !Utils.isEmpty(accountId)) {
				user = conv.get(accountId);
			}
		}

		return user;
	}

	/**
	 * One row per department id, so a member in three departments gets three rows built by three
	 * calls.
	 */
	private ContentValues createDepartmentValues(String groupId, String groupUserId, String accountId, String departmentId) {
		ContentValues values = new ContentValues();
		values.put("department_id", departmentId);
		values.put("account_id", accountId);
		values.put("group_id", groupId);
		values.put("group_user_id", groupUserId);
		return values;
	}

	/**
	 * Reads the row the cursor is already positioned on; callers move the cursor first.
	 */
	private ExtendCar toExtendCar(Cursor cursor) {
		ExtendCar extendCar = new ExtendCar();
		extendCar._id = getString(cursor, "extend_car_id");
		extendCar.group_id = getString(cursor, "group_id");
		extendCar.account_id = getString(cursor, "account_id");
		extendCar.state = getString(cursor, "state");
		extendCar.car_num = getString(cursor, "car_num");
		extendCar.car_4digit = getString(cursor, "car_4digit");
		extendCar.recv_phone_e164 = getString(cursor, "recv_phone_e164");
		extendCar.safe_phone_e164 = getString(cursor, "safe_phone_e164");
		extendCar.update_dt = getString(cursor, "update_dt");
		extendCar.reg_dt = getString(cursor, "reg_dt");

		return extendCar;
	}

	/**
	 * Includes the key columns as well, so the same values serve both insertExtendCar and
	 * updateExtendCar, where the keys are rewritten with the values the where clause matched.
	 */
	private ContentValues createExtendCarValues(ExtendCar extendCar) {
		ContentValues values = new ContentValues();
		values.put("extend_car_id", extendCar._id);
		values.put("group_id", extendCar.group_id);
		values.put("account_id", extendCar.account_id);
		values.put("state", extendCar.state);
		values.put("car_num", extendCar.car_num);
		values.put("car_4digit", extendCar.car_4digit);
		values.put("recv_phone_e164", extendCar.recv_phone_e164);
		values.put("safe_phone_e164", extendCar.safe_phone_e164);
		values.put("update_dt", extendCar.update_dt);
		values.put("reg_dt", extendCar.reg_dt);
		return values;
	}

	/**
	 * Flattens the nested objects into prefixed columns. A null nested object writes empty strings
	 * or zeros through the put helpers, so on an update an earlier stored value is overwritten
	 * instead of kept.
	 */
	private ContentValues createGroupUserValues(GroupUser user) {
		ContentValues values = new ContentValues();
		values.put("group_user_id", user._id);
		values.put("group_id", user.group_id);
		values.put("account_id", user.account_id);
		values.put("is_guest", getBoolToInt(user.is_guest));
		values.put("email", user.email);
		// Names are trimmed before storage and a null name is stored as an empty string;
		// getGroupUser trims again on read.
		values.put("name", user.name != null ? user.name.trim() : "");
		values.put("lower_name", user.lower_name != null ? user.lower_name.trim() : "");
		values.put("mobi_phone", user.mobi_phone);
		values.put("mobi_e164", user.mobi_e164);
		values.put("reg_no", user.reg_no);
		values.put("level", user.level);
		values.put("etc0", user.etc0);
		values.put("etc1", user.etc1);
		values.put("etc2", user.etc2);

		putHome(values, user.home);
		putBirthday(values, user.birthday);
		putPhoto(values, user.photo);

		values.put("age_group", user.getAgeGroup());
		values.put("marketing_agree_dt", user.getMarketingAgreeDate());
		values.put("marketing_push", getBoolToInt(user.marketing_push));
		values.put("sex", user.sex);
		values.put("introduce", user.introduce);
		// The department list is also kept as one text column; getGroupUser rebuilds
		// user.departments from this column, not from group_user_department.
		values.put("departments", user.departments != null ? convertListItemToStr(user.departments) : "");
		values.put("agree", user.agree);
		values.put("deleted", getBoolToInt(user.deleted));
		values.put("admin", getBoolToInt(user.admin));
		values.put("department_admin", getBoolToInt(user.department_admin));

		putCapacity(values, user.capacity);

		// A missing policy is stored as -1, which getGroupUser reads back into a new Policy.
		values.put("policy_shown_org", user.policy != null ? user.policy.shown_org : -1);
		putOiCall(values, user.oicall);
		putParkingPhone(values, user.parking_phone);
		putDoNotPush(values, user.do_not_push);

		values.put("reg_dt", user.reg_dt);
		values.put("agree_dt", user.agree_dt);
		values.put("register_id", user.register_id);
		values.put("last_self_change_house_no_dt", user.last_self_change_house_no_dt);
		values.put("update_dt", user.update_dt);
		values.put("updater_id", user.updater_id);

		return values;
	}

	/**
	 * Maps only the photo columns of a group_user row, so getPhoto can select a full row and still
	 * skip the rest of the mapping.
	 */
	private Photo toPhoto(Cursor cursor) {
		Photo photo = new Photo();
		photo.url = getString(cursor, "photo_url");
		photo.thumb_url = getString(cursor, "photo_thumb_url");
		photo.width = getInt(cursor, "photo_width");
		photo.height = getInt(cursor, "photo_height");
		photo.thumb_width = getInt(cursor, "photo_thumb_width");
		photo.thumb_height = getInt(cursor, "photo_thumb_height");
		photo.large_url = getString(cursor, "photo_large_url");
		photo.large_size = getLong(cursor, "photo_large_size");
		return photo;
	}

	/**
	 * Both columns are present; insertSyncDate strips group_id again when it takes the update
	 * path.
	 */
	private ContentValues createSyncDateValues(String groupId, String syncDt) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("sync_dt", syncDt);
		return values;
	}

	/**
	 * The null branch writes 0 for the lunar flag and empty strings for the date parts, clearing
	 * any birthday an updated row held.
	 */
	private void putBirthday(ContentValues values, Birthday birthday) {
		if (birthday != null) {
			values.put("birthday_luna", getBoolToInt(birthday.luna));
			values.put("birthday_year", birthday.year);
			values.put("birthday_month", birthday.month);
			values.put("birthday_day", birthday.day);
		} else {
			values.put("birthday_luna", 0);
			values.put("birthday_year", "");
			values.put("birthday_month", "");
			values.put("birthday_day", "");
		}
	}

	/**
	 * Caching
	 * @param user
	 */
	private void putCachedUser(GroupUser user) {
		if (userCache == null) {
			return;
		}

		HashMap<String, GroupUser> users = userCache.get(user.group_id);
		if (users == null) {
			users = new HashMap<>();
			userCache.put(user.group_id, users);
		}
		users.put(user.account_id, user);
	}

	/**
	 * A missing capacity turns all three flags off in the row.
	 */
	private void putCapacity(ContentValues values, Capacity capacity) {
		if (capacity != null) {
			values.put("capacity_chat", getBoolToInt(capacity.chat));
			values.put("capacity_secret_chat", getBoolToInt(capacity.secret_chat));
			values.put("capacity_live_chat", getBoolToInt(capacity.live_chat));
		} else {
			values.put("capacity_chat", 0);
			values.put("capacity_secret_chat", 0);
			values.put("capacity_live_chat", 0);
		}
	}

	/**
	 * A missing object stores all four flags as 0.
	 */
	private void putDoNotPush(ContentValues values, DoNotPush doNotPush) {
		if (doNotPush != null) {
			values.put("do_not_push_notice", getBoolToInt(doNotPush.notice));
			values.put("do_not_push_schedule", getBoolToInt(doNotPush.schedule));
			values.put("do_not_push_timeline", getBoolToInt(doNotPush.timeline));
			values.put("do_not_push_notitalk", getBoolToInt(doNotPush.notitalk));
		} else {
			values.put("do_not_push_notice", 0);
			values.put("do_not_push_schedule", 0);
			values.put("do_not_push_timeline", 0);
			values.put("do_not_push_notitalk", 0);
		}
	}

	/**
	 * A null home clears both address columns.
	 */
	private void putHome(ContentValues values, Home home) {
		if (home != null) {
			values.put("home_post_code", home.post_code);
			values.put("home_addr", home.addr);
		} else {
			values.put("home_post_code", "");
			values.put("home_addr", "");
		}
	}

	/**
	 * The sender is checked separately, so an OiCall without a sender still stores its enabled
	 * flag and remaining seconds, with empty sender columns.
	 */
	private void putOiCall(ContentValues values, OiCall oiCall) {
		if (oiCall != null) {
			values.put("oicall_enabled", getBoolToInt(oiCall.enabled));
			values.put("oicall_remaining_sec", oiCall.remaining_sec);

			Sender sender = oiCall.sender;
			if (sender != null) {
				values.put("oicall_sender_type", sender.type);
				values.put("oicall_sender_pre_reg_phone_e164", sender.pre_reg_phone_e164);
			} else {
				values.put("oicall_sender_type", "");
				values.put("oicall_sender_pre_reg_phone_e164", "");
			}
		} else {
			values.put("oicall_enabled", 0);
			values.put("oicall_remaining_sec", 0);
			values.put("oicall_sender_type", "");
			values.put("oicall_sender_pre_reg_phone_e164", "");
		}
	}

	/**
	 * No extend car count is written here, although getGroupUser reads a
	 * parking_phone_extend_car_count column.
	 */
	private void putParkingPhone(ContentValues values, ParkingPhone parkingPhone) {
		if (parkingPhone != null) {
			values.put("parking_phone_state", parkingPhone.state);
			values.put("parking_phone_car_num", parkingPhone.car_num);
			values.put("parking_phone_car_4digit", parkingPhone.car_4digit);
			values.put("parking_phone_recv_phone_e164", parkingPhone.recv_phone_e164);
			values.put("parking_phone_safe_phone_e164", parkingPhone.safe_phone_e164);
		} else {
			values.put("parking_phone_state", "");
			values.put("parking_phone_car_num", "");
			values.put("parking_phone_car_4digit", "");
			values.put("parking_phone_recv_phone_e164", "");
			values.put("parking_phone_safe_phone_e164", "");
		}
	}

	/**
	 * Sizes come from the Photo getters; with no photo every URL is empty and every size is 0.
	 */
	private void putPhoto(ContentValues values, Photo photo) {
		if (photo != null) {
			values.put("photo_url", photo.url);
			values.put("photo_thumb_url", photo.thumb_url);
			values.put("photo_width", photo.getWidth());
			values.put("photo_height", photo.getHeight());
			values.put("photo_thumb_width", photo.getThumbWidth());
			values.put("photo_thumb_height", photo.getThumbHeight());
			values.put("photo_large_url", photo.large_url);
			values.put("photo_large_size", photo.getLargeSize());
		} else {
			values.put("photo_url", "");
			values.put("photo_thumb_url", "");
			values.put("photo_width", 0);
			values.put("photo_height", 0);
			values.put("photo_thumb_width", 0);
			values.put("photo_thumb_height", 0);
			values.put("photo_large_url", "");
			values.put("photo_large_size", 0);
		}
	}

	/**
	 * Caching된 멤버 삭제
	 *
	 * @param user
	 */
	private void removeCachedUser(GroupUser user) {
		if (userCache == null || user == null) {
			return;
		}
		HashMap<String, GroupUser> users = userCache.get(user.group_id);
		if (users != null) {
			users.remove(user.account_id);
		}
	}

	/**
	 * remove cached group users
	 *
	 * @param groupId
	 */
	private void removeCache(String groupId) {
		if (userCache == null || Utils.isEmpty(groupId)) {
			return;
		}
		userCache.remove(groupId);
	}

	/**
	 * The deleted flag turns the call into a delete. The extra rows are written only when
	 * insertGroupUser reports a row changed, so a failed insert or update leaves cars, parking SMS
	 * state and departments untouched. No transaction wraps these steps.
	 */
	public void add(GroupUser user) {
		if (user.deleted) {
			removeCachedUser(user);
			deleteGroupUser(user.group_id, user._id);
		} else {
			boolean ok = insertGroupUser(user);
			if (ok) {
				// A null extend_cars list keeps the stored cars, while an empty list deletes them
				// and inserts nothing.
				if (user.extend_cars != null) {
					// Clearing first makes the new list replace the old one; without it a car
					// dropped on the server would stay in the table.
					deleteExtendCars(user.group_id, user.account_id);
					for (ExtendCar extendCar : user.extend_cars) {
						insertExtendCar(extendCar, false);
					}
				}
				ParkingSMSDB.getInstance().addState(user.group_id, user._id, user.parking_sms);
				// Passing false deletes the member's old department rows before the new ones are
				// written.
				insertDepartmentIds(user, false);
			}
		}
	}

	/**
	 * 추가차량
	 *
	 * @param groupId
	 * @param extendCars
	 * @param isInsert
	 */
	public void addExtendCars(String groupId, List<ExtendCar> extendCars, boolean isInsert) {
		deleteExtendCars(groupId);

		if (extendCars == null || extendCars.isEmpty()) {
			return;
		}

		for (ExtendCar extendCar : extendCars) {
			insertExtendCar(extendCar, isInsert);
		}
	}

	/**
	 * 멤버 추가
	 *
	 * @param groupId
	 * @param users
	 * @param syncDt
	 */
	public void adds(String groupId, List<GroupUser> users, String syncDt, boolean isNewGroup) {
		try {
			beginTransaction();

			for (GroupUser user : users) {
				if (user.deleted) {
					removeCachedUser(user);
					// The group id passed to this method is used for the delete, not
					// user.group_id.
					deleteGroupUser(groupId, user._id);
				} else {
					// For a new group the rows go in with a plain insert, skipping the existence
					// check and the cache update. Passing isNewGroup on also makes
					// insertDepartmentIds skip deleting old department rows.
					if (isNewGroup) {
						long id = insert("group_user", createGroupUserValues(user));
						if (id > 0) {
							insertDepartmentIds(user, isNewGroup);
						}
					} else  {
						if (insertGroupUser(user)) {
							insertDepartmentIds(user, isNewGroup);
						}
					}
				}
			}

			// Written only after every member, so the stored sync date moves forward in the same
			// commit as the members it covers.
			insertSyncDate(groupId, syncDt);

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Same member handling as the other adds, but with no transaction and no sync date written.
	 */
	public void adds(String groupId, List<GroupUser> users, boolean isNewGroup) {
		for (GroupUser user : users) {
			if (user.deleted) {
				removeCachedUser(user);
				deleteGroupUser(groupId, user._id);
			} else {
				// Even in a new group the own account takes the upsert path:
				// deleteGroupUsersExcludeOneSelf keeps that row, so a plain insert could meet an
				// existing one.
				if (isNewGroup && !MyAccount.getInstance().isSelf(user.account_id)) {
					long id = insert("group_user", createGroupUserValues(user));
					if (id > 0) {
						insertDepartmentIds(user, isNewGroup);
					}
				} else  {
					if (insertGroupUser(user)) {
						insertDepartmentIds(user, isNewGroup);
					}
				}
			}
		}
	}

	/**
	 * Resolves the group user id first because the department and parking SMS rows are keyed by
	 * it. When no member row exists the method returns true without touching any table.
	 */
	public boolean deleteByAccountId(String groupId, String accountId) {
		String groupUserId = getId(groupId, accountId);
		if (isEmpty(groupUserId)) {
			return true;
		}
		boolean isOk = delete("group_user", " group_id = ? and account_id = ? ", new String[] {groupId, accountId});
		deleteDepartments(groupId, groupUserId);
		deleteExtendCars(groupId, accountId);
		ParkingSMSDB.getInstance().deleteState(groupUserId);
		// If the member is not cached, getCachedUser returns null and removeCachedUser ignores it.
		removeCachedUser(getCachedUser(groupId, accountId));
		return isOk;
	}
	
	/**
	 * delete departments
	 */
	public boolean deleteDepartments() {
		return delete("group_user_department", null, null);
	}

	/**
	 * delete departments
	 * @param groupId
	 * @return
	 */
	public boolean deleteDepartments(String groupId) {
		return delete("group_user_department",
			" group_id = ? ",
				new String[]{groupId});
	}

	/**
	 * delete departments
	 * @param groupId
	 * @param groupUserId
	 * @return
	 */
	public boolean deleteDepartments(String groupId, String groupUserId) {
		return delete("group_user_department",
			" group_id = ? and group_user_id = ? ",
					new String[]{groupId, groupUserId});
	}

	/**
	 * Clears extend cars for every group.
	 */
	public boolean deleteExtendCars() {
		return delete("extend_car", null, null);
	}

	/**
	 * Removes every member's extend cars in the group.
	 */
	public boolean deleteExtendCars(String groupId) {
		return delete("extend_car", "group_id = ? ", new String[] {groupId});
	}

	/**
	 * Removes one member's cars, matched by account id rather than group user id.
	 */
	public boolean deleteExtendCars(String groupId, String accountId) {
		return delete("extend_car",
			"group_id = ? and account_id = ?",
			new String[] {groupId, accountId});
	}

	/**
	 * remove group user
	 *
	 * @param groupId		group id
	 * @param _id			group user id
	 */
	public boolean deleteGroupUser(String groupId, String _id) {
		String accountId = getAccountId(groupId, _id);
		boolean isOk = delete("group_user",
				" group_id = ? and group_user_id = ? ",
				new String[] {groupId, _id});
		deleteDepartments(groupId, _id);
		deleteExtendCars(groupId, accountId);
		ParkingSMSDB.getInstance().deleteState(_id);

		return isOk;
	}

	/** 
	 * delete group users
	 * 
	 * @param groupId
	 */
	public boolean deleteGroupUsers(String groupId) {
		boolean isOk = delete("group_user", 
				" group_id = ? "
				, new String[] {groupId});
		deleteDepartments(groupId);
		deleteExtendCars(groupId);
		deleteSyncDate(groupId);
		ParkingSMSDB.getInstance().deleteStateAll(groupId);
		removeCache(groupId);
		return isOk;
	}

	/**
	 * Only group_user rows and the group's cache entry are removed here; department, extend_car,
	 * sync date and parking SMS rows keep their entries.
	 */
	public boolean deleteGroupUsersExcludeOneSelf(String groupId, String selfAccountId) {
		boolean isOk = delete("group_user",
			" group_id = ? and account_id != ?", new String[]{groupId, selfAccountId});
		removeCache(groupId);
		return isOk;
	}

	/**
	 * delete sync date table
	 *
	 * @return
	 */
	public boolean deleteSyncDate() {
		return delete("group_user_sync_dt", null, null);
	}

	/**
	 * After this, isExistSyncDate is false for the group, so the next insertSyncDate inserts
	 * instead of updating.
	 */
	public boolean deleteSyncDate(String groupId) {
		return delete("group_user_sync_dt",
			" group_id = ? ",
			new String[]{groupId});
	}

	/**
	 * find user
	 *
	 * @param groupId
	 * @param accountId
	 * @return
	 */
	public GroupUser findByAccId(String groupId, String accountId) {

		{
			// The block limits this first user variable to the cache check, so the name can be
			// declared again below.
			GroupUser user = getCachedUser(groupId, accountId);
			if (user != null) {
				return user;
			}
		}

		GroupUser user = null;

		String sql = "select * from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and account_id = '" + escapeSql(accountId) + "' ";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				user = getGroupUser(cursor);
			}

			// Caching
			if (user != null) {
				putCachedUser(user);
			}
		} finally {
			closeCursor(cursor);
		}

		return user;
	}

	/**
	 * get group user
	 *
	 * @param groupId		group id
	 * @param _id			group user id
	 * @return
	 */
	public GroupUser get(String groupId, String _id) {
		if (isEmpty(_id)) {
			return null;
		}
		GroupUser user = null;
		Cursor cursor = select("select * from group_user"
						+ " where group_id = '" + escapeSql(groupId) + "'"
						+ " and group_user_id = '" + escapeSql(_id) + "' ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				user = getGroupUser(cursor);
			}
		} finally {
			closeCursor(cursor);
		}

		return user;
	}

	/**
	 * get member account id
	 *
	 * @param groupId		group id
	 * @param _id			group user id
	 * @return
	 */
	public String getAccountId(String groupId, String _id) {

		String sql = "select account_id from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and group_user_id = '" + escapeSql(_id) + "' ";

		String accountId = "";
		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				accountId = getString(cursor, "account_id");
			}
		} finally {
			closeCursor(cursor);
		}
		return accountId;
	}

	/**
	 * get group users
	 *
	 * @param groupId		group id
	 * @param arrayListAccIds	account id array list
	 * @return
	 */
	public List<GroupUser> getByAccIds(String groupId, List<String> arrayListAccIds) {
		List<GroupUser> groupUsers = new ArrayList<>();
		if (arrayListAccIds == null || arrayListAccIds.isEmpty()) {
			return groupUsers;
		}

		// The text placed inside the in list comes from getSelectionArgs.
		Cursor cursor = select("select * from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and account_id in (" 
				+ getSelectionArgs(arrayListAccIds) + ");");
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					GroupUser user = getGroupUser(cursor);
					groupUsers.add(user);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		return groupUsers;
	}

	/**
	 * get group users
	 *
	 * @param groupId
	 * @return
	 */
	public List<GroupUser> getByAccIds(String groupId, List<String> arrayListAccIds, int groupSize) {
		List<GroupUser> users = new ArrayList<>();
		if (arrayListAccIds == null || arrayListAccIds.isEmpty()) {
			return users;
		}

		int length = arrayListAccIds.size();

		for (int i = 0; i < length; i += groupSize) {
			List<String> splitList = parseIds(arrayListAccIds, i, groupSize);
			List<GroupUser> splitUsers = getByAccIds(groupId, splitList);
			users.addAll(splitUsers);
		}

		return users;
	}

	/**
	 * get department ids
	 *
	 * @param groupId
	 * @param groupUserId
	 * @return
	 */
	public List<String> getDepartmentIds(String groupId, String groupUserId) {
		Cursor cursor = select(" select department_id from group_user_department"
				+ " where group_id = '" + escapeSql(groupId)  + "'"
				+ " and group_user_id = '" + escapeSql(groupUserId)  + "'");
		List<String> departmentIds = new ArrayList<>();
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String departmentId = getString(cursor, "department_id");
					departmentIds.add(departmentId);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return departmentIds;
	}

	/**
	 * 추가차량 리스트
	 *
	 * @param groupId
	 * @param accountId null 이면 그룹 전체
	 * @return 추가차량 리스트
	 */
	public List<ExtendCar> getExtendCars(String groupId, String accountId) {
		String sql
			= " select * from extend_car"
			+ " where group_id = '" + escapeSql(groupId) + "'";

		if (accountId != null) {
			sql += " and account_id = '" + escapeSql(accountId) + "' ";
		}

		Cursor cursor = select(sql);
		List<ExtendCar> extendCars = new ArrayList<>();
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					ExtendCar extendCar = toExtendCar(cursor);
					extendCars.add(extendCar);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		return extendCars;
	}

	/**
	 * get group user
	 *
	 * @param cursor
	 * @return GroupUser
	 */
	public GroupUser getGroupUser(Cursor cursor) {
		GroupUser user = new GroupUser();
		user._id = getString(cursor, "group_user_id");
		user.group_id = getString(cursor, "group_id");
		user.account_id = getString(cursor, "account_id");
		user.is_guest = getIntToBool(getInt(cursor, "is_guest"));
		user.email = getString(cursor, "email");
		user.name = getString(cursor, "name");

		if (user.name != null) {
			user.name = user.name.trim();
		}

		user.lower_name = getString(cursor, "lower_name");
		if (user.lower_name != null) {
			user.lower_name = user.lower_name.trim();
		}
		user.mobi_phone = getString(cursor, "mobi_phone");
		user.mobi_e164 = getString(cursor, "mobi_e164");
		user.reg_no = getString(cursor, "reg_no");
		user.level = getString(cursor, "level");
		user.etc0 = getString(cursor, "etc0");
		user.etc1 = getString(cursor, "etc1");
		user.etc2 = getString(cursor, "etc2");

		if (user.home == null) {
			user.home = new Home();
		}
		user.home.post_code = getString(cursor, "home_post_code");
		user.home.addr = getString(cursor, "home_addr");

		if (user.birthday == null) {
			user.birthday = new Birthday();
		}
		user.birthday.luna = getIntToBool(getInt(cursor, "birthday_luna"));
		user.birthday.year = getString(cursor, "birthday_year");
		user.birthday.month = getString(cursor, "birthday_month");
		user.birthday.day = getString(cursor, "birthday_day");

		if (user.photo == null) {
			user.photo = new Photo();
		}
		user.photo.url = getString(cursor, "photo_url");
		user.photo.thumb_url = getString(cursor, "photo_thumb_url");
		user.photo.width = getInt(cursor, "photo_width");
		user.photo.height = getInt(cursor, "photo_height");
		user.photo.thumb_width = getInt(cursor, "photo_thumb_width");
		user.photo.thumb_height = getInt(cursor, "photo_thumb_height");
		user.photo.large_url = getString(cursor, "photo_large_url");
		user.photo.large_size = getLong(cursor, "photo_large_size");

		user.age_group = getInt(cursor, "age_group");
		user.marketing_agree_dt = getString(cursor, "marketing_agree_dt");
		user.marketing_push = getIntToBool(getInt(cursor, "marketing_push"));
		user.sex = getInt(cursor, "sex");
		user.introduce = getString(cursor, "introduce");
		// Departments come from the text column written by createGroupUserValues, not from the
		// group_user_department table.
		user.departments = convertStrToList(getString(cursor, "departments"));
		user.agree = getString(cursor, "agree");
		user.deleted = getIntToBool(getInt(cursor, "deleted"));
		user.admin = getIntToBool(getInt(cursor, "admin"));

		if (user.capacity == null) {
			user.capacity = new Capacity();
		}
		user.capacity.chat = getIntToBool(getInt(cursor, "capacity_chat"));
		user.capacity.secret_chat = getIntToBool(getInt(cursor, "capacity_secret_chat"));
		user.capacity.live_chat = getIntToBool(getInt(cursor, "capacity_live_chat"));

		if (user.policy == null) {
			user.policy = new Policy();
		}
		user.policy.shown_org = getInt(cursor, "policy_shown_org");

		if (user.oicall == null) {
			user.oicall = new OiCall();
		}
		user.oicall.enabled = getIntToBool(getInt(cursor, "oicall_enabled"));
		user.oicall.remaining_sec = getInt(cursor, "oicall_remaining_sec");
		if (user.oicall.sender == null) {
			user.oicall.sender = new Sender();
		}
		user.oicall.sender.type = getString(cursor, "oicall_sender_type");
		user.oicall.sender.pre_reg_phone_e164 = getString(cursor, "oicall_sender_pre_reg_phone_e164");

		if (user.parking_phone == null) {
			user.parking_phone = new ParkingPhone();
		}
		user.parking_phone.state = getString(cursor, "parking_phone_state");
		user.parking_phone.car_num = getString(cursor, "parking_phone_car_num");
		user.parking_phone.car_4digit = getString(cursor, "parking_phone_car_4digit");
		user.parking_phone.recv_phone_e164 = getString(cursor, "parking_phone_recv_phone_e164");
		user.parking_phone.safe_phone_e164 = getString(cursor, "parking_phone_safe_phone_e164");
		user.parking_phone.extend_car_count = getInt(cursor, "parking_phone_extend_car_count");

		if (user.do_not_push == null) {
			user.do_not_push = new DoNotPush();
		}
		user.do_not_push.notice = getIntToBool(getInt(cursor, "do_not_push_notice"));
		user.do_not_push.schedule = getIntToBool(getInt(cursor, "do_not_push_schedule"));
		user.do_not_push.timeline = getIntToBool(getInt(cursor, "do_not_push_timeline"));
		user.do_not_push.notitalk = getIntToBool(getInt(cursor, "do_not_push_notitalk"));

		user.reg_dt = getString(cursor, "reg_dt");
		user.agree_dt = getString(cursor, "agree_dt");
		user.register_id = getString(cursor, "register_id");
		user.last_self_change_house_no_dt = getString(cursor, "last_self_change_house_no_dt");
		user.update_dt = getString(cursor, "update_dt");
		user.updater_id = getString(cursor, "updater_id");
		user.department_admin = getIntToBool(getInt(cursor, "department_admin"));
		// Uses the group and account ids just read from the row, so the cursor must be mapped
		// before this call.
		user.extend_cars = getExtendCars(user.group_id, user.account_id);

		return user;
	}

	/**
	 * get member id
	 *
	 * @param groupId		group id
	 * @param accountId		account id
	 * @return
	 */
	public String getId(String groupId, String accountId) {
		String _id = "";
		Cursor cursor = select("select group_user_id from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and account_id = '" + escapeSql(accountId) + "' ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				_id = getString(cursor, "group_user_id");
			}
		} finally {
			closeCursor(cursor);
		}
		return _id;
	}

	/**
	 * get institution group user count
	 *
	 * @param groupId
	 * @return
	 */
	public int getInstGroupUserCount(String groupId) {
		int count = 0;
		Cursor cursor = select( " select count(*) from group_user"
				+ " where group_id ='" + escapeSql(groupId) + "'"
				+ " and account_id != ''");

		try {
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * get user name
	 *
	 * @param groupId		group id
	 * @param accountId		account id
	 * @return
	 */
	public String getNameByAccId(String groupId, String accountId) {
		// GroupUser is used as an Account here. If neither the cache nor the database has the
		// member, an empty string is returned.
		Account account = getCachedUser(groupId, accountId);
		if (account == null) {
			account = findByAccId(groupId, accountId);
		}
		if (account != null) {
			return account.name;
		} else {
			return "";
		}
	}

	/*
	 * 000000010000010001000000 그룹을 제외하고 agree 가 'yes' 가 아닌 그룹 id 목록
	 */
	public List<String> getNotAgreeGroupIds(String selfAccountId) {
		// Under SQL comparison rules a NULL agree column fails the != 'yes' test, so such groups
		// are not listed; only rows with a non-null value other than yes are returned.
		List<String> groupIds = new ArrayList<>();
		String sql =
			" select group_id from group_user"
				+ " where group_id != '000000010000010001000000'"
				+ " and account_id = '" + escapeSql(selfAccountId) + "'"
				+ " and agree != 'yes'";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String groupId = getString(cursor, "group_id");
					if (groupId != null) {
						groupIds.add(groupId);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return groupIds;
	}

	/**
	 * 핸드폰 번호 리스트를 리턴
	 * 
	 * @param groupId
	 * @return set of the phone numbers
	 */
	public HashSet<String> getPhoneNumbers(String groupId) {
		HashSet<String> phoneNumbers = new HashSet<>();
		String sql
			= " select mobi_phone, mobi_e164 from group_user"
			+ " where group_id = '" + escapeSql(groupId) + "'"
			+ " and account_id != ''"
			+ " and deleted != 1";
		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String phone = getString(cursor, "mobi_phone");
					String e164 = getString(cursor, "mobi_e164");
					if (!isEmpty(phone)) {
						// Dashes are stripped, so 12-34 is added as 1234.
						phoneNumbers.add(phone.replace("-", ""));
					}
					if (!isEmpty(e164)) {
						phoneNumbers.add(e164);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return phoneNumbers;
	}

	/**
	 * Returns null when the member row is missing, not an empty Photo.
	 */
	public Photo getPhoto(String groupId, String groupUserId) {
		Photo photo = null;
		Cursor cursor = select("select * from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and group_user_id = '" + escapeSql(groupUserId) + "' ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				photo = toPhoto(cursor);
			}
		} finally {
			closeCursor(cursor);
		}

		return photo;
	}

	/**
	 * get sync date
	 *
	 * @param groupId
	 * @return
	 */
	public String getSyncDate(String groupId) {
		String syncDate = "";
		Cursor cursor = select(" select sync_dt from group_user_sync_dt"
				+ " where group_id = '" + escapeSql(groupId)  + "'");
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				syncDate = getString(cursor, "sync_dt");
			}
		} finally {
			closeCursor(cursor);
		}
		return syncDate;
	}

	/**
	 * Same lookup order as getNameByAccId; a member that cannot be found gives an empty string.
	 */
	public String getThumbUrlByAccId(String groupId, String accountId) {
		Account account = getCachedUser(groupId, accountId);
		if (account == null) {
			account = findByAccId(groupId, accountId);
		}
		if (account != null) {
			return account.getThumbUrl();
		} else {
			return "";
		}
	}

	/**
	 * group users
	 *
	 * @param groupId
	 * @return
	 */
	public List<GroupUser> gets(String groupId) {
		List<GroupUser> users = new ArrayList<>();
		String sql = " select * from group_user"
				+ " where group_id ='" + escapeSql(groupId) + "'"
				+ " and deleted != 1";
		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					GroupUser user = getGroupUser(cursor);
					users.add(user);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		return users;
	}

	/**
	 * insert department id
	 *
	 * @param groupId
	 * @param groupUserId
	 * @param accountId
	 * @param departmentId
	 * @return
	 */
	public boolean insertDepartmentId(String groupId, String groupUserId, String accountId, String departmentId) {
		return 0 < insert("group_user_department",
			createDepartmentValues(groupId, groupUserId, accountId, departmentId));
	}

	/**
	 * insert department ids
	 *
	 * @param user
	 */
	public void insertDepartmentIds(GroupUser user, boolean isNewGroup) {

		if (user == null) {
			return;
		}

		if (!isNewGroup) {
			deleteDepartments(user.group_id, user._id);
		}

		if (user.departments == null || user.departments.isEmpty()) {
			insertDepartmentId(user.group_id, user._id, user.account_id, "");
		} else {
			for (String departmentId : user.departments) {
				insertDepartmentId(user.group_id, user._id, user.account_id, departmentId);
			}
		}
	}

	/**
	 * insert departments
	 *
	 * @param groupId
	 * @param groupUserId
	 * @param accountId
	 * @param departmentIds
	 */
	public void insertDepartments(String groupId, String groupUserId, String accountId, List<String> departmentIds) {
		deleteDepartments(groupId, groupUserId);

		for (String departmentId : departmentIds) {
			insert("group_user_department", createDepartmentValues(groupId, groupUserId, accountId, departmentId));
		}
	}

	/**
	 * insert extend car
	 *
	 * @param extendCar
	 * @param isInsert
	 */
	public long insertExtendCar(ExtendCar extendCar, boolean isInsert) {
		return insert("extend_car", createExtendCarValues(extendCar), isInsert);
	}

	/**
	 * insert or update group user
	 *
	 * @param user
	 * @return
	 */
	public boolean insertGroupUser(GroupUser user) {
		ContentValues values = createGroupUserValues(user);

		long ret = 0;
		boolean isExist = isExist(user.group_id, user._id);
		if (!isExist) {
			ret = insert("group_user", values);
		} else {
			putCachedUser(user);

			values.remove("group_id");
			values.remove("group_user_id");
			values.remove("account_id");
			ret = update("group_user", values, " group_id = ? and group_user_id = ? ",
					new String[] {user.group_id, user._id});
		}

		return ret > 0;
	}

	/**
	 * insert sync date
	 *
	 * @param groupId
	 * @param syncDt
	 */
	public boolean insertSyncDate(String groupId, String syncDt) {

		long ret = 0;
		ContentValues values = createSyncDateValues(groupId, syncDt);
		boolean isExist = isExistSyncDate(groupId);
		if (!isExist) {
			ret = insert("group_user_sync_dt", values);
		} else {
			values.remove("group_id");
			ret = update("group_user_sync_dt", values, " group_id = ? ", new String[] {groupId});
		}

		return ret > 0;
	}

	/**
	 * is exist group user
	 *
	 * @param groupId		group id
	 * @param _id			group user id
	 * @return
	 */
	public boolean isExist(String groupId, String _id) {
		boolean isExist = false;
		Cursor cursor = select("select count(*) from group_user"
				+ " where group_id = '" + escapeSql(groupId) + "'"
				+ " and group_user_id = '" + escapeSql(_id) + "' ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExist = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return isExist;
	}

	/**
	 * isExistByAccId
	 *
	 * @param groupId
	 * @param accountId
	 * @return
	 */
	public boolean isExistByAccId(String groupId, String accountId) {
		boolean isExist = false;
		Cursor cursor = select("select count(*) from group_user"
			+ " where group_id = '" + escapeSql(groupId) + "'"
			+ " and account_id = '" + escapeSql(accountId) + "' ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExist = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return isExist;
	}

	/**
	 * A car counts as present only when group, account and extend car id all match.
	 */
	public boolean isExistExtendCar(ExtendCar extendCar) {
		String sql = " select count(*) from extend_car"
			+ " where group_id ='" + escapeSql(extendCar.group_id) + "'"
			+ " and account_id ='" + escapeSql(extendCar.account_id) + "'"
			+ " and extend_car_id = '" + escapeSql(extendCar._id) + "'";

		boolean isExist = false;
		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExist = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return isExist;
	}

	/**
	 * is exist sync date
	 *
	 * @param groupId
	 * @return
	 */
	public boolean isExistSyncDate(String groupId) {
		boolean isExist = false;
		Cursor cursor = select("select count(*) from group_user_sync_dt"
				+ " where group_id = '" + escapeSql(groupId) + "'");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExist = true;
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return isExist;
	}

	/**
	 * The where clause matches on group, account and extend_car_id, so only that one extend_car
	 * row of the account gets these values.
	 */
	public int updateExtendCar(ExtendCar extendCar) {
		// Returns the number of rows the update changed; 0 means no matching car, and no insert is
		// tried in that case.
		return update(
			"extend_car", createExtendCarValues(extendCar),
			"group_id = ? and account_id = ? and extend_car_id = ?",
			new String[] {extendCar.group_id, extendCar.account_id, extendCar._id});
	}

}
