package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import java.util.Date;
import java.util.List;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.Usage;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.UserUsageHistory;

/**
 * Local SQLite access for the app. The insert methods mostly upsert: they check whether the row
 * exists, then insert or update, and a missing helper or input yields false, -1 or nothing.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public void insertTimelines(String groupId, String boardId, List<Timeline> timelines, String syncDate, boolean isTrans) {
        if (timelines == null) return;
        try {
            if (isTrans) beginTransaction();
            int timeSize = timelines.size();
            // This is read once, before any row is written, so every timeline in the batch gets
            // the same first-data flag even after the sync date is stored at the end.
            boolean firstData = TextUtils.isEmpty(getGroupPartySyncDate(groupId, boardId, "timeline_sync_dt"));
            boolean insertResult = true;

            for (int i=0; i< timeSize; i++) {
                Timeline timeline = timelines.get(i);
                if (timeline != null) {
                    if (timelines.get(i).deleted) {
                        deleteTimeline(groupId, boardId, timeline._id, isTrans);
                    } else {
                        // The nested call gets false so it joins the outer transaction instead of
                        // opening its own. Deleted entries never clear insertResult, so a batch of
                        // only deletions still advances the sync date.
                        boolean result = insertTimeline(timelines.get(i), firstData, false);
                        // sync_dt is only updated when every timeline has been stored
                        if (!result) {
                            insertResult = false;
                        }

                    }

                }
            }
            if (insertResult) {
                // Only the sync date is passed here; the other fields go in as empty strings.
                insertGroupPartySyncDate(groupId, boardId, "", "", syncDate, "", "", "", "", "");
            }
            if (isTrans) setTransactionSuccessful();
        }  finally {
            if (isTrans) endTransaction();
        }
    }

    /**
     * Returns -1 when there is no helper; otherwise it returns whatever the helper's insert
     * returns.
     */
    public long insertUnknownAccount (String accountId) {
        if (dbHelper == null) return -1;
        ContentValues cv = new ContentValues();
        cv.put("account_id"                , nullToEmpty(accountId));
        return dbHelper.insert("unknown_account", cv, true);
    }

    public boolean insertUrlPreview(String url, Api.UrlPreviewInfo hrefPreviewInfo, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || hrefPreviewInfo == null) return false;
        ContentValues cv = new ContentValues();

        cv.put("url_id"                 , nullToEmpty(hrefPreviewInfo.data.id));
        cv.put("url"                    , nullToEmpty(url));
        cv.put("type"                   , nullToEmpty(hrefPreviewInfo.data.type));
        cv.put("title"                  , nullToEmpty(hrefPreviewInfo.data.title));
        // Only the first image is kept. With no image the image_url key is left out, so an update
        // does not write that column.
        if (hrefPreviewInfo.data.image != null && !hrefPreviewInfo.data.image.isEmpty() && hrefPreviewInfo.data.image.size() > 0) {
            cv.put("image_url"          , nullToEmpty(hrefPreviewInfo.data.image.get(0).url));
        }
        cv.put("description"            , nullToEmpty(hrefPreviewInfo.data.description));
        //사이트명이 없는경우 url로 사용 함
        String siteName = hrefPreviewInfo.data.site_name;
        // An empty site name falls back to the preview's own url, not to the url argument.
        if(!isEmptyString(hrefPreviewInfo.data.site_name)){
            siteName = hrefPreviewInfo.data.site_name;
        } else{
            siteName = hrefPreviewInfo.data.url;
        }
        cv.put("site_name"              , nullToEmpty(siteName));
        cv.put("updated_time"           , nullToEmpty(hrefPreviewInfo.data.updated_time));
        cv.put("reg_dt", nullToEmpty(DateUtil.getCurrentLocalTimeToUtc()));

        // Upsert keyed on the url argument: a new url inserts a row, a known one rewrites it. An
        // insert returning zero or less is reported as false.
        if (!isExistUrlPreview(url)){
            long cnt = dbHelper.insert("url_preview_fb", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateUrlPreview(cv, url, isTransaction);
        }
        return result;
    }

    public boolean insertUsage(String groupId, Usage groupUsage, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || groupUsage == null) return false;
        String group_id = orDefaultId(groupId);
        ContentValues cv = new ContentValues();
        cv.put("group_id "                    ,group_id );
        cv.put("group_usage_id "              ,nullToEmpty(groupUsage._id           ));
        cv.put("group_usage_ref_id "          ,nullToEmpty(groupUsage.ref_id        ));
        Number cash_free = groupUsage.cash.free;
        // A missing free or paid cash amount is stored as "0" rather than left empty.
        cv.put("group_usage_cash_free"       ,cash_free != null?groupUsage.cash.free.toString():"0");
        Number cash_paid = groupUsage.cash.paid;
        cv.put("group_usage_cash_paid"       ,cash_paid != null ? groupUsage.cash.paid.toString() : "0");
        cv.put("group_usage_user_free"       ,groupUsage.user.free                         );
        cv.put("group_usage_user_paid"       ,groupUsage.user.paid                         );

        // One usage row per group, keyed on the defaulted group id, so a null or empty groupId
        // shares the default group's row.
        if (!isExistUsage(group_id, false)){
            long cnt = dbHelper.insert("group_usage", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateUsage(cv, group_id, isTransaction);
        }
        return result;
    }

    public boolean insertUsageDate(String groupId, OicallLog member, boolean isTransaction) {
        boolean result = true;

        if (dbHelper == null || member == null) return false;
        ContentValues cv = new ContentValues();

        // One timestamp feeds reg_dt, date and date_of_day, so all three describe the same instant
        // even if the call straddles midnight.
        long time = System.currentTimeMillis();
        String convertUtcTime = DateUtil.convertCurrentLocalTimeToUtc(time);
        String current_dt = DateUtil.formattedDateToStr(new Date(time));
        cv.put("group_id"                  ,orDefaultId(groupId));
        // substring assumes the formatted string has at least ten characters and throws otherwise.
        // For a value shaped like yyyy-MM-dd, date holds yyyy-MM and date_of_day holds dd.
        cv.put("date"                      ,nullToEmpty(current_dt.substring(0,7)));
        cv.put("date_of_day"               ,nullToEmpty(current_dt.substring(8,10)));
        cv.put("reg_dt"                    ,nullToEmpty(convertUtcTime));

        UserUsageHistory userUsageHistory = getUseageHistory(groupId, nullToEmpty(current_dt.substring(8,10)));

        int time_sec = member.view_time_sec;
        // Seconds for the day accumulate: with 120 already stored and view_time_sec of 30, the row
        // is written with 150.
        if(userUsageHistory != null){
            time_sec = member.view_time_sec + getUseageHistory(groupId, nullToEmpty(current_dt.substring(8,10))).view_time;
        }
        cv.put("view_time"                    ,time_sec);

        // The existence check and the update use groupId as given, while an insert stores
        // orDefaultId(groupId).
        if (!isExistOicallUsageDate(groupId, current_dt.substring(8,10))){
            long cnt = dbHelper.insert("group_oicall_usage_history", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            // The group id stays out of the update values; the row is matched on groupId and the
            // day instead.
            cv.remove("group_id");
            result = updateOicallUsageDate(cv, groupId, current_dt.substring(8,10), isTransaction);
        }
        return result;
    }

    public void insertUsageMileageLogs(List<UsageMileageLog> logs, boolean isTransaction) {
        if(dbHelper == null) return ;
        // Existing logs are cleared before the null check, so passing null empties the table and
        // inserts nothing.
        deleteUsageMileageLogs();
        if(logs == null) return ;
        // Each log is inserted on its own, and insert results are not checked.
        for(UsageMileageLog log:logs){
            dbHelper.insert("usage_mileage_log"
                    , usageMileageLogToValues(log), isTransaction);
        }
    }



    public boolean insertWaitingGroup(Group group, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || group == null) return false;

        ContentValues cv = new ContentValues();
        cv.put("group_id"                 ,nullToEmpty(group._id));

        // The row holds only the group id, so the update branch rewrites the same value.
        if (!isExistWaitingGroup(group._id)){
            long cnt = dbHelper.insert("waiting_group", cv,isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateWaitingGroup(cv, group._id, isTransaction);
        }
        return result;
    }

    public void insertWaitingGroups(List<Group> groups, boolean isTransaction) {
        if (groups == null) return;
        try {
            if (isTransaction) beginTransaction();
            for (Group group:groups) {
                // Deleted groups are removed; the rest are upserted with false so they join this
                // transaction.
                if (!group.deleted) {
                    insertWaitingGroup(group, false);
                } else {
                    deleteWaitingGroup(group._id);
                }
            }
            if (isTransaction) setTransactionSuccessful();
        } finally {
            if (isTransaction) endTransaction();
        }
    }

    public boolean isChatroomBombFlag(String chatId) {
        if (dbHelper == null || TextUtils.isEmpty(chatId)) return false;
        String sql = " select bomb_flag from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                // Only the first matching row is read; with no chatroom row the flag counts as
                // off.
                if (!cursor.moveToFirst()) return false;

                int flag = getIntColumn(cursor, "bomb_flag");

                return toBoolean(flag);
            } finally {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public boolean isChatroomNotiTalk (String chatId) {
        if (dbHelper == null || TextUtils.isEmpty(chatId)) return false;
        String sql = " select category from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst())
                    return false;

                String category = readString(cursor, "category") ;
                // True only when category is exactly "msg"; a null category gives false.
                return "msg".equals(category);

            } finally {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public boolean isDepartmentContains(String groupId, List<String> ids) {
        // A null or empty id list returns false without querying, since "in ( )" is not valid SQL.
        if (ids != null && !ids.isEmpty()) {
            StringBuilder placeholders = new StringBuilder();
            // Slot 0 carries the group id and slots 1..n carry the department ids, so the array is
            // one longer than the list. For ids [a, b] the query ends in "in ( ?, ? )" with args
            // [groupId, a, b].
            String[] args = new String[ids.size() + 1];
            args[0] = String.valueOf(groupId);
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) placeholders.append(", ");
                placeholders.append("?");
                args[i + 1] = String.valueOf(ids.get(i));
            }
            String sql = " select count(*) from department_sub where group_id = ? and department_id in ( " + placeholders + " ) ";
            Cursor cursor = dbHelper.select(sql, args);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(0) > 0)
                            return true;
                    }
                    return false;
                } finally {
                    closeCursor(cursor);
                }
            }
            closeCursor(cursor);
        }
        return false;
    }

    public boolean isEmptyLocalContact() {
        // Without a helper the contact list counts as empty.
        if (dbHelper == null) return true;
        String sql = " select contact_id from local_contact";
        Cursor cursor = dbHelper.select(sql, null);
        if (cursor != null) {
            try {
                // Any row, even one holding a null contact_id, makes the table non-empty.
                return cursor.getCount() <= 0;
            } finally {
                closeCursor(cursor);
            }

        }
        closeCursor(cursor);
        return true;
    }

    // account 관련 is조회 ===============================================================================

    public boolean isExistAccount(String accountId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(accountId)) return false;

        String sql = " select account_id from account where account_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(accountId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistAccountContact(String ownerId, String accountId, boolean isTrn) {
        // Only accountId is checked; a null ownerId is still bound and looks for the text "null".
        if (dbHelper == null || isEmptyString(accountId)) return false;

        String sql = " select owner_id from account_contact where owner_id = ?" ;
        sql += " and account_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(ownerId, accountId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBannerGroup (String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;

        String sql = " select group_id from banner_group where group_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBlinded(String blindedId) {
        if (dbHelper == null) return false;

        String sql = " select * from blinded where board_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(nullToEmpty(blindedId)));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoard(String groupId, String boardId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board where group_id = ? and board_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardAdmin(String groupId, String boardId,String groupUserId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board_admin where group_id = ?"
                + " and board_id = ? and group_user_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId, groupUserId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardList(String groupId) {
        if (dbHelper == null) return false;

        String sql = " select _id from board where group_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    return true;
                else
                    return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardShare(String groupId, String boardId,String DepartmentId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board_share where group_id = ? and board_id = ?"
                + " and department_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId, DepartmentId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardSyncDate (String groupId) {
        if (dbHelper == null) return false;
        String sql = " select group_id from board_sync_dt where group_id = ?" ;
        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistCategory(String groupId, String partyId, String categoryId, boolean isTrn) {
        if (dbHelper == null) return false;

        // The split string joins into a single condition: group, party and category must all
        // match.
        String sql =  " select category_id from category where group_id = ? and party_id = ?"
                + "  and ";
        sql += "category_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, partyId, categoryId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistCert(String ownerId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(ownerId)) return false;

        String sql = " select account_id from cert where account_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(ownerId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatMsg(String roomId, long reqNo) {
        if (dbHelper == null) return false;

        String sql = " select * from chat_msg where room_id = ? and req_no = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(roomId, reqNo));
        int count = 0;
        if (cursor != null) {
            try {
                // On a failure the cursor is closed before the error is rethrown. Otherwise it is
                // closed once after the block, so it is never closed twice.
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatMsg(String groupId, String roomId, String chatId) {
        if (dbHelper == null) return false;

        String sql = " select * from chat_msg where group_id = ? and room_id = ?"
                + "  and chat_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId, chatId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatMsg(String groupId, String roomId, String chatId, long reqNo) {
        if (dbHelper == null) return false;

        // The req_no branch is grouped in parentheses so the group and room filters apply to both
        // alternatives.
        String sql = " select * from chat_msg where group_id = ? and room_id = ?"
                + "  and (chat_id = ? or ( req_no != '0' and req_no = ?)) ";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId, chatId, reqNo));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatPoll(String chatPollId) {
        if (dbHelper == null) return false;

        String sql = " select poll_id from chat_poll where poll_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatPollId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatPollItem(String itemId) {
        if (dbHelper == null) return false;

        String sql = " select poll_item_id from chat_poll_item where poll_item_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(itemId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatSyncDate(String groupId, String roomId) {
        if (dbHelper == null) return false;

        String sql = "select sync_dt from chat_sync_date where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatWinnerItem(String chatId) {
        if (dbHelper == null) return false;

        String sql = " select winner_item_id from chat_winner_item where winner_item_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatroom(String chatId) {
        if (dbHelper == null) return false;

        // count(*) always returns exactly one row, so the value is read rather than the row count.
        String sql = " select count(*) from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroom(String groupId, String chatId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom where group_id = ?"
                + " and room_id = ?";
        // A null or empty group id is looked up under the default id, the same key the chatroom
        // rows are matched on.
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomLastChat(String chatId,String groupId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom_lastchat where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomMember(String groupId, String chatId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom_member where group_id = ?"
                + " and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomSyncDate(String groupId, boolean ist) {
        if (dbHelper == null) return false;

        String sql = " select group_id from chatroom_sync_date where group_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId), ist);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistDelLastChatId (String groupId, String roomId) {
        // count(*) returns one row, and the room exists when its value is above zero.
        String sql = " select count(*) from del_last_chat_id where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistDepartment(String groupId, String departmentId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;

        String sql = " select department_id from department where group_id = ? "
                + " and department_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, departmentId), isTrn);

        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    /**
     * Each value is bound through String.valueOf, so a null argument becomes the four-letter text
     * "null" rather than SQL NULL, and it matches only rows that literally hold that text. Numbers
     * are bound as their decimal text, so a reqNo of 42 binds as "42".
     */
    private static String[] toArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
