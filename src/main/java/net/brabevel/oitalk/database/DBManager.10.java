package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Blinde;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.contact.PhoneBook;

/**
 * Read-only lookups over SQLiteHelper. Every query closes its cursor in a finally block, so an
 * exception while mapping rows does not leak the cursor.
 */
public class DBManager {
	
	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());
	
	public GroupUser findGroupUser(String group_id, String account_id) {
		return GroupUserDB.getInstance().findByAccId(group_id, account_id);
	}
	
	/**
	 * Returns the first 'alone' room of the group, "" when none exists, and null only when
	 * dbHelper is missing.
	 */
	public String findMyChatroomId(String group_id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select * from chatroom"
				+ " where group_id = ?"
				+ " and type = 'alone'";
		
		String room_id = "";
		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(orDefaultId(group_id)) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						room_id = readString(cursor, "room_id");
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return room_id;
	}
	
	/**
	 * Returns null both when dbHelper is missing and when no room matches.
	 */
	public Chatroom findNotiTalkRoom(String account_id, String opponent_account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		// The join returns one row per room member, so the same room can appear more than once.
		// The first row whose member list contains the opponent wins. Rows are limited to the
		// fixed group id literal and to party '0'.
		String queryString = " select *" 
				+ " from chatroom a "
				+ " join chatroom_member b"
				+ " on a.room_id = b.room_id "
				+ " where a.group_id = '000000010000010001000000'"
				+ " and a.party = '0'"
				+ " and a.creator_id = ? ";
		Chatroom chatroom = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(account_id) });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						// one2one_members is preferred. The members column is used only when it
						// yields no entries.
						List<String> list = parseCommaList(readString(cursor, "one2one_members"));
						if (null == list || list.isEmpty())
							list = parseCommaList(readString(cursor,
									"members"));
						
						if (containsString(list, opponent_account_id)) {
							chatroom = readChatroom(cursor);
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return chatroom;
	}
	
	public GroupUser findPhonenumberGroupUser(String group_id, String mobi_e164) {
		if (null == dbHelper) {
			return null;
		}
		
		GroupUser groupUser = null;
		
		// An empty number returns null before any query runs.
		if (isEmptyString(mobi_e164)) {
			return groupUser;
		}
		
		String queryString = " select *"
				+ " from group_user"
				+ " where group_id = ?"
				+ " and mobi_e164 = ?";
				
		Cursor cursor = dbHelper.select(queryString, new String[] {
				isEmptyString(group_id) ? "000000010000010001000000" : group_id, mobi_e164 });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						groupUser = getGroupUser(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return groupUser;
	}
	
	/**
	 * Returns "" when no room matches and null only when dbHelper is missing.
	 */
	public String findSingleChatroomId(String group_id, String opponent_account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		// The join yields one row per member, so a room may be checked repeatedly. The loop stops
		// at the first match.
		String queryString = " select *"
				+ " from chatroom a "
				+ " join chatroom_member b"
				+ " on a.room_id = b.room_id "
				+ " where a.group_id = ?"
				+ " and a.party = '0'";
				
		String room_id = "";
		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(orDefaultId(group_id)) });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						List<String> list = parseCommaList(readString(cursor, "one2one_members"));
						if (null == list || list.isEmpty())
							list = parseCommaList(readString(cursor, "members"));
						
						if (containsString(list, opponent_account_id)) {
							room_id = readString(cursor, "room_id");
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return room_id;
	}
	
	/**
	 * Returns null, not an empty list, when board_ids is null or empty, so callers must check for
	 * null.
	 */
	public List<String> findTimelineIdsByBoardIds(String group_id, String board_party, List<String> board_ids) {
		if (null == dbHelper) {
			return null;
		}
		
		if (null == board_ids || board_ids.isEmpty()) {
			return null;
		}
		
		List<String> timeline_ids = new CopyOnWriteArrayList<String>();
		
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(group_id));
		selectionArgs.add(String.valueOf(board_party));
		// One "?" is added per board id so that every id is bound, not spliced into the SQL. For
		// three ids the clause is "in ( ?, ?, ? )" and the arguments are group_id, board_party,
		// id1, id2, id3, in that order.
		StringBuilder placeholders = new StringBuilder();
		for (String board_id : board_ids) {
			if (placeholders.length() > 0)
				placeholders.append(", ");
			placeholders.append("?");
			selectionArgs.add(String.valueOf(board_id));
		}
		
		String queryString = " select timeline_id"
				+ " from timelines"
				+ " where group_id = ?"
				+ " and party_id = ?"
				+ " and board_id in ( " + placeholders + " ) ";

		Cursor cursor = dbHelper.select(queryString, selectionArgs.toArray(new String[selectionArgs.size()]));
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							final String timeline_id = readString(cursor, "timeline_id");
							timeline_ids.add(timeline_id);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return timeline_ids;
	}
	
	/**
	 * True when at least one waiting_group row has this id. An empty id returns false without
	 * querying.
	 */
	public boolean findWaitingGroup(String group_id) {
		if (null == dbHelper || isEmptyString(group_id)) {
			return false;
		}
		
		String queryString = " select *"
				+ " from waiting_group"
				+ " where group_id = ?";
				
		boolean is_find = false;
		
		Cursor cursor = dbHelper.select(queryString, new String[] { group_id });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						is_find = cursor.getCount() > 0;
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return is_find;
	}
	
	/**
	 * Returns null when no row has this id. Only the first row is mapped.
	 */
	public Account getAccount(String account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account"
				+ " where account_id = ?";
		Account account = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(account_id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						account = new Account();
						account._id = readString(cursor, "account_id");
						account.email = readString(cursor, "email");
						account.name = readString(cursor, "name");
					    // Name fields are trimmed on load. getAccountName returns the name
					    // untrimmed.
					    if (null != account.name)
					    	account.name = account.name.trim();
					    account.real_name = readString(cursor, "real_name");
					    if (null != account.real_name)
					    	account.real_name = account.real_name.trim();
					    account.lower_name = readString(cursor, "lower_name");
					    if (null != account.lower_name)
					    	account.lower_name = account.lower_name.trim();
						account.mobi_phone = readString(cursor, "mobi_phone");
						account.mobi_e164 = readString(cursor, "mobi_e164");
						
						// Nested objects are filled only when the new Account already holds them.
						// Their columns are otherwise skipped.
						if (null != account.home) {
							account.home.post_code = readString(cursor, "home_post_code");
							account.home.addr = readString(cursor, "home_addr");
						}
						
						if (null != account.birthday) {
							account.birthday.luna = toBoolean(getIntColumn(cursor, "birthday_luna"));
							account.birthday.year = readString(cursor, "birthday_year");
							account.birthday.month = readString(cursor, "birthday_month");
							account.birthday.day = readString(cursor, "birthday_day");
						}
						
						if (null != account.photo) {
							account.photo.url = readString(cursor, "photo_url");
							account.photo.thumb_url = readString(cursor, "photo_thumb_url");
							account.photo.width = getIntColumn(cursor, "photo_width");
							account.photo.height = getIntColumn(cursor, "photo_height");
							account.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
							account.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
							account.photo.large_url = readString(cursor, "photo_large_url");
							account.photo.large_size = getLongColumn(cursor, "photo_large_size");
						}
						
						account.sex = getIntColumn(cursor, "sex");
						account.introduce = readString(cursor, "introduce");
						account.point = getIntColumn(cursor, "point");
						account.lan = readString(cursor, "lan");
						account.nation = readString(cursor,  "nation");
						
						account.timezone = getIntColumn(cursor, "timezone");
						account.dst = toBoolean(getIntColumn(cursor, "dst"));
						account.push_off_all = toBoolean(getIntColumn(cursor, "push_off_all"));
						
						if (null != account.capacity) {
							account.capacity.chat = toBoolean(getIntColumn(cursor, "capacity_chat"));
							account.capacity.secret_chat = toBoolean(getIntColumn(cursor, "capacity_secret_chat"));
							account.capacity.live_chat = toBoolean(getIntColumn(cursor, "capacity_live_chat"));
						}
						
						account.noti_dt = readString(cursor, "noti_dt");
						account.news_dt = readString(cursor, "news_dt");
						account.conn_dt = readString(cursor, "conn_dt");
						account.sms_dt = readString(cursor, "sms_dt");
						account.reg_dt = readString(cursor, "reg_dt");
						account.update_dt = readString(cursor, "update_dt");
						
						account.pw_exist = toBoolean(getIntColumn(cursor, "pw_exist"));
						// Cert and oidriver come from separate lookups made while this cursor is
						// still open.
						account.cert = getCert(account_id);
						account.oidriver = getOidriver(account_id);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return account;
	}
	
	public AccountContact getAccountContact(String owner_id, String account_id, boolean type) {
		// An empty owner or account id returns null without querying.
		if (null == dbHelper || TextUtils.isEmpty(owner_id) || TextUtils.isEmpty(account_id)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account_contact"
				+ " where owner_id = ?"
				+ " and account_id = ?";
		
		AccountContact ac = null;
		
		// The type flag is passed straight to dbHelper.select.
		Cursor cursor = dbHelper.select(queryString, new String[] { owner_id, account_id }, type);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					ac = cursorToAccountContact(cursor);
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return ac;
	}
	
	/**
	 * The map is used as a set, with key and value both set to the id, so duplicate ids collapse
	 * to one entry. An empty requestAccountId reads ids for all owners.
	 */
	public Map<String, String> getAccountContactIds(String requestAccountId) {
		Map<String, String> accountIdSet = new HashMap<String, String>();
		
		if (null == dbHelper) {
			return accountIdSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select account_id"
					+ " from account_contact";
		} else {
			queryString = " select account_id"
					+ " from account_contact"
					+ " where owner_id = ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs, true);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						accountIdSet.put(accountId, accountId);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountIdSet;
	}
	
	public List<AccountContact> getAccountContacts(String requestAccountId) {
		List<AccountContact> accountSet = new ArrayList<AccountContact>();
		
		if (null == dbHelper) {
			return accountSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select *"
					+ " from account_contact";
		} else {
			queryString = " select *"
					+ " from account_contact"
					+ " where owner_id = ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						// Rows without an account id are skipped and never reach the result.
						if (isEmptyString(accountId))
							continue;
						
						accountSet.add(cursorToAccountContact(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountSet;
	}
	
	/**
	 * Groups contacts by the initial sound of their name. The TreeMap keeps the keys sorted, while
	 * the order inside each list follows HashMap iteration and is not fixed. With an empty
	 * requestAccountId every row is read, including blocked ones. With an owner id, only rows
	 * whose block_type is the empty string are read.
	 */
	public TreeMap<String, List<AccountContact>> getAccountContactsAll(String requestAccountId) {
		TreeMap<String, List<AccountContact>> accountSet = new TreeMap<String, List<AccountContact>>();
		
		if (null == dbHelper) {
			return accountSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select *"
					+ " from account_contact";
		} else {
			queryString = " select *"
					+ " from account_contact"
					+ " where owner_id = ?"
					+ " and block_type = ''";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Map<String, AccountContact> mobileMap = new HashMap<String, AccountContact>();
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						if (isEmptyString(accountId))
							continue;

						AccountContact contact = cursorToAccountContact(cursor);
						String mobile = contact.getPhoneNumber();
						// Contacts are deduplicated by phone number. Only one contact per number
						// reaches the grouped result.
						if (!mobileMap.containsKey(mobile)) {
							mobileMap.put(mobile, contact);
						} else {
							// keep the most recently updated contact per phone number
							AccountContact old = mobileMap.get(mobile);
							if (null != old) {
								try {
									// update_dt is compared as text, so the newer contact wins
									// only when the stored text order matches time order. If
									// either value is null, the exception is caught and the
									// contact already kept stays in place.
									if (old.update_dt.compareTo(contact.update_dt) < 0) {
										mobileMap.put(mobile, contact);
										
										// The replaced row is deleted from the table under the
										// logged-in account's id, not requestAccountId. An older
										// row met after a newer one is left out of the result but
										// is not deleted.
										deleteAccountContact(App.getAccountId(), old.getAccountId(), false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} while (cursor.moveToNext());
				}
				
				if (!mobileMap.isEmpty()) {
					Set<String> mobileKeys = mobileMap.keySet();
					// The grouping runs while the cursor is still open, but it only reads from
					// mobileMap.
					for (String mobile : mobileKeys) {
						AccountContact contact = mobileMap.get(mobile);
						if (null == contact) {
							continue;
						}
						
						String name = contact.getName();
						String first = PhoneBook.getInitialSound(name);
						
						if (!accountSet.containsKey(first)) {
							accountSet.put(first, new ArrayList<AccountContact>());
						}
						
						List<AccountContact> list = accountSet.get(first);
						if (null == list) {
							continue;
						}
						
						list.add(contact);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountSet;
	}
	
	/**
	 * With a requester id, that id itself is excluded from the list. With an empty one, every
	 * account id is returned.
	 */
	public List<String> getAccountIds(String requestAccountId) {
		List<String> accountIdSet = new ArrayList<String>();
		
		if (null == dbHelper) {
			return accountIdSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (TextUtils.isEmpty(requestAccountId)) {
			queryString = " select account_id"
					+ " from account";
		} else {
			queryString = " select account_id"
					+ " from account"
					+ " where account_id != ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						accountIdSet.add(readString(cursor, "account_id"));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountIdSet;
	}

	/**
	 * Returns "" for a missing dbHelper, an empty id, or no matching row. A stored null name is
	 * returned as null.
	 */
	public String getAccountName(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select name"
				+ " from account"
				+ " where account_id = ?";
		
		String lower_name = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					lower_name = readString(cursor, "name");
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return lower_name;
	}
	
	/**
	 * Looks up by E.164 number rather than account id. Only the first matching row is returned.
	 */
	public AccountContact getAccountPhonenumberContact(String owner_id, String mobi_e164, boolean type) {
		if (null == dbHelper || TextUtils.isEmpty(owner_id) || TextUtils.isEmpty(mobi_e164)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account_contact"
				+ " where owner_id = ?"
				+ " and mobi_e164 = ?";
		
		AccountContact ac = null;
		
		Cursor cursor = dbHelper.select(queryString, new String[] { owner_id, mobi_e164 }, type);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					ac = cursorToAccountContact(cursor);
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return ac;
	}
	
	/**
	 * nullToEmpty ensures a found row never yields null, so callers always get a string.
	 */
	public String getAccountPhotoThumbUrl(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select photo_thumb_url"
				+ " from account"
				+ " where account_id = ?";
		
		String photo_thumb_url = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id }, true);
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					photo_thumb_url = nullToEmpty(readString(cursor, "photo_thumb_url"));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return photo_thumb_url;
	}
	
	public String getAccountPhotoUrl(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select photo_url"
				+ " from account"
				+ " where account_id = ?";
		
		String photo_url = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id }, true);
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					photo_url = nullToEmpty(readString(cursor, "photo_url"));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return photo_url;
	}
	
	/**
	 * The table name selects the key column. Any table other than notices_file and schedules_file
	 * is keyed by timeline_id.
	 */
	public Map<String, String> getArticleFileLocalPaths(String table, String id) {
		String queryString = " select files_id"
				+ ", files_local_path"
				+ " from " + table;

		if (table.equals("notices_file")) {
			queryString += " where notice_id = ?";
		} else if (table.equals("schedules_file")) {
			queryString += " where schedule_id = ?";
		} else {
			queryString += " where timeline_id = ?";
		}

		queryString += " and files_local_path != '' ";

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(id) });

		Map<String, String> localPaths = new HashMap<String, String>();
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							String files_id = readString(cursor, "files_id");
							String file_local_path = readString(cursor, "files_local_path");
							
							// Empty paths are filtered both in SQL and here. If files_id repeats,
							// the last path read wins.
							if (!TextUtils.isEmpty(file_local_path))
								localPaths.put(files_id, file_local_path);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return localPaths;
	}
	
	/**
	 * Only the first row of exchange is read. Returns null when dbHelper is missing or the table
	 * is empty.
	 */
	public Bank getBank() {
		Bank bank = null;
		
		String queryString = "";
		if (null != dbHelper) {
			queryString = " select bank_num"
					+ ", bank_name"
					+ ", bank_account_name"
					+ " from exchange";
		}
			
		Cursor cursor = null;
		if (null != dbHelper) {
			cursor = dbHelper.select(queryString, null);
		}
			
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						bank = cursorToBank(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return bank;
	}
	
	public Group getBannerGroup(String group_id) {
		if (null == dbHelper || isEmptyString(group_id)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from banner_group"
				+ " where group_id = ?";
		Group group = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { group_id });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						group = cursorToGroup(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return group;
	}
	
	public List<Group> getBannerGroups() {
		List<Group> group_list = new ArrayList<Group>();
		
		if (null == dbHelper) {
			return group_list;
		}
		
		String queryString = " select *"
				+ " from banner_group";
		
		Cursor cursor = dbHelper.select(queryString, null);
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							group_list.add(readGroup(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return group_list;
	}
	
	/**
	 * Maps the current cursor row only. The caller positions and closes the cursor.
	 */
	public Blinde getBlinded(Cursor cursor) {
		Blinde blinded = new Blinde();
		
		blinded.who = readString(cursor, "who");
		blinded.account_id = readString(cursor, "account_id");
		blinded.memo = readString(cursor, "memo");
		blinded.dt = readString(cursor, "dt");
		
		return blinded;
	}
	
	public Blinde getBlinded(String id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select * from blinded"
				+ " where board_id = ?";

		Blinde blinded = null;
		Cursor cursor = dbHelper.select(queryString, new String[] { nullToEmpty(id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						// Every row is read, but each overwrites the last, so the returned Blinde
						// is the final row.
						do {
							blinded = getBlinded(cursor);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return blinded;
	}
	
	/**
	 * Keyed by group_user_id. A repeated key keeps the account_id of the last row.
	 */
	public Map<String, String> getBoardAdmin(String group_id, String board_id) {
		Map<String, String> admins = new HashMap<String, String>();
		
		if (null == dbHelper) {
			return admins;
		}
		
		String queryString = " select * from board_admin"
				+ " where group_id = ?"
				+ " and board_id = ?";

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(group_id), String.valueOf(board_id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							admins.put(readString(cursor, "group_user_id"),
									readString(cursor, "account_id"));
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return admins;
	}
	
}
