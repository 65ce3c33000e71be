/*
 * Keeps call-feature data in local database tables through the inherited BaseDB helpers: per-day
 * usage time, call logs, the last display, favorite numbers, representative groups, per-group data
 * with its senders, a mode value and registered phone numbers. Several writes use a
 * check-then-write pattern. An existence query picks insert or update, and the key column is
 * removed from the values before an update, because that key is already the match condition. Reads
 * build raw SQL with quote() for literal values, walk the cursor into model objects through the
 * private readers, and close the cursor once reading ends. One shared instance is reached through
 * getInstance, and deleteAll clears one group across the per-group tables.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.api.model.UserUsageHistory;

/**
 * Singleton over the call tables. select, insert, update, delete, the transaction calls and the
 * typed getters are not declared here and come from BaseDB.
 */
public class OicallDB extends BaseDB {

    /**
     * The holder class creates the single instance only when getInstance first touches it. The
     * JVM's class initialization makes that creation happen once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final OicallDB instance = new OicallDB();
    }

    public static OicallDB getInstance() {
        return InstanceHolder.instance;
    }

    // Quotes a value as an SQL string literal, escaping embedded quotes; null becomes 'null'.
    private static String quote(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Clears one group from the registered-number, representative, group data, last display, usage
     * history and log tables. Senders go through deleteGroupOicallData and only when its delete
     * returns true. Favorites and the mode table have no group column here and are left alone.
     */
    public void deleteAll(String group_id)
    {
        deleteOicallRegPhoneNumber(group_id);
        deleteOicallRepresentative(group_id);
        deleteGroupOicallData(group_id);
        deletedLastDisplay(group_id);
        deleteOicallUsageDate(group_id);
        deleteOicallLog(group_id);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Oicall 에서 이용 히스토리
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean deleteOicallUsageDate(String group_id)
    {
        return delete("group_oicall_usage_history"
                , " group_id = ? "
                , new String[]{getGroupId(group_id)});
    }

    /**
     * Update keyed by group and day-of-month. It returns false without touching the table when
     * isEmpty reports either key empty, and otherwise true only when at least one row changed.
     */
    public boolean updateOicallUsageDate(ContentValues values, String group_id, String date)
    {
        if(isEmpty(group_id) || isEmpty(date))
            return false;

        return update("group_oicall_usage_history", values
                , " group_id = ? and date_of_day =? "
                , new String[]{getGroupId(group_id), date}) > 0;
    }

    /**
     * Adds a log's view_time_sec to the group's usage row for today, creating the row on the first
     * log of the day. It returns false for a null log.
     */
    public boolean insertUsageDate(String group_id, OicallLog log)
    {
        if (log == null)
            return false;

        ContentValues values = new ContentValues();

        // One timestamp feeds both reg_dt and the formatted date, so the two values cannot fall on
        // different days.
        long currentTime = System.currentTimeMillis();
        String reg_dt = DateUtil.convertCurrentLocalTimeToUtc(currentTime);
        String date = DateUtil.formattedDateToStr(new Date(currentTime));
        values.put("group_id", getGroupId(group_id));
        // The formatted date must be at least 10 characters long. Characters 0 to 6 become the
        // month key in date, and characters 8 and 9 become date_of_day. A shorter string throws
        // StringIndexOutOfBoundsException.
        values.put("date", getString(date.substring(0,7)));
        values.put("date_of_day", getString(date.substring(8,10)));
        values.put("reg_dt", getString(reg_dt));
        int userTime = log.view_time_sec;
        // The existing row is added only when it belongs to the current month.
        UserUsageHistory prev = getUseageHistory(group_id, getString(date.substring(8,10)));
        // Rows are keyed by day-of-month alone, so the row found may belong to an earlier month.
        // With 120 seconds stored this month and a log of 30, view_time becomes 150. If the stored
        // row carries another month, view_time is 30, and the update below overwrites that row's
        // date and time.
        if(prev != null && getString(date.substring(0,7)).equals(prev.date))
            userTime += prev.view_time;
        values.put("view_time", userTime);

        boolean result = false;
        // Existence is checked apart from prev. An existing row is updated in place with group_id
        // removed, since group_id is already part of the match.
        if(!isExistOicallUsageDate(group_id, date.substring(8,10)))
        {
            result = insert("group_oicall_usage_history", values) > 0;
        }
        else
        {
            values.remove("group_id");
            result = updateOicallUsageDate(values, group_id, date.substring(8,10));
        }

        return result;
    }

    /**
     * True when any row matches the group and day-of-month. False for an empty group id or a null
     * cursor.
     */
    public boolean isExistOicallUsageDate(String group_id, String date)
    {
        if (isEmpty(group_id))
            return false;

        String query = " select group_id from group_oicall_usage_history"
                + " where group_id = " + quote(getGroupId(group_id))
                + " and date_of_day = " + quote(date);

        try (Cursor cursor = select(query))
        {
            try
            {
                if (cursor != null)
                {
                    return cursor.getCount() > 0;
                }
            }
            finally
            {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * Returns every usage row of the group, newest reg_dt first, with no date filter in the query.
     * An empty group id yields an empty list, never null.
     */
    public List<UserUsageHistory> getUseageHistorys(String group_id)
    {
        List<UserUsageHistory> list = new ArrayList<UserUsageHistory>();

        if (isEmpty(group_id))
            return list;

        long regInterval = DateUtil.getCurrentTimeMillis() - (24 * 60 * 60 * 1000 * 7);
        DateUtil.convertCurrentLocalTimeToUtc(regInterval);

        String query = " select * from group_oicall_usage_history"
                + " where group_id = " + quote(getGroupId(group_id))

                + " order by reg_dt desc";

        try (Cursor cursor = select(query))
        {
            // A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst()) {
                    do {
                        UserUsageHistory history = readUsageHistory(cursor);
                        list.add(history);
                    } while (cursor.moveToNext());
                }
            }
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * Returns the first row for the group and day-of-month, or null when the group id is empty or
     * nothing matches. The query has no ordering, so with several matches the cursor decides which
     * row comes back.
     */
    public UserUsageHistory getUseageHistory(String group_id, String date)
    {
        if (isEmpty(group_id))
            return null;

        String query = " select * from group_oicall_usage_history"
                + " where group_id = " + quote(getGroupId(group_id))
                + " and date_of_day = " + quote(date);

        Cursor cursor = select(query);

        try
        {
            if(cursor != null){
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    UserUsageHistory history = readUsageHistory(cursor);
                    return history;
                }
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Maps the current cursor row to a UserUsageHistory by column name. The caller positions the
     * cursor and closes it.
     */
    private UserUsageHistory readUsageHistory(Cursor cursor) {
        UserUsageHistory history = new UserUsageHistory();

        history.group_id = getString(cursor, "group_id");
        history.date = getString(cursor, "date");
        history.date_of_day = getString(cursor, "date_of_day");
        history.reg_dt = getString(cursor, "reg_dt");
        history.view_time = getInt(cursor, "view_time");

        return history;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Oicall Log 관련
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean deleteOicallLog(String group_id)
    {
        return delete("group_oicall_log"
                , " group_id = ? "
                , new String[]{getGroupId(group_id)});
    }

    /**
     * tran_id is matched against oicall_log_id, the column filled from log._id, not against
     * oicall_log_tran_id. An empty key returns false without querying.
     */
    public boolean updateOicallLog(ContentValues values, String group_id, String tran_id)
    {
        if(isEmpty(group_id) || isEmpty(tran_id))
            return false;

        return update("group_oicall_log", values
                , " group_id = ? and oicall_log_id =? "
                , new String[]{getGroupId(group_id), tran_id}) > 0;
    }

    /**
     * Flattens an OicallLog and its nested parts into one row keyed by group and log._id, then
     * inserts or updates that row. A nested part that is null adds no columns. On insert those
     * columns take the table default; on update they keep their earlier values.
     */
    public boolean insertOicallLog(String group_id, OicallLog log)
    {
        if (log == null)
            return false;

        ContentValues values = new ContentValues();

        values.put("group_id", getGroupId(group_id));
        values.put("oicall_log_id", getString(log._id));

        values.put("oicall_log_tran_id", getString(log.tran_id));
        values.put("oicall_log_target_id", getString(log.target_id));
        values.put("oicall_log_call_type", log.call_type);
        if(log.caller != null) {
            values.put("oicall_log_caller_account_id", getString(log.caller.account_id));
            values.put("oicall_log_caller_name", getString(log.caller.name));
        }
        if(log.delegator != null) {
            values.put("oicall_log_delegator_name", getString(log.delegator.name));
            values.put("oicall_log_delegator_phone_e164", getString(log.delegator.phone_e164));
        }
        if(log.receiver != null) {
            values.put("oicall_log_receiver_account_id", getString(log.receiver.account_id));
            values.put("oicall_log_receiver_name", getString(log.receiver.name));
            values.put("oicall_log_receiver_phone_e164", getString(log.receiver.phone_e164));
        }
        if(log.req != null) {
            values.put("oicall_log_req_time_out_type", log.req.time_out_type);
            values.put("oicall_log_req_time_out_sec", log.req.time_out_sec);
        }
        if(log.req_result != null) {
            values.put("oicall_log_req_result_code", getString(log.req_result.code));
        }
        if(log.call_result != null) {
            values.put("oicall_log_call_result_state", getString(log.call_result.state));
            values.put("oicall_log_call_result_start_dt", getString(log.call_result.start_dt));
            if(log.call_result.caller != null) {
                values.put("oicall_log_call_result_caller_code", getString(log.call_result.caller.code));
                values.put("oicall_log_call_result_caller_call_time_sec", log.call_result.caller.call_time_sec);
                values.put("oicall_log_call_result_caller_use_time_sec", log.call_result.caller.use_time_sec);
            }
            if(log.call_result.receiver != null) {
                values.put("oicall_log_call_result_receiver_code", getString(log.call_result.receiver.code));
                values.put("oicall_log_call_result_receiver_call_time_sec", log.call_result.receiver.call_time_sec);
                values.put("oicall_log_call_result_receiver_use_time_sec", log.call_result.receiver.use_time_sec);
            }
        }
        values.put("oicall_log_reg_dt", getString(log.reg_dt));
        values.put("oicall_log_view_time_sec", log.view_time_sec);

        boolean result = false;
        // The check uses log._id, the same value written to oicall_log_id, so saving the same log
        // again updates its row instead of adding a second one.
        if(!isExistOicallLog(group_id, log._id))
        {
            result = insert("group_oicall_log", values) > 0;
        }
        else
        {
            values.remove("group_id");
            result = updateOicallLog(values, group_id, log._id);
        }

        return result;
    }

    /**
     * Saves each log through insertOicallLog, optionally inside one transaction. With use_tran
     * false, each write stands on its own, which suits callers already inside a transaction. A
     * null list is ignored, and a null element makes insertOicallLog return false without writing.
     */
    public void insertOicallLogs(String group_id, List<OicallLog> items, boolean use_tran)
    {
        if (items == null)
            return;

        try
        {
            if (use_tran)
                beginTransaction();

            for (OicallLog item : items)
            {
                insertOicallLog(group_id, item);
            }

            // Reached only when no write threw. endTransaction in finally runs either way, so
            // after an exception the transaction ends without being marked successful.
            if (use_tran)
                setTransactionSuccessful();
        }
        finally
        {
            if (use_tran)
                endTransaction();
        }
    }

    /**
     * Looks up one log by group and oicall_log_id and rebuilds it with readOicallLog. Returns null
     * for an empty group id or no match.
     */
    public OicallLog getOiCallLog(String group_id, String tran_id)
    {
        if (isEmpty(group_id))
            return null;

        String query = " select * from group_oicall_log"
                + " where group_id = " + quote(getGroupId(group_id))
                + " and oicall_log_id = " + quote(tran_id);

        try (Cursor cursor = select(query))
        {
            try
            {
                if(cursor != null){
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        OicallLog log = readOicallLog(cursor);
                        return log;
                    }
                }
            }
            finally
            {
                closeCursor(cursor);
            }
        }

        return null;
    }

    /**
     * True when a log row with this oicall_log_id exists for the group. False for an empty group
     * id or a null cursor.
     */
    public boolean isExistOicallLog(String group_id, String tran_id)
    {
        if (isEmpty(group_id))
            return false;

        String query = " select group_id from group_oicall_log"
                + " where group_id = " + quote(getGroupId(group_id))
                + " and oicall_log_id = " + quote(tran_id);

        try (Cursor cursor = select(query))
        {
            try
            {
                if (cursor != null)
                {
                    return cursor.getCount() > 0;
                }
            }
            finally
            {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * Returns the group's logs from roughly the last seven days, newest first. An empty group id
     * gives an empty list.
     */
    public List<OicallLog> getOicallLogs(String group_id)
    {
        List<OicallLog> list = new ArrayList<OicallLog>();

        if (isEmpty(group_id))
            return list;

        // Seven days in milliseconds is 24*60*60*1000*7 = 604,800,000. That fits int arithmetic
        // (limit 2,147,483,647) before the subtraction widens it to long.
        long regInterval = DateUtil.getCurrentTimeMillis() - (24 * 60 * 60 * 1000 * 7);
        String reg_dt = DateUtil.convertCurrentLocalTimeToUtc(regInterval);

        // The cutoff is passed as a quoted literal. The strict greater-than drops a log whose
        // reg_dt equals the cutoff exactly.
        String query = " select * from group_oicall_log"
                + " where group_id = " + quote(getGroupId(group_id))
                + " and oicall_log_reg_dt > " + quote(reg_dt)
                + " order by oicall_log_reg_dt desc";

        try (Cursor cursor = select(query))
        {
            try
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    if(cursor.moveToFirst()) {
                        do {
                            OicallLog callLog = readOicallLog(cursor);
                            list.add(callLog);
                        } while (cursor.moveToNext());
                    }
                }
            }
            finally
            {
                closeCursor(cursor);
            }
        }

        return list;
    }

    /**
     * Builds the log with OicallLog(true) and fills a nested part only when that constructor
     * created it. A part left null stays null and its columns are not read. The column names
     * mirror those written by insertOicallLog one for one.
     */
    private OicallLog readOicallLog(Cursor cursor) {
        OicallLog log = new OicallLog(true);

        log._id = getString(cursor, "oicall_log_id");

        log.tran_id = getString(cursor, "oicall_log_tran_id");
        log.target_id = getString(cursor, "oicall_log_target_id");
        log.call_type = getInt(cursor, "oicall_log_call_type");
        if(log.caller != null) {
            log.caller.account_id = getString(cursor, "oicall_log_caller_account_id");
            log.caller.name = getString(cursor, "oicall_log_caller_name");
        }
        if(log.delegator != null) {
            log.delegator.name = getString(cursor, "oicall_log_delegator_name");
            log.delegator.phone_e164 = getString(cursor, "oicall_log_delegator_phone_e164");
        }
        if(log.receiver != null) {
            log.receiver.account_id = getString(cursor, "oicall_log_receiver_account_id");
            log.receiver.name = getString(cursor, "oicall_log_receiver_name");
            log.receiver.phone_e164 = getString(cursor, "oicall_log_receiver_phone_e164");
        }
        if(log.req != null) {
            log.req.time_out_type = getInt(cursor, "oicall_log_req_time_out_type");
            log.req.time_out_sec  = getInt(cursor, "oicall_log_req_time_out_sec");
        }
        if(log.req_result != null) {
            log.req_result.code = getString(cursor, "oicall_log_req_result_code");
        }
        if(log.call_result != null) {
            log.call_result.state = getString(cursor, "oicall_log_call_result_state");
            log.call_result.start_dt = getString(cursor, "oicall_log_call_result_start_dt");
            if(log.call_result.caller != null) {
                log.call_result.caller.code = getString(cursor, "oicall_log_call_result_caller_code");
                log.call_result.caller.call_time_sec = getInt(cursor, "oicall_log_call_result_caller_call_time_sec");
                log.call_result.caller.use_time_sec = getInt(cursor, "oicall_log_call_result_caller_use_time_sec");
            }
            if(log.call_result.receiver != null) {
                log.call_result.receiver.code = getString(cursor, "oicall_log_call_result_receiver_code");
                log.call_result.receiver.call_time_sec = getInt(cursor, "oicall_log_call_result_receiver_call_time_sec");
                log.call_result.receiver.use_time_sec = getInt(cursor, "oicall_log_call_result_receiver_use_time_sec");
            }
        }
        log.reg_dt = getString(cursor, "oicall_log_reg_dt");
        log.view_time_sec = getInt(cursor, "oicall_log_view_time_sec");

        return log;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Oicall Last Display
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean deletedLastDisplay(String group_id)
    {
        return delete("oicall_last_display"
                , " group_id = ? "
                , new String[]{getGroupId(group_id)});
    }

    /**
     * Returns display_activity from the group's first row, or an empty string when the group has
     * no row.
     */
    public String getLastDisplay(String group_id)
    {
        String query = " select * from oicall_last_display"
                + " where group_id = " + quote(getGroupId(group_id));

        try (Cursor cursor = select(query))
        {
            try
            {
                if (cursor != null)
                {
                    if(cursor.moveToFirst())
                       return getString(cursor, "display_activity");
                }
            }
            finally
            {
                closeCursor(cursor);
            }
        }

        return "";
    }

    /**
     * Keeps one display value per group: it inserts when no row exists, otherwise it updates
     * display_activity in place. group_id is written and matched exactly as passed, without
     * getGroupId, and isExistLastDisplay looks it up the same way.
     */
    public boolean insertLastDisplay(String group_id, String displayActivity)
    {
        ContentValues values = new ContentValues();

        values.put("group_id", group_id);
        values.put("display_activity", displayActivity);

        boolean result = false;
        if(!isExistLastDisplay(group_id))
        {
            result = insert("oicall_last_display", values) > 0;
        }
        else
        {
            values.remove("group_id");
            result = update("oicall_last_display", values
                    , " group_id =? "
                    , new String[]{group_id}) > 0;
        }

        return result;
    }

    /**
     * Reads count(*) for the group. A null cursor or one with no first row counts as not found.
     */
    public boolean isExistLastDisplay(String group_id)
    {
        String query = "select count(*) from oicall_last_display where "
                + "group_id = " + quote(group_id) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // oiphone_contact_favorite
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean deleteContactFavorite()
    {
        // With no arguments, this overload empties the whole favorites table.
        return delete("oiphone_contact_favorite", null, null);
    }

    public boolean deleteContactFavorite(String phone_number)
    {
        return delete("oiphone_contact_favorite"
                , " phone_number = ? "
                , new String[]{phone_number});
    }

    /**
     * Adds a row without checking whether the number is already stored. isExistContactFavorite is
     * the separate check.
     */
    public boolean insertContactFavorite(String phone_number)
    {
        ContentValues values = new ContentValues();

        values.put("phone_number", phone_number);

        return insert("oiphone_contact_favorite", values) > 0;
    }

    /**
     * Returns every stored favorite number in cursor order; an empty table gives an empty list.
     * The list is built inside try, so finally closes the cursor after the return value is ready.
     */
    public List<String> getContactFavorites()
    {
        String query = " select * from oiphone_contact_favorite";

        Cursor cursor = select(query);
        try
        {
            List<String> items = new ArrayList<String>();

            if (cursor != null)
            {
                if(cursor.moveToFirst()) {
                    do {
                        String phone_number = getString(cursor, "phone_number");
                        items.add(phone_number);
                    } while (cursor.moveToNext());
                }
            }
            return items;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * True when count(*) for the number is above zero. False when the cursor is null or has no
     * first row.
     */
    public boolean isExistContactFavorite(String phone_number)
    {

        String query = "select count(*) from oiphone_contact_favorite where "
                + "phone_number = " + quote(phone_number);

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // group_oicall_select_representative
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public int getCount()
    {
        String query = "select count(*) from group_oicall_select_representative";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0);
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return 0;
    }


    /**
     * Inserts one representative row and returns insert's raw result, which the list overload
     * ignores.
     */
    public long insertOicallRepresentative(String group_id)
    {
        ContentValues values = new ContentValues();

        values.put("group_id", group_id);

        return insert("group_oicall_select_representative", values);
    }

    /**
     * Replaces the whole representative set. The clear runs before the transaction opens, so a
     * null or empty list leaves the table empty. If an insert throws, the clear has already run
     * outside the transaction.
     */
    public void insertOicallRepresentative(List<String> items)
    {
        deleteOicallRepresentative();

        if (items == null || items.isEmpty())
            return;

        try
        {
            beginTransaction();

            for(String item : items)
            {
                insertOicallRepresentative(item);
            }

            setTransactionSuccessful();
        }
        finally
        {
            endTransaction();
        }
    }

    public boolean deleteOicallRepresentative()
    {
        // Single-argument delete aimed at the whole representative table.
        return delete("group_oicall_select_representative");
    }

    public boolean deleteOicallRepresentative(String group_id)
    {
        return delete("group_oicall_select_representative"
                , " group_id = ? "
                , new String[]{group_id});
    }

    /**
     * Returns the group id of every representative row in cursor order, or an empty list.
     */
    public List<String> getOicallRepresentative()
    {

        String query = " select * from group_oicall_select_representative";

        Cursor cursor = select(query);
        try
        {
            List<String> list = new ArrayList<String>();

            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst()) {
                    do {
                        String group_id = getString(cursor, "group_id");
                        list.add(group_id);
                    } while (cursor.moveToNext());
                }
            }
            return list;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // group_oicall_data
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean insertGroupOicallData(String _groupId, @NonNull Api.GroupSenderInfos.Data data)
    {
        boolean retval = false;
        try
        {
            ContentValues values = new ContentValues();

            values.put("group_id", _groupId);
            values.put("oicall_phone_e164", "");
            values.put("sync_dt", getString(data.sync_dt));

            // The existence check runs inside the transaction, so the insert-or-update choice and
            // the writes that follow form one unit.
            beginTransaction();
            if(!isExistGroupOicallData(_groupId)) {
                retval = (insert("group_oicall_data", values, false) > 0);
            }else{
                retval = update("group_oicall_data", values
                        , " group_id = ? "
                        , new String[]{_groupId}) > 0;
            }

            if(retval && data.senders != null)
            {
                // After the group's senders are cleared, isSameSender finds only numbers already
                // inserted by this loop. A duplicate phone_e164 in data.senders therefore keeps
                // its first entry: senders A, B, A2, with A2 sharing A's number, store only A and
                // B.
                deleteGroupOicallSenders(_groupId);
                for(Sender sender : data.senders)
                if(!isSameSender(_groupId, sender.phone_e164)) {
                    // false is the transaction flag handed on to insert, since the enclosing block
                    // already holds a transaction.
                    insertGroupOicallSender(_groupId, sender, false);
                }
            }

            // Marked successful only when nothing above threw. endTransaction still runs in
            // finally.
            setTransactionSuccessful();
        }
        finally
        {
            endTransaction();
        }

        return retval;
    }

    /**
     * Clears every group's data row, then every sender. Senders are removed only when the first
     * delete returned true.
     */
    public boolean deleteGroupOicallData()
    {
        boolean retval = delete("group_oicall_data", null, null);

        if(retval)
            deleteGroupOicallSenders();

        return retval;
    }

    /**
     * Same cascade for one group: its senders are removed only when its data row delete returned
     * true.
     */
    public boolean deleteGroupOicallData(String _groupId)
    {
        boolean retval = delete("group_oicall_data"
                , " group_id = ? "
                , new String[]{_groupId});

        if(retval)
            deleteGroupOicallSenders(_groupId);

        return retval;
    }

    /**
     * Returns the stored number, or an empty string when the group has no data row.
     */
    public String getGroupOicallPhoneNumberE164(String _groupId)
    {

        String query = "select oicall_phone_e164 from "
                    + "group_oicall_data"
                    + " where "
                    + "group_id = " + quote(_groupId) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                   return getString(cursor, "oicall_phone_e164");
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return "";
    }

    /**
     * Returns the sync_dt saved by insertGroupOicallData, or an empty string when the group has no
     * data row.
     */
    public String getGroupOicallSenderSyncDate(String _groupId)
    {

        String query = "select sync_dt from "
                + "group_oicall_data"
                + " where "
                + "group_id = " + quote(_groupId) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return getString(cursor, "sync_dt");
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return "";
    }

    /**
     * True when count(*) for the group is above zero. This decides insert versus update in
     * insertGroupOicallData.
     */
    public boolean isExistGroupOicallData(String _groupId)
    {

        String query = "select count(*) from group_oicall_data"
                        +" where "
                        + "group_id = " + quote(_groupId) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // group_oicall_senders
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public long insertGroupOicallSender(String _groupId, Sender sender, boolean use_tran)
    {
        ContentValues values = buildSenderValues(_groupId, sender);
        return insert("group_oicall_senders", values, use_tran);
    }

    public boolean deleteGroupOicallSenders()
    {
        return delete("group_oicall_senders", null, null);
    }

    public boolean deleteGroupOicallSenders(String _groupId)
    {
        return delete("group_oicall_senders"
                , " group_id = ? "
                , new String[]{_groupId});
    }

    /**
     * Returns the first sender matching group and number as a full Sender, or null when none
     * exists.
     */
    public Sender getGroupOicallSender(String _groupId, String senders_phone_e164)
    {
        String query = " select * from group_oicall_senders"
                + " where "
                + "group_id = " + quote(_groupId) + " "
                + "and "
                + "senders_phone_e164 = " + quote(senders_phone_e164) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                    return readSender(cursor);
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns only the stored name, or an empty string when no sender matches.
     */
    public String getGroupOicallSenderName(String _groupId, String senders_phone_e164)
    {

        String query = " select senders_name from group_oicall_senders"
                + " where "
                + "group_id = " + quote(_groupId) + " "
                + "and "
                + "senders_phone_e164 = " + quote(senders_phone_e164) + " ";

        Cursor cursor = select(query);
        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                    return getString(cursor, "senders_name");
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return "";
    }

    /**
     * Returns only senders whose senders_capacity_oicall equals '1'. Senders saved with a null
     * capacity store 0 there and never appear here. Returns an empty list when none match.
     */
    public List<Sender> getGroupOicallSenders(String _groupId)
    {

        String query = " select * from group_oicall_senders"
                + " where "
                + "group_id = " + quote(_groupId) + " "
                + "and "
                + "senders_capacity_oicall = '1' ";

        Cursor cursor = select(query);
        try
        {
            List<Sender> list = new ArrayList<Sender>();

            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst()) {
                    do {
                        Sender sender = readSender(cursor);
                        list.add(sender);
                    } while (cursor.moveToNext());
                }
            }
            return list;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * True when the group already has a sender with this number. The sender sync uses it to skip
     * repeats within one list.
     */
    public boolean isSameSender(String _groupId, String phone_e164)
    {

        String query = " select count(*) from group_oicall_senders"
                + " where "
                + "group_id = " + quote(_groupId) + " "
                + "and "
                + "senders_phone_e164 = " + quote(phone_e164);

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // oicall_mode
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public int getOicallMode()
    {
        return 1;
    }

    /**
     * Clears the table before inserting, so the new mode replaces any earlier rows.
     */
    public boolean insertOicallMode(int mode)
    {
        deleteOicallMode();

        ContentValues values = new ContentValues();

        values.put("oicall_mode", mode);

        return insert("oicall_mode", values, true) > 0;
    }

    public boolean deleteOicallMode()
    {
        return delete("oicall_mode", null, null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // group_oicall_reg_phone_number
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean insertRegPhoneNumber(String group_id, String phone_number, String reg_name)
    {
        ContentValues values = new ContentValues();

        values.put( "group_id", group_id);
        values.put( "phone_number", phone_number);
        values.put( "reg_name", reg_name);

        boolean result = false;
        if(!isExistRegPhoneNumber(group_id))
        {
            result = insert("group_oicall_reg_phone_number", values, true) > 0;
        }
        else
        {
            values.remove("group_id");
            result = update("group_oicall_reg_phone_number", values
                        , " group_id = ? "
                        , new String[]{group_id}) > 0;
        }

        return result;
    }

    /**
     * Maps reg_name to phone_number for the group. If several rows share a name, the last row read
     * wins. A name read as null becomes the HashMap's null key.
     */
    public Map<String, String> getOicallRegPhoneNumbers(String group_id)
    {
        String query = " select * from group_oicall_reg_phone_number"
                + " where "
                + "group_id = " + quote(group_id);

        Cursor cursor = select(query);
        try
        {
            Map<String, String> items = new HashMap<String, String>();

            if (cursor != null && cursor.getCount() > 0)
            {
                if(cursor.moveToFirst()) {
                    do {
                        String name = getString(cursor, "reg_name");
                        String phone_number = getString(cursor, "phone_number");

                        items.put(name, phone_number);
                    } while (cursor.moveToNext());
                }
            }
            return items;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * Counts the group's rows. Rows written only through insertRegPhoneNumber give 0 or 1, since
     * it updates instead of adding a second row.
     */
    public int getOicallRegPhoneNumberCount(String group_id)
    {
        String query = " select count(*) from group_oicall_reg_phone_number"
            + " where "
            + "group_id = " + quote(group_id);

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0);
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return 0;
    }


    /**
     * True when count(*) for the group is above zero. This decides insert versus update in
     * insertRegPhoneNumber.
     */
    public boolean isExistRegPhoneNumber(String group_id)
    {

        String query = "select count(*) from group_oicall_reg_phone_number"
                        +" where "
                        + "group_id = " + quote(group_id);

        Cursor cursor = select(query);
        try
        {
            if (cursor != null)
            {
                if(cursor.moveToFirst())
                    return cursor.getInt(0) > 0;
            }
        }
        finally
        {
            closeCursor(cursor);
        }

        return false;
    }

    public boolean deleteOicallRegPhoneNumber()
    {
        return delete("group_oicall_reg_phone_number");
    }

    public boolean deleteOicallRegPhoneNumber(String group_id)
    {
        return delete("group_oicall_reg_phone_number"
                , " group_id = ? "
                , new String[]{group_id});
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // reader
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Sender readSender(Cursor cursor)
    {
        Sender sender = new Sender();

        sender._id = getString(cursor, "senders_id");
        sender.base = getIntToBool(getInt(cursor, "senders_base"));
        sender.name = getString(cursor, "senders_name");
        sender.is_mobi = getIntToBool(getInt(cursor, "senders_is_mobi"));
        sender.phone_e164 = getString(cursor, "senders_phone_e164");
        sender.auth_type = getString(cursor, "senders_auth_type");
        sender.auth_dt = getString(cursor, "senders_auth_dt");

        sender.capacity = new Capacity();
        sender.capacity.sms = getIntToBool(getInt(cursor, "senders_capacity_sms"));
        sender.capacity.ars = getIntToBool(getInt(cursor, "senders_capacity_ars"));
        sender.capacity.oicall = getIntToBool(getInt(cursor, "senders_capacity_oicall"));

        return sender;
    }

    /**
     * Flattens a Sender into a group_oicall_senders row. sender must be non-null because its
     * fields are read directly. A null capacity stores 0 for all three flags, so the row always
     * carries them.
     */
    private ContentValues buildSenderValues(String _groupId, Sender sender)
    {
        ContentValues values = new ContentValues();

        values.put("group_id", getString(_groupId));
        values.put("senders_id", getString(sender._id));
        values.put("senders_base", getBoolToInt(sender.base));
        values.put("senders_name", getString(sender.name));
        values.put("senders_is_mobi", getBoolToInt(sender.is_mobi));
        values.put("senders_phone_e164", getString(sender.phone_e164));
        values.put("senders_auth_type", getString(sender.auth_type));
        values.put("senders_auth_dt", getString(sender.auth_dt));
        if(sender.capacity != null)
        {
            values.put("senders_capacity_sms", getBoolToInt(sender.capacity.sms));
            values.put("senders_capacity_ars", getBoolToInt(sender.capacity.ars));
            values.put("senders_capacity_oicall", getBoolToInt(sender.capacity.oicall));
        }
        else
        {
            values.put("senders_capacity_sms", 0);
            values.put("senders_capacity_ars", 0);
            values.put("senders_capacity_oicall", 0);
        }
        return values;
    }
}
