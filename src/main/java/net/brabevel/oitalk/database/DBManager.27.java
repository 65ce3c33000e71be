package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;

/**
 * Writes server models into the local SQLite tables. Most text fields go through nullToEmpty, so
 * those columns hold an empty string rather than NULL, and flags go through toInt. Most single-row
 * writers check for an existing row first and then either update or insert.
 */
public class DBManager
{
    /**
     * Built from the application context when the manager is created; every method here goes
     * through this helper.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * A null list returns at once, without opening a transaction or touching the sync date.
     */
    public void insertSchedules(String groupId, String partyId, List<Schedule> schedules, String lastUpdateDate, boolean useTransaction) {
        if (schedules == null) {
            return;
        }
        try {
            if (useTransaction) {
                beginTransaction();
            }

            int count = schedules.size();
            // No stored sync date means this is the first load of schedules
            boolean isFirstLoad = TextUtils.isEmpty(getGroupPartySyncDate(groupId, partyId, "schedule_sync_dt"));

            boolean isSuccess = true;
            // Null entries are skipped; each element is either deleted by id or inserted, never
            // both.
            for (int i = 0; i < count; i++) {
                Schedule schedule = schedules.get(i);
                if (schedule != null) {
                    if (schedule.deleted) {
                        deleteSchedule(groupId, partyId, schedule._id, useTransaction);
                    } else {
                        boolean isInsertSuccess = insertSchedule(schedules.get(i), isFirstLoad, false);
                        if (!isInsertSuccess) isSuccess = false;
                    }
                }
            }
            // The sync date advances only when every non-deleted schedule was stored. Deletions
            // and null entries never clear isSuccess. An empty list leaves isSuccess true, so the
            // date is still moved to lastUpdateDate.
            if (isSuccess) insertGroupPartySyncDate(groupId, partyId, "", lastUpdateDate, "", "", "", "", "", "");
            if (useTransaction) {
                setTransactionSuccessful();
            }
        } finally {
            if (useTransaction) {
                endTransaction();
            }
        }
    }

    public void insertSurveys(List<Survey> surveys, boolean useTransaction)
    {
        if (surveys == null)
            return;
        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }

            int count = surveys.size();
            // The result of each insertSurvey is ignored, so a failed or null entry does not stop
            // the batch and the transaction is still marked successful.
            for (int i = 0; i < count; i++)
            {
                // Passing false keeps the single-item call from opening its own transaction inside
                // the batch one.
                insertSurvey(surveys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    public boolean insertSenders(Sender aSender, String arg_group_id)
    {
        if (aSender == null)
            return false;

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = orDefaultId(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty(aSender._id);
        cVlaue.put("senders_id", temp_string);

        // Boolean-like flags are stored as integers through toInt, as in the other rows of this
        // class.
        int temp_int = toInt(aSender.base);
        cVlaue.put("senders_base", temp_int);

        temp_string = nullToEmpty(aSender.name);
        cVlaue.put("senders_name", temp_string);

        temp_int = toInt(aSender.is_mobi);
        cVlaue.put("senders_is_mobi", temp_int);

        temp_string = nullToEmpty(aSender.phone_e164);
        cVlaue.put("senders_phone_e164", temp_string);

        temp_string = nullToEmpty(aSender.auth_type);
        cVlaue.put("senders_auth_type", temp_string);

        temp_string = nullToEmpty(aSender.auth_dt);
        cVlaue.put("senders_auth_dt", temp_string);

        // aSender.capacity is read without a null check, so it must be set on every sender passed
        // in.
        temp_int = toInt(aSender.capacity.sms);
        cVlaue.put("senders_capacity_sms", temp_int);

        temp_int = toInt(aSender.capacity.ars);
        cVlaue.put("senders_capacity_ars", temp_int);

        temp_int = toInt(aSender.capacity.oicall);
        cVlaue.put("senders_capacity_oicall", temp_int);

        // Only a positive row id counts as success; any other value makes the method return false.
        long iResult = dbHelper.insert("group_oicall_senders", cVlaue, false);
        if(iResult > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns false when the org id is null; otherwise it reports the result of the insert or the
     * update.
     */
    public boolean insertShownOrg(String aOrgId, int aShopPolicy, boolean useTransaction)
    {
        if(dbHelper == null || aOrgId == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = orDefaultId(aOrgId);
        cValues.put("group_id ", temp_string);

        cValues.put("pre_user_policy_shown_org", aShopPolicy);

        // Insert-or-update keyed on aOrgId, the same way as insertSurvey; a null id was already
        // rejected above, before orDefaultId is reached.
        subResult = isExistShownOrg(aOrgId, false);
        if(subResult != true)   // 신규로 입력
        {
            subResult = true;

            long iResult = dbHelper.insert("shown_org", cValues, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else    // 값이 이미 존재 한다면... update
        {
            subResult = updateShowOrg(cValues, aOrgId, useTransaction);
        }

        return subResult;
    }

    /**
     * Returns false when the survey is null; otherwise it reports the result of the insert or the
     * update.
     */
    public boolean insertSurvey(Survey aSurvey, boolean useTransaction)
    {
        if(dbHelper == null || aSurvey == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = nullToEmpty(aSurvey._id);
        cValues.put("survey_id", temp_string);

        temp_string = nullToEmpty(aSurvey.name);
        cValues.put("name", temp_string);

        // Insert-or-update: the existence check and the write are separate calls, so two writers
        // for the same id are only serialized if the caller holds a transaction.
        subResult = isExistSurvey(aSurvey._id, false);
        if(subResult != true)   // 신규로 입력
        {
            subResult = true;

            long iResult = dbHelper.insert("survey", cValues, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else    // 값이 이미 존재 한다면... update
        {
            // On update the key column is dropped from the values so only the name is rewritten;
            // the row is matched by aSurvey._id instead.
            cValues.remove("survey_id");

            subResult = updateSurvey(cValues, aSurvey._id, useTransaction);
        }

        return subResult;
    }

    public void insertScheduleReplys(List<ScheduleReply> scheduleReplys, boolean useTransaction)
    {
        if (scheduleReplys == null)
        {
            return;
        }

        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }
            int count = scheduleReplys.size();
            // Per-item results are ignored; the transaction is committed whatever each
            // insertScheduleReply returned.
            for (int i = 0; i < count; i++)
            {
                insertScheduleReply(scheduleReplys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }
        finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    public void insertTimelineReplys(List<TimelineReply> replys, boolean useTransaction)
    {
        if (replys == null)
        {
            return;
        }

        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }
            int count = replys.size();
            // Per-item results are ignored; the transaction is committed whatever each
            // insertTimelineReply returned.
            for (int i = 0; i < count; i++)
            {
                insertTimelineReply(replys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }
        finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    /**
     * Inserts one goods row with no existence check; callers that replace a timeline's goods go
     * through insertTimelineGoods, which clears the old rows first.
     */
    public boolean insertTimelineGood(_Good aTimelineGood, String arg_group_id, String arg_party_id,  String arg_timeline_id, boolean useTransaction)
    {
        if(dbHelper == null || aTimelineGood == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = orDefaultId(arg_group_id);
        cValues.put("group_id", temp_string);

        temp_string = nullToEmpty2(arg_party_id);
        cValues.put("party_id", temp_string);

        temp_string = nullToEmpty(arg_timeline_id);
        cValues.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineGood.id);
        cValues.put("good_id", temp_string);

        temp_string = nullToEmpty(aTimelineGood.emoticon);
        cValues.put("good_emoticon", temp_string);

        long iResult = dbHelper.insert("timelines_good", cValues, useTransaction);
        if(iResult > 0)
        {
            subResult = true;
        }

        return subResult;
    }

    public void insertTimelineGoods(List<_Good> aTimelineGoods, String arg_groud_id, String arg_party_id, String arg_timeline_id, boolean useTransaction)
    {
        // The existing goods for this timeline are removed first, so the list replaces them: a
        // null or empty list leaves the timeline with no goods rows.
        deleteTimelineGoodAll(arg_groud_id, arg_party_id, arg_timeline_id);

        if(aTimelineGoods != null && aTimelineGoods.isEmpty() != true)
        {
            for(_Good temp_good : aTimelineGoods)
            {
                // Goods without an id are skipped; a null element is not checked and would throw
                // here.
                if(isEmptyString(temp_good.id))
                    continue;

                insertTimelineGood(temp_good, arg_groud_id, arg_party_id, arg_timeline_id, useTransaction);
            }
        }
    }

    /**
     * Inserts one attachment row of a timeline with no existence check; insertTimeline clears the
     * old rows before calling this.
     */
    public boolean insertTimeLineFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String file_local_path)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = orDefaultId(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty2(party_id);
        cVlaue.put("party_id", temp_string);

        temp_string = nullToEmpty(timeline_id);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aFile.getId());
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        // large_url is stored as given and may be null, unlike the other string columns, which go
        // through nullToEmpty.
        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size",aFile.large_size);

        // Carries the local path preserved by insertTimeline, or an empty string for a file not
        // downloaded yet.
        cVlaue.put("files_local_path", file_local_path);

        long iResult = dbHelper.insert("timelines_file", cVlaue, false);
        if(iResult > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns true only if the timeline row itself was stored; the results of the file and map
     * writes are not part of the return value.
     */
    public boolean insertTimeline(Timeline aTimeline, boolean isInsertOnly, boolean useTransaction)
    {
        if(dbHelper == null || aTimeline == null)
        {
            return false;
        }

        boolean result = false;
        // The normalized group and party ids are used both in the row and in the existence check
        // and update, so lookup and stored value match.
        String temp_groud_id = orDefaultId(aTimeline.group_id);
        String party_id = nullToEmpty2(aTimeline.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimeline._id);
        cVlaue.put("timeline_id", temp_string);

        cVlaue.put("group_id", temp_groud_id);

        cVlaue.put("party_id", party_id);

        temp_string = nullToEmpty(convertListItemToStr(aTimeline.departments));
        cVlaue.put("departments", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aTimeline.board_id);
        cVlaue.put("board_id", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        temp_string = nullToEmpty(aTimeline.important_dt);
        cVlaue.put("important_dt", temp_string);

        temp_string = nullToEmpty(aTimeline.modify_dt);
        cVlaue.put("modify_dt", temp_string);

        // When sec or content is null their columns are left out of the values, so an update keeps
        // whatever was stored before and an insert takes the column defaults.
        if(aTimeline.sec != null)
        {
            temp_string = nullToEmpty(aTimeline.sec.type);
            cVlaue.put("sec_type", temp_string);

            temp_string = nullToEmpty(aTimeline.sec.pw);
            cVlaue.put("sec_pw", temp_string);
        }

        temp_string = nullToEmpty(aTimeline.title);
        cVlaue.put("title", temp_string);

        if(aTimeline.content != null)
        {
            temp_string = nullToEmpty(aTimeline.content.type);
            cVlaue.put("content_type", temp_string);

            temp_string = nullToEmpty(aTimeline.content.body);
            cVlaue.put("content_body", temp_string);
        }

        // A null emoticon is stored as an empty string, like the other text columns.
        temp_string = aTimeline.emoticon;
        if(temp_string == null)
            temp_string = "";
        cVlaue.put("emoticon", temp_string);

        // Counters are copied as-is; they are not clamped or checked.
        int temp_int = aTimeline.num_good;
        cVlaue.put("num_good", temp_int);

        temp_int = aTimeline.num_reply;
        cVlaue.put("num_reply", temp_int);

        temp_string = nullToEmpty(aTimeline.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aTimeline.update_dt);
        cVlaue.put("update_dt", temp_string);

        temp_int = toInt(aTimeline.deleted);
        cVlaue.put("deleted", temp_int);

        temp_int = toInt(aTimeline.is_my_good);
        cVlaue.put("is_my_good", temp_int);

        temp_int = toInt(aTimeline.read);
        cVlaue.put("read", temp_int);

        temp_int = toInt(aTimeline.read_reply);
        cVlaue.put("read_reply", temp_int);

        temp_int = toInt(aTimeline.opened);
        cVlaue.put("opened", temp_int);

        cVlaue.put("num_read", aTimeline.num_read);

        boolean subResult = true;

        // With isInsertOnly the existence check is skipped, so the caller must know the row is
        // absent; otherwise a duplicate insert fails and the method returns false without touching
        // files or maps.
        if(isInsertOnly == true)
        {
            long iResult = dbHelper.insert("timelines", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else
        {
            boolean isExist = isExistTimeline(temp_groud_id, party_id, aTimeline._id, false);
            if(isExist == true)
            {
                subResult = updateTimeline(cVlaue, temp_groud_id, party_id, aTimeline._id, useTransaction);
            }
            else
            {
                long iResult = dbHelper.insert("timelines", cVlaue, useTransaction);
                if(iResult <= 0)
                {
                    subResult = false;
                }
            }
        }
        result = subResult;

        // File and map rows are rewritten only when the timeline row itself was inserted or
        // updated; on failure the old attachments stay untouched.
        if(result == true)
        {
            // Keep the local paths of already downloaded files before the file rows are replaced
            Map<String, String> temp_file_map = getArticleFileLocalPaths("timelines_file", aTimeline._id);
            deleteTimelineFiles(temp_groud_id, party_id, aTimeline._id);
            if(aTimeline.files != null)
            {
                for( int i = 0; i < aTimeline.files.size(); i++)
                {
                    _File temp_file = aTimeline.files.get(i);
                    if(temp_file == null)
                        continue;

                    String temp_file_local_path = "";
                    if(temp_file_map.isEmpty() != true &&
                        temp_file_map.containsKey(temp_file._id) == true)
                    {
                        temp_file_local_path = temp_file_map.get(temp_file._id);
                    }
                    insertTimeLineFile(temp_file, temp_groud_id, party_id, aTimeline._id, temp_file_local_path);
                }
            }

            insertMaps(temp_groud_id, party_id, aTimeline._id, aTimeline.maps , useTransaction ? false : useTransaction);
        }

        return result;
    }

    /**
     * Returns the result of writing the comment row only; the results of its file writes are
     * ignored.
     */
    public boolean insertTimelineComment(Comment aComment, String arg_group_id, String aPartyid, String aTimelineId, String aTimelineInterId, String aCommentid)
    {
        if (aComment == null)
        {
            return false;
        }

        boolean result = false;
        String groupid = orDefaultId(arg_group_id);
        String partyid = nullToEmpty2(aPartyid);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimelineId);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineInterId);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(aComment._id);
        cVlaue.put("timeline_comment_id", temp_string);

        cVlaue.put("group_id", arg_group_id);

        cVlaue.put("party_id", aPartyid);

        temp_string = nullToEmpty(aComment.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aComment.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aComment.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        if(aComment.blinded != null)
        {
            temp_string = nullToEmpty(aComment.blinded.who);
            cVlaue.put("blinded_who", temp_string);

            temp_string = nullToEmpty(aComment.blinded.account_id);
            cVlaue.put("blinded_account_id", temp_string);

            temp_string = nullToEmpty(aComment.blinded.memo);
            cVlaue.put("blinded_memo", temp_string);

            temp_string = nullToEmpty(aComment.blinded.dt);
            cVlaue.put("blinded_dt", temp_string);
        }

        temp_string = nullToEmpty(aComment.emoticon);
        cVlaue.put("emoticon", temp_string);

        temp_string = nullToEmpty(aComment.text);
        cVlaue.put("text", temp_string);

        // Comment files are written before the comment row, and are written even if the comment
        // insert or update below fails.
        if(aComment.files != null)
        {
            for(int i = 0; i < aComment.files.size(); i++)
            {
                _File temp_file = aComment.files.get(i);
                if(temp_file == null)
                    continue;
                insertTimelineReplyCommentFile(temp_file, groupid, partyid ,  aTimelineId, nullToEmpty(aTimelineInterId), nullToEmpty(aCommentid));
            }
        }

        temp_string = nullToEmpty(aComment.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aComment.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aComment.deleted);
        cVlaue.put("deleted", temp_int);

        boolean subResult = true;

        // A comment is identified by reply id and comment id; the timeline id is not part of the
        // lookup.
        boolean isExist = isExistTimelineReplyComment(aTimelineInterId, aComment._id);
        if(isExist)
        {
            subResult = updateTimelineReplyComment(cVlaue, aTimelineInterId, aComment._id, false);
        }
        else
        {
            long iResult = dbHelper.insert("timeline_comment", cVlaue, false);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    public boolean insertTimelineReplyCommentFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String arg_timeline_reply_id, String arg_timeline_comment_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);

        cVlaue.put("timeline_id", timeline_id);

        String temp_string = nullToEmpty(arg_timeline_reply_id);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(arg_timeline_comment_id);
        cVlaue.put("timeline_comment_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size",aFile.large_size);

        // Existence is keyed on reply id and comment id only, not on the file id, so a second file
        // for the same comment takes the update path rather than adding a row.
        boolean isExist = isExistTimelineReplyCommentFile(arg_timeline_reply_id, arg_timeline_comment_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("timeline_comment_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateTimelineReplyCommnetFile(cVlaue, group_id, temp_party_id, arg_timeline_reply_id, false);
        }

        return result;
    }

    public boolean insertTimelineReplyFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String arg_timeline_reply_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);

        cVlaue.put("timeline_id", timeline_id);

        String temp_string = nullToEmpty(arg_timeline_reply_id);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Existence is keyed on the reply id alone, so a reply with several files goes through
        // insert for the first and update for the rest.
        boolean isExist = isExistTimelineReplyFile(arg_timeline_reply_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("timeline_reply_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateTimelineReplyFile(cVlaue, group_id, temp_party_id, arg_timeline_reply_id, false);
        }


        return result;
    }

    /**
     * Returns the result of writing the reply row only; comment and file results are not
     * reflected.
     */
    public boolean insertTimelineReply(TimelineReply aTimelineReply, boolean useTransaction)
    {
        if(dbHelper == null || aTimelineReply == null)
            return false;

        boolean result = true;
        String groupid = orDefaultId(aTimelineReply.group_id);
        String partyid = nullToEmpty2(aTimelineReply.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimelineReply._id);
        cVlaue.put("timeline_reply_id", temp_string);

        cVlaue.put("group_id", groupid);

        cVlaue.put("party_id", partyid);

        temp_string = nullToEmpty(aTimelineReply.timeline_id);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineReply.text);
        cVlaue.put("text", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        // comments
        if(aTimelineReply.comments != null)
        {
            // Comments are written before the reply row. A null comment throws here, since
            // comment._id is read before insertTimelineComment could reject it.
            for(int i = 0; i < aTimelineReply.comments.size(); i++)
            {
                Comment comment = aTimelineReply.comments.get(i);
                insertTimelineComment(comment, groupid, partyid, aTimelineReply.timeline_id, nullToEmpty(aTimelineReply._id), nullToEmpty(comment._id));
            }
        }

        //file
        if(aTimelineReply.files != null)
        {
            // Files are also written before the reply row; null entries are skipped.
            for(int i = 0; i < aTimelineReply.files.size(); i++)
            {
                _File temp_file = aTimelineReply.files.get(i);
                if(temp_file == null)
                    continue;
                insertTimelineReplyFile(temp_file, groupid, partyid, aTimelineReply.timeline_id, aTimelineReply._id);
            }
        }

        //maps
        _Map temp_map = new _Map();
        cVlaue.put("maps_id", nullToEmpty(temp_map._id));
        cVlaue.put("maps_center", nullToEmpty(temp_map.center));
        cVlaue.put("maps_zoom", temp_map.getZoom());
        cVlaue.put("maps_mapType", nullToEmpty(temp_map.mapType));
        cVlaue.put("maps_reg_dt", nullToEmpty(temp_map.reg_dt));


        // good
        _Good aGood = new _Good();
        cVlaue.put("good_id", nullToEmpty(aGood.id));
        cVlaue.put("good_emoticon", nullToEmpty(aGood.emoticon));

        temp_string = nullToEmpty(aTimelineReply.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aTimelineReply.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aTimelineReply.deleted);
        cVlaue.put("deleted", temp_int);

        temp_string = nullToEmpty(aTimelineReply.emoticon);
        cVlaue.put("emoticon", temp_string);

        boolean subResult = true;

        // Insert-or-update: an existing reply is found by timeline id and reply id but updated by
        // reply id.
        boolean isExist = isExistTimelineReply(aTimelineReply.timeline_id, aTimelineReply._id);
        if(isExist)
        {
            subResult = updateTimelineReply(cVlaue, aTimelineReply._id, useTransaction);
        }
        else
        {
            long iResult = dbHelper.insert("timeline_reply", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    /**
     * Returns the result of writing the schedule reply row only; comment and file results are not
     * reflected.
     */
    public boolean insertScheduleReply(ScheduleReply aScheduleReply, boolean useTransaction)
    {
        if(dbHelper == null || aScheduleReply == null)
            return false;

        boolean result = true;
        String groupid = orDefaultId(aScheduleReply.group_id);
        String partyid = nullToEmpty2(aScheduleReply.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aScheduleReply._id);
        cVlaue.put("schedule_reply_id", temp_string);

        cVlaue.put("group_id", groupid);

        cVlaue.put("party_id", partyid);

        temp_string = nullToEmpty(aScheduleReply.schedule_id);
        cVlaue.put("schedule_id", temp_string);

        temp_string = nullToEmpty(aScheduleReply.text);
        cVlaue.put("text", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        // comments
        if(aScheduleReply.comments != null)
        {
            // Comments are written before the schedule reply row; a null element throws because
            // comment._id is read in the call arguments.
            for(int i = 0; i < aScheduleReply.comments.size(); i++)
            {
                Comment comment = aScheduleReply.comments.get(i);
                insertScheduleComment(comment, groupid, partyid, aScheduleReply.schedule_id, nullToEmpty(aScheduleReply._id), nullToEmpty(comment._id));
            }
        }

        //file
        if(aScheduleReply.files != null)
        {
            // Null file entries are passed through and rejected by insertScheduleReplyFile, which
            // returns false for them.
            for(int i = 0; i < aScheduleReply.files.size(); i++)
            {
                insertScheduleReplyFile(aScheduleReply.files.get(i), groupid, partyid, aScheduleReply.schedule_id, aScheduleReply._id);
            }
        }

        //maps
        _Map temp_map = new _Map();
        cVlaue.put("maps_id", nullToEmpty(temp_map._id));
        cVlaue.put("maps_center", nullToEmpty(temp_map.center));
        cVlaue.put("maps_zoom", temp_map.getZoom());
        cVlaue.put("maps_mapType", nullToEmpty(temp_map.mapType));
        cVlaue.put("maps_reg_dt", nullToEmpty(temp_map.reg_dt));


        // good
        _Good aGood = new _Good();
        cVlaue.put("good_id", nullToEmpty(aGood.id));
        cVlaue.put("good_emoticon", nullToEmpty(aGood.emoticon));

        temp_string = nullToEmpty(aScheduleReply.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aScheduleReply.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aScheduleReply.deleted);
        cVlaue.put("deleted", temp_int);

        temp_string = nullToEmpty(aScheduleReply.emoticon);
        cVlaue.put("emoticon", temp_string);

        boolean subResult = true;
        // Insert-or-update: an existing reply is found by schedule id and reply id but updated by
        // reply id.
        boolean isExist = isExistScheduleReply(aScheduleReply.schedule_id, aScheduleReply._id);
        if(isExist)
        {
            subResult = updateScheduleReply(cVlaue, aScheduleReply._id, useTransaction);
        }
        else
        {
            long iResult = dbHelper.insert("schedule_reply", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    public boolean insertScheduleReplyFile(_File aFile,  String arg_group_id, String party_id, String schedule_id, String arg_schedule_reply_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = nullToEmpty(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty(party_id);
        cVlaue.put("party_id", temp_string);
        cVlaue.put("schedule_id", nullToEmpty(schedule_id));

        temp_string = nullToEmpty(arg_schedule_reply_id);
        cVlaue.put("schedule_reply_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Keyed on the reply id alone, as for timeline reply files; a second file of the same
        // reply takes the update path.
        boolean isExist = isExistScheduleReplyFile(arg_schedule_reply_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("schedule_reply_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            // The update gets the same null-to-empty group and party ids that were written into
            // the values above.
            result = updateScheduleReplyFile(cVlaue, nullToEmpty(arg_group_id), nullToEmpty(party_id), arg_schedule_reply_id, false);
        }

        return result;
    }

    public boolean insertScheduleReplyCommentFile(_File aFile,  String arg_group_id, String party_id, String schedule_id, String arg_schedule_reply_id, String arg_schedule_comment_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);
        cVlaue.put("schedule_id", schedule_id);

        String temp_string = nullToEmpty(arg_schedule_reply_id);
        cVlaue.put("schedule_reply_id", temp_string);

        temp_string = nullToEmpty(arg_schedule_comment_id);
        cVlaue.put("schedule_comment_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Keyed on reply id and comment id, not on the file id.
        boolean isExist = isExistScheduleReplyCommentFile(arg_schedule_reply_id, arg_schedule_comment_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("schedule_comment_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateScheduleReplyCommnetFile(cVlaue, group_id, temp_party_id, arg_schedule_reply_id, false);
        }

        return result;
    }

    /**
     * Inserts one notice row with no existence check, so storing the same id twice depends on the
     * table's constraints.
     */
    public boolean insertServerNotice(String notice_id, String data, String lan, boolean read, boolean do_not_open)
    {
        // A null or empty notice id is rejected; data and lan are stored as given and may be null.
        if(dbHelper == null || isEmptyString(notice_id))
            return false;

        boolean isResult = false;

        ContentValues cVlaues = new ContentValues();

        cVlaues.put("notice_id" , notice_id);

        cVlaues.put("data" , data);

        cVlaues.put("lan" , lan);

        // The time column records when this device stored the notice, in milliseconds, not any
        // time sent with the notice.
        long timestampMs = DateUtil.getCurrentTimeMillis();
        cVlaues.put("time" , timestampMs);

        int temp_int = toInt(read);
        cVlaues.put("read", temp_int);

        temp_int = toInt(do_not_open);
        cVlaues.put("do_not_open", temp_int);

        // Only a positive row id counts as success.
        long temp = dbHelper.insert("server_notice" , cVlaues);
        if(temp > 0)
        {
            isResult = true;
        }

        return isResult;
    }

}
