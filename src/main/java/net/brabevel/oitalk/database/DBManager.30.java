package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.Api;

/**
 * Wraps SQLiteHelper with lookups and writes. Methods that reach the database check for a closed
 * helper first and answer false, 0 or null instead of throwing. Every cursor they open is closed
 * in a finally block before they return.
 */
public class DBManager {
    /**
     * The helper is created against the application context when the manager is built. It stays in
     * use until onClose or onCloseSqlHelper.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * True when at least one row matches. An empty article_id returns false without querying.
     */
    public boolean isExistPartyNews(String group_id, String party_id, String article_id, boolean delay) {
        boolean existPartyNews;
        if (this.dbHelper == null || this.isEmptyString(article_id)) {
            return false;
        }
        String queryString = " select board_id from party_news where group_id = ?"
                + " and party_id = ?"
                + "  and article_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id, party_id, article_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existPartyNews = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existPartyNews;
    }

    public boolean isExistPartyUser(String user_id, String group_id, String party_id, boolean delay) {
        boolean existPartyUser;
        if (this.dbHelper == null || this.isEmptyString(user_id)) {
            return false;
        }
        // Conditions and args are appended in step, so the ? marks and the array always line up.
        // An empty group_id or party_id drops that condition, and the user is then found in any
        // group or party.
        List<String> args = new ArrayList<String>();
        String queryString = " select party_user_id from party_user where party_user_id = ?";
        args.add(user_id);
        if (!this.isEmptyString(group_id)) {
            queryString = queryString + " and group_id = ?";
            args.add(group_id);
        }
        if (!this.isEmptyString(party_id)) {
            queryString = queryString + " and party_id = ?";
            args.add(party_id);
        }
        Cursor cursor = this.dbHelper.select(queryString, args.toArray(new String[args.size()]), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existPartyUser = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existPartyUser;
    }

    public boolean isExistRegPhoneNumber(String group_id) {
        boolean existNum;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_oicall_reg_phone_number where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)));
        try {
            if (cursor == null) {
                return false;
            }
            existNum = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existNum;
    }

    public boolean isExistRepresentative(String group_id) {
        boolean existRepresentative;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_oicall_select_representative where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existRepresentative = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existRepresentative;
    }

    public boolean isExistRequestGroup(String group_id) {
        boolean existGroup;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from request_join_group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGroup = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGroup;
    }

    /**
     * No emptiness check is made, so empty ids are queried as they are.
     */
    public boolean isExistSchedule(String group_id, String party_id, String schedule_id, boolean delay) {
        if (this.dbHelper == null) {
            return false;
        }
        // count(*) always returns exactly one row, even when nothing matches. So the answer comes
        // from the value in that row; getCount would always be 1 here.
        String queryString = " select count(*) from schedules where group_id = ?"
                + " and party_id = ? and schedule_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id, party_id, schedule_id), delay);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean existReporter = cursor.getInt(0) > 0;
                return existReporter;
            }
            return false;
        } finally {
            this.closeCursor(cursor);
        }

    }

    /**
     * Both ids must be non-empty; if either is empty, this returns false without querying.
     */
    public boolean isExistScheduleGood(String schedule_id, String _id) {
        boolean existGoodSchedule;
        if (this.dbHelper == null || this.isEmptyString(schedule_id)) {
            return false;
        }
        if (this.isEmptyString(_id)) {
            return false;
        }
        String queryString = " select * from schedules_good where schedule_id = ? and _id = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_id, _id));
        try {
            if (cursor == null) {
                return false;
            }
            existGoodSchedule = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGoodSchedule;
    }

    public boolean isExistScheduleReply(String schedule_id, String schedule_reply_id) {
        boolean existReporter;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_reply where schedule_id = ?  and schedule_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_id, schedule_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReporter = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReporter;
    }

    public boolean isExistScheduleReplyComment(String schedule_reply_id, String schedule_comment_id) {
        boolean existComment;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_comment_id from schedule_comment where schedule_reply_id = ?  and schedule_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id, schedule_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existComment;
    }

    public boolean isExistScheduleReplyCommentFile(String schedule_reply_id, String schedule_comment_id) {
        boolean existCommentFile;
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(schedule_comment_id)) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_comment_file where schedule_reply_id = ? and schedule_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id, schedule_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existCommentFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existCommentFile;
    }

    public boolean isExistScheduleReplyFile(String schedule_reply_id) {
        boolean existReplyFile;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_reply_file where schedule_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyFile;
    }

    /**
     * Matches per language, so a notice stored only under another lan is not found.
     */
    public boolean isExistServerNotice(String notice_id, String lan) {
        boolean existServerNotice;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select * from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor != null) {
                existServerNotice = cursor.getCount() > 0;
            } else {
                return false;
            }
        } finally {
            this.closeCursor(cursor);
        }

        return existServerNotice;
    }

    public boolean isExistShownOrg(String group_id, boolean delay) {
        boolean existShown;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from shown_org where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existShown = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existShown;
    }

    public boolean isExistSurvey(String survey_id, boolean delay) {
        boolean existSurvey;
        if (this.dbHelper == null || this.isEmptyString(survey_id)) {
            return false;
        }
        String queryString = " select survey_id from survey where survey_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(survey_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existSurvey = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existSurvey;
    }

    public boolean isExistSyncDate(String group_id, String party_id) {
        boolean existData;
        if (this.dbHelper == null) {
            return false;
        }
        String sql = "select * from party_group_sync_date where group_id = ? and party_id = ?";
        Cursor cursor = this.dbHelper.select(sql, this.toArgs(this.orDefaultId(group_id), this.nullToEmpty2(party_id)));
        try {
            if (cursor != null) {
                existData = cursor.getCount() > 0;
            } else {
                return false;
            }
        } finally {
            this.closeCursor(cursor);
        }

        return existData;
    }

    public boolean isExistTimeline(String group_id, String party_id, String timeline_id, boolean delay) {
        boolean existFlag;
        if (this.dbHelper == null || this.isEmptyString(timeline_id)) {
            return false;
        }
        String queryString = " select timeline_id from timelines where group_id = ?"
                + " and party_id = ?"
                + "  and timeline_id = ?";
        Cursor cursor = this.dbHelper.select(queryString,
                this.toArgs(this.orDefaultId(group_id), this.nullToEmpty2(party_id), timeline_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existFlag = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existFlag;
    }

    public boolean isExistTimelineGood(String timeline_id, String good_id) {
        boolean existGood;
        if (this.dbHelper == null || this.isEmptyString(timeline_id)) {
            return false;
        }
        if (this.isEmptyString(good_id)) {
            return false;
        }
        String queryString = " select * from timelines_good where timeline_id = ? and good_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_id, good_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGood = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGood;
    }

    public boolean isExistTimelineReply(String timeline_id, String timeline_reply_id) {
        boolean existReply;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_reply where timeline_id = ? and timeline_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_id, timeline_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReply = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReply;
    }

    public boolean isExistTimelineReplyComment(String timeline_reply_id, String timeline_comment_id) {
        boolean existComment;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_comment_id from timeline_comment where timeline_reply_id = ? and timeline_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id, timeline_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existComment;
    }

    public boolean isExistTimelineReplyCommentFile(String timeline_reply_id, String timeline_comment_id) {
        boolean existReplyComment;
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(timeline_comment_id)) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_comment_file where timeline_reply_id = ? and timeline_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id, timeline_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyComment;
    }

    public boolean isExistTimelineReplyFile(String timeline_reply_id) {
        boolean existReplyFile;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_reply_file where timeline_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyFile;
    }

    public boolean isExistUnknownAccount(String unkown_id) {
        boolean existAccount;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select * from unknown_account where account_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(unkown_id));
        try {
            if (cursor == null) {
                return false;
            }
            existAccount = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existAccount;
    }

    public boolean isExistUrlPreview(String url) {
        boolean existUrl;
        if (this.dbHelper == null || this.isEmptyString(url)) {
            return false;
        }
        String queryString = " select url from url_preview_fb where url = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(url));
        try {
            if (cursor == null) {
                return false;
            }
            existUrl = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existUrl;
    }

    public boolean isExistUsage(String group_id, boolean delay) {
        boolean existUsage;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_usage where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existUsage = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existUsage;
    }

    public boolean isExistWaitingGroup(String group_id) {
        boolean existGroup;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from waiting_group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGroup = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGroup;
    }

    /**
     * Despite the name, this returns the number of rows in waiting_group. It is 0 when there are
     * none or the helper is closed.
     */
    public int isExistWaitingGroups() {
        int waittingGroupsCount;
        if (this.dbHelper == null) {
            return 0;
        }
        String queryString = " select group_id from waiting_group";
        Cursor cursor = this.dbHelper.select(queryString, null);
        try {
            if (cursor == null) {
                return 0;
            }
            waittingGroupsCount = cursor.getCount();
        } finally {
            this.closeCursor(cursor);
        }

        return waittingGroupsCount;
    }

    public boolean isGroupBadgeNewFlag(String group_id) {
        boolean newFlag;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select new_flag from _group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            // Only the first row is read. A missing row counts as false.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            newFlag = this.toBoolean(this.getIntColumn(cursor, "new_flag"));
        } finally {
            this.closeCursor(cursor);
        }

        return newFlag;
    }

    /**
     * True only when a chatroom with this room_id has category 'msg'. Like isExistSchedule, it
     * reads the count(*) value rather than getCount.
     */
    public boolean isNotiTalk(String room_id) {
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select count(*) from chatroom where room_id = ? and category = 'msg'";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(room_id));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean isMsg = cursor.getInt(0) > 0;
                return isMsg;
            }
            return false;
        } finally {
            this.closeCursor(cursor);
        }

    }

    public boolean isOidriverEnabled(String account_id) {
        boolean enabled;
        String sql = " select enabled from oidriver where account_id = ? ";
        Cursor cursor = null;
        if (this.dbHelper != null) {
            cursor = this.dbHelper.select(sql, this.toArgs(account_id));
        }
        try {
            // With no helper the cursor stays null and this returns false. The finally block then
            // passes a null cursor to closeCursor, as the early returns in the other lookups do,
            // so closeCursor has to accept null.
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            enabled = this.toBoolean(this.getIntColumn(cursor, "enabled"));
        } finally {
            this.closeCursor(cursor);
        }

        return enabled;
    }

    /**
     * A notice with no row for this notice_id and lan counts as false.
     */
    public boolean isServerNoticeDoNotOpen(String notice_id, String lan) {
        boolean doNotOpen;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select do_not_open from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            doNotOpen = this.toBoolean(this.getIntColumn(cursor, "do_not_open"));
        } finally {
            this.closeCursor(cursor);
        }

        return doNotOpen;
    }

    /**
     * A notice with no row for this notice_id and lan counts as unread.
     */
    public boolean isServerNoticeRead(String notice_id, String lan) {
        boolean isRead;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select read from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            isRead = this.toBoolean(this.getIntColumn(cursor, "read"));
        } finally {
            this.closeCursor(cursor);
        }

        return isRead;
    }

    /**
     * Returns a number of groups, not a flag. It is 0 when none qualify or the helper is closed.
     */
    public int isTabCheck() {
        if (this.dbHelper == null) {
            return 0;
        }
        String queryString = " select count(*) from _group";
        // The closing parenthesis added two lines down makes the style != 'bulk' test apply to
        // both the 'nor' and the 'plus' branch. Rows whose style is NULL are never counted,
        // because != against NULL is not true in SQL.
        queryString = queryString + " where ((type = 'nor' and style != 'simple')";
        queryString = queryString + " or type = 'plus'";
        queryString = queryString + " ) and style != 'bulk'";
        Cursor cursor = this.dbHelper.select(queryString, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nCount = cursor.getInt(0);
                return nCount;
            }
            return 0;
        } finally {
            this.closeCursor(cursor);
        }

    }

    /**
     * Clearing the reference leaves this instance closed for good. Every database method then
     * returns false, 0 or null, and a new DBManager is needed to query again. A second call does
     * nothing.
     */
    public void onClose() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * Behaves exactly like onClose; after either one this instance is closed.
     */
    public void onCloseSqlHelper() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * Parses comma-separated "tag:key" pairs into a map. For example, "a:x,b:y,c" gives {a=x, b=y,
     * c=""}. Text after a second colon is dropped, so "a:x:z" keeps x. A later duplicate tag
     * replaces the earlier one, and an empty or null input gives an empty map.
     */
    public Map<String, String> parseGroupUiLabels(String labels) {
        Map<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(labels)) {
            return result;
        }
        String[] entries = labels.split(",");
        int n = entries != null ? entries.length : 0;
        if (n <= 0) {
            return result;
        }

        // String.split discards trailing empty pieces, so a trailing comma adds nothing and "a:"
        // maps a to "". An empty piece between two commas maps the empty tag to "".
        for (int i = 0; i < n; ++i) {
            String[] mapping = entries[i].split(":");
            if (mapping != null && mapping.length > 0) {
                String tag = mapping[0];
                String nameKey = mapping.length > 1 ? mapping[1] : "";
                result.put(tag, nameKey);
            }
        }

        return result;
    }

    /**
     * Success means the insert reported a value above zero.
     */
    public boolean saveTranId(String group_id, String tran_id, boolean delay) {
        if (this.dbHelper == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("tran_id", tran_id);
        return this.dbHelper.insert("tran_id_save", values, delay) > 0;
    }

    public boolean secessionGroup(String group_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        return this.deleteGroup(group_id);
    }

    /**
     * An empty account_id deletes nothing and returns false. Otherwise this is true only when at
     * least one party_user row was removed.
     */
    public boolean secessionParty(String party_id, String account_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        String whereClause;
        String[] whereArgs;
        if (this.isEmptyString(account_id)) {
            return false;
        }
        whereClause = " account_id =? and party_id =? ";
        whereArgs = new String[]{account_id, this.nullToEmpty2(party_id)};
        return this.dbHelper.delete("party_user", whereClause, whereArgs, isAndroidProsDb) > 0;
    }

    /**
     * Returns null once closed. The cursor is not closed here, so the caller owns it and must
     * close it.
     */
    public Cursor select(String queryString) {
        return this.select(queryString, null);
    }

    public Cursor select(String queryString, String[] args) {
        if (this.dbHelper == null) {
            return null;
        }
        return this.dbHelper.select(queryString, args);
    }

    public void setTransactionSuccessful() {
        if (this.dbHelper == null) {
            return;
        }
        this.dbHelper.setTransactionSuccessful();
    }

    /**
     * Inserts, unread updates and deletes run in this order inside one transaction. If any step
     * throws, setTransactionSuccessful is never reached, while endTransaction still runs from the
     * finally block. A null chat changes nothing.
     */
    public void syncChatMessages(String account_id, String room_id, Api.ChatInfos.Data chat) {
        if (chat == null) {
            return;
        }
        try {
            this.beginTransaction();
            this.insertChatMessages(chat.add, false);
            this.updateUnReads(account_id, room_id, chat.update, false);
            this.deleteChatMessages(account_id, room_id, chat.delete);
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
        }
    }

    /**
     * Builds a comma-separated list of quoted SQL literals, each escaped by
     * DatabaseUtils.sqlEscapeString. For {"a", "b'c"} the result is 'a','b''c'. A null element
     * becomes 'null', an empty array gives an empty string, and a null array throws.
     */
    public String toArrayRep(String[] p) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < p.length) {
            if (i != 0) {
                b.append(",");
            }
            b.append(DatabaseUtils.sqlEscapeString(String.valueOf(p[i])));
            ++i;
        }

        return b.toString();
    }

    /**
     * Joins the values with ", " exactly as they are, with no quoting or escaping. For example,
     * {"1", "2"} gives 1, 2. A null element appears as null, and an empty array gives an empty
     * string.
     */
    public String toArrayRep1(String[] p) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < p.length) {
            if (i != 0) {
                b.append(", ");
            }
            b.append(p[i]);
            ++i;
        }

        return b.toString();
    }

    /**
     * Counts chat_msg rows for the room whose group_id equals account_id. With a last_msg_id, only
     * rows with a larger chat_id are counted; without one, every message in the room is counted.
     * The result is 0 when no cursor comes back.
     */
    public int unread(String account_id, String room_id, String last_msg_id) {
        int count = 0;
        String queryString;
        Cursor cursor;

        String[] args;

        queryString = "select count(*) from chat_msg where group_id = ? and room_id = ?";
        if (!Utils.isEmpty(last_msg_id)) {
            queryString = queryString + " and chat_id > ?";
            args = this.toArgs(account_id, room_id, last_msg_id);
        } else {
            args = this.toArgs(account_id, room_id);
        }

        Debug.beginTimeTracking("chat msg unread");
        // No closed-helper check is needed here, since select itself returns null once closed.
        cursor = this.select(queryString, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            Debug.endTimeTracking("chat msg unread");
        } finally {
            this.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns 0 rows affected once the helper is closed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (this.dbHelper == null) {
            return 0;
        }
        return this.dbHelper.update(table, values, whereClause, whereArgs);
    }

    /**
     * An empty account_id is refused before reaching the database. Otherwise this is true only
     * when at least one account row changed.
     */
    public boolean updateAccount(ContentValues values, String account_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(account_id)) {
            return false;
        }
        String whereClause = " account_id = ? ";
        String[] whereArgs = new String[]{account_id};
        return this.dbHelper.update("account", values, whereClause, whereArgs, isAndroidProsDb) > 0;
    }

    /**
     * Each value goes through String.valueOf, so a null id is bound as the four-letter text "null"
     * rather than SQL NULL. A lookup with a null id therefore matches only rows that store that
     * text. The array keeps the caller's order, which must match the order of the ? marks.
     */
    private String[] toArgs(String... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

}
