package net.brabevel.oitalk.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.ExtendCar;

/**
 * Each isExist method runs one lookup query and answers true only when at least one row matches.
 * The cursor is closed in a finally block, so it is released on every return path and when select
 * throws.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * A null value is turned into the four-letter text null and then quoted, so callers that pass
     * null match rows whose column holds 'null', never rows holding SQL NULL. Embedded quotes are
     * doubled, so the value a'b becomes the literal 'a''b' and cannot end the string early.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * An empty department id returns false without querying. The group id is not checked here, so
     * a null group id is matched against the text 'null'.
     */
    public boolean isExistDepartmentName(String groupId, String departmentId, boolean isCache) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select department_id from department_name "
                    + "where group_id =" + sqlString(groupId) + " "
                    + " and department_id = " + sqlString(departmentId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty department id returns false without querying.
     */
    public boolean isExistDepartmentSub(String departmentId, boolean isCache) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select department_id from department_sub "
                    + "where department_id = " + sqlString(departmentId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id drops the filter and counts rows for every group, so the answer becomes
     * whether the table holds any row at all.
     */
    public boolean isExistDepartmentsSub(String groupId) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql;
            if (!isEmptyString(groupId)) {
                sql = " select count(*) from department_sub "
                        + "where group_id = " + sqlString(groupId);
            } else {
                sql = " select count(*) from department_sub";
            }

            cursor = dbHelper.select(sql, null);

            // A count(*) query always yields exactly one row, even when the table is empty, so
            // getCount() alone cannot tell; the value in column 0 must be read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                }
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id falls back to a lookup by file id alone, so a file stored under any group
     * counts as present.
     */
    public boolean isExistDownloadFile(String groupId, String fileId) {
        if (dbHelper == null || TextUtils.isEmpty(fileId)) return false;
        Cursor cursor = null;
        try {
            String sql = TextUtils.isEmpty(groupId) ? "select file_id from download_file_info where file_id = " + sqlString(fileId) :
                    "select file_id from download_file_info"
                            + " where group_id = " + sqlString(groupId) + " and file_id = " + sqlString(fileId);
            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds the same query as isExistDownloadFile, so both methods answer the same for the same
     * arguments.
     */
    public boolean isExistDownloadedFile(String groupId, String fileId) {
        if (dbHelper == null || TextUtils.isEmpty(fileId)) return false;
        Cursor cursor = null;
        try {
            String sql = TextUtils.isEmpty(groupId) ? "select file_id from download_file_info where file_id = " + sqlString(fileId) :
                    "select file_id from download_file_info"
                            + " where group_id = " + sqlString(groupId) + " and file_id = " + sqlString(fileId);
            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A null tag is not rejected; it is compared as the text 'null'.
     */
    public boolean isExistEmoticon(String emoticonTag, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select emoticon_id from emoticon "
                    + "where emoticon_tag = " + sqlString(emoticonTag);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The query string is built before the helper is checked. When the helper is null, no cursor
     * is opened and the result stays false.
     */
    public boolean isExistExchange(String exchangeId) {
        Cursor cursor = null;
        boolean isExist = false;

        try {
            String sql = "select count(*) from exchange where exchange_id"
                    + " = " + sqlString(exchangeId);

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                // count(*) always returns one row, so a match is decided by a value greater than 0
                // rather than by the row count.
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * All three keys must match. Unlike most methods here, this one does not guard against a null
     * helper or a null argument before using them.
     */
    public boolean isExistExtendCar(ExtendCar extendCar) {
        Cursor cursor = null;
        try {
            String sql = " select count(*) from extend_car "
                    + "where group_id =" + sqlString(extendCar.group_id) + " "
                    + "and account_id =" + sqlString(extendCar.account_id) + " "
                    + "and extend_car_id = " + sqlString(extendCar._id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        return true;
                    }
                }
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroup(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) return false;
        Cursor cursor = null;
        try {
            // The table name is prefixed with an underscore, as written here, so any query against
            // it must use the same spelling.
            String whereClause = " select group_id from _group "
                    + "where group_id = " + sqlString(group_id);

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Neither id is checked for emptiness, so null arguments are compared as the text 'null'.
     */
    public boolean isExistGroupEmoticonPack(String groupId, String emoticonPack) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_emoticon_packs "
                    + "where group_id = " + sqlString(groupId) + " and emoticon_pack = " + sqlString(emoticonPack) + " ";

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupPartyNewsSyncDt(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_party_news_sync_dt "
                    + "where group_id = " + sqlString(groupId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The emptiness check runs on the raw group id, before orDefaultId is applied, so an empty id
     * never reaches the query.
     */
    public boolean isExistGroupSenderData(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from group_oicall_data "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A department filter is added only when deptId is non-empty. Without it, the method answers
     * whether the group has any row in the table.
     */
    public boolean isExistGroupShowDepartment(String groupId, String deptId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_show_department "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            if (!isEmptyString(deptId)) {
                sql += " and department_id = " + sqlString(deptId);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * When group_id is empty, the same group_user_id under any group counts as a match.
     */
    public boolean isExistGroupUser(String group_user_id, String group_id, boolean isCache) {
        if (dbHelper == null || isEmptyString(group_user_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_user_id from group_user "
                    + "where group_user_id = " + sqlString(group_user_id);

            if (!isEmptyString(group_id)) {
                sql += " and group_id = " + sqlString(group_id);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Both ids are required; either being empty returns false.
     */
    public boolean isExistGroupUserAccount(String group_id, String account_id) {
        if (dbHelper == null || isEmptyString(group_id) || isEmptyString(account_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select account_id from group_user "
                    + "where group_id = " + sqlString(group_id) + " "
                    + "and account_id = " + sqlString(account_id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Neither id is checked, so null ids are compared as the text 'null'.
     */
    public boolean isExistGroupUserDepartment(String group_id, String dept_id, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_user_id from group_user_department "
                    + "where group_id = " + sqlString(group_id) + " and department_id = " + sqlString(dept_id);


            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupUserSyncDt(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_user_sync_dt "
                    + "where group_id = " + sqlString(group_id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupUserTotalCount(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_department_user_total_count "
                    + "where group_id = " + sqlString(groupId);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * True when the group table holds any row at all, whatever its ids.
     */
    public boolean isExistGroups() {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from _group";

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false before orDefaultId is applied.
     */
    public boolean isExistHideMobi(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from mobi_addr_hide "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uses count(*), so the decision rests on the value in column 0, not on the row count.
     */
    public boolean isExistHolidayTable(String holidayTableId) {
        if (dbHelper == null) return false;
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String sql = " select count(*) from holiday_table "
                    + "where holiday_table_id = " + sqlString(holidayTableId) + " ";

            cursor = dbHelper.select(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

            return isExist;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A null tag is compared as the text 'null'.
     */
    public boolean isExistInvalidEmoticon(String emoticonTag) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select emoticon_tag from invalid_emoticon "
                    + "where emoticon_tag = " + sqlString(emoticonTag);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Group and party filters are added only when they are non-empty. For example, passing just an
     * invitation id matches that invitation in any group or party.
     */
    public boolean isExistInvitation(String invitationId, String groupId, String partyId, boolean isCache) {
        if (dbHelper == null || isEmptyString(invitationId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select invitation_id from invitation "
                    + "where invitation_id = " + sqlString(invitationId);

            if (!isEmptyString(groupId)) {
                sql += " and group_id = " + sqlString(groupId);
            }

            if (!isEmptyString(partyId)) {
                sql += " and party_id = " + sqlString(partyId);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Only room_id is checked; a null group_id is compared as the text 'null'.
     */
    public boolean isExistLastChatId(String group_id, String room_id) {
        if (dbHelper == null || TextUtils.isEmpty(room_id)) return false;
        Cursor cursor = null;

        try {
            String whereClause = "select * from last_chat_id where group_id = " + sqlString(group_id) + " and room_id =" + sqlString(room_id);
            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * contactId is a long, so it needs no escaping. It is written inside quotes, giving for
     * example contact_id = '42'.
     */
    public boolean isExistLocalContact(long contactId, String phoneNum) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select contact_id from local_contact "
                    + "where contact_id = '" + contactId + "'";

            // A phone filter is added only when a number is given. Otherwise any row with this
            // contact id counts.
            if (!isEmptyString(phoneNum)) {
                sql += " and phone_num = " + sqlString(phoneNum);
            }

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty message id returns false without querying.
     */
    public boolean isExistMessage(String messageId, boolean isCache) {
        if (dbHelper == null || isEmptyString(messageId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select message_id from message "
                    + "where message_id = " + sqlString(messageId);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * All three conditions always apply. group_id and dept_id pass through orDefaultId and
     * nullToEmpty2 before escaping, while notice_id is used as given.
     */
    public boolean isExistNotice(String group_id, String dept_id, String notice_id, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select notice_id from notices "
                    + "where group_id = " + sqlString(orDefaultId(group_id)) + " "
                    + "and party_id = " + sqlString(nullToEmpty2(dept_id)) + " "
                    + "and notice_id = " + sqlString(notice_id);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Both ids are required; either being empty returns false.
     */
    public boolean isExistNoticeGood(String notice_id, String account_id) {
        if (dbHelper == null || isEmptyString(notice_id) || isEmptyString(account_id)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select * from notices_good "
                    + "where notice_id = " + sqlString(notice_id) + " "
                    + "and good_id = " + sqlString(account_id) + " ";

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty reply id skips the query and returns false. The notice id is not checked.
     */
    public boolean isExistNoticeReply(String notice_id, String notice_reply_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_reply_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notice_reply "
                        + "where notice_id =" + sqlString(notice_id) + " "
                        + "and notice_reply_id = " + sqlString(notice_reply_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty comment id skips the query and returns false. The reply id is not checked.
     */
    public boolean isExistNoticeReplyComment(String notice_reply_id, String notice_comment_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_comment_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_comment_id from notice_comment "
                        + "where notice_reply_id =" + sqlString(notice_reply_id) + " "
                        + "and notice_comment_id = " + sqlString(notice_comment_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty comment id skips the query and returns false. The reply id is not checked.
     */
    public boolean isExistNoticeReplyCommentFile(String notice_reply_id, String notice_comment_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_comment_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notice_comment_file "
                        + "where notice_reply_id =" + sqlString(notice_reply_id) + " "
                        + "and notice_comment_id = " + sqlString(notice_comment_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty reply id skips the query and returns false. The notice id is not checked.
     */
    public boolean isExistNoticeReplyFile(String notice_id, String notice_reply_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_reply_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notices_reply_file "
                        + "where notice_id =" + sqlString(notice_id) + " "
                        + "and notice_reply_id = " + sqlString(notice_reply_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty group id returns false before orDefaultId is applied.
     */
    public boolean isExistOiCallRegCheck(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from oicall_reg_phone "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistOicallLog(String groupId, String oicallLogId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_oicall_log "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            // The log id filter is always added. A null id therefore matches only rows whose log
            // id is the text 'null'.
            sql += " and oicall_log_id = " + sqlString(oicallLogId);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistOicallUsageDate(String groupId, String dateDay) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_oicall_usage_history "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            // The date filter is always added. A null date therefore matches only rows whose date
            // is the text 'null'.
            sql += " and date_of_day = " + sqlString(dateDay);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The helper is checked only after the query is built. When it is null, the method returns
     * false.
     */
    public boolean isExistOidriverCallLog(String confSlip) {
        boolean isExist = false;
        Cursor cursor = null;

        try {
            String sql = "select count(*) from oidriver_call_log where conf_slip"
                    + " = " + sqlString(confSlip) + " ";

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * Same pattern as isExistOidriverCallLog: count(*) read from column 0, with false returned
     * when the helper is null.
     */
    public boolean isExistOidriverCaller(String oidriverCallerId) {
        boolean isExist = false;
        Cursor cursor = null;

        try {
            String sql = "select count(*) from oidriver_caller where oidriver_caller_id"
                    + " = " + sqlString(oidriverCallerId) + " ";

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * An empty phone number returns false without querying.
     */
    public boolean isExistOiphoneContactFavorite(String phoneNumber, boolean isCache) {
        if (dbHelper == null || isEmptyString(phoneNumber)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select phone_number from oiphone_contact_favorite "
                    + "where phone_number = " + sqlString(phoneNumber);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * party_id has already been rejected when empty, so nullToEmpty2 here receives a non-empty
     * value. A group filter is added only when group_id is given.
     */
    public boolean isExistParty(String party_id, String group_id, boolean isCache) {
        if (dbHelper == null || isEmptyString(party_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select party_id from party "
                    + "where party_id = " + sqlString(nullToEmpty2(party_id));

            if (!isEmptyString(group_id)) {
                sql += " and group_id = " + sqlString(orDefaultId(group_id));
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

}
