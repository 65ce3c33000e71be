package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.contact.model.LocalContact;

// Query methods that read notices, timelines, invitations, contacts, departments, goods and maps
// from the local database.
public class DBManager {
	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

	/**
	 * Returns the single notice with the greatest important_dt for the group and party, or null
	 * when nothing matches or there is no helper.
	 */
	public Notice getImportantNoticeRecent(String groupId, String partyId, String boardId, String searchStr, boolean accessed) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId) + " ";
		sql += " and party_id = " + sqlQuote(partyId) + " ";
		
		if (accessed) {
			sql += " and category_id != '' ";
		}
		
		if (boardId != null) {
			sql += " and category_id = " + sqlQuote(boardId);
		}
		
		sql += " and deleted !='1' and important_dt != '' ";
		
		// The search text is put inside LIKE without escaping, so any % or _ typed by the user
		// still acts as a wildcard. Content matches count only for notices whose sec_type is
		// empty; creator-name matches count for every notice.
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		// Descending order puts the row with the greatest important_dt first, and only that first
		// row is read below.
		sql += " order by important_dt desc ";
		
		Notice notice = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						notice = noticeFromCursor(c, true, false, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notice;
	}
	
	/**
	 * Returns important, non-deleted notices keyed by _id. A HashMap keeps no order, so the query
	 * has no order by. A later row with the same _id replaces the earlier one.
	 */
	public Map<String, Notice> getImportantNotices(String groupId, String partyId, String boardId, String searchStr, boolean accessed) {
		Map<String, Notice> notices = new HashMap<String, Notice>();
		
		if (dbHelper == null) {
			return notices;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId);		
		sql += " and party_id =" + sqlQuote(partyId) + " ";
		if (accessed) {
			sql += " and category_id != '' ";
		}
		
		if (boardId != null) {
			sql += " and category_id = " + sqlQuote(boardId);
		}
		
		sql += " and deleted != '1' and important_dt != ''";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Notice notice = noticeFromCursor(c, true, true, false);
								
								notices.put(notice._id, notice);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notices;
	}
	
	/**
	 * Same as the board variant but never filters on category_id by board. It reads rows with a
	 * different noticeFromCursor flag.
	 */
	public Map<String, Notice> getImportantNotices(String groupId, String partyId, String searchStr, boolean accessed) {
		Map<String, Notice> notices = new HashMap<String, Notice>();
		
		if (dbHelper == null) {
			return notices;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId) + " and party_id =" + sqlQuote(partyId) + " ";
		
		if (accessed) {
			sql += " and category_id != ''";
		}
		sql += " and deleted != '1' and important_dt != ''";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Notice notice = noticeFromCursor(c, true, false, false);
								
								notices.put(notice._id, notice);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notices;
	}
	
	/**
	 * Counts matching rows through the cursor's row count rather than select count(*).
	 */
	public int getImportantTimelineCount(String groupId, String partyId, String boardId, String searchStr) {
		if (dbHelper == null) {
			return 0;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				closeCursor(c);
			}
		}
		closeCursor(c);
		
		return 0;
	}
	
	/**
	 * A null boardIDs applies no board filter. A non-null list always keeps rows whose board_id is
	 * empty. With an empty list only those rows remain.
	 */
	public int getImportantTimelineCount(String groupId, String partyId, String searchStr, List<String> boardIDs) {
		if (dbHelper == null) {
			return 0;
		}
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			// For ["a","b"] this builds: and ( board_id = '' or board_id = 'a' or board_id = 'b').
			sql = sql + " and ( board_id = '' ";
			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql = sql + " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql = sql + ")";
		}
		
		sql = sql + " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql = sql + " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				closeCursor(c);
			}
		}
		closeCursor(c);
		
		return 0;
	}
	
	/**
	 * Returns the timeline with the greatest important_dt, or null. It reads the row with the
	 * first readTimeline flag set to false, unlike the list overload below.
	 */
	public Timeline getImportantTimelineRecent(String groupId, String partyId, String boardId, String searchStr) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		sql += " order by important_dt desc ";
		
		Timeline timeline = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						timeline = readTimeline(c, false, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timeline;
	}
	
	/**
	 * Board filtering works as in the list count: null means any board, and rows with an empty
	 * board_id are always included.
	 */
	public Timeline getImportantTimelineRecent(String groupId, String partyId, String searchStr, List<String> boardIDs) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			sql = sql + " and ( board_id = '' ";
			
			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql = sql + " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql = sql + ")";
		}
		
		sql = sql + " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql = sql + " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		sql = sql + " order by important_dt desc ";
		
		Timeline timeline = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						timeline = readTimeline(c, true, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timeline;
	}
	
	/**
	 * Returns every important, non-deleted timeline for the group and party, keyed by _id, with no
	 * board or search filter.
	 */
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		sql += " and important_dt != '' and deleted != '1' ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId, String boardId, String searchStr) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
	
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	/**
	 * Same board rule as the other list overloads: null means all boards, and an empty list keeps
	 * only rows with no board.
	 */
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId, List<String> boardIDs, String searchStr) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = "+ sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			sql += " and ( board_id = '' ";

			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql += " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql += ")";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
	
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	/**
	 * Counts group_user rows in the group that have a non-empty account_id.
	 */
	public int getInstGroupUserCount(String groupId) {
		if (dbHelper == null) {
			return 0;
		}
		
		String sql = " select * from group_user where group_id =" + sqlQuote(groupId) + " and account_id != ''";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				c.close();
			}
		}
		if (c != null) {
			c.close();
		}

		return 0;
	}

	/**
	 * Returns null when there is no helper or id is empty. groupId narrows the match only when it
	 * is not empty.
	 */
	public Invitation getInvitation(String id, String groupId, String instId) {
		if (dbHelper != null) {
			if (!isEmptyString(id)) {
				String sql = " select * from invitation where invitation_id = " + sqlQuote(id);
				
				if (!isEmptyString(groupId)) {
					sql += " and group_id = " + sqlQuote(groupId);
				}
				
				if (isEmptyString(instId)) {
					sql += " and party_id = " + sqlQuote(instId);
				}
				
				Invitation invitation = null;
				Cursor c = dbHelper.select(sql, null);
				if (c != null) {
					try {
						if (c.getCount() > 0) {
							if (c.moveToFirst()) {
								invitation = invitationFromCursor(c);
							}
						}
					} catch (Throwable e) {
						closeCursor(c);
						throw e;
					}
				}
				closeCursor(c);
				
				return invitation;
			}
		}
		
		return null;
	}

	/**
	 * Lists only invitations whose type is 'imgp'. Returns an empty list, never null.
	 */
	public List<Invitation> getInvitations() {
		List<Invitation> invitations = new ArrayList<Invitation>();
		
		if (dbHelper == null) {
			return invitations;
		}
		
		String sql = " select * from invitation ";
		sql += "where type = 'imgp' ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							invitations.add(invitationFromCursor(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return invitations;
	}

	/**
	 * Returns "" when there is no helper, roomId is empty, or no row matches. If several rows
	 * match, the loop keeps the value from the last one.
	 */
	public String getLastChatId(String groupId, String roomId) {
		if (dbHelper != null && !TextUtils.isEmpty(roomId)) {
			String sql = "select chat_id from last_chat_id where group_id = " + sqlQuote(orDefaultId(groupId)) + " and room_id = " + sqlQuote(roomId);
			
			String id = "";
			
			Cursor c = dbHelper.select(sql, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						do {
							id = readString(c, "chat_id");
						} while (c.moveToNext());
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return id;
		}
		
		return "";
	}

	/**
	 * Like getLastChatId, the last matching row wins, and "" means no row.
	 */
	public String getLastDisplay(String groupId) {
		if (dbHelper == null) {
			return "";
		}
		String sql = " select * from oicall_last_display where group_id = " + sqlQuote(orDefaultId(groupId));
		
		String display = "";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						display = readString(c, "display_activity");
					} while (c.moveToNext());
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return display;
	}

	/**
	 * Returns the department itself plus every department whose root_id is that department, all
	 * within the group.
	 */
	public List<Department> getLinealDepartments(String groupId, String departmentId) {
		List<Department> departments = new ArrayList<Department>();
		
		if (dbHelper == null) {
			return departments;
		}
		
		String sql = " select * from department where group_id = " + sqlQuote(groupId) + " and (department_id =" + sqlQuote(departmentId) + " or root_id = " + sqlQuote(departmentId) + ") ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							departments.add(getDepartment(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return departments;
	}

	/**
	 * Returns "" for an empty phone or no match. When several rows share the number, the name from
	 * the last non-null contact wins.
	 */
	public String getLocalContactName(String phone) {
		String name = "";
		if (dbHelper != null && !isEmptyString(phone)) {
			String sql = " select * from local_contact where phone_num =" + sqlQuote(phone);
			Cursor c = dbHelper.select(sql, null);
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								LocalContact contact = localContactFromCursor(c);
								if (contact != null) {
									name = contact.name;
								}
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
		}
		
		return name;
	}

	/**
	 * Keyed by phone_num, so a later row with the same number replaces the earlier one. Rows that
	 * convert to null are skipped.
	 */
	public Map<String, LocalContact> getLocalContacts() {
		Map<String, LocalContact> contacts = new HashMap<String, LocalContact>();
		
		if (dbHelper == null) {
			return contacts;
		}
		
		String sql = " select * from local_contact";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							LocalContact localContact = localContactFromCursor(c);
							if (localContact != null) {
								contacts.put(localContact.phone_num, localContact);
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return contacts;
	}

	/**
	 * Builds the same phone-keyed map and also groups rows as contact_id -> (phone_num -> name).
	 */
	public Map<String, LocalContact> getLocalContacts(Callbacks.Callback2 cb) {
		Map<String, LocalContact> contacts = new HashMap<String, LocalContact>();
		Map<String, Map<String, String>> phoneContacts = new HashMap<String, Map<String, String>>();
		
		if (dbHelper == null) {
			return contacts;
		}
		
		String sql = " select * from local_contact";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							LocalContact localContact = localContactFromCursor(c);
							if (localContact != null) {
								contacts.put(localContact.phone_num, localContact);
								
								if (!phoneContacts.containsKey(localContact.contact_id)) {
									phoneContacts.put(localContact.contact_id, new HashMap<String, String>());
								}
								
								phoneContacts.get(localContact.contact_id).put(localContact.phone_num, localContact.name);
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		// The callback runs synchronously with code 0 after the cursor is closed and before the
		// map is returned. It gets the grouping even when it is empty.
		if (cb != null) {
			cb.onDone(0, phoneContacts);
		}
		
		return contacts;
	}

	/**
	 * Returns the stored name of the first matching row, or "" for an empty id, no helper, or no
	 * match.
	 */
	public String getLocalDownloadFileName(String id) {
		if (dbHelper == null) {
			return "";
		}
		
		if (TextUtils.isEmpty(id)) {
			return "";
		}

		String sql = "select name from download_file_info where file_id = " + sqlQuote(id);
		String name = "";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						name = c.getString(c.getColumnIndex("name"));
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return name;
	}

	/**
	 * Reads the cursor's current row without moving it. The caller must position the cursor first.
	 */
	public _Map getMap(Cursor c) {
		_Map map = new _Map();
		
		map._id = readString(c, "map_id");
		map.center = readString(c, "center");
		map.zoom = readFloat(c, "zoom");
		map.mapType = readString(c, "mapType");
		map.address = readString(c, "address");
		map.static_url = readString(c, "static_url");
		map.reg_dt = readString(c, "reg_dt");
		
		return map;
	}

	/**
	 * Returns null for no helper or an empty id, but an empty map when the query finds no rows.
	 * Callers can tell the two apart. Entries are keyed by good.id, so a later duplicate id wins.
	 */
	public Map<String, _Good> getMapNoticeGoods(String notice_id) {
		if (dbHelper != null && !isEmptyString(notice_id)) {
			String sql = " select * from notices_good where notice_id =" + sqlQuote(notice_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}

	/**
	 * Only schedule_id is checked for emptiness. groupId and instId are quoted as given, so null
	 * becomes the text 'null'.
	 */
	public Map<String, _Good> getMapScheduleGoods(String groupId, String instId, String schedule_id) {
		if (dbHelper != null && !isEmptyString(schedule_id)) {
			String sql = " select * from schedules_good where group_id =" + sqlQuote(groupId) + " and party_id = " + sqlQuote(instId) + "  and schedule_id =" + sqlQuote(schedule_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try
				{
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}

	public Map<String, _Good> getMapTimelineGoods(String timeline_id) {
		if (dbHelper != null && !isEmptyString(timeline_id)) {
			String sql = " select * from timelines_good where timeline_id =" + sqlQuote(timeline_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}
	
	/**
	 * Matches on article_id alone, across all groups and parties.
	 */
	public List<_Map> getMaps(String articleId) {
		List<_Map> maps = new ArrayList<_Map>();
		
		if (dbHelper == null) {
			return maps;
		}
		
		String sql = " select * from _map ";
		sql += "where article_id = " + sqlQuote(articleId) + " ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							maps.add(getMap(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return maps;
	}

	/**
	 * Matches on group, party and article together.
	 */
	public List<_Map> getMaps(String groupId, String partyId, String articleId) {
		List<_Map> maps = new ArrayList<_Map>();
		if (dbHelper == null) {
			return maps;
		}
		
		String sql = " select * from _map ";
		sql += "where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " and article_id = " + sqlQuote(articleId) + " ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							maps.add(getMap(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return maps;
	}

	/**
	 * Turns a value into a quoted SQL literal: wraps it in single quotes and doubles any embedded
	 * quote, so "O'Neil" becomes 'O''Neil'. A null becomes the text 'null' through String.valueOf,
	 * not SQL NULL, so a null id matches only rows that literally hold "null".
	 */
	private static String sqlQuote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
