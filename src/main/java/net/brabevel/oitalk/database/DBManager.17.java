package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.contact.model.LocalContact;

/**
 * Read-only queries over the local SQLite tables. Every method closes its cursor in a finally
 * block, so a cursor is released even when row mapping throws. A missing helper or an empty key
 * usually gives an empty collection or null instead of running a query.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Only the first row counts. A missing row or an empty value gives 0. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException, and the cursor is still closed.
     */
    public int getOidriverMileage(String accountId) {
	int mileage = 0;

	String query = " select mileage from oidriver "
		     + " where account_id = ? ";

	Cursor cursor = null;

	if (this.dbHelper != null) {
	    cursor = this.dbHelper.select(query, bindArgs(accountId));
	}

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    String mileageStr = readString(cursor, "mileage");

		    if (!TextUtils.isEmpty(mileageStr)) {
			mileage = Integer.parseInt(mileageStr);
		    }
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return mileage;
    }

    /**
     * Returns an empty list, never null, when the helper is absent or nothing matches.
     */
    public List<DriverPhone> getOidriverPhones(String accountId) {
	String query = " select * from oidriver_phone "
		     + " where account_id = ? ";

	Cursor cursor = null;

	if (this.dbHelper != null) {
	    cursor = this.dbHelper.select(query, bindArgs(accountId));
	}

	try {
	    List<DriverPhone> driverPhones = new ArrayList<DriverPhone>();

	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			driverPhones.add(cursorToDriverPhone(cursor));
		    } while (cursor.moveToNext());
		}
	    }

	    return driverPhones;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Unlike most methods here, this one does not check dbHelper for null. Rows that map to a null
     * contact are skipped, so the list may be shorter than the join result.
     */
    public List<LocalContact> getOiphoneContactFavorite() {
	List<LocalContact> localContacts = new ArrayList<LocalContact>();

	String query = " select * from local_contact a "
		     + " join oiphone_contact_favorite b on a.phone_num = b.phone_number ";

	Cursor cursor = this.dbHelper.select(query, null);
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			LocalContact localContact = localContactFromCursor(cursor);
			if (localContact != null) {
			    localContacts.add(localContact);
			}
		    } while (cursor.moveToNext());
		}
	    }
	} finally {
	    closeCursor(cursor);
	}

	return localContacts;
    }

    /**
     * An empty groupId returns the empty list before any query runs. Only senders whose oicall
     * capacity flag is 1 are returned.
     */
    public List<Senders> getOiphoneSenders(String groupId) {
	List<Senders> senders = new ArrayList<Senders>();

	if (this.dbHelper == null)
	    return senders;
	if (isEmptyString(groupId)) {
	    return senders;
	}

	String query = " select * from group_oicall_senders "
		     + " where group_id = ?";

	query += " and senders_capacity_oicall == 1";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId)));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			senders.add(readSenders(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return senders;
    }

    /**
     * The group filter is added only for a non-empty groupId. The args list must follow the order
     * of the "?" placeholders, so a new condition needs its value added at the same point.
     */
    public Party getParty(String partyId, String groupId) {
	if (this.dbHelper == null)
	    return null;

	if (isEmptyString(partyId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party where party_id = ?";
	args.add(nullToEmpty2(partyId));

	if (!isEmptyString(groupId)) {
	    query += " and group_id = ?";
	    args.add(orDefaultId(groupId));
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return cursorToParty(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * The result is keyed by board _id. Rows come in ascending reg_dt, so when two rows share an
     * _id the later, newer row overwrites the earlier one in the map.
     */
    public Map<String, Board> getPartyNewsAll(String partyId) {
	Map<String, Board> map = new HashMap<String, Board>();

	if (this.dbHelper == null)
	    return map;

	if (isEmptyString(partyId))
	    return map;

	// only news of the last four days
	String query = " select * from party_news where group_id = ?"
			+ " and reg_dt > ? order by reg_dt asc";

	// 345600000 ms = 4 days × 24 h × 3600 s × 1000 ms. Only rows registered after that cutoff are
	// returned.
	Cursor cursor = this.dbHelper.select(query, bindArgs(partyId,
			DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis()
								- 345600000L)));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			Board board = readBoard(cursor);
			map.put(board._id, board);
		    } while (cursor.moveToNext());
		}
	    }

	    return map;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * An empty partyId leaves only the account filter, and the first matching row is returned.
     * moveToFirst is false on an empty cursor, so no count check is needed.
     */
    public PartyUser getPartyUser(String accountId, String partyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(accountId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party_user where account_id = ?";
	args.add(accountId);

	if (!isEmptyString(partyId)) {
	    query += " and party_id = ?";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return readPartyUser(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * groupId and partyId each narrow the match only when non-empty. The values are added in the
     * same order as their placeholders.
     */
    public PartyUser getPartyUser(String partyUserId, String groupId, String partyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(partyUserId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party_user "
			+ " where party_user_id = ?";
	args.add(partyUserId);

	if (!isEmptyString(groupId)) {
	    query += " and group_id = ?";
	    args.add(groupId);
	}

	if (!isEmptyString(partyId)) {
	    query += " and party_id = ?";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return readPartyUser(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Rows with deleted = 1 are excluded. If one account has several rows, the last row read wins
     * because the map is keyed by account_id.
     */
    public Map<String, PartyUser> getPartyUserDatas(String partyId) {
	Map<String, PartyUser> partyUserDatas = new HashMap<String, PartyUser>();
	if (this.dbHelper == null)
	    return partyUserDatas;
	if (isEmptyString(partyId))
	    return partyUserDatas;

	String query = " select * from party_user where party_id = ? "
			+ "and deleted != 1";

	Cursor cursor = dbHelper.select(query, bindArgs(partyId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			PartyUser gu = readPartyUser(cursor);
			partyUserDatas.put(gu.account_id, gu);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return partyUserDatas;
    }

    /**
     * With an empty groupId the query falls back to partyId alone. If partyId is also null,
     * bindArgs binds the text "null", which matches no real id.
     */
    public List<PartyUser> getPartyUsers(String groupId, String partyId) {
	List<PartyUser> partyUsers = new ArrayList<PartyUser>();
	if (this.dbHelper == null)
	    return partyUsers;

	String query;
	List<Object> args = new ArrayList<Object>();
	if (!isEmptyString(groupId)) {
	    query = " select * from party_user where group_id = ? "
				+ "and deleted != 1";
	    args.add(groupId);

	    if (!isEmptyString(partyId)) {
		query += " and party_id = ?";
		args.add(partyId);
	    }
	}
	else {
	    query = " select * from party_user where party_id = ? "
				+ "and deleted != 1";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    do {
			PartyUser partyUser = readPartyUser(cursor);
			partyUsers.add(partyUser);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return partyUsers;
    }

    public List<Party> getPartys(String groupId, boolean requestJoin) {
	List<Party> results = new ArrayList<Party>();

	if (this.dbHelper == null)
	    return results;

	String query = " select * from party";
	List<Object> args = new ArrayList<Object>();
	if (!isEmptyString(groupId)) {
	    query += " where group_id = ?";
	    args.add(groupId);
	}

	Cursor cursor = dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			results.add(cursorToParty(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    /**
     * count(*) always yields exactly one row, so 0 is returned only when no cursor came back.
     */
    public int getPollStateStartCount(String groupId, String roomId) {
	String query = " select count(*) from chat_poll where group_id = ?"
				+ " and room_id = ? and state = 'start'";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId), roomId), true);

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return cursor.getInt(0);
		}
	    }

	    return 0;
	}
	finally {
	    if (cursor != null)
		cursor.close();
	}
    }

    /**
     * Type value 0, 1 and 2 select the notice, schedule and timeline tables. Any other value
     * returns null without querying.
     */
    public _Reply getReply(String partyNewsType, String boardId, String replyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(replyId))
	    return null;

	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);

	String query;
	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_reply "
		+ " where notice_id = ?"
		+ " and notice_reply_id = ?";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_reply "
		+ " where schedule_id = ?"
		+ " and schedule_reply_id = ?";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_reply "
		+ " where timeline_id = ?"
		+ " and timeline_reply_id = ?";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(boardId, replyId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    if (partyNewsTypeInt == 0) {
			return noticeReplyFromCursor(cursor);
		    }
		    else if (partyNewsTypeInt == 1) {
			return readScheduleReply(cursor);
		    }
		    else if (partyNewsTypeInt == 2) {
			return readTimelineReply(cursor);
		    }
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return null;
    }

    /**
     * This compares the raw type codes "N", "S" and "T", so a null partyNewsType throws
     * NullPointerException. If no row matches, the result is an empty Comment, not null.
     */
    public Comment getReplyComment(String partyNewsType, String replyId, String commentReplyId) {
	String query;
	String commentIdColumn;

	if (partyNewsType.equals("N")) {
	    query = " select * from notice_comment "
		+ " where notice_reply_id = ?"
		+ " and notice_comment_id = ?";

	    commentIdColumn = "notice_comment_id";
	}
	else if (partyNewsType.equals("S")) {
	    query = " select * from schedule_comment "
		+ " where schedule_reply_id = ?"
		+ " and schedule_comment_id = ?";

	    commentIdColumn = "schedule_comment_id";
	}
	else if (partyNewsType.equals("T")) {
	    query = " select * from timeline_comment "
		+ " where timeline_reply_id = ?"
		+ " and timeline_comment_id = ?";

	    commentIdColumn = "timeline_comment_id";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyId, commentReplyId));
	Comment comment = new Comment();
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    // Each row overwrites the same Comment, so with several matches only the last row's
		    // values remain.
		    do {
			comment._id = readString(cursor, commentIdColumn);
			comment.group_id = readString(cursor, "group_id");
			comment.party_id = readString(cursor, "party_id");
			comment.creator_id = readString(cursor, "creator_id");
			comment.creator_name = readString(cursor, "creator_name");

			// The blinded fields are filled only when Comment already holds a blinded object. This
			// code never creates one.
			if (comment.blinded != null) {
			    comment.blinded.who = readString(cursor, "blinded_who");
			    comment.blinded.account_id = readString(cursor, "blinded_account_id");
			    comment.blinded.memo = readString(cursor, "blinded_memo");
			    comment.blinded.dt = readString(cursor, "blinded_dt");
			}

			comment.emoticon = readString(cursor, "emoticon");
			comment.text = readString(cursor, "text");
			// The files list comes from a second query keyed by the type string through
			// Board.getTypeValue. An unrecognised value leaves files null.
			comment.files = getReplyCommentFiles(comment._id, partyNewsType);
			comment.reg_dt = readString(cursor, "reg_dt");
			comment.update_dt = readString(cursor, "update_dt");
			comment.deleted = toBoolean(getIntColumn(cursor, "deleted"));

			comment.preview_url = readString(cursor, "preview_url");
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return comment;
    }

    /**
     * An unknown type returns null, while a known type with no rows returns an empty list. Callers
     * can tell the two cases apart.
     */
    public List<_File> getReplyCommentFiles(String replyCommentId, String partyNewsType) {
	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);

	String query;

	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_comment_file "
		+ " where notice_comment_id = ?";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_comment_file "
		+ " where schedule_comment_id = ?";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_comment_file "
		+ " where timeline_comment_id = ?";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyCommentId));
	List<_File> results = new ArrayList<_File>();

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			_File file = new _File();
			file._id = readString(cursor, "files_id");
			file.name = readString(cursor, "files_name");
			file.url = readString(cursor, "files_url");
			file.size = getLongColumn(cursor, "files_size");
			file.md5 = readString(cursor, "files_md5");
			file.thumb_url = readString(cursor, "files_thumb_url");
			file.reg_dt = readString(cursor, "files_reg_dt");
			file.width = getIntColumn(cursor, "files_width");
			file.height = getIntColumn(cursor, "files_height");
			file.thumb_width = getIntColumn(cursor, "files_thumb_width");
			file.thumb_height = getIntColumn(cursor, "files_thumb_height");
			file.large_url = readString(cursor, "files_large_url");
			file.large_size = getLongColumn(cursor, "files_large_size");
			results.add(file);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    /**
     * Returns null for an unknown type. For each comment row, a second cursor is opened for its
     * files while this cursor is still open.
     */
    public List<Comment> getReplyComments(String partyNewsType, String replyId) {
	String query;
	String commentIdColumn;

	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);
	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_comment "
		+ " where notice_reply_id = ?";
	    commentIdColumn = "notice_comment_id";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_comment "
		+ " where schedule_reply_id = ?";
	    commentIdColumn = "schedule_comment_id";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_comment "
		+ " where timeline_reply_id = ?";
	    commentIdColumn = "timeline_comment_id";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyId));
	List<Comment> results = new ArrayList<Comment>();
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			Comment comment = new Comment();
			comment._id = readString(cursor, commentIdColumn);
			comment.group_id = readString(cursor, "group_id");
			comment.party_id = readString(cursor, "party_id");
			comment.creator_id = readString(cursor, "creator_id");
			comment.creator_name = readString(cursor, "creator_name");
			comment.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");

			if (comment.blinded != null) {
			    comment.blinded.who = readString(cursor, "blinded_who");
			    comment.blinded.account_id = readString(cursor, "blinded_account_id");
			    comment.blinded.memo = readString(cursor, "blinded_memo");
			    comment.blinded.dt = readString(cursor, "blinded_dt");
			}

			comment.emoticon = readString(cursor, "emoticon");
			comment.text = readString(cursor, "text");
			comment.files = getReplyCommentFiles(comment._id, partyNewsType);
			comment.reg_dt = readString(cursor, "reg_dt");
			comment.update_dt = readString(cursor, "update_dt");
			comment.deleted = toBoolean(getIntColumn(cursor, "deleted"));
			comment.preview_url = readString(cursor, "preview_url");
			// The URL preview is looked up only when preview_url is non-empty.
			if (!Utils.isEmpty(comment.preview_url)) {
			    comment.urlpreview = UrlPreviewDB.getInstance().get(comment.preview_url);
			}
			// The reply id is not read from the row. It is set from the argument used to query.
			comment.reply_id = replyId;

			results.add(comment);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    public Group getRequestJoinGroup(String otherGroupId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(otherGroupId))
	    return null;

	String query = " select * from request_join_group "
			+ " where group_id = ?";

	Cursor cursor = this.dbHelper.select(query, bindArgs(otherGroupId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return readGroup2(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Returns every request-join group except the given one. A null groupId binds the text "null",
     * so the filter then excludes nothing that has a real id.
     */
    public List<Group> getRequestJoinGroups(String groupId) {
	List<Group> targets = new ArrayList<Group>();
	if (this.dbHelper == null)
	    return targets;

	String query = " select * from request_join_group where group_id != ?";
	Cursor cursor = dbHelper.select(query, bindArgs(groupId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			targets.add(readGroupFromCursor(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return targets;
    }

    /**
     * Any matching row for this group and E.164 number counts as a duplicate. The row contents are
     * never read.
     */
    public boolean getSameSender(String groupId, String phoneE164) {
	String query = " select * from group_oicall_senders "
		     + " where group_id = ?";

	query += " and senders_phone_e164 = ?";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId), phoneE164));
	try {
	    if (cursor != null && cursor.getCount() > 0) {
		return true;
	    }

	    return false;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * A schedule matches if it lies inside [start, end), spans the start, or starts before the end
     * and runs to or past it. With a window of 100..200: 120–150 matches the first test, 50–120
     * the second, and 120–200 the third.
     */
    public List<Schedule> getSchedule(String groupId, String partyId, String startDateEpoch, String endDateEpoch) {
	List<Schedule> schedules = new ArrayList<Schedule>();

	if (this.dbHelper == null)
	    return schedules;

	String query  = " select * from schedules "
		      + " where group_id = ? "
		      + " and party_id = ? and deleted != '1' ";

	query += " and ((start_dt >= ? and end_dt < ?)";
	query += " or (start_dt <= ? and end_dt >= ?)";
	query += " or (start_dt < ? and end_dt >= ?))";

	// The argument order must follow the placeholders: group, party, then start/end, start/start,
	// end/end for the three range tests.
	Cursor cursor = this.dbHelper.select(query, bindArgs(groupId, partyId,
			startDateEpoch, endDateEpoch,
			startDateEpoch, startDateEpoch,
			endDateEpoch, endDateEpoch));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			schedules.add(readSchedule(cursor, false, false));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return schedules;
    }

    /**
     * Only the first matching row is returned.
     */
    public Schedule getSchedule(String groupId, String partyId, String scheduleId) {
	if (this.dbHelper == null)
	    return null;

	String query  = " select * from schedules where group_id = ? "
			+ " and party_id = ? "
			+ " and schedule_id = ? ";

	// Here the group and party ids go through orDefaultId and nullToEmpty2 before binding, unlike
	// the range query above.
	Cursor cursor = this.dbHelper.select(query,
			bindArgs(orDefaultId(groupId), nullToEmpty2(partyId), scheduleId));
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return readSchedule(cursor, true, true);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * String.valueOf turns a null element into the text "null", so a null argument never binds as
     * SQL NULL.
     */
    private static String[] bindArgs(Object... values) {
	String[] args = new String[values.length];
	for (int i = 0; i < values.length; i++) {
	    args[i] = String.valueOf(values[i]);
	}
	return args;
    }

}
