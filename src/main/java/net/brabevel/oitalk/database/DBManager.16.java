package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.contact.model.LocalContact;

/**
 * Read-only lookups over the local SQLite store. Every method closes its cursor in a finally
 * block, so an early return or a mapping exception still releases it. Most methods check dbHelper
 * first and then return null, 0, "" or an empty collection.
 */
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Returns the first matching row only. An empty messageId drops the id filter, so any
     * non-deleted message of that group and party may come back, in no defined order.
     */
    public Message getMessage(String partyId, String senderId, String messageId) {
        if (dbHelper == null) {
            return null;
        }
        String query = " select * from message where group_id = ? and party_id = ? ";
        List<Object> params = new ArrayList<Object>();
        params.add(senderId);
        params.add(partyId);
        if (!isEmptyString(messageId)) {
            query += " and message_id = ?";
            params.add(messageId);
        }

        query += " and deleted != '1' ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return messageFromCursor(cursor);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when nothing matches. Only the columns below are read, so
     * md5, width, height and path keep the values a new _File starts with.
     */
    public List<_File> getMessageFiles(String messageId) {
        String query = " select * from message_file where message_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(messageId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            _File file = new _File();
                            file._id = readString(cursor, "files_id");
                            file.name = readString(cursor, "files_name");
                            file.url = readString(cursor, "files_url");
                            file.size = getLongColumn(cursor, "files_size");
                            file.thumb_url = readString(cursor, "files_thumb_url");
                            file.reg_dt = readString(cursor, "files_reg_dt");
                            file.thumb_width = getIntColumn(cursor, "files_thumb_width");
                            file.thumb_height = getIntColumn(cursor, "files_thumb_height");
                            file.large_url = readString(cursor, "files_large_url");
                            file.large_size = getLongColumn(cursor, "files_large_size");

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    public List<Message> getMessages(String partyId, String groupId, String currentMessageId, boolean isNext) {
        List<Message> messages = new ArrayList<Message>();
        if (dbHelper == null) {
            return messages;
        }
        String query = " select * from message where group_id = ? and party_id = ? ";
        List<Object> params = new ArrayList<Object>();
        params.add(partyId);
        params.add(groupId);
        if (!isEmptyString(currentMessageId)) {
            query += " and message_id = ?";
            params.add(currentMessageId);
        }
        query += " and deleted != '1' ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            messages.add(messageFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return messages;
    }

    /**
     * A row whose mapping yields null is skipped instead of being added.
     */
    public List<LocalContact> getNewLocalContacts() {
        List<LocalContact> contacts = new ArrayList<LocalContact>();
        if (dbHelper == null) {
            return contacts;
        }
        String query = " select * from local_contact where new_flag = 1";
        Cursor cursor = dbHelper.select(query, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            LocalContact contact = localContactFromCursor(cursor);
                            if (contact != null) {
                                contacts.add(contact);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }

    /**
     * The fixed id '000000010000010001000000' is always left out. A row whose agree is NULL is not
     * returned either, since NULL != 'yes' is not true in SQL.
     */
    public List<String> getNotAgreeGroupIds(String myId) {
        List<String> groupIds = new ArrayList<String>();
        if (dbHelper == null) {
            return groupIds;
        }
        String query = " select group_id from group_user where group_id != '000000010000010001000000' and account_id = ? and agree != 'yes'";
        Cursor cursor = dbHelper.select(query, bindArgs(myId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String groupId = readString(cursor, "group_id");
                            if (groupId != null) {
                                groupIds.add(groupId);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return groupIds;
    }

    /**
     * An empty groupId falls back to the same fixed id that getNotAgreeGroupIds leaves out.
     * Members whose account_id is NULL are not counted, because only an empty string matches ==
     * ''.
     */
    public int getNotInstallGroupUserCount(String groupId) {
        if (dbHelper == null) {
            return 0;
        }
        if (isEmptyString(groupId)) {
            groupId = "000000010000010001000000";
        }
        String query;
        String[] args = null;
        if (!isEmptyString(groupId)) {
            query = " select * from group_user where group_id = ? and account_id == '' and deleted != 1";
            args = bindArgs(groupId);
        } else {
            query = " select * from group_user";
        }
        Cursor cursor = dbHelper.select(query, args);

        try {
            if (cursor != null) {
                // The count comes from the cursor size, so every matching row is loaded to count
                // it.
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * partyId and groupId go through orDefaultId and nullToEmpty2 before binding. noticeId is
     * bound as given, so a null noticeId binds as "null". Only the first row is mapped.
     */
    public Notice getNotice(String partyId, String groupId, String noticeId) {
        if (dbHelper == null) {
            return null;
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ? "
                + " and notice_id = ? "
                + " and deleted !='1'";

        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(partyId), nullToEmpty2(groupId), noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return noticeFromCursor(cursor, true, true, true);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }


    /**
     * Unlike message files, this also reads md5, width, height and the local path.
     */
    public List<_File> getNoticeFiles(String noticeId) {
        String query = " select * from notices_file where notice_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(noticeId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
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
                            file.path = readString(cursor, "files_local_path");

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    /**
     * Returns null, not an empty list, when dbHelper is null or noticeId is empty. Otherwise rows
     * are ordered by _id ascending, which keeps the order stable across calls.
     */
    public List<_Good> getNoticeGoods(String noticeId) {
        if (dbHelper == null || isEmptyString(noticeId)) {
            return null;
        }
        String query = " select * from notices_good" +
                " where notice_id = ?" +
                " order by _id asc ";


        Cursor cursor = dbHelper.select(query, bindArgs(noticeId));
        List<_Good> goods = new ArrayList<_Good>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            goods.add(getGood(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return goods;
    }

    /**
     * Selects rows the same way getNotice does. Returns "" when no non-deleted notice matches.
     */
    public String getNoticePrevUpdateDate(String partyId, String groupId, String noticeId) {
        if (dbHelper == null) {
            return "";
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ? "
                + " and notice_id = ? "
                + " and deleted !='1'";

        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(partyId), nullToEmpty2(groupId), noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return readString(cursor, "prev_update_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Reads the same columns as notice files except the local path.
     */
    public List<_File> getNoticeReplyFiles(String noticeReplyId) {
        String query = " select * from notices_reply_file where notice_reply_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(noticeReplyId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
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

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    /**
     * A null or empty noticeId drops the filter and returns replies of every notice, in no defined
     * order.
     */
    public List<_Reply> getNoticeReplys(String noticeId, boolean isRootOnly) {
        List<_Reply> noticeReplies = new ArrayList<_Reply>();
        if (dbHelper == null) {
            return noticeReplies;
        }
        String query;
        String[] args = null;
        if (!isEmptyString(noticeId)) {
            query = " select * from notice_reply where notice_id = ?";
            args = bindArgs(noticeId);
        } else {
            query = " select * from notice_reply";
        }
        Cursor cursor = dbHelper.select(query, args);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            noticeReplies.add(noticeReplyFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return noticeReplies;
    }

    public String getNoticeUrlPreview(String groupId, String partyId, String noticeId) {
        String query = " select preview_url from notices where group_id = ? "
                + " and party_id = ?" +
                " and notice_id = ? ";
        Cursor cursor = dbHelper.select(query, bindArgs(groupId, partyId, noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return readString(cursor, "preview_url");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Returns early only when both partyId and groupId are empty; if just one is empty, it is
     * still bound as is. At most 20 notices come back, newest reg_dt first.
     */
    public List<Notice> getNotices(String partyId, String groupId, String categoryId, String term, boolean isOnly, String REG_DT) {
        List<Notice> noticeList = new ArrayList<Notice>();
        if (dbHelper == null || (isEmptyString(partyId) && isEmptyString(groupId))) {
            return noticeList;
        }

        String query = " select * from notices where group_id = ? "
                + " and party_id = ?";
        List<Object> params = new ArrayList<Object>();
        params.add(partyId);
        params.add(groupId);

        // Also excludes a NULL category_id, because the != comparison is not true for NULL.
        if (isOnly) {
            query += " and category_id != '' ";
        }

        // A null categoryId applies no category filter. An empty string filters to category_id =
        // '', which together with isOnly returns nothing.
        if (categoryId != null) {
            query += " and category_id = ?";
            params.add(categoryId);
        }

        // This is an inclusive upper bound. Passing the reg_dt of the last row of one page returns
        // that row again on the next page.
        if (!isEmptyString(REG_DT)) {
            query += " and reg_dt <= ?";
            params.add(REG_DT);
        }

        query += " and deleted != '1' ";

        if (term != null && !TextUtils.isEmpty(term)) {
            // The search term is matched anywhere in the creator name or the content
            String likeTerm = "%" + term + "%";
            // The term is not escaped, so % and _ inside it act as LIKE wildcards. content_body
            // only counts for rows with an empty sec_type; creator_name matches regardless.
            query += " and ( creator_name like ?"
                    + " or (content_body like ?"
                    + " and sec_type = '' ))";
            params.add(likeTerm);
            params.add(likeTerm);
        }

        // The limit applies after all filters, so a search also returns at most 20 hits.
        query += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            noticeList.add(noticeFromCursor(cursor, true, false, false));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return noticeList;

    }

    /**
     * Returns notices with reg_dt strictly after preUpdateMaxDate, keyed by notice _id, so a
     * duplicate id keeps the last row read. Map order says nothing about reg_dt.
     */
    public Map<String, Notice> getNotices(String partyId, String groupId, String preUpdateMaxDate) {
        Map<String, Notice> notices = new HashMap<String, Notice>();
        if (dbHelper == null) {
            return notices;
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ?";
        query += " and reg_dt > ?";
        query += " and deleted != '1'";
        Cursor cursor = dbHelper.select(query, bindArgs(partyId, groupId, preUpdateMaxDate));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // A row that throws while mapping is logged and skipped, so the
                            // remaining rows still load.
                            try {
                                Notice notice = noticeFromCursor(cursor, true, false, false);
                                notices.put(notice._id, notice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return notices;
    }

    /**
     * The count comes from the cursor size, so all reply rows are loaded.
     */
    public int getNumReply(String timelineId) {
        if (dbHelper == null) {
            return 0;
        }
        String query = " select * from timeline_reply where timeline_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(timelineId));
        try {
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }
    
    /**
     * Returns null for an empty groupId without querying. Otherwise returns the first row matching
     * both ids.
     */
    public OicallLog getOiCallLog(String groupId, String oicallLogId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }
        String query = " select * from group_oicall_log where group_id = ?";
        query += " and oicall_log_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId), oicallLogId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return oicallLogFromCursor(cursor);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<OicallLog> getOicallLogs(String groupId) {
        List<OicallLog> oicallLogList = new ArrayList<OicallLog>();
        if (dbHelper == null || isEmptyString(groupId)) {
            return oicallLogList;
        }
        // 604800000 ms is 7 days (7 × 24 × 60 × 60 × 1000), so only logs registered in the last
        // week are returned. The cutoff is compared as text with oicall_log_reg_dt, so stored
        // values must use the same format that convertCurrentLocalTimeToUtc produces for the order
        // to hold.
        long date = DateUtil.getCurrentTimeMillis() - 604800000;
        String endDate = DateUtil.convertCurrentLocalTimeToUtc(date);
        String query = " select * from group_oicall_log where group_id = ? "
                + "and oicall_log_reg_dt > ? "
                + "order by oicall_log_reg_dt desc";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId), endDate));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            OicallLog oicallLog = oicallLogFromCursor(cursor);
                            oicallLogList.add(oicallLog);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return oicallLogList;
    }

    public int getOicallMode() {
        return 1;
    }

    /**
     * Every value is bound as text through String.valueOf. A number becomes its decimal text, and
     * a null argument becomes the string "null" rather than SQL NULL, so a null id only matches
     * rows that hold that text. The array order must follow the ? placeholders in the query.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * True as soon as one matching row exists; the rows themselves are not read.
     */
    public boolean getOicallRegCheck(String accountId) {
        if (dbHelper == null) {
            return false;
        }
        String query = " select * from oicall_reg_phone where group_id = ?";
        final Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(accountId)));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    public List<String> getOicallRegPhoneNumber(String groupId) {
        List<String> list = new ArrayList<String>();

        if (dbHelper == null) {
            return list;
        }
        String query;
        String[] args = null;
        // An empty groupId lists the numbers of every group.
        if (TextUtils.isEmpty(groupId)) {
            query = " select * from group_oicall_reg_phone_number";
        } else {
            query = " select * from group_oicall_reg_phone_number where group_id = ?";
            args = bindArgs(orDefaultId(groupId));
        }

        Cursor cursor = dbHelper.select(query, args);
        try {
            if (cursor != null) {
                // moveToFirst is false on an empty cursor, which ends the loop without a getCount
                // check.
                if (cursor.moveToFirst()) {
                    do {
                        // Name and number are stored as consecutive entries
                        String regName = readString(cursor, "reg_name");
                        String phoneNumber = readString(cursor, "phone_number");
                        list.add(regName);
                        list.add(phoneNumber);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return list;
    }

    public int getOicallRegPhoneNumberCount(final String groupId) {
        if (dbHelper == null) {
            return 0;
        }
        String query = " select * from group_oicall_reg_phone_number where group_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId)));
        try {
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns group_id from every row, in no defined order.
     */
    public List<String> getOicallRepresentative() {
        List<String> list = new ArrayList<String>();

        if (dbHelper == null) {
            return list;
        }

        String query = " select * from group_oicall_select_representative";
        Cursor cursor = dbHelper.select(query, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String groupId = readString(cursor, "group_id");
                        list.add(groupId);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * The cursor stays null when dbHelper is null, and the method then returns null.
     */
    public Oidriver getOidriver(String accountId) {
        String query = " select * from oidriver where account_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return oidriverFromCursor(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * The query has no filter or order, so when several rows exist, which one comes back is not
     * defined.
     */
    public OidriverArea getOidriverArea() {
        String query = " select * from oidriver_area";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return oidriverAreaFromCursor(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public OidriverCallLog getOidriverCallLog(String oidriverCallLogId) {
        String query = "select * from oidriver_call_log where oidriver_call_log_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(oidriverCallLogId));
        }

        try {
            // moveToFirst alone guards the empty case here.
            if (cursor != null && cursor.moveToFirst()) {
                return oidriverCallLogFromCursor(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<OidriverCallLog> getOidriverCallLogs() {
        // 518400000 ms is 6 days (6 × 86,400,000). reg_dt is compared as text against the
        // converted cutoff, so both must share one format.
        final long timestamp = 518400000;
        final long date = DateUtil.getCurrentTimeMillis() - timestamp;
        String regDate = DateUtil.convertCurrentLocalTimeToUtc(date);

        // Newest first.
        String query = " select * from oidriver_call_log where reg_dt > ? order by reg_dt desc";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(regDate));
        }

        // Still returns an empty list, not null, when dbHelper is null.
        List<OidriverCallLog> logs = new ArrayList<OidriverCallLog>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        logs.add(oidriverCallLogFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return logs;
    }

    /**
     * Returns the first row of oidriver_caller. With several rows, which one comes back is not
     * defined.
     */
    public OidriverCaller getOidriverCaller() {
        String query = " select * from oidriver_caller";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToCaller(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public OidriverCaller getOidriverCaller(String accountId, String oidriverCallerId) {
        String query = " select * from oidriver_caller where account_id = ? and oidriver_caller_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId, oidriverCallerId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToCaller(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns "" when no caller row exists.
     */
    public String getOidriverCallerId() {
        final String query = " select oidriver_caller_id from oidriver_caller";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return readString(cursor, "oidriver_caller_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Only the first row for the account is mapped.
     */
    public Start getOidriverLastStart(String accountId) {
        String query = " select * from oidriver_last_start where account_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToStart(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }
}
