package net.brabevel.oitalk.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Department;

/**
 * Thin wrapper over SQLiteHelper for deletes. Every method first checks the helper and, when it is
 * absent, returns false or does nothing without touching the database. Boolean results mean that
 * at least one row was removed from the method's own table. Rows removed by the cascades it
 * triggers do not count.
 */
public class DBManager {

    /**
     * Built once per instance from the application context. All methods below share this helper.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public boolean deleteScheduleReplyAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        // The ids are bound exactly as given. Unlike the group/party variants, they are not passed
        // through orDefaultId or nullToEmpty2. Callers must supply ids in the stored form or
        // nothing matches.
        boolean result = dbHelper.delete("schedule_reply", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
        // Files and comments are removed only when a reply row was actually deleted. If the reply
        // is already gone, its leftover files and comments stay in place.
        if (result) {
            deleteScheduleReplyFileAll(groupId, partyId, scheduleId);
            // The comment delete cascades further to comment files, so this one call clears two
            // tables.
            deleteScheduleReplyCommentAll(groupId, partyId, scheduleId);
        }
        return result;
    }

    public boolean deleteScheduleReplyCommentAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_comment", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
        // Comment files are only cleared when at least one comment row matched.
        if (result) {
            deleteScheduleReplyCommentFileAll(groupId, partyId, scheduleId);
        }
        return result;
    }

    public boolean deleteScheduleReplyCommentFile(String scheduleCommentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_comment_file", " schedule_comment_id = ?", new String[] {scheduleCommentId}) > 0;
    }

    public boolean deleteScheduleReplyCommentFileAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_comment_file", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
    }

    public boolean deleteScheduleReplyCommentFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        // Normalised the same way as the schedule and timeline parent deletes. A null group or
        // party here still matches the rows those methods wrote.
        return dbHelper.delete("schedule_comment_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) >0;
    }

    public boolean deleteScheduleReplyComments(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_comment", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) > 0;
        if (result) {
            deleteScheduleReplyCommentFiles(groupId, partyId);
        }
        return result;
    }

    public boolean deleteScheduleReplyFile(String scheduleFileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " files_id = ?", new String[] {scheduleFileId}) > 0;
    }

    public boolean deleteScheduleReplyFileAll(String groupId, String partyId, String scheduleId) {
        // This is the only schedule delete that rejects a null scheduleId up front. The other
        // three-id variants bind whatever they receive.
        if (dbHelper == null || scheduleId == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
    }

    public boolean deleteScheduleReplyFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)})>0;
    }

    /**
     * The cascade runs only on success. Files go first, then comments, and each comment delete
     * clears its own comment files.
     */
    public boolean deleteScheduleReplys(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_reply", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) > 0;
        if (result) {
            deleteScheduleReplyFiles(groupId, partyId);
            deleteScheduleReplyComments(groupId, partyId);
        }
        return result;
    }

    /**
     * The ids are normalised once here and the normalised values are passed down. The child
     * deletes therefore see the same keys used for the parent.
     */
    public boolean deleteSchedules(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        boolean result = dbHelper.delete("schedules", " group_id =? and party_id =? ", new String[] {groupId, partyId}) > 0;
        // Goods, files and replies are cleared only when at least one schedule row matched.
        // Replies cascade on to reply files, comments and comment files.
        if (result) {
            deleteScheduleGoods(groupId, partyId);
            deleteScheduleFiles(groupId, partyId);
            deleteScheduleReplys(groupId, partyId);
        }
        return result;
    }

    public boolean deleteServerNotice(String noticeId, String lan) {
        if (dbHelper == null || isEmptyString(noticeId)) {
            return false;
        }
        return dbHelper.delete("server_notice", " notice_id =? and lan =? ", new String[] {noticeId, lan}, true) > 0;
    }

    public boolean deleteServerNotices() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("server_notice", null, null) > 0;
    }

    public boolean deleteShowOrgs(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("shown_org", " group_id = ? ", new String[] {orDefaultId(groupId)}) > 0;
    }

    public boolean deleteSurvey(String surveyId, boolean isNotice) {
        // Empty ids are refused before reaching the database, so no unfiltered delete can come
        // from here.
        if (dbHelper == null || isEmptyString(surveyId)) {
            return false;
        }
        return dbHelper.delete("survey", " survey_id =? ", new String[] {surveyId}, isNotice) > 0;
    }

    public boolean deleteTiemelineReply(String timelineReplyId, boolean isNotice) {
        if (dbHelper == null || isEmptyString(timelineReplyId)) {
            return false;
        }
        return dbHelper.delete("timeline_reply", " timeline_reply_id =? ", new String[] {timelineReplyId}, isNotice) > 0;
    }

    public boolean deleteTimeline(String groupId, String partyId, String timelineId, boolean isNotice) {
        if (dbHelper == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        // Only the parent delete receives isNotice. The six child deletes below use their own
        // fixed arguments.
        boolean result = dbHelper.delete("timelines", " group_id =? and party_id =? and timeline_id =? ", new String[] {groupId, partyId, timelineId}, isNotice) > 0;
        // The full child cascade runs only when a timeline row was removed. Calling this again for
        // an id that is already gone leaves any orphaned child rows in place.
        if (result) {
            deleteTimelineGoodAll(groupId, partyId, timelineId);
            deleteTimelineFiles(groupId, partyId, timelineId);
            deleteTimelineReplyAll(groupId, partyId, timelineId);
            deleteTimelineReplyFileAll(groupId, partyId, timelineId);
            deleteReplyTimelineCommentAll(groupId, partyId, timelineId);
            deleteTimelineReplyCommentFileAll(groupId, partyId, timelineId);
        }
        return result;
    }

    public boolean deleteTimelineFile(String timelineId, String fileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timelines_file", " timeline_id =? and files_id = ? ", new String[] {timelineId, fileId}) > 0;
    }

    public void deleteTimelineFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timelines_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    /**
     * There is no helper check here. Each single delete makes its own check, and an empty or null
     * list is a no-op.
     */
    public void deleteTimelineFiles(String timelineId, List<String> timelineFileIds) {
        if (timelineFileIds == null || timelineFileIds.isEmpty()) {
            return;
        }
        for (String timelineFileId : timelineFileIds) {
            deleteTimelineFile(timelineId, timelineFileId);
        }
    }

    public boolean deleteTimelineFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        // "in (?)" with one bound value matches exactly one timeline id. A comma-joined list
        // passed as timelineId is compared as a single string.
        return dbHelper.delete("timelines_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}, true) > 0;
    }

    /**
     * Builds one OR term per id, all bound as arguments. For ["a","b"] the condition is "
     * timeline_id = ?  or timeline_id = ? " with args ["a","b"]. The early return keeps an empty
     * condition from ever reaching delete. SQLite caps bound parameters per statement, so a very
     * long list can make the statement fail.
     */
    public boolean deleteTimelineFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return false;
        }
        String condition = "";
        String[] timelineFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineFileIds[i] = timelineIds.get(i);
        }
        return dbHelper.delete("timelines_file", condition, timelineFileIds, true) > 0;
    }

    public boolean deleteTimelineGood(String timelineId, String timelineGoodId) {
        // Both ids must be non-empty. A blank good id never reaches the database.
        if (dbHelper == null || isEmptyString(timelineId) || isEmptyString(timelineGoodId)) {
            return false;
        }
        return dbHelper.delete("timelines_good", " timeline_id =? and good_id =? ", new String[] {timelineId, timelineGoodId}) > 0;
    }

    public boolean deleteTimelineGoodAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timelines_good", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineGoods(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timelines_good", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineGoods(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        // This overload binds group and party as given, without orDefaultId or nullToEmpty2. Its
        // siblings normalise them.
        dbHelper.delete("timelines_good", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {groupId, partyId, timelineId});
    }

    public void deleteTimelineGoods(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] timelineGoodIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineGoodIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timelines_good", condition, timelineGoodIds, true);
    }

    public boolean deleteTimelineReplyAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        // The ids are not normalised here, although deleteTimeline passes already-normalised
        // values.
        return dbHelper.delete("timeline_reply", " group_id =? and party_id =? and timeline_id =? ", new String[] {groupId, partyId, timelineId}) > 0;
    }

    public boolean deleteTimelineReplyCommentFile(String timelineCommentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_comment_file", " timeline_comment_id =? ", new String[] {timelineCommentId}) > 0;
    }

    public boolean deleteTimelineReplyCommentFileAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineReplyCommentFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineReplyCommentFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId});
    }

    /**
     * Same OR-chain construction as deleteTimelineFiles(List): one "timeline_id = ?" per id. It
     * matches comment files by their timeline, not by comment id.
     */
    public void deleteTimelineReplyCommentFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] commentFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            commentFileIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_comment_file", condition, commentFileIds, true);
    }

    /**
     * Unlike the boolean deletes, the comment files are removed even when no comment row matched.
     */
    public void deleteTimelineReplyComments(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_comment", " group_id =? and party_id =? ", new String[] {groupId, partyId});
        deleteTimelineReplyCommentFiles(groupId, partyId);
    }

    /**
     * timelineId is bound to a single "in (?)" placeholder, so it matches one timeline only.
     */
    public void deleteTimelineReplyComments(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_comment", " group_id =? and party_id =? and timeline_id in (?)", new String[] {groupId, partyId, timelineId});
        deleteTimelineReplyCommentFiles(groupId, partyId, timelineId);
    }

    /**
     * This OR-chain delete uses the three-argument delete, unlike the file and good list variants,
     * which pass true. It does not cascade to comment files.
     */
    public void deleteTimelineReplyComments(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] timelineCommentIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineCommentIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_comment", condition, timelineCommentIds);
    }

    public boolean deleteTimelineReplyFile(String replyFileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_reply_file", " files_id = ?", new String[] {replyFileId}) > 0;
    }

    public boolean deleteTimelineReplyFileAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineReplyFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineReplyFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId});
    }

    public void deleteTimelineReplyFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] replyFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            replyFileIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_reply_file", condition, replyFileIds, true);
    }

    /**
     * Reply files and comments are cleared unconditionally, even when no reply row matched. The
     * comments then clear their own files.
     */
    public void deleteTimelineReplys(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_reply", " group_id =? and party_id =? ", new String[] {groupId, partyId});
        deleteTimelineReplyFiles(groupId, partyId);
        deleteTimelineReplyComments(groupId, partyId);
    }

    public void deleteTimelineReplys(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_reply", " group_id =? and party_id =? and timeline_id in (?)", new String[] {groupId, partyId, timelineId});
        deleteTimelineReplyFiles(groupId, partyId, timelineId);
        deleteTimelineReplyComments(groupId, partyId, timelineId);
    }

    /**
     * Removes the reply rows only. Reply files and comments for these timelines need their own
     * list deletes.
     */
    public void deleteTimelineReplys(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] replyIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            replyIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_reply", condition, replyIds);
    }

    public void deleteTimelines(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        // The cascade runs only when timeline rows were removed. If the parent rows are already
        // gone, the goods, files and replies stay.
        if (dbHelper.delete("timelines", " group_id =? and party_id =? ", new String[] {groupId, partyId}) > 0) {
            deleteTimelineGoods(groupId, partyId);
            deleteTimelineFiles(groupId, partyId);
            deleteTimelineReplys(groupId, partyId);
        }
    }

    /**
     * Only the ids returned by getDeleteTimelineIds are deleted. Each one goes through the full
     * per-timeline cascade with isNotice false. A null or empty result deletes nothing.
     */
    public void deleteTimelines(String groupId, String partyId, List<String> timelineIds) {
        if (dbHelper == null) {
            return;
        }
        List<String> deletedIds = getDeleteTimelineIds(groupId, partyId, timelineIds);
        if (deletedIds != null && !deletedIds.isEmpty()) {
            for (String deletedId : deletedIds) {
                deleteTimeline(groupId, partyId, deletedId, false);
            }
        }
    }

    /**
     * Unlike deleteTimelines, every given id is deleted with no filtering step. Each id still runs
     * the full per-timeline cascade.
     */
    public void deleteTimelines1(String groupId, String partyId, List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        for (String timelineId : timelineIds) {
            deleteTimeline(groupId, partyId, timelineId, false);
        }
    }

    public boolean deleteUnknownAccount(String accountId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("unknown_account", " account_id =? ", new String[] {accountId}) > 0;
    }

    public void deleteUnknownAccounts() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("unknown_account", null, null);
    }

    public boolean deleteUrlPreview(String url) {
        if (dbHelper == null || isEmptyString(url)) {
            return false;
        }
        return dbHelper.delete("url_preview_fb", " url =? ", new String[] {url}, true) > 0;
    }

    public boolean deleteUsageMileageLogs() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("usage_mileage_log", null, null) > 0;
    }

    public boolean deleteWaitingGroup(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) {
            return false;
        }
        return dbHelper.delete("waiting_group", " group_id =? ", new String[] {group_id}, true) > 0;
    }

    public void deleteWaitingGroups() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("waiting_group", null, null);
    }

    public boolean deletedDepartment(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department", " group_id =?", new String[] {groupId}, true) > 0;
    }

    /**
     * Only groupId is checked. An empty departmentId is still bound and simply matches whatever
     * rows carry that value.
     */
    public  boolean deletedDepartment(String groupId, String departmentId){
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department", " group_id =? and department_id=?", new String[] {groupId, departmentId}, true) > 0;
    }

    /**
     * There is no empty check, so the ids are bound as received.
     */
    public boolean deletedDepartmentChildren(String groupId, String departmentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children", " group_id =? and department_id =?", new String[] {groupId, departmentId}, true) > 0;
    }

    public boolean deletedDepartmentChildrenSub(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children_sub", " group_id =? ", new String[] {groupId}) > 0;
    }

    public boolean deletedDepartmentChildrens(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children", " group_id =? ", new String[] {groupId}, true) > 0;
    }

    public boolean deletedDepartmentName(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department_name", " group_id =?", new String[] {groupId}, true) > 0;
    }

    public boolean deletedDepartmentName(String groupId, String departmentId){
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department_name", " group_id =? and department_id=?", new String[] {groupId, departmentId}, true) > 0;
    }

    public boolean deletedDepartmentSub(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_sub", " group_id =? ", new String[] {groupId}) > 0;
    }

    public boolean deletedLastDisplay(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        // Normalised like the timeline deletes, so a null group targets the default group's row.
        return dbHelper.delete("oicall_last_display", " group_id = ? ", new String[] {orDefaultId(groupId)}) > 0;
    }

    public void deletedOicallMode() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("oicall_mode", null, null);
    }

    public boolean deletedSenders(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        // The empty check runs on the raw id, so orDefaultId only ever sees ids that already
        // passed it.
        return dbHelper.delete("group_oicall_senders", " group_id =?", new String[] {orDefaultId(groupId)}, true) > 0;
    }

    public boolean deletedTranId() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("tran_id_save", null, null) > 0;
    }

    public void dropTableAll() {
        if (dbHelper != null) {
            dbHelper.dropTableAll();
        }
    }

    public void endTransaction() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.endTransaction();
    }

    /**
     * Returns null when the helper is absent or no ids are given. Returns an empty list when the
     * query finds nothing. Callers must handle both.
     */
    public List<Department> findDepartmentsByIds(String groupId, List<String> departmentIds) {
        if (dbHelper == null || departmentIds == null || departmentIds.isEmpty()) {
            return null;
        }
        // the group id and department ids are passed as bound arguments
        StringBuilder placeholders = new StringBuilder();
        // Slot 0 holds the group id, and the department ids follow in order. For ids ["3","7"] the
        // placeholders become "?,?" and args become [groupId, "3", "7"].
        String[] args = new String[departmentIds.size() + 1];
        // String.valueOf turns a null group id into the text "null". That value is then matched
        // literally.
        args[0] = String.valueOf(groupId);
        for (int i = 0 ; i < departmentIds.size() ; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            // A null entry in the list likewise becomes the text "null" rather than SQL NULL.
            args[i + 1] = String.valueOf(departmentIds.get(i));
        }
        String sql = " select * from department where group_id = ? and department_id in ( " + placeholders + " ) ";
        List<Department> list = new ArrayList<>();
        Cursor cursor = dbHelper.select(sql, args);
        try {
            // A null cursor or zero rows skips the loop and yields the empty list.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Department department = getDepartment(cursor);
                    list.add(department);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs in finally, so the cursor is closed even if getDepartment throws partway
            // through.
            closeCursor(cursor);
        }
        return list;
    }

}
