package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Reply;

/**
 * Reads the local SQLite cache through SQLiteHelper. Every query method closes its cursor in a
 * finally block, so a result is fully copied into model objects before returning. Single-row
 * lookups use only the first row the query yields.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public List<_File> getScheduleFiles(String scheduleId) {
        String select = " select * from schedules_file"
                + " where schedule_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");
                        item.path = readString(cursor, "files_local_path");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same columns as getScheduleFiles except files_local_path, which is not read here, so each
     * item keeps _File's default path.
     */
    public List<_File> getScheduleFilesReply(String scheduleReplyId) {
        String select = " select * from schedule_reply_file"
                + " where schedule_reply_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleReplyId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the helper is missing or scheduleId is empty, so
     * callers must check for null. Otherwise the result is never null and is in ascending _id
     * order.
     */
    public List<_Good> getScheduleGoods(String scheduleId) {
        if (dbHelper == null || isEmptyString(scheduleId)) {
            return null;
        }

        String select = " select * from schedules_good"
                + " where schedule_id = ?"
                + " order by _id asc ";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleId));

        List<_Good> result = new ArrayList<_Good>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(getGood(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public String getSchedulePrevUpdateDate(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) return "";

        String select = " select * from schedules"
                + " where group_id = ?"
                + "  and party_id = ?"
                + "  and schedule_id = ? ";

        // groupId and partyId pass through orDefaultId and nullToEmpty2 here, unlike getSchedules,
        // which binds them unchanged.
        Cursor cursor = dbHelper.select(select, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), scheduleId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Returns the first matching row's value. When there is no row or no helper,
                    // the result is an empty string rather than null.
                    return readString(cursor, "prev_update_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public Map<String, Schedule> getSchedules(String groupId, String partyId, String regDt) {
        Map<String, Schedule> result = new HashMap<String, Schedule>();
        if (dbHelper == null) return result;

        String select = " select * from schedules"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and deleted != '1' ";

        // Only schedules registered strictly after regDt are returned. Ids are bound as given, so
        // a null id becomes the text "null" through toArgs.
        select += " and reg_dt > ?";

        Cursor cursor = dbHelper.select(select, toArgs(groupId, partyId, regDt));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Schedule schedule = readSchedule(cursor, false, false);
                        // Keyed by schedule id; a later row with the same id replaces the earlier
                        // one.
                        result.put(schedule._id, schedule);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public List<_Reply> getSchedulesReplys(String groupId, String partyId, String scheduleId, boolean asc) {
        List<_Reply> replys = new ArrayList<_Reply>();
        if (dbHelper == null) return replys;

        String select = " select * from schedule_reply"
                + " where group_id = ?"
                + " and party_id = ?"
                + "  and schedule_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(groupId, partyId, scheduleId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        replys.add(readScheduleReply(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return replys;
    }

    public String getSelectionArgs(List<String> args) {
        // wraps every value in single quotes and joins them with commas
        List<String> plusQuoteArgs = new ArrayList<>();
        Iterator<String> i = args.iterator();
        while (i.hasNext()) {
            String arg = i.next();
            plusQuoteArgs.add("'"+arg+"'");
        }
        // Example: ["a", "b"] becomes "'a','b'". An empty list gives "".
        return TextUtils.join(",", plusQuoteArgs);
    }

    public long getServerNoticeTime(String noticeId, String lan) {
        if(dbHelper == null){
            return 0L;
        }

        String select = " select time from server_notice where notice_id = ? and lan = ? ";

        Cursor cursor = dbHelper.select(select, toArgs(noticeId, lan));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Returns 0 when no notice row exists for this id and language.
                    return getLongColumn(cursor, "time");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return 0L;
    }

    public Map<String, List<String>> getShareBoardIds(String groupId, List<String> departIds) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        if (dbHelper == null) return result;

        String select = " select board_id, department_id"
                + " from board_share"
                + " where group_id = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);

        // The department filter is added only for a non-empty list. With null or empty departIds
        // every board of the group is returned. For example, [a, b] gives "and ( department_id = ?
        // or department_id = ? or department_id = '' )" with args [groupId, a, b]. The parentheses
        // keep the OR terms inside the group filter.
        if (departIds != null && !departIds.isEmpty()) {
            select += " and (";

            boolean first = true;

            for (String departId : departIds) {
                if (first) {
                    select += " department_id = ?";
                    first = false;
                } else {
                    select += " or department_id = ?";
                }
                args.add(departId);
            }

            // also include boards without a department
            select += " or department_id = ''";

            select += " ) ";
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String boardId = readString(cursor, "board_id");
                        String departmentId = readString(cursor, "department_id");

                        // Groups board ids by department id. Boards with an empty department id
                        // collect under the key that readString returns for it.
                        if (!result.containsKey(departmentId)) {
                            result.put(departmentId, new ArrayList<String>());
                        }
                        try {
                            result.get(departmentId).add(boardId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public int getShopAndMiniEnabledCount() {
        if (dbHelper == null) {
            return 0;
        }
        String select = " select agree from _group"
                + " where (type = 'shop' and mini_enabled = '1')"
                + " and style != 'bulk'";

        Cursor cursor = dbHelper.select(select, null);
        // When zero or one group matches, the result is 1 only if that row's agree is "yes",
        // otherwise 0. For example, three matching rows return 3 whatever their agree values, and
        // one row with agree "no" returns 0.
        int count = 0;
        try {
            // with more than one matching group the row count is returned as is
            if (cursor != null && cursor.getCount() > 1) {
                return cursor.getCount();
            }
            if (cursor.moveToFirst()) {
                do {
                    if ("yes".equals(readString(cursor, "agree"))) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    public int getShownOrg(String groupId) {
        String select = " select * from shown_org";
        List<Object> args = new ArrayList<Object>();

        // With an empty or null groupId there is no where clause, and the value comes from the
        // first row of the whole table. Returns 0 when the table has no row.
        if(!TextUtils.isEmpty(groupId)){
            select += " where group_id = ?";
            args.add(orDefaultId(groupId));
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return getIntColumn(cursor, "pre_user_policy_shown_org");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    public List<Poll> getStateStartPolls(String groupId, String roomId) {
        String select = " select * from chat_poll"
                + " where group_id = ?"
                + " and room_id = ?"
                + " and state = 'start"
                + "' order by reg_dt asc";

        Cursor cursor = dbHelper.select(select, toArgs(orDefaultId(groupId), roomId), true);

        List<Poll> iOTPolls = new ArrayList<Poll>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    iOTPolls.add(getChatPoll(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed directly rather than through closeCursor. This has the same effect for a
            // non-null cursor.
            if(cursor != null)cursor.close();
        }

        return iOTPolls;
    }

    public Survey getSurvey(String _id) {
        // Returns null both for an empty id and when no survey row matches.
        if (dbHelper == null || isEmptyString(_id)) return null;

        String sql = " select * from survey"
                + " where survey_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(_id));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readSurvey(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<Survey> getSurveys() {
        List<Survey> surveys = new ArrayList<Survey>();
        if (dbHelper == null) return surveys;

        String sql = " select * from survey";

        Cursor cursor = dbHelper.select(sql, null);
        try {
            if (cursor != null) {
                // An empty table makes moveToFirst return false, so the list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        surveys.add(readSurvey(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return surveys;
    }

    /**
     * Null or empty ids are skipped, and a null list gives an empty string. For example, ["a",
     * "b"] becomes "a,b".
     */
    public String getSysMembers(List<String> account_ids) {
        StringBuilder sysMembers = new StringBuilder();
        if (account_ids != null) {
            for (int i = 0, size = account_ids.size(); i < size; i++) {
                String id = account_ids.get(i);
                if (!TextUtils.isEmpty(id)) {
                    sysMembers.append(id);
                    if(i<size - 1) sysMembers.append(",");
                }
            }
        }
        return sysMembers.toString();
    }

    /**
     * Looks up by timeline id alone, across all groups and parties. Deleted rows are excluded, and
     * null is returned when nothing matches.
     */
    public Timeline getTimeline(String _id) {
        if (dbHelper == null) return null;

        String sql = " select * from timelines where timeline_id = ?";

        sql += " and deleted != '1'";

        Cursor cursor = dbHelper.select(sql, toArgs(_id));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTimeline(cursor, true, true);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public Timeline getTimeline(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) return null;

        String sql = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and timeline_id = ?"
                + " and deleted != '1'";

        // Scoped to one group and party. Null is returned when the timeline is missing or deleted.
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), timelineId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTimeline(cursor, true, true);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<_File> getTimelineFiles(String timelineId) {
        String select = " select * from timelines_file"
                + " where timeline_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(timelineId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");
                        item.path = readString(cursor, "files_local_path");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same columns as getTimelineFiles except files_local_path, which is not read here, so each
     * item keeps _File's default path.
     */
    public List<_File> getTimelineFilesReply(String timelineReplyId) {
        String select = " select * from timeline_reply_file"
                + " where timeline_reply_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(timelineReplyId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the helper is missing or timelineId is empty.
     * Otherwise the result is in ascending _id order.
     */
    public List<_Good> getTimelineGoods(String timelineId) {
        if (dbHelper == null || isEmptyString(timelineId)) {
            return null;
        }

        String select = " select * from timelines_good"
                + " where timeline_id = ?"
                + " order by _id asc ";

        Cursor cursor = dbHelper.select(select, toArgs(timelineId));

        List<_Good> result = new ArrayList<_Good>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(getGood(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns "" when the timeline is missing or deleted, because deleted rows are filtered out
     * here.
     */
    public String getTimelinePrevUpdateDate(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) return "";

        String sql = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and timeline_id = ?"
                + " and deleted != '1'";

        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), timelineId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readString(cursor, "prev_update_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public List<_Reply> getTimelineReplys(String timelineId, boolean asc) {
        List<_Reply> replys = new ArrayList<_Reply>();
        if (dbHelper == null) return replys;

        String select = " select * from timeline_reply";
        List<Object> args = new ArrayList<Object>();

        // An empty timelineId drops the filter and returns the replies of every timeline in the
        // table.
        if (!isEmptyString(timelineId)) {
            select += " where timeline_id = ?";
            args.add(timelineId);
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        replys.add(readTimelineReply(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return replys;
    }

    public List<Timeline> getTimelines(String groupId, String partyId, String keyword, String regDt) {
        List<Timeline> result = new ArrayList<Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + "  and deleted != '1' ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Both placeholders need the same keyword, so it is added twice and in this position,
        // after group and party. A % or _ inside the keyword still acts as a LIKE wildcard.
        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // the search text is bound as a parameter of the LIKE patterns
            select += " and ( creator_name like '%' || ? || '%' or content_body like '%' || ? || '%'" + " )";
            args.add(keyword);
            args.add(keyword);
        }

        // Inclusive bound for paging. Rows at or before regDt come back newest first, at most 20
        // per call, so the next page can start from the last row's reg_dt.
        if (!isEmptyString(regDt)) {
            select += " and reg_dt <= ?";
            args.add(regDt);
        }

        select += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(readTimeline(cursor, true, false));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same as the four-argument version, but it can also be restricted to one board. The board
     * filter comes before the deleted check so that its argument sits right after partyId.
     */
    public List<Timeline> getTimelines(String groupId, String partyId, String boardId, String keyword, String regDt) {
        List<Timeline> result = new ArrayList<Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + "  and party_id = ?";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Only null skips the board filter. An empty boardId still filters on board_id = ''.
        if (boardId != null) {
            select += " and board_id = ? ";
            args.add(boardId);
        }

        select += " and deleted != '1' ";

        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // the search text is bound as a parameter of the LIKE patterns
            select += " and ( creator_name like '%' || ? || '%' or content_body like '%' || ? || '%'" + " )";
            args.add(keyword);
            args.add(keyword);
        }

        if (!isEmptyString(regDt)) {
            select += " and reg_dt <= ?";
            args.add(regDt);
        }

        select += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(readTimeline(cursor, true, false));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public Map<String, Timeline> getTimelines(String groupId, String partyId, List<String> shareIds, String regDt) {
        Map<String, Timeline> result = new HashMap<String, Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Boards with an empty board_id are always included. Each share id adds one OR inside
        // these parentheses, so the OR terms cannot escape the group and party filter. For
        // example, shareIds [x, y] gives "( board_id = '' or board_id = ? or board_id = ? )" with
        // x and y bound in that order.
        select += " and ( board_id = '' ";

        if (shareIds != null && !shareIds.isEmpty()) {
            for (int i = 0; i < shareIds.size(); i++) {
                select += " or board_id = ?";
                args.add(shareIds.get(i));
            }
        }

        select += ")";

        select += " and deleted != '1' ";

        // Strictly greater than, so a row whose reg_dt equals regDt is left out. The argument
        // order is groupId, partyId, each share id, then regDt, matching the placeholders in the
        // order they were appended.
        select += " and reg_dt > ?";
        args.add(regDt);

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Timeline timeline = readTimeline(cursor, true, false);
                        // Keyed by timeline id; if two rows share an id, the later row replaces
                        // the earlier one.
                        result.put(timeline._id, timeline);

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public String getTranId(boolean isGroupId) {
        if (dbHelper == null) return "";

        String sql = " select * from tran_id_save";

        Cursor cursor = dbHelper.select(sql, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Reads only the first row of tran_id_save. The flag picks the group_id column
                    // or the tran_id column, and "" is returned when the table is empty.
                    return readString(cursor, isGroupId ? "group_id" : "tran_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public Map<String, String> getUnknowAccounts() {
        // Returns null when the helper is missing, but an empty map when the table has no usable
        // rows.
        if (dbHelper == null) return null;

        Map<String, String> unknown_accounts = new HashMap<String, String>();

        String sql = " select * from unknown_account";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String account_id = readString(cursor, "account_id");
                        if (!isEmptyString(account_id)) {
                            // The map is used as a set, with each key equal to its value.
                            // Duplicate account ids collapse into one entry, and empty ids are
                            // skipped.
                            unknown_accounts.put(account_id, account_id);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return unknown_accounts;
    }

    /**
     * Each value becomes a String via String.valueOf, so a null argument binds the four-letter
     * text "null", not SQL NULL, and matches no NULL column. Passing an Object[] (as
     * args.toArray() does) fills the varargs array directly; toArgs() with no values yields an
     * empty array.
     */
    private static String[] toArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

}
