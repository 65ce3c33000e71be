/*
 * A static, process-wide cache holds the members of one current group, named by groupId. Members
 * with an account id sit in accountUsers keyed by account id, and accountIdMap maps each one's
 * group user _id to that account id. Members without an account id sit in notInstallUsers keyed by
 * _id. Changing groupId through setGroupId, addGroupUsers or the load methods first clears every
 * map, and addGroupUser drops users of any other group. Lookups try the cache for the current
 * group and fall back to DBManager, caching what they find, while the load methods fill the cache
 * on a background thread and report through callbacks.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;

public class GroupUserManager {
	private static Map<String, GroupUser> accountUsers = new ConcurrentHashMap<String, GroupUser>();
	/**
	 * Group user _id to account id, filled alongside accountUsers so findGroupUserById can reach a
	 * cached member from its _id.
	 */
	private static Map<String, String> accountIdMap = new ConcurrentHashMap<String, String>();
	private static Map<String, GroupUser> notInstallUsers = new ConcurrentHashMap<String, GroupUser>();
	/**
	 * Starts empty; isEqualGroup treats the empty value as no group loaded.
	 */
	private static String groupId = "";
	/**
	 * Held in fields so closeCursors can close whatever was last opened.
	 */
	private static Cursor instCursor = null;
	private static Cursor notInstCursor = null;
	/**
	 * Department id to member ids; members with an account id are registered under account_id,
	 * others under their _id.
	 */
	private static Map<String, List<String>> departmentUsers = new ConcurrentHashMap<String, List<String>>();
	private static Map<String, Department> departmentCache = new ConcurrentHashMap<String, Department>();
	/**
	 * loadGroupUsersFromDB(String) passes this plus one, 1001, as the limit argument for both
	 * cursors.
	 */
	public static final int GROUP_USER_LIMIT_NUM = 1000;
	/**
	 * Creates the department's list on first use and skips ids it already holds, so repeated loads
	 * add no duplicates.
	 */
	public static void addDepartment(String departmentId, String groupUserId) {
		if(!departmentUsers.containsKey(departmentId)) {
			departmentUsers.put(departmentId, new ArrayList<String>());
		}
		List<String> users = departmentUsers.get(departmentId);
		if(users!=null && !users.contains(groupUserId)) {
			users.add(groupUserId);
		}
	}
	/**
	 * Null or empty department lists and an empty member id are ignored.
	 */
	public static void addDepartments(List<String> departmentIds, String groupUserId)
	{
		if (departmentIds != null && !departmentIds.isEmpty() && !TextUtils.isEmpty(groupUserId))
		{
			for (String departmentId : departmentIds)
				{
				addDepartment(departmentId, groupUserId);
				}
		}
	}
	/**
	 * Rewrites mobi_phone in place to the formatted number before caching. A null user or any
	 * other exception is printed and the user dropped.
	 */
	public static void addGroupUser(GroupUser user)
	{
		try
		{
			// Users of any group but the current one are ignored, which keeps the maps to one
			// group.
			if (!groupId.equals(user.group_id))
				return;
			user.mobi_phone = getFormatPhoneNumber(user.mobi_phone, user.mobi_e164);
			// The account id decides the map; for example a user with account_id "a1" and _id "u1"
			// goes to accountUsers["a1"] and accountIdMap["u1"]="a1".
			if (!TextUtils.isEmpty(user.account_id))
			{
				accountUsers.put(user.account_id, user);
				addGroupUserAccountId(user._id, user.account_id);
				addDepartments(user.departments, user.account_id);
			}
			else
			{
				notInstallUsers.put(user._id, user);
				addDepartments(user.departments, user._id);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void addGroupUserAccountId(String groupUserId, String accountUserId)
	{
		if (accountIdMap != null)
		{
			accountIdMap.put(groupUserId, accountUserId);
		}
	}
	/**
	 * Deleted users are skipped here, so bulk adds never cache them.
	 */
	public static void addGroupUsers(String groupId, List<GroupUser> users)
	{
		if (!GroupUserManager.groupId.equals(groupId))
		{
			clears();
			GroupUserManager.groupId = groupId;
		}
		if (users != null && !users.isEmpty())
		{
			for (GroupUser user : users)
				{
					if (user.deleted)
						continue;
					addGroupUser(user);
				}
		}
	}

	/**
	 * Empties all five maps but leaves groupId and the cursors as they are.
	 */
	public static void clears()
	{
		if (!accountUsers.isEmpty())
		{
			accountUsers.clear();
		}
		if (!accountIdMap.isEmpty())
		{
			accountIdMap.clear();
		}
		if (!notInstallUsers.isEmpty())
		{
			notInstallUsers.clear();
		}
		
		if(!departmentUsers.isEmpty()) {
			departmentUsers.clear();
		}
		if(!departmentCache.isEmpty()) {
			departmentCache.clear();
		}
	}
	public static void closeCursors()
	{
		if (instCursor != null)
		{
			instCursor.close();
		}
		// Fields are nulled even when they were already null, so a second call is a no-op.
		instCursor = null;
		if (notInstCursor != null)
		{
			notInstCursor.close();
		}
		notInstCursor = null;
	}

	private static void findGroupUserAsync(final String groupId, final String accountId, final Callbacks.Callback2 callback)
	{
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				final GroupUser user = DBManager.getInstance().findGroupUser(groupId, accountId);
				
				if(user!=null && isEqualGroup(groupId)) {
					addGroupUser(user);
				}
				
				if(callback!=null) {
					callback.onDone(0, user);
				}
			}
		});
	}
	
	/**
	 * The cache is consulted only for the current group; for any other group every call queries
	 * the database and nothing is cached.
	 */
	public static GroupUser findGroupUser(String groupId, String accountId)
	{
		if (isEqualGroup(groupId) && accountUsers.containsKey(accountId))
		{
			return accountUsers.get(accountId);
		}
		else
		{
			GroupUser user = DBManager.getInstance().findGroupUser(groupId, accountId);
			if(user!=null && isEqualGroup(groupId)) {
				addGroupUser(user);
			}
			return user;
		}
	}
	/**
	 * Returns null, not the empty default, when the id has no mapping; a null id makes
	 * ConcurrentHashMap throw NullPointerException.
	 */
	public static String findGroupUserAccountId(String groupUserId)
	{
		String accountUserId = "";
		if (accountIdMap != null)
		{
			accountUserId = accountIdMap.get(groupUserId);
		}
		return accountUserId;
	}
	/**
	 * Always reads the database and never touches the cache.
	 */
	public static GroupUser findGroupUserById(String groupId, String userId)
	{
		return DBManager.getInstance().getGroupUser(userId, groupId);
	}
	/**
	 * For the current group, a known account id goes through findGroupUser. Otherwise findOnDB
	 * picks between notInstallUsers alone and a database read that caches a hit. Other groups
	 * always read the database.
	 */
	public static GroupUser findGroupUserById(String groupId, String userId, boolean findOnDB)
	{
		if (isEqualGroup(groupId))
		{
			String accountUserId = findGroupUserAccountId(userId);
			if (!TextUtils.isEmpty(accountUserId))
			{
				GroupUser user = findGroupUser(groupId, accountUserId);
				return user;
			}
			else
			{
				if (!findOnDB)
				{
					GroupUser user = notInstallUsers.get(userId);
					return user;
				}
				else
				{
					GroupUser user = DBManager.getInstance().getGroupUser(userId, groupId);
					if (user != null)
					{
						addGroupUser(user);
						return user;
					}
					else
						return null;
				}
			}
		}
		else
		{
			return DBManager.getInstance().getGroupUser(userId, groupId);
		}
	}
	
	/**
	 * The cache key is departmentId alone, and groupId only matters on a miss. Null results are
	 * not cached, so a missing department is re-queried each time.
	 */
	public static Department getDepartment(String groupId, String departmentId) {
		Department department = null;
		if(!departmentCache.containsKey(departmentId)) {
			department = DBManager.getInstance().getDepartment(groupId, departmentId);
			if(department!=null) {
				departmentCache.put(departmentId, department); // 조직도 부서를 메모리에 올린다.
			}
		} else {
			department = departmentCache.get(departmentId);
		}
		return department;
	}
	/**
	 * Merges the database ids into the cached list and returns that live list, not a copy. The
	 * result is null when neither source has any id.
	 */
	public static List<String> getDepartments(String departmentId) {
		List<String> ids = DBManager.getInstance().getGroupUserIdFromDepartment(departmentId);
		if(ids!=null && !ids.isEmpty()) {
			for(String id : ids) {
				addDepartment(departmentId, id);
			}
		}
		return departmentUsers.get(departmentId);
	}
	public static String getFormatPhoneNumber(String mobiPhone, String mobiE164)
	{
		return PhoneNumberUtils.getFormatPhoneNumber(App.context(), mobiPhone, mobiE164);
	}
	public static GroupUser getGroupUser(String accountId)
	{
		if (accountUsers.containsKey(accountId))
			return accountUsers.get(accountId);
		else
			return null;
	}
	/**
	 * Linear scan of accountUsers by _id, unlike the accountIdMap lookup in
	 * findGroupUserAccountId; returns "" when nothing matches.
	 */
	public static String getGroupUserAccountId(String groupUserId)
	{
		String accountId = "";
		if ((accountUsers != null) && !accountUsers.isEmpty() && !TextUtils.isEmpty(groupUserId))
		{
			for (String key : accountUsers.keySet())
				{
					GroupUser user = accountUsers.get(key);
					if (user != null && user._id.equals(groupUserId))
					{
						accountId = key;
						break;
					}
				}
		}
		return accountId;
	}
	/**
	 * The id is passed to findGroupUser as an account id, so it must be the key accountUsers uses.
	 */
	public static String getGroupUserName(String groupId, String groupUserId)
	{
		if (TextUtils.isEmpty(groupUserId))
			return "";
		else
		{
			// GroupUser is assigned to Account, so name and thumbnail come from the Account type.
			Account user = findGroupUser(groupId, groupUserId);
			if (user == null)
				return "";
			else
				return user.getName();
		}
	}
	public static GroupUser getGroupUserNotInst(String groupUserId)
	{
		if (notInstallUsers.containsKey(groupUserId))
			return notInstallUsers.get(groupUserId);
		else
			return null;
	}
	/**
	 * Returns "" for an empty id or an unknown user.
	 */
	public static String getGroupUserThumbUrl(String groupId, String accountId)
	{
		if (TextUtils.isEmpty(accountId))
			return "";
		else
		{
			Account user = findGroupUser(groupId, accountId);
			if (user == null)
				return "";
			else
				return user.getThumbUrl();
		}
	}
	/**
	 * Returns a new list with members that have an account id first, then the rest; it is empty
	 * when both maps are empty.
	 */
	public static List<GroupUser> getGroupUsersAll()
	{
		List<GroupUser> userList = new ArrayList<GroupUser>();
		if (accountUsers.isEmpty() && notInstallUsers.isEmpty()){
			return userList;
		}
		userList.addAll(accountUsers.values());
		userList.addAll(notInstallUsers.values());
		return userList;
	}
	public static List<GroupUser> getGroupUsersInst()
	{
		List<GroupUser> users = new ArrayList<GroupUser>();
		if (accountUsers.isEmpty())
		{
			return users;
		}
		else
		{
			// Locking the map only excludes other code that locks it; ConcurrentHashMap writes go
			// on, and its key iterator tolerates them, hence the null check when an entry vanishes
			// between keySet and get.
			synchronized (accountUsers) {
				for (String key : accountUsers.keySet())
					{
						GroupUser user = accountUsers.get(key);
						if (user == null)
							continue;
						users.add(user);
					}
			}
		}
		return users;
	}
	public static int getGroupUsersInstCount() {
	    return accountUsers != null ? accountUsers.size() : 0;
	}
	public static List<GroupUser> getGroupUsersNotInst()
	{
		List<GroupUser> users = new ArrayList<GroupUser>();
		if (notInstallUsers.isEmpty())
		{
			return users;
		}
		else
		{
			synchronized (notInstallUsers) {
				for (String key : notInstallUsers.keySet())
					{
						GroupUser user = notInstallUsers.get(key);
						if (user == null)
							continue;
						users.add(user);
					}
			}
		}
		return users;
	}
	/**
	 * The returned cursor replaces the field read by closeCursors; the true flag is all that
	 * differs from getNotInstGroupUserCursor.
	 */
	public static Cursor getInstGroupUserCursor(String groupId)
	{
		instCursor = DBManager.getInstance().getCursorGroupUsers(groupId, "", 0, true);
		return instCursor;
	}
	public static Cursor getNotInstGroupUserCursor(String groupId)
	{
		notInstCursor = DBManager.getInstance().getCursorGroupUsers(groupId, "", 0, false);
		return notInstCursor;
	}
	/**
	 * Counts both maps; the same member cannot be in both, since addGroupUser picks one by account
	 * id.
	 */
	public static int getTotalCount() {
		int users = 0;
		try
		{
			users = accountUsers.size() + notInstallUsers.size();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return users;
	}
	/**
	 * An empty id counts as deleted and an unknown id as not deleted; the id is looked up as an
	 * account id.
	 */
	public static boolean isDeleted(String groupUserId)
	{
		if (TextUtils.isEmpty(groupUserId))
			return true;
		else
		{
			GroupUser user = GroupUserManager.getGroupUser(groupUserId);
			if (user == null)
				return false;
			else
				return user.deleted;
		}
	}
	/**
	 * False whenever no group is set, even for an empty argument.
	 */
	public static boolean isEqualGroup(String groupId)
	{
		return (!TextUtils.isEmpty(GroupUserManager.groupId) && GroupUserManager.groupId.equals(groupId));
	}
	/**
	 * Same lookup path as findGroupUser, including caching a database hit for the current group.
	 */
	public static boolean isExistGroupUser(String groupId, String accountId)
	{
		if (isEqualGroup(groupId) && accountUsers.containsKey(accountId))
		{
			return true;
		}
		else
		{
			GroupUser user = DBManager.getInstance().findGroupUser(groupId, accountId);
			if(user!=null && isEqualGroup(groupId)) {
				addGroupUser(user);
			}
			return (user != null);
		}
	}
	/**
	 * Only the cursor from getCursorGroupUsers is read here. The callback runs inside the
	 * background task after the load.
	 */
	public static void loadGroupUsersAllFromDB(final String groupId, final Callbacks.Callback0 callback)
	{
		// Nothing to load when no group is given or the group is already loaded
		if (TextUtils.isEmpty(groupId) || isEqualGroup(groupId))
		{
			if (callback != null)
				callback.onDone();
			return;
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// Re-checked on the background thread because the current group may have changed
				// after the task was queued.
				if (!GroupUserManager.groupId.equals(groupId))
				{
					clears();
					GroupUserManager.groupId = groupId;
				}
				Cursor c = DBManager.getInstance().getCursorGroupUsers(groupId);
				if (c != null)
				{
					try
					{
						// The do-while reads the current row before moving, so it relies on
						// DBManager returning the cursor positioned on its first row.
						if (c.getCount() > 0)
						{
							do
								{
									GroupUser user = DBManager.getInstance().getGroupUser(c);
									if (user != null)
										addGroupUser(user);
								} while (c.moveToNext());
						}
					}
					finally
					{
						c.close();
					}
				}
				if (callback != null)
					callback.onDone();
			}
		});
	}
	/**
	 * Opens two cursors into the static fields and returns nothing; readers get them only through
	 * those fields.
	 */
	public static void loadGroupUsersFromDB(final String groupId)
	{
		closeCursors();
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				synchronized (GroupUserManager.class) {
					// Closed again under the class lock to release cursors opened since the first
					// call.
					closeCursors();
					instCursor = DBManager.getInstance().getCursorGroupUsers(groupId, "", (GROUP_USER_LIMIT_NUM + 1), true);
					notInstCursor = DBManager.getInstance().getCursorGroupUsers(groupId, "", (GROUP_USER_LIMIT_NUM + 1), false);
				}
			}
		});
	}
	/**
	 * Unlike loadGroupUsersAllFromDB there is no already-loaded shortcut, so a reload for the
	 * current group overwrites entries with the same keys. The callback fires from ThreadUtil's
	 * onTerminate rather than inside run.
	 */
	public static void loadGroupUsersFromDB(final String groupId, final Callbacks.Callback0 callback)
	{
		if (TextUtils.isEmpty(groupId))
		{
			if (callback != null)
				callback.onDone();
			return;
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				if (!GroupUserManager.groupId.equals(groupId))
				{
					clears();
					GroupUserManager.groupId = groupId;
				}
				Cursor c = DBManager.getInstance().getCursorGroupUsers(groupId);
				if (c != null)
				{
					try
					{
						if (c.getCount() > 0)
						{
							do
								{
									GroupUser user = DBManager.getInstance().getGroupUser(c);
									if (user != null)
										addGroupUser(user);
								} while (c.moveToNext());
						}
					}
					finally
					{
						c.close();
					}
				}
				// The second cursor covers the members read from getCursorNotInstallGroupUsers and
				// goes into the same maps via addGroupUser.
				c = DBManager.getInstance().getCursorNotInstallGroupUsers(groupId);
				if (c != null)
				{
					try
					{
						if (c.getCount() > 0)
						{
							do
								{
									GroupUser user = DBManager.getInstance().getGroupUser(c);
									if (user != null)
										addGroupUser(user);
								} while (c.moveToNext());
						}
					}
					finally
					{
						c.close();
					}
				}
			}
		}, new ThreadUtil.ThreadCallback() {
			@Override
			public void onTerminate() {
				if (callback != null)
					callback.onDone();
			}
		});
	}
	/**
	 * Reads the same cursor as loadGroupUsersAllFromDB but always reloads.
	 */
	public static void loadInstGroupUsersFromDB(final String groupId, final Callbacks.Callback0 callback)
	{
		if (TextUtils.isEmpty(groupId))
		{
			if (callback != null)
				callback.onDone();
			return;
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				if (!GroupUserManager.groupId.equals(groupId))
				{
					clears();
					GroupUserManager.groupId = groupId;
				}
				Cursor c = DBManager.getInstance().getCursorGroupUsers(groupId);
				if (c != null)
				{
					try
					{
						if (c.getCount() > 0)
						{
							do
								{
									GroupUser user = DBManager.getInstance().getGroupUser(c);
									if (user != null)
										addGroupUser(user);
								} while (c.moveToNext());
						}
					}
					finally
					{
						c.close();
					}
				}
				if (callback != null)
					callback.onDone();
			}
		});
	}
	/**
	 * Fills the cache only from getCursorNotInstallGroupUsers.
	 */
	public static void loadNotInstGroupUsersFromDB(final String groupId, final Callbacks.Callback0 callback)
	{
		if (TextUtils.isEmpty(groupId))
		{
			if (callback != null)
				callback.onDone();
			return;
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				if (!GroupUserManager.groupId.equals(groupId))
				{
					clears();
					GroupUserManager.groupId = groupId;
				}
				Cursor c = DBManager.getInstance().getCursorNotInstallGroupUsers(groupId);
				if (c != null)
				{
					try
					{
						if (c.getCount() > 0)
						{
							do
								{
									GroupUser user = DBManager.getInstance().getGroupUser(c);
									if (user != null)
										addGroupUser(user);
								} while (c.moveToNext());
						}
					}
					finally
					{
						c.close();
					}
				}
				if (callback != null)
					callback.onDone();
			}
		});
	}
	/**
	 * Removes only the _id mapping; the accountUsers entry stays, so findGroupUserById then falls
	 * back to notInstallUsers or the database.
	 */
	public static void removeGroupUserAccountId(String groupUserId)
	{
		if ((accountIdMap != null) && accountIdMap.containsKey(groupUserId))
		{
			accountIdMap.remove(groupUserId);
		}
	}
	/**
	 * The same id keeps the cache; a different one clears it before switching.
	 */
	public static void setGroupId(String groupId)
	{
		if (!GroupUserManager.groupId.equals(groupId))
		{
			clears();
			GroupUserManager.groupId = groupId;
		}
	}
}
