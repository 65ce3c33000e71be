/*
 * Caches a group's articles in the local SQLite database: notices, schedules and timelines with
 * their replies, comments, files, goods, maps, blinded records and birthdays, plus boards,
 * categories and messages. Private read* helpers turn one Cursor row into a model object and often
 * run more queries for its child rows. The to*Values and put* helpers flatten a model into
 * ContentValues for the inherited insert and update. Public get* and isExist* methods build SQL
 * text, walk the cursor and close it on both the normal and the exception path. Insert methods
 * write a parent row and then replace or upsert its child rows, delete methods cascade from parent
 * to child tables, and the add* sync methods run a whole batch in one transaction, moving the
 * SyncDateDB marker only when every insert succeeded.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Blinde;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.EndOpt;
import net.brabevel.oitalk.api.model.Freq;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.IntervalOpt;
import net.brabevel.oitalk.api.model.Member;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Messaging;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model._Alarm;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.model._Reply;

/**
 * The inherited select, insert, update, delete, transaction calls and column getters (getString,
 * getInt, getLong, getIntToBool, getBoolToInt) do the database work. This class decides the SQL
 * text, the column names, which rows go together and the order of cascading writes and deletes.
 * The shared instance comes from getInstance below.
 */
public class ArticleDB extends BaseDB {

    /**
     * Doubles single quotes so user text can be embedded in a SQL string literal.
     */
    private static String escapeQuotes(String text) {
        // Example: a search for O'Neil becomes O''Neil, so the LIKE pattern '%O''Neil%' keeps its
        // closing quote and matches the stored text O'Neil.
        return text.replace("'", "''");
    }

    /**
     * Builds one schedule participant from a schedule_member row. Only member_id and state are
     * kept; group, party and schedule ids are not read because getScheduleMembers has already
     * filtered on them.
     */
    private Member readMember(Cursor cursor) {
        Member member = new Member();
        member._id = getString(cursor, "member_id");
        member.state = getString(cursor, "state");
        return member;
    }

    /**
     * Builds a reply to a schedule. The article_id column becomes schedule_id. Each row costs two
     * more queries (files, comments), and each comment costs one more for its files. Example: 3
     * replies with 2 comments each gives 1 + 3*2 + 6 = 13 queries through getScheduleReplies.
     */
    private ScheduleReply readScheduleReply(Cursor cursor) {
        ScheduleReply diarys = new ScheduleReply();
        diarys.group_id = getString(cursor, "group_id");
        diarys.party_id = getString(cursor, "party_id");
        diarys.schedule_id = getString(cursor, "article_id");
        diarys._id = getString(cursor, "reply_id");
        diarys.creator_id = getString(cursor, "creator_id");
        diarys.creator_name = getString(cursor, "creator_name");
        diarys.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        diarys.text = getString(cursor, "text");
        diarys.emoticon = getString(cursor, "emoticon");
        diarys.reg_dt = getString(cursor, "reg_dt");
        diarys.update_dt = getString(cursor, "update_dt");
        diarys.deleted = getIntToBool(getInt(cursor, "deleted"));
        // Reply files are looked up by reply_id alone, so reply ids must not repeat across notice,
        // schedule and timeline replies, which all share reply_file.
        diarys.files = getReplyFiles(diarys._id);
        // The comment table name is passed as text and pasted into the SQL by getComments, so it
        // must match the table that insertReply chose for ScheduleReply.
        diarys.comments = getComments("schedule_comment", diarys._id);
        return diarys;
    }

    /**
     * Flattens a Schedule into one schedules row. Nested objects are spread into prefixed columns:
     * target_*, sec_*, content_* and freq_*. A null nested object becomes empty strings, so the
     * row never keeps stale values from an earlier version. readSchedule rebuilds the same nested
     * objects from these columns.
     */
    private ContentValues toScheduleValues(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(schedule.group_id));
        // Group and party ids pass through getGroupId and getPartyId. The scoped readers and
        // deletes run the same helpers, so both sides must keep using them for the keys to match.
        values.put("party_id", getPartyId(schedule.party_id));
        values.put("schedule_id", schedule._id);
        values.put("type", schedule.type);
        // Lists are stored as one string by convertListItemToStr; readSchedule turns them back
        // into lists with convertStrToList.
        values.put("departments", convertListItemToStr(schedule.departments));
        values.put("creator_id", schedule.creator_id);
        values.put("alone_id", schedule.alone_id);
        values.put("creator_name", schedule.creator_name);

        // isPrivate is put as a boolean, while is_my_good below goes through getBoolToInt. Android
        // binds a Boolean as 1 or 0, which readSchedule reads back with getInt and getIntToBool.
        values.put("isPrivate", schedule.isPrivate);
        values.put("creator_photo_thumb_url", schedule.creator_photo_thumb_url);
        values.put("important_dt", schedule.important_dt);
        values.put("modify_dt", schedule.modify_dt);

        values.put("title", schedule.title);
        values.put("num_good", schedule.num_good);
        values.put("num_reply", schedule.num_reply);
        values.put("allday", schedule.allday);
        values.put("start_dt", schedule.start_dt);
        values.put("end_dt", schedule.end_dt);
        values.put("reg_dt", schedule.reg_dt);
        values.put("update_dt", schedule.update_dt);
        values.put("deleted", schedule.deleted);

        // These flags go through getBoolToInt, the same helper toTimelineValues and toNoticeValues
        // use, so every article table stores the flags the same way.
        values.put("is_my_good", getBoolToInt(schedule.is_my_good));
        values.put("read", getBoolToInt(schedule.read));
        values.put("read_reply", getBoolToInt(schedule.read_reply));
        values.put("num_read", schedule.num_read);

        // When target is null, both target columns hold empty strings rather than the text form of
        // an empty list.
        values.put("target_departments", schedule.target == null ? "" : convertListItemToStr(schedule.target.departments));
        values.put("target_group_user_ids", schedule.target == null ? "" : convertListItemToStr(schedule.target.group_user_ids));

        // sec_type is also used by the notice search queries, which only match content_body when
        // sec_type is empty.
        values.put("sec_pw", schedule.sec == null ? "" : schedule.sec.pw);
        values.put("sec_type", schedule.sec == null ? "" : schedule.sec.type);

        values.put("content_type", schedule.content == null ? "" : schedule.content.type);
        values.put("content_body", schedule.content == null ? "" : schedule.content.body);

        // putFreq writes all eight freq_* columns in both branches, so an update with no
        // recurrence resets the old recurrence columns instead of leaving them.
        putFreq(values, schedule.freq);

        return values;
    }

    /**
     * Lighter timeline reader: it leaves out emoticon, urlpreview and birthday, and it always
     * loads maps. Files and goods are loaded only when their flags are set.
     */
    private Timeline readTimeline(Cursor cursor, boolean isLoadFiles, boolean isLoadGoodList) {
        Timeline timeline = new Timeline();
        timeline._id = getString(cursor, "timeline_id");
        timeline.group_id = getString(cursor, "group_id");
        timeline.party_id = getString(cursor, "party_id");
        timeline.departments = convertStrToList(getString(cursor, "departments"));
        timeline.creator_id = getString(cursor, "creator_id");
        timeline.creator_name = getString(cursor, "creator_name");
        timeline.board_id = getString(cursor, "board_id");
        timeline.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        timeline.important_dt = getString(cursor, "important_dt");
        timeline.modify_dt = getString(cursor, "modify_dt");

        // Unlike readTimelineDetailed, which creates a Sec when there is none, this fills sec_type
        // and sec_pw only if the newly built Timeline already holds a Sec.
        if (timeline.sec != null) {
            timeline.sec.type = getString(cursor, "sec_type");
            timeline.sec.pw = getString(cursor, "sec_pw");
        }

        timeline.title = getString(cursor, "title");

        // Content is handled the same way: content_type and content_body are copied only into an
        // existing Content object.
        if (timeline.content != null) {
            timeline.content.type = getString(cursor, "content_type");
            timeline.content.body = getString(cursor, "content_body");
        }

        if (isLoadFiles) {
            timeline.files = getTimelineFiles(timeline._id);
        }
        // Maps are fetched by article_id alone through getMaps(String), with no group or party
        // filter.
        timeline.maps = getMaps(timeline._id);
        if (isLoadGoodList) {
            timeline.good = getTimelineGoods(timeline._id);
        }
        // Counters and flags are read after the child lookups. Their order does not matter because
        // the cursor stays on the same row throughout.
        timeline.num_good = getInt(cursor, "num_good");
        timeline.num_reply = getInt(cursor, "num_reply");
        timeline.reg_dt = getString(cursor, "reg_dt");
        timeline.update_dt = getString(cursor, "update_dt");
        timeline.prev_update_dt = getString(cursor, "prev_update_dt");
        timeline.deleted = getIntToBool(getInt(cursor, "deleted"));
        timeline.is_my_good = getIntToBool(getInt(cursor, "is_my_good"));
        timeline.read = getIntToBool(getInt(cursor, "read"));
        timeline.read_reply = getIntToBool(getInt(cursor, "read_reply"));
        timeline.preview_url = getString(cursor, "preview_url");
        timeline.opened = getIntToBool(getInt(cursor, "opened"));
        timeline.num_read = getInt(cursor, "num_read");

        return timeline;
    }

    /**
     * Full timeline reader that every timeline query in this class uses. It always creates Sec and
     * Content when missing, so callers can read sec.type or content.body without null checks.
     * Three flags choose the costly child queries (files, goods, maps). A birthday lookup always
     * runs, and a URL preview lookup runs when preview_url is set.
     */
    private Timeline readTimelineDetailed(Cursor cursor, boolean isLoadFiles, boolean isLoadGoodList, boolean isLoadMaps) {
        Timeline timeline = new Timeline();
        timeline._id = getString(cursor, "timeline_id");
        timeline.group_id = getString(cursor, "group_id");
        timeline.party_id = getString(cursor, "party_id");
        timeline.departments = convertStrToList(getString(cursor, "departments"));
        timeline.creator_id = getString(cursor, "creator_id");
        timeline.creator_name = getString(cursor, "creator_name");
        timeline.board_id = getString(cursor, "board_id");
        timeline.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        timeline.important_dt = getString(cursor, "important_dt");
        timeline.modify_dt = getString(cursor, "modify_dt");
        // Makes sure sec exists before its fields are filled, so secret timelines keep their type
        // and password even if Timeline starts without a Sec.
        if (timeline.sec == null) {
            timeline.sec = new Sec();
        }
        timeline.sec.type = getString(cursor, "sec_type");
        timeline.sec.pw = getString(cursor, "sec_pw");
        timeline.title = getString(cursor, "title");
        if (timeline.content == null) {
            timeline.content = new Content();
        }
        timeline.content.type = getString(cursor, "content_type");
        timeline.content.body = getString(cursor, "content_body");
        timeline.emoticon = getString(cursor, "emoticon");

        // Each flag costs one more query per row, so list screens skip goods (isLoadGoodList
        // false) and only getTimeline asks for all three.
        if (isLoadFiles) {
            timeline.files = getTimelineFiles(timeline._id);
        }

        if (isLoadMaps) {
            timeline.maps = getMaps(timeline._id);
        }

        if (isLoadGoodList) {
            timeline.good = getTimelineGoods(timeline._id);
        }

        timeline.num_good = getInt(cursor, "num_good");
        timeline.num_reply = getInt(cursor, "num_reply");
        timeline.reg_dt = getString(cursor, "reg_dt");
        timeline.update_dt = getString(cursor, "update_dt");
        timeline.prev_update_dt = getString(cursor, "prev_update_dt");
        timeline.deleted = getIntToBool(getInt(cursor, "deleted"));
        timeline.is_my_good = getIntToBool(getInt(cursor, "is_my_good"));
        timeline.read = getIntToBool(getInt(cursor, "read"));
        timeline.read_reply = getIntToBool(getInt(cursor, "read_reply"));
        timeline.preview_url = getString(cursor, "preview_url");
        // Skips the UrlPreviewDB lookup when no preview URL is stored, which saves one query per
        // plain row.
        if (!isEmpty(timeline.preview_url)) {
            timeline.urlpreview = UrlPreviewDB.getInstance().get(timeline.preview_url);
        }
        timeline.opened = getIntToBool(getInt(cursor, "opened"));
        timeline.num_read = getInt(cursor, "num_read");
        // The birthday is keyed by ref_id equal to the timeline id; getBirthday returns null when
        // no birthday row exists.
        timeline.birthday = getBirthday(timeline._id);

        return timeline;
    }

    /**
     * Builds a reply to a timeline. article_id becomes timeline_id, and comments come from
     * timeline_comment.
     */
    private TimelineReply readTimelineReply(Cursor cursor) {
        TimelineReply diarys = new TimelineReply();
        diarys.group_id = getString(cursor, "group_id");
        diarys.party_id = getString(cursor, "party_id");
        diarys.timeline_id = getString(cursor, "article_id");
        diarys._id = getString(cursor, "reply_id");
        diarys.creator_id = getString(cursor, "creator_id");
        diarys.creator_name = getString(cursor, "creator_name");
        diarys.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        diarys.text = getString(cursor, "text");
        diarys.emoticon = getString(cursor, "emoticon");
        diarys.reg_dt = getString(cursor, "reg_dt");
        diarys.update_dt = getString(cursor, "update_dt");
        diarys.deleted = getIntToBool(getInt(cursor, "deleted"));
        diarys.files = getReplyFiles(diarys._id);
        diarys.comments = getComments("timeline_comment", diarys._id);
        return diarys;
    }

    /**
     * Flattens a Timeline into one timelines row. preview_url and prev_update_dt are not written,
     * so an update through this map keeps the values set by updateTimelinePreviewUrl and
     * updatePrevUpdateDate. Files and maps go to their own tables in insertTimeline.
     */
    private ContentValues toTimelineValues(Timeline timeline) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(timeline.group_id));
        values.put("party_id", getPartyId(timeline.party_id));
        values.put("timeline_id", timeline._id);
        values.put("departments", convertListItemToStr(timeline.departments));
        values.put("creator_id", timeline.creator_id);
        values.put("creator_name", timeline.creator_name);
        values.put("creator_photo_thumb_url", timeline.creator_photo_thumb_url);
        values.put("board_id", timeline.board_id);
        values.put("important_dt", timeline.important_dt);
        values.put("modify_dt", timeline.modify_dt);
        values.put("title", timeline.title);
        values.put("num_good", timeline.num_good);
        values.put("num_reply", timeline.num_reply);
        values.put("reg_dt", timeline.reg_dt);
        values.put("update_dt", timeline.update_dt);
        values.put("deleted", timeline.deleted);
        values.put("is_my_good", getBoolToInt(timeline.is_my_good));
        values.put("read", getBoolToInt(timeline.read));
        values.put("read_reply", getBoolToInt(timeline.read_reply));
        values.put("opened", getBoolToInt(timeline.opened));
        values.put("num_read", timeline.num_read);
        // A null sec or content is written as empty strings, so readTimelineDetailed later
        // rebuilds empty Sec and Content objects, not nulls.
        values.put("sec_pw", timeline.sec == null ? "" : timeline.sec.pw);
        values.put("sec_type", timeline.sec == null ? "" : timeline.sec.type);
        values.put("content_type", timeline.content == null ? "" : timeline.content.type);
        values.put("content_body", timeline.content == null ? "" : timeline.content.body);
        // A null emoticon is stored as an empty string to keep the column non-null.
        values.put("emoticon", timeline.emoticon == null ? "" : timeline.emoticon);
        return values;
    }

    /**
     * Spreads a recurrence rule over eight freq_* columns. Example: a Freq with enabled true,
     * interval 2 and interval_opt null stores freq_interval 2, freq_interval_opt_day 0,
     * freq_interval_opt_th 0 and freq_interval_opt_dow "". readSchedule then rebuilds a non-null
     * IntervalOpt with those zero and empty values.
     */
    private void putFreq(@NonNull ContentValues values, Freq freq) {
        if (freq != null) {
            values.put("freq_enabled", getBoolToInt(freq.enabled));
            values.put("freq_type", freq._type);
            values.put("freq_interval", freq.interval);
            values.put("freq_interval_opt_day", freq.interval_opt == null ? 0 : freq.interval_opt.day);
            values.put("freq_interval_opt_th", freq.interval_opt == null ? 0 : freq.interval_opt.th);
            values.put("freq_interval_opt_dow", freq.interval_opt == null ? "" : freq.interval_opt.dow);

            values.put("freq_end_opt_end_dt", freq.end_opt == null ? "" : freq.end_opt.end_dt);
            values.put("freq_end_opt_count", freq.end_opt == null ? 0 : freq.end_opt.count);
        } else {
            // With no rule, every column is reset to false, 0 or "". An updated schedule that lost
            // its recurrence then reads back with freq.enabled false.
            values.put("freq_enabled", Boolean.FALSE);
            values.put("freq_type", "");
            values.put("freq_interval", 0);
            values.put("freq_interval_opt_day", 0);
            values.put("freq_interval_opt_th", 0);
            values.put("freq_interval_opt_dow", "");
            values.put("freq_end_opt_end_dt", "");
            values.put("freq_end_opt_count", 0);
        }
    }

    /**
     * Writes a comment's blinded record into four blinded_* columns, all empty when it has none.
     * getComment always creates a Blinde and fills it from these columns, so a never-blinded
     * comment reads back with a Blinde whose fields hold what was stored here.
     */
    private void putBlinde(ContentValues values, Blinde blinde) {
        values.put("blinded_who", blinde == null ? "" : blinde.who);
        values.put("blinded_account_id", blinde == null ? "" : blinde.account_id);
        values.put("blinded_memo", blinde == null ? "" : blinde.memo);
        values.put("blinded_dt", blinde == null ? "" : blinde.dt);
    }

    /**
     * Shared column layout for reply_file and comment_file rows. getFile reads the same unprefixed
     * names. Width and height values come from the _File getters, not from the raw fields.
     */
    private void putFileItem(ContentValues values, _File file) {
        values.put("file_id", file._id);
        values.put("name", file.name);
        values.put("url", file.url);
        values.put("size", file.size);
        values.put("md5", file.md5);
        values.put("thumb_url", file.thumb_url);
        values.put("reg_dt", file.reg_dt);
        values.put("width", file.getWidth());
        values.put("height", file.getHeight());
        values.put("thumb_width", file.getThumbWidth());
        values.put("thumb_height", file.getThumbHeight());
        values.put("large_url", file.large_url);
        values.put("large_size", file.large_size);
    }

    /**
     * message_file uses the files_ prefix and stores no width, height or md5. Those fields stay at
     * their defaults on messages read back.
     */
    private _File readMessageFile(Cursor cursor) {
        _File file = new _File();
        file._id = getString(cursor, "files_id");
        file.name = getString(cursor, "files_name");
        file.url = getString(cursor, "files_url");
        file.size = getLong(cursor, "files_size");
        file.thumb_url = getString(cursor, "files_thumb_url");
        file.reg_dt = getString(cursor, "files_reg_dt");

        file.thumb_width = getInt(cursor, "files_thumb_width");
        file.thumb_height = getInt(cursor, "files_thumb_height");
        file.large_url = getString(cursor, "files_large_url");
        file.large_size = getLong(cursor, "files_large_size");

        return file;
    }

    /**
     * Write-side counterpart of readMessageFile, keyed by group, party and message id. Only the
     * thumbnail dimensions are stored.
     */
    private ContentValues toMessageFileValues(String group_id, String party_id, String message_id, _File file) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("message_id", message_id);
        values.put("files_id", file._id);
        values.put("files_name", file.name);
        values.put("files_url", file.url);
        values.put("files_size", file.size);
        values.put("files_thumb_url", file.thumb_url);
        values.put("files_thumb_width", file.getThumbWidth());
        values.put("files_thumb_height", file.getThumbHeight());
        values.put("files_large_url", file.large_url);
        values.put("files_large_size", file.large_size);
        values.put("files_reg_dt", file.reg_dt);
        return values;
    }

    /**
     * Reply rows keep at most one good, inline in good_id and good_emoticon; toReplyValues passes
     * the first list entry or null.
     */
    private void putGoodItem(ContentValues values, _Good good) {
        values.put("good_id", good == null ? "" : good.id);
        values.put("good_emoticon", good == null ? "" : good.emoticon);
    }

    /**
     * Reply rows keep at most one map inline. With no map, zoom is written as 15f and the text
     * columns as empty strings.
     */
    private void putMapItem(ContentValues values, _Map map) {
        values.put("map_id", map == null ? "" : map._id);
        values.put("map_center", map == null ? "" : map.center);
        values.put("map_zoom", map == null ? 15f : map.getZoom());
        values.put("map_mapType", map == null ? "" : map.mapType);
        values.put("map_reg_dt", map == null ? "" : map.reg_dt);
    }

    /**
     * Removes every map of a group and party. The _map table is shared by notices, schedules and
     * timelines, so all three lose their maps.
     */
    private boolean deleteMaps(String group_id, String party_id) {
        return delete("_map", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * Scoped version used when a single article is deleted or its maps are replaced by insertMaps.
     */
    private boolean deleteMapsInArticle(String group_id, String party_id, String article_id) {
        return delete("_map", " group_id = ? and party_id = ? and article_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id});
    }

    /**
     * Builds one schedule alarm; ago and time are kept as the stored strings.
     */
    private _Alarm readAlarm(Cursor cursor) {
        _Alarm alarm = new _Alarm();
        alarm.ago = getString(cursor, "ago");
        alarm.time = getString(cursor, "time");
        return alarm;
    }

    /**
     * The text column is named _text in the birthday table.
     */
    private Birthday readBirthday(Cursor cursor) {
        Birthday birthday = new Birthday();
        birthday.text = getString(cursor, "_text");
        birthday.dt = getString(cursor, "dt");
        return birthday;
    }

    /**
     * A birthday row is keyed by group_id and ref_id (the article id) and stores no party id. It
     * is therefore cleared per group (deleteBirthdays) or per article (deleteBirthday).
     */
    private ContentValues toBirthdayValues(String group_id, String _id, Birthday birthday) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("ref_id", _id);
        values.put("_text", birthday.text == null ? "" : birthday.text);
        values.put("dt", birthday.dt == null ? "" : birthday.dt);
        return values;
    }

    /**
     * Builds a blinded record from a blinded-table row. Comments keep their blinded data inline
     * instead, through putBlinde.
     */
    private Blinde readBlinde(Cursor cursor) {
        Blinde blinde = new Blinde();
        blinde.who = getString(cursor, "who");
        blinde.account_id = getString(cursor, "account_id");
        blinde.memo = getString(cursor, "memo");
        blinde.dt = getString(cursor, "dt");
        return blinde;
    }

    /**
     * The board_id column holds the id of the article the record belongs to; insertNotice passes
     * the notice id here.
     */
    private ContentValues toBlindeValues(String group_id, String party_id, String board_id, Blinde blinde) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("board_id", board_id);
        values.put("who", blinde.who);
        values.put("account_id", blinde.account_id);
        values.put("memo", blinde.memo);
        values.put("dt", blinde.dt);
        return values;
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
     * the single ArticleDB is created lazily and concurrent first calls still get the same object.
     */
    private static class InstanceHolder {
        private static final ArticleDB INSTANCE = new ArticleDB();
    }

    public static ArticleDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Board tables use group_id as given, without getGroupId, matching deleteBoard, getBoard and
     * getBoards, which also query the raw id.
     */
    private ContentValues toBoardAdminValues(String group_id, String board_id, String group_user_id, String account_id) {
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("board_id", board_id);
        values.put("group_user_id", group_user_id);
        values.put("account_id", account_id);
        return values;
    }

    /**
     * One row per department a board is shared with; getBoardShare reads these rows back in two
     * shapes.
     */
    private ContentValues toBoardShareValues(String group_id, String board_id, String department_id) {
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("board_id", board_id);
        values.put("department_id", department_id);
        return values;
    }

    /**
     * Flattens a board into one board row. A missing photo writes empty URLs and zero sizes, and
     * getBoard always rebuilds a Photo from them. Share and admins are written to their own tables
     * by insertBoard.
     */
    private ContentValues toBoardValues(BoardItem boardItem) {
        ContentValues values = new ContentValues();
        values.put("board_id", boardItem._id);
        values.put("group_id", boardItem.group_id);
        values.put("type", boardItem.type);
        values.put("creator_id", boardItem.creator_id);
        values.put("name", boardItem.name);
        values.put("lower_name", boardItem.lower_name);
        if (boardItem.photo != null) {
            values.put("photo_url", boardItem.photo.url);
            values.put("photo_thumb_url", boardItem.photo.thumb_url);
            values.put("photo_width", boardItem.photo.getWidth());
            values.put("photo_height", boardItem.photo.getHeight());
            values.put("photo_thumb_width", boardItem.photo.getThumbWidth());
            values.put("photo_thumb_height", boardItem.photo.getThumbHeight());
            values.put("photo_large_url", boardItem.photo.large_url);
            values.put("photo_large_size", boardItem.photo.getLargeSize());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
            values.put("photo_large_url", "");
            values.put("photo_large_size", 0);
        }
        // desc and _order are column names chosen to avoid the SQL keywords DESC and ORDER. The
        // same names are used in every query on the board and category tables.
        values.put("desc", boardItem.desc);
        values.put("opened", getBoolToInt(boardItem.opened));
        values.put("_order", boardItem.order);
        values.put("reg_dt", boardItem.reg_dt);
        values.put("update_dt", boardItem.update_dt);
        values.put("deleted", boardItem.deleted);
        return values;
    }

    /**
     * Builds a Category from a category row; deleted and no_push come back through getIntToBool.
     */
    private Category readCategory(Cursor cursor) {
        Category category = new Category();
        category._id = getString(cursor, "category_id");
        category.group_id = getString(cursor, "group_id");
        category.party_id = getString(cursor, "party_id");
        category.name = getString(cursor, "name");
        category.lower_name = getString(cursor, "lower_name");
        category.desc = getString(cursor, "desc");
        category.order = getInt(cursor, "_order");
        category.update_dt = getString(cursor, "update_dt");
        category.deleted = getIntToBool(getInt(cursor, "deleted"));
        category.no_push = getIntToBool(getInt(cursor, "no_push"));
        return category;
    }

    /**
     * Flattens a Category; deleted is put as a boolean, while no_push goes through getBoolToInt.
     */
    private ContentValues toCategoryValues(Category category) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(category.group_id));
        values.put("party_id", getPartyId(category.party_id));
        values.put("category_id", category._id);
        values.put("name", category.name);
        values.put("lower_name", category.lower_name);
        values.put("desc", category.desc);
        values.put("_order", category.order);
        values.put("update_dt", category.update_dt);
        values.put("deleted", category.deleted);
        values.put("no_push", getBoolToInt(category.no_push));
        return values;
    }

    /**
     * comment_file is one table for the comments of all three article types, keyed here by group,
     * party, article, reply and comment ids.
     */
    private ContentValues toCommentFileValues(String group_id, String party_id, String article_id, String reply_id,
                                              String comment_id, _File file) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("reply_id", reply_id);
        values.put("comment_id", comment_id);
        putFileItem(values, file);
        return values;
    }

    /**
     * Flattens one comment into a row of whichever comment table insertComment was given. The
     * blinded record is inlined through putBlinde.
     */
    private ContentValues toCommentValues(String group_id, String party_id, String article_id,
                                          String reply_id, Comment comment) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("reply_id", reply_id);
        values.put("comment_id", comment._id);
        values.put("creator_id", comment.creator_id);
        values.put("creator_name", comment.creator_name);
        values.put("creator_photo_thumb_url", comment.creator_photo_thumb_url);
        values.put("text", comment.text);
        values.put("emoticon", comment.emoticon);
        putBlinde(values, comment.blinded);
        values.put("reg_dt", comment.reg_dt);
        values.put("update_dt", comment.update_dt);
        values.put("deleted", getBoolToInt(comment.deleted));
        return values;
    }

    /**
     * One row in the shared good table per good, keyed by group, party and article id. Schedules
     * read these back through getGoods.
     */
    private ContentValues toGoodValues(String group_id, String party_id, String article_id, _Good good) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("good_id", good.id);
        values.put("emoticon", good.emoticon);
        return values;
    }

    /**
     * One _map row per map, keyed by group, party and article id. Zoom is taken from getZoom(),
     * not from the raw field.
     */
    private ContentValues toMapValues(String group_id, String party_id, String article_id, _Map map) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("map_id", map._id);
        values.put("center", map.center);
        values.put("zoom", map.getZoom());
        values.put("mapType", map.mapType);
        values.put("address", map.address);
        values.put("static_url", map.static_url);
        values.put("reg_dt", map.reg_dt);
        return values;
    }

    /**
     * Builds a message and always creates a Sec, so callers can test sec.type without a null
     * check. Files cost one more query keyed by the ids read from this same row.
     */
    private Message readMessage(Cursor cursor) {
        Message message = new Message();
        message.group_id = getString(cursor, "group_id");
        message.party_id = getString(cursor, "party_id");
        message._id = getString(cursor, "message_id");
        message.job_id = getString(cursor, "job_id");
        message.notice_id = getString(cursor, "notice_id");
        message.creator_id = getString(cursor, "creator_id");
        message.category_id = getString(cursor, "category_id");
        message.content_type = getString(cursor, "content_type");
        message.body = getString(cursor, "body");
        message.read = getIntToBool(getInt(cursor, "read"));
        message.reg_dt = getString(cursor, "reg_dt");
        message.individual = getIntToBool(getInt(cursor, "individual"));
        message.deleted = getIntToBool(getInt(cursor, "deleted"));
        message.sec = new Sec();
        message.sec.type = getString(cursor, "sec_type");
        message.sec.pw = getString(cursor, "sec_pw");
        message.files = getMessageFiles(message.group_id, message.party_id, message._id);
        return message;
    }

    /**
     * Flattens a message. A null sec becomes empty sec_type and sec_pw, which readMessage turns
     * back into an empty Sec.
     */
    private ContentValues toMessageValues(Message message) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(message.group_id));
        values.put("party_id", getPartyId(message.party_id));
        values.put("message_id", message._id);
        values.put("job_id", message.job_id);
        values.put("notice_id", message.notice_id);
        values.put("creator_id", message.creator_id);
        values.put("category_id", message.category_id);
        values.put("content_type", message.content_type);
        values.put("body", message.body);
        values.put("read", getBoolToInt(message.read));
        values.put("reg_dt", message.reg_dt);
        values.put("individual", getBoolToInt(message.individual));
        values.put("deleted", getBoolToInt(message.deleted));
        values.put("sec_type", message.sec == null ? "" : message.sec.type);
        values.put("sec_pw", message.sec == null ? "" : message.sec.pw);
        return values;
    }

    /**
     * Builds a notice from a notices row. The four flags choose the extra queries for files,
     * goods, blinded record and maps. urlpreview and birthday are always looked up, urlpreview
     * only when preview_url is not empty.
     */
    private Notice readNotice(Cursor cursor, boolean isLoadFiles, boolean isLoadGoodList, boolean isLoadBlinded, boolean isLoadMaps) {
        Notice notice = new Notice();
        notice._id = getString(cursor, "notice_id");
        notice.group_id = getString(cursor, "group_id");
        notice.party_id = getString(cursor, "party_id");
        // Writes into notice.target without creating it, so this relies on Notice's constructor
        // supplying a Target. Otherwise this line throws NullPointerException.
        notice.target.departments = convertStrToList(getString(cursor, "target_departments"));
        notice.target.group_user_ids = convertStrToList(getString(cursor, "target_group_user_ids"));
        notice.creator_id = getString(cursor, "creator_id");
        notice.creator_name = getString(cursor, "creator_name");
        notice.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        // Sec, Content and Messaging are created when missing, so callers can always read their
        // fields after this reader.
        if (notice.sec == null) {
            notice.sec = new Sec();
        }
        notice.sec.type = getString(cursor, "sec_type");
        notice.sec.pw = getString(cursor, "sec_pw");
        notice.title = getString(cursor, "title");
        if (notice.content == null) {
            notice.content = new Content();
        }
        notice.content.type = getString(cursor, "content_type");
        notice.content.body = getString(cursor, "content_body");
        if (notice.messaging == null) {
            notice.messaging = new Messaging();
        }
        notice.messaging._id = getString(cursor, "messaging_id");
        notice.messaging.individual = getIntToBool(getInt(cursor, "messaging_individual"));
        notice.emoticon = getString(cursor, "emoticon");
        notice.num_good = getInt(cursor, "num_good");
        notice.num_reply = getInt(cursor, "num_reply");
        notice.reg_dt = getString(cursor, "reg_dt");
        notice.update_dt = getString(cursor, "update_dt");
        notice.prev_update_dt = getString(cursor, "prev_update_dt");
        notice.deleted = getIntToBool(getInt(cursor, "deleted"));
        notice.is_my_good = getIntToBool(getInt(cursor, "is_my_good"));
        notice.read = getIntToBool(getInt(cursor, "read"));
        notice.read_reply = getIntToBool(getInt(cursor, "read_reply"));
        notice.category_id = getString(cursor, "category_id");
        notice.important_dt = getString(cursor, "important_dt");
        notice.modify_dt = getString(cursor, "modify_dt");
        notice.preview_url = getString(cursor, "preview_url");
        if (!isEmpty(notice.preview_url)) {
            notice.urlpreview = UrlPreviewDB.getInstance().get(notice.preview_url);
        }
        if (isLoadFiles) {
            notice.files = getNoticeFiles(notice._id);
        }
        if (isLoadMaps) {
            notice.maps = getMaps(notice._id);
        }
        if (isLoadGoodList) {
            notice.good = getNoticeGoods(notice._id);
        }
        if (isLoadBlinded) {
            // The blinded lookup is keyed by group and notice id, with an empty party id passed to
            // getBlinded.
            notice.blinded = getBlinded(notice.group_id, "", notice._id);
        }
        notice.opened = getIntToBool(getInt(cursor, "opened"));
        notice.num_read = getInt(cursor, "num_read");
        // The birthday is found by ref_id equal to the notice id; null when none is stored.
        notice.birthday = getBirthday(notice._id);
        return notice;
    }

    /**
     * Builds a reply to a notice. article_id becomes notice_id, and comments come from
     * notice_comment.
     */
    private NoticeReply readNoticeReply(Cursor cursor) {
        NoticeReply diarys = new NoticeReply();
        diarys.group_id = getString(cursor, "group_id");
        diarys.party_id = getString(cursor, "party_id");
        diarys.notice_id = getString(cursor, "article_id");
        diarys._id = getString(cursor, "reply_id");
        diarys.creator_id = getString(cursor, "creator_id");
        diarys.creator_name = getString(cursor, "creator_name");
        diarys.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        diarys.text = getString(cursor, "text");
        diarys.emoticon = getString(cursor, "emoticon");
        diarys.reg_dt = getString(cursor, "reg_dt");
        diarys.update_dt = getString(cursor, "update_dt");
        diarys.deleted = getIntToBool(getInt(cursor, "deleted"));
        diarys.files = getReplyFiles(diarys._id);
        diarys.comments = getComments("notice_comment", diarys._id);
        return diarys;
    }


    /**
     * Flattens a Notice. Every nested object (sec, target, content, messaging) falls back to empty
     * strings when null, so an update clears the old values. preview_url and prev_update_dt are
     * not written, so their own update methods keep control of them.
     */
    private ContentValues toNoticeValues(Notice notice) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(notice.group_id));
        values.put("party_id", getPartyId(notice.party_id));
        values.put("notice_id", notice._id);
        values.put("creator_id", notice.creator_id);
        values.put("creator_name", notice.creator_name);
        values.put("creator_photo_thumb_url", notice.creator_photo_thumb_url);
        values.put("title", notice.title);
        if (notice.sec != null) {
            values.put("sec_type", notice.sec.type);
            values.put("sec_pw", notice.sec.pw);
        } else {
            values.put("sec_type", "");
            values.put("sec_pw", "");
        }
        if (notice.target != null) {
            values.put("target_departments", convertListItemToStr(notice.target.departments));
            values.put("target_group_user_ids", convertListItemToStr(notice.target.group_user_ids));
        } else {
            values.put("target_departments", "");
            values.put("target_group_user_ids", "");
        }

        if (notice.content != null) {
            values.put("content_type", notice.content.type);
            values.put("content_body", notice.content.body);
        } else {
            values.put("content_type", "");
            values.put("content_body", "");
        }

        if (notice.messaging != null) {
            values.put("messaging_id", notice.messaging._id);
            // messaging_individual is a boolean here but an empty string in the else branch;
            // readNotice reads both through getInt and getIntToBool.
            values.put("messaging_individual", notice.messaging.individual);
        } else {
            values.put("messaging_id", "");
            values.put("messaging_individual", "");
        }
        values.put("emoticon", notice.emoticon == null ? "" : notice.emoticon);
        values.put("num_good", notice.num_good);
        values.put("num_reply", notice.num_reply);
        values.put("reg_dt", notice.reg_dt);
        values.put("update_dt", notice.update_dt);
        values.put("deleted", getBoolToInt(notice.deleted));
        values.put("is_my_good", getBoolToInt(notice.is_my_good));
        values.put("read", getBoolToInt(notice.read));
        values.put("read_reply", getBoolToInt(notice.read_reply));
        // A null category becomes "", the value the categorizedOnly filters treat as uncategorized
        // (category_id != '').
        values.put("category_id", notice.category_id == null ? "" : notice.category_id);
        values.put("important_dt", notice.important_dt);
        values.put("modify_dt", notice.modify_dt);
        values.put("opened", getBoolToInt(notice.opened));
        values.put("num_read", notice.num_read);
        return values;
    }

    /**
     * Same layout as comment files, minus comment_id. reply_file is shared by all three reply
     * tables.
     */
    private ContentValues toReplyFileValues(String group_id, String party_id, String article_id, String reply_id, _File file) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("reply_id", reply_id);
        putFileItem(values, file);
        return values;
    }

    /**
     * Flattens a reply into one row. Maps and goods are lists on the model, but only their first
     * element is stored, inline, through putMapItem and putGoodItem.
     */
    private ContentValues toReplyValues(String group_id, String party_id, String article_id, _Reply reply) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", article_id);
        values.put("reply_id", reply._id);
        values.put("creator_id", reply.creator_id);
        values.put("creator_name", reply.creator_name);
        values.put("creator_photo_thumb_url", reply.creator_photo_thumb_url);
        values.put("text", reply.text);
        // Picks the first map only when the list is non-null, non-empty and its first element is
        // non-null. Example: maps [null, m2] gives null, so the default columns are written and m2
        // is dropped.
        _Map map = reply.maps == null || (reply.maps != null && reply.maps.size() == 0) ||
                reply.maps.get(0) == null ? null : reply.maps.get(0);
        putMapItem(values, map);
        _Good good = reply.good == null || (reply.good != null && reply.good.size() == 0) ||
                reply.good.get(0) == null ? null : reply.good.get(0);
        putGoodItem(values, good);
        values.put("reg_dt", reply.reg_dt);
        values.put("update_dt", reply.update_dt);
        values.put("deleted", getBoolToInt(reply.deleted));
        values.put("emoticon", reply.emoticon);
        return values;
    }

    /**
     * Builds a Schedule and always creates target, sec, content and freq (with interval_opt and
     * end_opt), so none of these are ever null on the result. Members and alarms are always
     * loaded; files, goods and maps follow the three flags.
     */
    private Schedule readSchedule(Cursor cursor, boolean isLoadFiles, boolean isLoadGoodList, boolean isLoadMap) {
        Schedule schedule = new Schedule();

        schedule.group_id = getString(cursor, "group_id");
        schedule.party_id = getString(cursor, "party_id");
        schedule._id = getString(cursor, "schedule_id");
        schedule.type = getString(cursor, "type");
        schedule.target = new Target();
        schedule.target.departments = convertStrToList(getString(cursor, "target_departments"));
        schedule.target.group_user_ids = convertStrToList(getString(cursor, "target_group_user_ids"));
        schedule.departments = convertStrToList(getString(cursor, "departments"));

        schedule.creator_id = getString(cursor, "creator_id");
        schedule.alone_id = getString(cursor, "alone_id");
        schedule.creator_name = getString(cursor, "creator_name");
        schedule.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        schedule.isPrivate = getIntToBool(getInt(cursor, "isPrivate"));
        schedule.important_dt = getString(cursor, "important_dt");
        schedule.modify_dt = getString(cursor, "modify_dt");

        schedule.title = getString(cursor, "title");
        schedule.num_good = getInt(cursor, "num_good");
        schedule.num_reply = getInt(cursor, "num_reply");
        schedule.allday = getIntToBool(getInt(cursor, "allday"));
        schedule.start_dt = getString(cursor, "start_dt");
        schedule.end_dt = getString(cursor, "end_dt");
        schedule.reg_dt = getString(cursor, "reg_dt");
        schedule.update_dt = getString(cursor, "update_dt");
        schedule.prev_update_dt = getString(cursor, "prev_update_dt");
        schedule.deleted = getIntToBool(getInt(cursor, "deleted"));
        schedule.is_my_good = getIntToBool(getInt(cursor, "is_my_good"));
        schedule.read = getIntToBool(getInt(cursor, "read"));
        schedule.read_reply = getIntToBool(getInt(cursor, "read_reply"));
        schedule.preview_url = getString(cursor, "preview_url");
        schedule.num_read = getInt(cursor, "num_read");
        schedule.sec = new Sec();
        schedule.sec.type = getString(cursor, "sec_type");
        schedule.sec.pw = getString(cursor, "sec_pw");
        schedule.content = new Content();
        schedule.content.type = getString(cursor, "content_type");
        schedule.content.body = getString(cursor, "content_body");
        // Members and alarms are fetched with the ids read from this row, two more queries per
        // schedule regardless of the flags.
        schedule.members = getScheduleMembers(schedule.group_id, schedule.party_id, schedule._id);
        schedule.alarms = getAlarms(schedule.group_id, schedule.party_id, schedule._id);
        schedule.freq = new Freq();
        schedule.freq.enabled = getIntToBool(getInt(cursor, "freq_enabled"));
        schedule.freq._type = getString(cursor, "freq_type");
        schedule.freq.interval = getInt(cursor, "freq_interval");
        schedule.freq.interval_opt = new IntervalOpt();
        schedule.freq.interval_opt.day = getInt(cursor, "freq_interval_opt_day");
        schedule.freq.interval_opt.th = getInt(cursor, "freq_interval_opt_th");
        schedule.freq.interval_opt.dow = getString(cursor, "freq_interval_opt_dow");
        schedule.freq.end_opt = new EndOpt();
        schedule.freq.end_opt.end_dt = getString(cursor, "freq_end_opt_end_dt");
        schedule.freq.end_opt.count = getInt(cursor, "freq_end_opt_count");

        if (isLoadFiles) {
            // Schedule files come from ArticleFileDB, keyed by schedule id only. insertSchedule
            // writes them through ArticleFileDB.adds.
            schedule.files = ArticleFileDB.getInstance().gets(schedule._id);
        }

        if (isLoadGoodList) {
            // Schedules take goods from the shared good table (getGoods), not from a
            // schedule-specific table.
            schedule.good = getGoods(schedule.group_id, schedule.party_id, schedule._id);
        }
        if (isLoadMap) {
            schedule.maps = getMaps(schedule.group_id, schedule.party_id, schedule._id);
        }
        return schedule;
    }

    /**
     * Applies one sync batch of categories in a single transaction. Deleted entries are removed
     * and the others are inserted or upserted. The category sync date advances only if every
     * insert returned true. The transaction is still marked successful when one failed, so the
     * other rows commit and the next sync restarts from the old date.
     */
    public void addCategories(String group_id, String party_id, List<Category> categories, boolean isInsertOnly, String lastSyncDate) {
        boolean result = true;
        try {
            beginTransaction();
            for (Category category : categories) {
                if (category.deleted) {
                    // Trace output of the ids being removed, for debugging sync.
                    Debug.trace("++++ group_id = " + category.group_id + ", party_id = " + category.party_id + ", _id = " + category._id);
                    deleteCategory(category.group_id, category.party_id, category._id);
                } else {
                    if (!insertCategory(category, isInsertOnly)) {
                        result = false;
                    }
                }
            }
            // Example: with 5 categories where insertCategory returns false once, result ends
            // false, so setCategorySyncDate is skipped and those 5 are fetched again next time.
            if (result) {
                SyncDateDB.getInstance().setCategorySyncDate(group_id, party_id, lastSyncDate);
            }
            setTransactionSuccessful();
        } finally {
            // endTransaction in finally rolls back if an exception skipped
            // setTransactionSuccessful, so a crash mid-batch leaves neither rows nor sync date
            // changed.
            endTransaction();
        }
    }

    /**
     * Same batch rules as addCategories, for notices. deleteNotice also removes each notice's
     * files, maps, goods, replies, blinded record and birthday.
     */
    public void addNotices(String group_id, String party_id, List<Notice> notices, boolean isInsertOnly, String lastSyncDate) {
        boolean result = true;
        try {
            beginTransaction();
            for (Notice notice : notices) {
                if (notice.deleted) {
                    deleteNotice(notice.group_id, notice.party_id, notice._id);
                } else if (!insertNotice(notice, isInsertOnly)) {
                    result = false;
                }
            }
            // Only a fully successful batch moves the notice sync marker for this group and party.
            if (result) {
                SyncDateDB.getInstance().setNoticeSyncDate(group_id, party_id, lastSyncDate);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Same batch rules for schedules. A deleted schedule takes its members, alarms, maps, files
     * and goods with it when its row delete succeeds.
     */
    public void addSchedules(String group_id, String party_id, List<Schedule> schedules, boolean isInsertOnly, String lastSyncDate) {
        boolean result = true;
        try {
            beginTransaction();
            for (Schedule schedule : schedules) {
                if (schedule.deleted) {
                    deleteSchedule(schedule.group_id, schedule.party_id, schedule._id);
                } else {
                    if (!insertSchedule(schedule, isInsertOnly)) {
                        result = false;
                    }
                }

            }
            if (result) {
                SyncDateDB.getInstance().setScheduleSyncDate(group_id, party_id, lastSyncDate);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Same batch rules for timelines. deleteTimeline removes the row by id, then its goods, maps
     * and files.
     */
    public void addTimelines(String group_id, String party_id, List<Timeline> timelines, boolean isInsertOnly, String lastSyncDate) {
        boolean result = true;
        try {
            beginTransaction();
            for (Timeline timeline : timelines) {
                if (timeline.deleted) {
                    deleteTimeline(timeline.group_id, timeline.party_id, timeline._id);
                } else {
                    if (!insertTimeline(timeline, isInsertOnly)) {
                        result = false;
                    }
                }
            }
            if (result) {
                SyncDateDB.getInstance().setTimelineSyncDate(group_id, party_id, lastSyncDate);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Clears everything cached for a group and party. Boards and birthdays are deleted by group
     * only, so those of other parties in the same group go too. Each step is a separate write
     * outside any transaction, so an exception part way leaves the earlier deletes applied.
     */
    public void deleteArtices(String group_id, String party_id) {
        deleteCategory(group_id, party_id);
        deleteMessage(group_id, party_id);
        deleteNotice(group_id, party_id);
        deleteSchedule(group_id, party_id);
        deleteTimeline(group_id, party_id);
        deleteBoard(group_id);
        // ArticleFileDB holds notice, schedule and timeline files; this clears all of them for the
        // party.
        ArticleFileDB.getInstance().delete(group_id, party_id);
        deleteBlined(group_id, party_id);
        deleteMaps(group_id, party_id);
        deleteGood(group_id, party_id);
        deleteBirthdays(group_id);
    }

    /**
     * Removes the birthday of one article. insertNotice calls it before writing a new birthday, so
     * a notice keeps at most one.
     */
    public boolean deleteBirthday(String ref_id) {
        return delete("birthday", " ref_id = ? ", new String[]{getGroupId(ref_id)});
    }

    /**
     * Group-wide, because birthday rows have no party column.
     */
    public boolean deleteBirthdays(String group_id) {
        return delete("birthday", " group_id = ? ", new String[]{getGroupId(group_id)});
    }

    /**
     * Party-wide removal of blinded records.
     */
    public boolean deleteBlined(String group_id, String party_id) {
        return delete("blinded", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * The board_id argument is the article id, the same key insertNotice uses when writing the
     * record.
     */
    public boolean deleteBlined(String group_id, String party_id, String article_id) {
        return delete("blinded", " group_id = ? and party_id = ? and board_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id});
    }

    /**
     * Board share and admin rows are removed only when the board delete reports success. A group
     * with no boards left keeps any leftover share and admin rows.
     */
    public boolean deleteBoard(String group_id) {
        boolean result = delete("board", " group_id = ? ", new String[]{group_id});
        if (result) {
            deleteBoardShare(group_id);
            deleteBoardAdmin(group_id);
        }
        return result;
    }

    /**
     * Per-board version with the same rule: children are cleared only after the board row delete
     * succeeds.
     */
    public boolean deleteBoard(String group_id, String board_id) {
        boolean result = delete("board", " group_id = ? and board_id = ? ", new String[]{group_id, board_id});
        if (result) {
            deleteBoardShare(group_id, board_id);
            deleteBoardAdmin(group_id, board_id);
        }
        return result;
    }

    /**
     * Raw group_id, matching toBoardAdminValues.
     */
    public boolean deleteBoardAdmin(String group_id) {
        return delete("board_admin", " group_id = ? ", new String[]{group_id});
    }

    public boolean deleteBoardAdmin(String group_id, String board_id) {
        return delete("board_admin", " group_id = ? and board_id = ? ", new String[]{group_id, board_id});
    }

    /**
     * Raw group_id, matching toBoardShareValues.
     */
    public boolean deleteBoardShare(String group_id) {
        return delete("board_share", " group_id = ? ", new String[]{group_id});
    }

    public boolean deleteBoardShare(String group_id, String board_id) {
        return delete("board_share", " group_id = ? and board_id = ? ", new String[]{group_id, board_id});
    }

    /**
     * Also removes rows flagged deleted; getCategories would have hidden those anyway.
     */
    public boolean deleteCategory(String group_id, String party_id) {
        return delete("category", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * Called by addCategories for entries the server marks deleted.
     */
    public boolean deleteCategory(String group_id, String party_id, String category_id) {
        return delete("category", " group_id = ? and party_id = ? and category_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), category_id});
    }

    /**
     * comment_file serves notice, schedule and timeline comments alike, so these deletes do not
     * care which comment table owned the file.
     */
    public void deleteCommentFiles(String comment_id) {
        delete("comment_file", " comment_id =? ", new String[]{comment_id});
    }

    /**
     * Clears comment files of every article type in the party.
     */
    public void deleteCommentFiles(String group_id, String party_id) {
        delete("comment_file", " group_id =? and party_id =? ", new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    public void deleteCommentFiles(String group_id, String party_id, String article_id) {
        delete("comment_file", " group_id =? and party_id =? and article_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id});
    }

    public void deleteCommentFiles(String group_id, String party_id, String article_id, String reply_id) {
        delete("comment_file", " group_id =? and party_id =? and article_id =? and reply_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id, reply_id});
    }

    /**
     * Comment rows are matched by reply_id only, in the named table. Their files are then matched
     * by the full key. insertReply calls this before reinserting a reply's comments, so comments
     * removed on the server disappear locally.
     */
    public void deleteComments(String table, String group_id, String party_id, String article_id, String reply_id) {
        if (delete(table, "reply_id = ? ", new String[]{reply_id})) {
            deleteCommentFiles(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * The good table is shared by article types, so this clears goods of all articles in the
     * party.
     */
    public boolean deleteGood(String group_id, String party_id) {
        return delete("good", " group_id = ? and party_id = ? ", new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    public boolean deleteGood(String group_id, String party_id, String article_id) {
        return delete("good", " group_id = ? and party_id = ? and article_id = ? ", new String[]{getGroupId(group_id), getPartyId(party_id), article_id});
    }

    /**
     * Message files are removed only when the message delete reports success.
     */
    public boolean deleteMessage(String group_id, String party_id) {
        boolean result = delete("message", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
        if (result) {
            deleteMessageFiles(group_id, party_id);
        }
        return result;
    }

    /**
     * Removes one message row keyed by message_id and then its files.
     */
    public boolean deleteMessage(String group_id, String party_id, String message_id) {
        boolean result = delete("message", " group_id = ? and party_id = ? and message_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), message_id});
        if (result) {
            deleteMessageFiles(group_id, party_id, message_id);
        }
        return result;
    }

    /**
     * Party-wide removal of message attachments.
     */
    public boolean deleteMessageFiles(String group_id, String party_id) {
        return delete("message_file", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    public boolean deleteMessageFiles(String group_id, String party_id, String message_id) {
        return delete("message_file", " group_id = ? and party_id = ? and message_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), message_id});
    }

    /**
     * Removes all notices of a party, then cascades regardless of the row delete's result. Files,
     * blinded records, maps and goods are cleared party-wide in tables that schedules and
     * timelines also use, so their rows for the party go too. Birthdays go for the whole group.
     */
    public boolean deleteNotice(String group_id, String party_id) {
        boolean result = delete("notices", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
        ArticleFileDB.getInstance().delete(group_id, party_id);
        deleteBlined(group_id, party_id);
        deleteMaps(group_id, party_id);
        deleteGood(group_id, party_id);
        deleteNoticeReplies(group_id, party_id);
        deleteBirthdays(group_id);
        return result;
    }

    /**
     * Per-notice cascade: files, blinded record, maps, goods, replies (with their files and
     * comments) and the birthday. It runs even when no notice row was deleted.
     */
    public boolean deleteNotice(String group_id, String party_id, String notice_id) {
        boolean result = delete("notices", " group_id = ? and party_id = ? and notice_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), notice_id});
        ArticleFileDB.getInstance().delete(group_id, party_id, notice_id);
        deleteBlined(group_id, party_id, notice_id);
        deleteMapsInArticle(group_id, party_id, notice_id);
        deleteGood(group_id, party_id, notice_id);
        deleteNoticeReplies(group_id, party_id, notice_id);
        deleteBirthday(notice_id);
        return result;
    }

    /**
     * Removes a single notice comment and then, if that delete succeeded, its attached files.
     */
    public void deleteNoticeComment(String notice_reply_id, String notice_comment_id) {
        if (delete("notice_comment", " notice_reply_id =? and notice_comment_id =? ",
                new String[]{notice_reply_id, notice_comment_id})) {
            delete("notice_comment_file", " notice_comment_id =? ", new String[]{notice_comment_id});
        }
    }

    /**
     * Comment files are cleared only after the comment delete succeeds, with the same group and
     * party key.
     */
    public void deleteNoticeComments(String group_id, String party_id) {
        if (delete("notice_comment", " group_id =? and party_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)})) {
            deleteCommentFiles(group_id, party_id);
        }
    }

    public void deleteNoticeComments(String group_id, String party_id, String article_id) {
        if (delete("notice_comment", " group_id =? and party_id =? and article_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id})) {
            deleteCommentFiles(group_id, party_id, article_id);
        }
    }

    /**
     * Used when one notice reply is removed; comments are matched by reply_id alone.
     */
    public void deleteNoticeComments(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("notice_comment", " reply_id =? ", new String[]{reply_id})) {
            deleteCommentFiles(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * notices_good holds per-notice goods keyed by notice id and good id; insertNoticeGood upserts
     * into it.
     */
    public boolean deleteNoticeGood(String notice_id, String good_id) {
        return delete("notices_good", " notice_id =? and good_id =? ",
                new String[]{notice_id, good_id});
    }

    public boolean deleteNoticeGoods(String notice_id) {
        return delete("notices_good", " notice_id =? ", new String[]{notice_id});
    }

    /**
     * Scoped version used by insertNoticeGoods before it writes a new list.
     */
    public boolean deleteNoticeGoods(String group_id, String party_id, String notice_id) {
        return delete("notices_good", " group_id =? and party_id =? and notice_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), notice_id});
    }

    /**
     * Cascade order: reply rows, then reply files, then comments and comment files. Children are
     * touched only when the reply delete reports success.
     */
    public void deleteNoticeReplies(String group_id, String party_id) {
        if (delete("notice_reply", " group_id =? and party_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)})) {
            deleteReplyFiles(group_id, party_id);
            deleteNoticeComments(group_id, party_id);
        }
    }

    /**
     * Per-notice reply cascade, called from deleteNotice(group, party, notice_id).
     */
    public void deleteNoticeReplies(String group_id, String party_id, String article_id) {
        if (delete("notice_reply", " group_id =? and party_id =? and article_id =? ",
                new String[]{group_id, party_id, article_id})) {
            deleteReplyFiles(group_id, party_id, article_id);
            deleteNoticeComments(group_id, party_id, article_id);
        }
    }

    /**
     * Removes one reply, its files (by reply_id) and its comments.
     */
    public void deleteNoticeReply(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("notice_reply", " article_id =? and reply_id =? ", new String[]{article_id, reply_id})) {
            deleteReplyFiles(reply_id);
            deleteNoticeComments(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * Reply files by reply_id alone; the shared table means any article type's reply files with
     * this id go.
     */
    public void deleteReplyFiles(String reply_id) {
        delete("reply_file", " reply_id =? ", new String[]{reply_id});
    }

    public void deleteReplyFiles(String group_id, String party_id) {
        delete("reply_file", " group_id =? and party_id =? ", new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    public void deleteReplyFiles(String group_id, String party_id, String article_id) {
        delete("reply_file", " group_id =? and party_id =? and article_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id});
    }

    /**
     * Party-wide schedule delete. Only members and alarms cascade here, and only when the schedule
     * delete succeeded.
     */
    public boolean deleteSchedule(String group_id, String party_id) {
        boolean result = delete("schedules", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
        if (result) {
            deleteScheduleMember(group_id, party_id);
            deleteScheduleAlram(group_id, party_id);
        }
        return result;
    }

    /**
     * Per-schedule cascade: members, alarms, maps, files and goods, run only when the schedule row
     * delete succeeded.
     */
    public boolean deleteSchedule(String group_id, String party_id, String schedule_id) {
        boolean result = delete("schedules", " group_id = ? and party_id = ? and schedule_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), schedule_id});
        if (result) {
            deleteScheduleMember(group_id, party_id, schedule_id);
            deleteScheduleAlram(group_id, party_id, schedule_id);
            deleteMapsInArticle(group_id, party_id, schedule_id);
            ArticleFileDB.getInstance().delete(group_id, party_id, schedule_id);
            deleteGood(group_id, party_id, schedule_id);
        }
        return result;
    }

    /**
     * Party-wide removal of schedule alarms.
     */
    public boolean deleteScheduleAlram(String group_id, String party_id) {
        return delete("schedule_alarm", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * Called by insertScheduleAlrams before it writes the new alarm list.
     */
    public boolean deleteScheduleAlram(String group_id, String party_id, String schedule_id) {
        return delete("schedule_alarm", " group_id = ? and party_id = ? and schedule_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), schedule_id});
    }

    /**
     * Removes a single schedule comment and then, if that delete succeeded, its attached files.
     */
    public void deleteScheduleComment(String schedule_reply_id, String schedule_comment_id) {
        if (delete("schedule_comment", " schedule_reply_id =? and schedule_comment_id =? ",
                new String[]{schedule_reply_id, schedule_comment_id})) {
            delete("schedule_comment_file", " schedule_comment_id =? ", new String[]{schedule_comment_id});
        }
    }

    /**
     * Party-wide schedule comment delete; comment files follow only on success.
     */
    public void deleteScheduleComments(String group_id, String party_id) {
        if (delete("schedule_comment", " group_id =? and party_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)})) {
            deleteCommentFiles(group_id, party_id);
        }
    }

    public void deleteScheduleComments(String group_id, String party_id, String article_id) {
        if (delete("schedule_comment", " group_id =? and party_id =? and article_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id})) {
            deleteCommentFiles(group_id, party_id, article_id);
        }
    }

    /**
     * Used when a schedule reply is removed; comments are matched by reply_id alone.
     */
    public void deleteScheduleComments(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("schedule_comment", " reply_id =? ", new String[]{reply_id})) {
            deleteCommentFiles(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * Party-wide removal of schedule participants.
     */
    public boolean deleteScheduleMember(String group_id, String party_id) {
        return delete("schedule_member", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * Called by insertScheduleMembers before it writes the new member list.
     */
    public boolean deleteScheduleMember(String group_id, String party_id, String schedule_id) {
        return delete("schedule_member", " group_id = ? and party_id = ? and schedule_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), schedule_id});
    }

    /**
     * Cascade order as for notices: reply rows, reply files, then comments.
     */
    public void deleteScheduleReplies(String group_id, String party_id) {
        if (delete("schedule_reply", " group_id =? and party_id =? ", new String[]{group_id, party_id})) {
            deleteReplyFiles(group_id, party_id);
            deleteScheduleComments(group_id, party_id);
        }
    }

    public void deleteScheduleReplies(String group_id, String party_id, String article_id) {
        if (delete("schedule_reply", " group_id =? and party_id =? and article_id =? ",
                new String[]{group_id, party_id, article_id})) {
            deleteReplyFiles(group_id, party_id, article_id);
            deleteScheduleComments(group_id, party_id, article_id);
        }
    }

    /**
     * Removes one schedule reply, its files and its comments.
     */
    public void deleteScheduleReply(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("schedule_reply", " article_id =? and reply_id =? ", new String[]{article_id, reply_id})) {
            deleteReplyFiles(reply_id);
            deleteScheduleComments(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * Party-wide timeline delete with no cascade; goods, maps and files stay until the party-wide
     * deletes in deleteArtices remove them.
     */
    public boolean deleteTimeline(String group_id, String party_id) {
        return delete("timelines", " group_id = ? and party_id = ? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)});
    }

    /**
     * The timeline row is matched by timeline_id alone. Goods, maps and files are then cleared
     * with the full group, party and id key, only when the row delete succeeded.
     */
    public boolean deleteTimeline(String group_id, String party_id, String timeline_id) {
        boolean result = delete("timelines", " timeline_id = ? ",
                new String[]{timeline_id});
        if (result) {
            deleteGood(group_id, party_id, timeline_id);
            deleteMapsInArticle(group_id, party_id, timeline_id);
            ArticleFileDB.getInstance().delete(group_id, party_id, timeline_id);
        }
        return result;
    }

    /**
     * Removes a single timeline comment and then, if that delete succeeded, its attached files.
     */
    public void deleteTimelineComment(String timeline_reply_id, String timeline_comment_id) {
        if (delete("timeline_comment", " timeline_reply_id =? and timeline_comment_id =? ",
                new String[]{timeline_reply_id, timeline_comment_id})) {
            delete("timeline_comment_file", " timeline_comment_id =? ", new String[]{timeline_comment_id});
        }
    }

    /**
     * Party-wide timeline comment delete; comment files follow only on success.
     */
    public void deleteTimelineComments(String group_id, String party_id) {
        if (delete("timeline_comment", " group_id =? and party_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id)})) {
            deleteCommentFiles(group_id, party_id);
        }
    }

    public void deleteTimelineComments(String group_id, String party_id, String timeline_id) {
        if (delete("timeline_comment", " group_id =? and party_id =? and timeline_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), timeline_id})) {
            deleteCommentFiles(group_id, party_id, timeline_id);
        }
    }

    /**
     * Used when one timeline reply is removed; comment files are matched by the full key.
     */
    public void deleteTimelineComments(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("timeline_comment", " timeline_reply_id =? ", new String[]{reply_id})) {
            deleteCommentFiles(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * Party-wide cascade: reply rows, reply files, then comments.
     */
    public void deleteTimelineReplies(String group_id, String party_id) {
        if (delete("timeline_reply", " group_id =? and party_id =? ", new String[]{group_id, party_id})) {
            deleteReplyFiles(group_id, party_id);
            deleteTimelineComments(group_id, party_id);
        }
    }

    /**
     * Per-timeline reply cascade using the scoped group and party ids.
     */
    public void deleteTimelineReplies(String group_id, String party_id, String article_id) {
        if (delete("timeline_reply", " group_id =? and party_id =? and article_id =? ",
                new String[]{getGroupId(group_id), getPartyId(party_id), article_id})) {
            deleteReplyFiles(group_id, party_id, article_id);
            deleteTimelineComments(group_id, party_id, article_id);
        }
    }

    /**
     * Removes one timeline reply, its files and its comments.
     */
    public void deleteTimelineReply(String group_id, String party_id, String article_id, String reply_id) {
        if (delete("timeline_reply", " article_id =? and reply_id =? ", new String[]{article_id, reply_id})) {
            deleteReplyFiles(reply_id);
            deleteTimelineComments(group_id, party_id, article_id, reply_id);
        }
    }

    /**
     * Delegates the deletion to DBManager; the returned list is always empty.
     */
    public List<String> deleteTimelines(String group_id, String party_id, List<String> ids) {
        List<String> deleteIds = new ArrayList<>();
        // DBManager receives the group and party ids exactly as passed, without getGroupId or
        // getPartyId.
        DBManager.getInstance().deleteTimelines(group_id, party_id, ids);
        return deleteIds;
    }

    /**
     * Shows the cursor pattern most readers here follow. On success the cursor is closed once
     * after the try block. On any exception it is closed inside catch and the throwable is
     * rethrown, so callers see the failure but no cursor stays open. An empty result or a null
     * cursor gives an empty list, never null.
     */
    public List<_Alarm> getAlarms(String group_id, String party_id, String schedule_id) {
        String query = " select * from schedule_alarm where group_id = '" +
                getGroupId(group_id) + "' and party_id = '" + getPartyId(party_id) + "' and schedule_id = '" +
                schedule_id + "' ";
        List<_Alarm> list = new ArrayList<>();
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                // getCount() > 0 skips moveToFirst on an empty result; the do-while then reads the
                // first row before advancing.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(readAlarm(cursor));
                    }
                    while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Returns the first matching row only, or null when the article has no birthday or the query
     * returned no cursor.
     */
    public Birthday getBirthday(String ref_id) {
        String query = " select * from birthday where ref_id = '" + ref_id + "' ";
        Cursor cursor = select(query);
        Birthday birthday = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    birthday = readBirthday(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return birthday;
    }

    /**
     * At most one blinded record per article is read; the first row wins if more exist.
     */
    public Blinde getBlinded(String group_id, String party_id, String board_id) {
        String query = " select * from blinded where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' and " +
                "board_id = '" + board_id + "' ";
        Cursor cursor = select(query);
        Blinde blinde = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    blinde = readBlinde(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return blinde;
    }

    /**
     * Reads a board row into a BoardItem. Photo is always created, from the empty or zero columns
     * toBoardValues writes when there was none. admins and admin_ids start as empty lists and are
     * not loaded from board_admin here.
     */
    public BoardItem getBoard(Cursor cursor) {
        BoardItem boardItem = new BoardItem();
        boardItem._id = getString(cursor, "board_id");
        boardItem.group_id = getString(cursor, "group_id");
        boardItem.type = getString(cursor, "type");
        boardItem.creator_id = getString(cursor, "creator_id");
        boardItem.name = getString(cursor, "name");
        boardItem.lower_name = getString(cursor, "lower_name");
        boardItem.photo = new Photo();
        boardItem.photo.url = getString(cursor, "photo_url");
        boardItem.photo.thumb_url = getString(cursor, "photo_thumb_url");
        boardItem.photo.width = getInt(cursor, "photo_width");
        boardItem.photo.height = getInt(cursor, "photo_height");
        boardItem.photo.thumb_width = getInt(cursor, "photo_thumb_width");
        boardItem.photo.thumb_height = getInt(cursor, "photo_thumb_height");
        boardItem.photo.large_url = getString(cursor, "photo_large_url");
        boardItem.photo.large_size = getLong(cursor, "photo_large_size");
        boardItem.desc = getString(cursor, "desc");
        boardItem.opened = getIntToBool(getInt(cursor, "opened"));
        boardItem.order = getInt(cursor, "_order");
        boardItem.reg_dt = getString(cursor, "reg_dt");
        boardItem.update_dt = getString(cursor, "update_dt");
        boardItem.deleted = getIntToBool(getInt(cursor, "deleted"));
        boardItem.admins = new ArrayList<>();
        boardItem.admin_ids = new ArrayList<>();
        return boardItem;
    }

    /**
     * Null when the group has no such board.
     */
    public BoardItem getBoard(String group_id, String board_id) {
        BoardItem boardInfo = null;
        Cursor cursor = select("select * from board where group_id = '" + group_id + "' and board_id = '" + board_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    boardInfo = getBoard(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return boardInfo;
    }

    /**
     * Inverts board_share into department id to list of board ids. Example: rows (d1,b1), (d1,b2),
     * (d2,b1) give {d1: [b1, b2], d2: [b1]}. An empty table gives an empty map.
     */
    public Map<String, List<String>> getBoardShare(String group_id) {
        Cursor cursor = select(" select * from board_share where group_id ='" + group_id + "' ");
        Map<String, List<String>> share = new HashMap<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String department_id = getString(cursor, "department_id");
                        String board_id = getString(cursor, "board_id");
                        // Creates the list on the first row of a department so later rows can
                        // append to it.
                        if (!share.containsKey(department_id)) {
                            share.put(department_id, new ArrayList<String>());
                        }
                        share.get(department_id).add(board_id);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return share;
    }

    /**
     * Returns a Share whose departments list is always non-null, empty when the board is shared
     * with nobody.
     */
    public Share getBoardShare(String group_id, String board_id) {
        Share share = new Share();
        share.departments = new ArrayList<>();
        Cursor cursor = select(" select * from board_share where group_id ='" + group_id + "' and board_id = '" + board_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String department_id = getString(cursor, "department_id");
                        share.departments.add(department_id);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return share;
    }

    /**
     * Returns boards keyed by board id in a ConcurrentHashMap, which rejects null keys, so a row
     * whose board_id read as null would throw here.
     */
    public Map<String, BoardItem> getBoards(String group_id) {
        Map<String, BoardItem> boards = new ConcurrentHashMap<>();
        Cursor cursor = select("select * from board where group_id = '" + group_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        BoardItem board = getBoard(cursor);
                        boards.put(board._id, board);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return boards;
    }

    /**
     * Only rows not flagged deleted (deleted != 1), keyed by category id.
     */
    public Map<String, Category> getCategories(String group_id, String party_id) {
        Map<String, Category> categories = new ConcurrentHashMap<>();
        Cursor cursor = select(" select * from category where group_id ='" + getGroupId(group_id) + "' and party_id ='" +
                getPartyId(party_id) + "' and deleted != 1");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Category category = readCategory(cursor);
                        categories.put(category._id, category);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return categories;
    }

    /**
     * Returns null for a missing or deleted category.
     */
    public Category getCategory(String group_id, String party_id, String category_id) {
        Category category = null;
        Cursor cursor = select(" select * from category where group_id = '" + getGroupId(group_id) +
                "' and party_id ='" + getPartyId(party_id) + "' and category_id = '" + category_id + "' and deleted != 1");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    category = readCategory(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return category;
    }

    /**
     * Counts rows without the deleted filter used by getCategories, so deleted rows still left in
     * the table count too.
     */
    public int getCategoryCount(String group_id, String party_id) {
        int count = 0;
        Cursor cursor = select("select count(*) from category where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' ");
        if (cursor != null) {
            try {
                // count(*) always yields one row, so moveToFirst alone is enough here; 0 is
                // returned only when the cursor is null.
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Builds a comment from any of the three comment tables; all share this layout. blinded is
     * always non-null, and files cost one more query.
     */
    public Comment getComment(Cursor cursor) {
        Comment comment = new Comment();
        comment.group_id = getString(cursor, "group_id");
        comment.party_id = getString(cursor, "party_id");
        comment.reply_id = getString(cursor, "reply_id");
        comment._id = getString(cursor, "comment_id");
        comment.creator_id = getString(cursor, "creator_id");
        comment.creator_name = getString(cursor, "creator_name");
        comment.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
        comment.blinded = new Blinde();
        comment.blinded.who = getString(cursor, "blinded_who");
        comment.blinded.account_id = getString(cursor, "blinded_account_id");
        comment.blinded.memo = getString(cursor, "blinded_memo");
        comment.blinded.dt = getString(cursor, "blinded_dt");
        comment.emoticon = getString(cursor, "emoticon");
        comment.text = getString(cursor, "text");
        comment.reg_dt = getString(cursor, "reg_dt");
        comment.update_dt = getString(cursor, "update_dt");
        comment.deleted = getIntToBool(getInt(cursor, "deleted"));
        comment.files = getCommentFiles(comment._id);
        return comment;
    }

    /**
     * Comment files are found by comment_id alone in the shared comment_file table.
     */
    public List<_File> getCommentFiles(String comment_id) {
        Cursor cursor = select("select * from comment_file where comment_id = '" + comment_id + "' ");
        List<_File> files = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = getFile(cursor);
                        files.add(file);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return files;
    }

    /**
     * The table argument names one of the comment tables and is pasted into the SQL text; replies
     * read their comments through here.
     */
    public List<Comment> getComments(String table, String reply_id) {
        Cursor cursor = select("select * from " + table + " where reply_id = '" + reply_id + "' ");
        List<Comment> comments = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Comment comment = getComment(cursor);
                        comments.add(comment);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return comments;
    }

    /**
     * Reads the unprefixed file layout written by putFileItem (reply_file and comment_file).
     */
    public _File getFile(Cursor cursor) {
        _File file = new _File();
        file._id = getString(cursor, "file_id");
        file.name = getString(cursor, "name");
        file.url = getString(cursor, "url");
        file.size = getLong(cursor, "size");
        file.md5 = getString(cursor, "md5");
        file.thumb_url = getString(cursor, "thumb_url");
        file.reg_dt = getString(cursor, "reg_dt");

        file.width = getInt(cursor, "width");
        file.height = getInt(cursor, "height");
        file.thumb_width = getInt(cursor, "thumb_width");
        file.thumb_height = getInt(cursor, "thumb_height");
        file.large_url = getString(cursor, "large_url");
        file.large_size = getLong(cursor, "large_size");

        return file;
    }
    /**
     * Returns the reg_dt of the oldest notice matching the same filters as the notice list, or ""
     * when none match. The name searches both creator_name and content_body, but only non-secret
     * notices (sec_type = '') can match on their body. Example: searchText kim adds "and (
     * creator_name like '%kim%' or (content_body like '%kim%' and sec_type = '' ))".
     */
    public String getFirstNoticeItemRegDt(String group_id, String party_id, String category_id, String searchText, boolean categorizedOnly) {
        String query = " select reg_dt from notices where " +
                "group_id = '" + getGroupId(group_id) + "' ";
        query += " and party_id = '" + getPartyId(party_id) + "' ";
        // categorizedOnly keeps notices with any category; a non-null category_id then narrows to
        // one.
        if (categorizedOnly) {
            query += " and category_id != '' ";
        }
        if (category_id != null) {
            query += " and category_id = '" + category_id + "'";
        }
        // deleted is compared with the text '1', the same form the other notice and timeline list
        // queries use.
        query += " and deleted !='1' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) +
                    "%' or (content_body like '%" + escapeQuotes(searchText) + "%' and sec_type = '' ))";
        }
        // Ascending order makes the first row the oldest; the loop below reads that row and breaks
        // at once.
        query += " order by reg_dt asc ";
        Cursor cursor = select(query);
        String updateDate = "";
        // try/finally here closes the cursor exactly once on every path, also when it is null.
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        updateDate = getString(cursor, "reg_dt");
                        break;
                    } while (cursor.moveToNext());

                }
            }
        } finally {
            closeCursor(cursor);
        }
        return updateDate;
    }

    /**
     * Timeline version of the oldest-date lookup. Body search has no sec_type restriction, unlike
     * the notice one.
     */
    public String getFirstTimelineItemRegDt(String group_id, String party_id, String board_id, String searchText) {
        String query = " select reg_dt from timelines where " +
                "group_id = '" + getGroupId(group_id) + "' ";
        query += " and party_id = '" + getPartyId(party_id) + "' ";
        // A null board_id means all boards; any other value, even "", filters to that board.
        if (board_id != null) {
            query += " and board_id = '" + board_id + "'";
        }
        query += " and deleted !='1' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by reg_dt asc ";
        Cursor cursor = select(query);
        String updateDate = "";
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        updateDate = getString(cursor, "reg_dt");
                        break;
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return updateDate;
    }


    /**
     * Reads good_id and the emoticon column; used for the good, notices_good and timelines_good
     * tables.
     */
    public _Good getGood(Cursor cursor) {
        _Good good = new _Good();
        good.id = getString(cursor, "good_id");
        good.emoticon = getString(cursor, "emoticon");
        return good;
    }

    /**
     * Goods of one article from the shared good table, ordered by _id ascending.
     */
    public List<_Good> getGoods(String group_id, String party_id, String article_id) {
        String query = " select * from good where group_id ='" + getGroupId(group_id) +
                "' and party_id = '" + getPartyId(party_id) + "' and article_id = '" + article_id + "' " +
                "order by _id asc ";
        Cursor cursor = select(query);
        List<_Good> goods = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Good good = getGood(cursor);
                        goods.add(good);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return goods;
    }

    /**
     * Number of notices marked important (important_dt not empty) under the same filters as the
     * notice list. group_id and party_id go into the SQL as passed, without getGroupId or
     * getPartyId.
     */
    public int getImportantNoticeCount(String group_id, String party_id, String category_id, String searchText, boolean categorizedOnly) {
        String query = " select count(*) from notices where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (categorizedOnly) {
            query += " and category_id != '' ";
        }
        if (category_id != null) {
            query += " and category_id = '" + category_id + "'";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) +
                    "%' or (content_body like '%" + escapeQuotes(searchText) + "%' and sec_type = '' ))";
        }
        // The order by does not change a count(*) result.
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * The most recently marked important notice, since rows are ordered by important_dt descending
     * and only the first is read. Files and maps are loaded; goods and blinded are not.
     */
    public Notice getImportantNoticeRecent(String group_id, String party_id, String category_id, String searchText, boolean categorizedOnly) {
        String query = " select * from notices where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (categorizedOnly) {
            query += " and category_id != '' ";
        }
        if (category_id != null) {
            query += " and category_id = '" + category_id + "'";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) +
                    "%' or (content_body like '%" + escapeQuotes(searchText) + "%' and sec_type = '' ))";
        }
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        Notice diarys = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readNotice(cursor, true, false, false, true);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * All important notices matching the filters, keyed by id in a HashMap. The important_dt
     * ordering of the query is lost there, so callers must sort again.
     */
    public Map<String, Notice> getImportantNotices(String group_id, String party_id, String category_id, String searchText, boolean categorizedOnly) {
        String query = " select * from notices where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (categorizedOnly) {
            query += " and category_id != '' ";
        }
        if (category_id != null) {
            query += " and category_id = '" + category_id + "'";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) +
                    "%' or (content_body like '%" + escapeQuotes(searchText) + "%' and sec_type = '' ))";
        }
        query += " order by important_dt desc ";
        Map<String, Notice> notices = new HashMap<>();
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Notice diarys = readNotice(cursor, true, false, false, true);
                        notices.put(diarys._id, diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return notices;
    }

    /**
     * Important timeline count for one board, or all boards when board_id is null.
     */
    public int getImportantTimelineCount(String group_id, String party_id, String board_id, String searchText) {
        String query = " select count(*) from timelines where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (board_id != null) {
            query += " and board_id = '" + board_id + "'";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * board_ids null means no board filter. An empty list keeps only board-less rows (board_id =
     * ''). A non-empty list keeps board-less rows plus those in the list. Example: [b1, b2] adds
     * "and (board_id = '' or board_id in (...))" with getSelectionArgs filling the parentheses.
     */
    public int getImportantTimelineCount(String group_id, String party_id, List<String> board_ids, String searchText) {
        String query = " select count(*) from timelines where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (board_ids != null) {
            query += " and (board_id = '' ";
            if (!board_ids.isEmpty()) {
                query += " or board_id in (" + getSelectionArgs(board_ids) + ") ";
            }
            query += ") ";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Most recently marked important timeline for one board (or all when null), read with files
     * and maps.
     */
    public Timeline getImportantTimelineRecent(String group_id, String party_id, String board_id, String searchText) {
        String query = " select * from timelines where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (board_id != null) {
            query += " and board_id = '" + board_id + "'";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        Timeline diarys = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readTimelineDetailed(cursor, true, false, true);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * Same board_ids rules as the list-based count above: null for all boards, empty for
     * board-less only, otherwise board-less plus the listed boards.
     */
    public Timeline getImportantTimelineRecent(String group_id, String party_id, List<String> board_ids, String searchText) {
        String query = " select * from timelines where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (board_ids != null) {
            query += " and (board_id = '' ";
            if (!board_ids.isEmpty()) {
                query += " or board_id in (" + getSelectionArgs(board_ids) + ") ";
            }
            query += ") ";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by important_dt desc ";
        Cursor cursor = select(query);
        Timeline diarys = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readTimelineDetailed(cursor, true, false, true);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * Important timelines keyed by id. Its board filter differs from the count and recent
     * variants: an empty list keeps only board-less rows, and a non-empty list keeps only the
     * listed boards, without board-less rows. Results in a HashMap lose the important_dt order.
     */
    public Map<String, Timeline> getImportantTimelines(String group_id, String party_id, List<String> board_ids, String searchText) {
        String query = " select * from timelines where " +
                "group_id = '" + group_id + "' ";
        query += " and party_id = '" + party_id + "' ";
        if (board_ids == null) {
            // No board clause at all when board_ids is null.
            query += "";
        } else if (board_ids.isEmpty()) {
            query += " and board_id = '' ";
        } else {
            query += " and board_id in (" + getSelectionArgs(board_ids) + ") ";
        }
        query += " and deleted !='1' and important_dt != '' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or (content_body like '%" + escapeQuotes(searchText) + "%' ))";
        }
        query += " order by important_dt desc ";
        Map<String, Timeline> timelines = new HashMap<>();
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Timeline diarys = readTimelineDetailed(cursor, true, false, true);
                        timelines.put(diarys._id, diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return timelines;
    }

    /**
     * Reads a full _map row, including address and static_url, which reply rows do not keep.
     */
    public _Map getMap(Cursor cursor) {
        _Map map = new _Map();
        map._id = getString(cursor, "map_id");
        map.center = getString(cursor, "center");
        map.zoom = getFloat(cursor, "zoom");
        map.mapType = getString(cursor, "mapType");
        map.address = getString(cursor, "address");
        map.static_url = getString(cursor, "static_url");
        map.reg_dt = getString(cursor, "reg_dt");
        return map;
    }

    /**
     * Maps by article_id alone; readTimeline, readTimelineDetailed and readNotice use this form.
     */
    public List<_Map> getMaps(String article_id) {
        List<_Map> maps = new ArrayList<>();
        Cursor cursor = select(" select * from _map where article_id = '" + article_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        maps.add(getMap(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return maps;
    }

    /**
     * Scoped form with group and party; readSchedule uses it.
     */
    public List<_Map> getMaps(String group_id, String party_id, String article_id) {
        List<_Map> maps = new ArrayList<>();
        Cursor cursor = select(" select * from _map where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' and " +
                "article_id = '" + article_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        maps.add(getMap(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return maps;
    }

    /**
     * Attachments of one message, empty list when none.
     */
    public List<_File> getMessageFiles(String group_id, String party_id, String message_id) {
        String query = " select * from message_file where group_id = '" +
                getGroupId(group_id) + "' and party_id = '" + getPartyId(party_id) + "' and message_id = '" +
                message_id + "' ";
        Cursor cursor = select(query);
        List<_File> files = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = readMessageFile(cursor);
                        files.add(file);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return files;
    }

    /**
     * Single-notice detail read: files, goods, blinded record and maps all loaded. Null when the
     * id is unknown.
     */
    public Notice getNotice(String notice_id) {
        Notice diarys = null;
        Cursor cursor = select(" select * from notices where notice_id = '" + notice_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readNotice(cursor, true, true, true, true);

                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * Returns the stored local path of one notice attachment, or "" when there is no row.
     */
    public String getNoticeFileLocalPath(String notice_id, String files_id) {
        String path = "";
        Cursor cursor = select(" select * from notices_file where notice_id = '" + notice_id +
                "' and files_id = '" + files_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    path = getString(cursor, "files_local_path");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }

        }
        closeCursor(cursor);
        return path;
    }

    /**
     * Reads notices_file with its files_ prefix and files_local_path. Unlike getFile, this fills
     * file.path.
     */
    public List<_File> getNoticeFiles(String notice_id) {
        String query = " select * from notices_file where notice_id = '" + notice_id + "'";
        Cursor cursor = select(query);
        List<_File> files = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = new _File();
                        file._id = getString(cursor, "files_id");
                        file.name = getString(cursor, "files_name");
                        file.url = getString(cursor, "files_url");
                        file.size = getLong(cursor, "files_size");
                        file.md5 = getString(cursor, "files_md5");
                        file.thumb_url = getString(cursor, "files_thumb_url");
                        file.reg_dt = getString(cursor, "files_reg_dt");

                        file.width = getInt(cursor, "files_width");
                        file.height = getInt(cursor, "files_height");
                        file.thumb_width = getInt(cursor, "files_thumb_width");
                        file.thumb_height = getInt(cursor, "files_thumb_height");
                        file.large_url = getString(cursor, "files_large_url");
                        file.large_size = getLong(cursor, "files_large_size");

                        file.path = getString(cursor, "files_local_path");

                        files.add(file);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return files;
    }

    /**
     * 공지게시판
     */
    public List<_Good> getNoticeGoods(String notice_id) {
        // An empty id returns null, not an empty list, so callers must check for null. Every other
        // path returns a list.
        if (isEmpty(notice_id)) {
            return null;
        }
        // Oldest good first, ordered by _id ascending.
        String query = " select * from notices_good where notice_id ='" + notice_id + "' order by _id asc ";
        Cursor cursor = select(query);
        List<_Good> goods = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Good good = getGood(cursor);
                        goods.add(good);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return goods;
    }

    /**
     * Returns 0 when the notice does not exist; updateNoticeGood bases its new count on this
     * value.
     */
    public int getNoticeNumGood(String notice_id) {
        String query = " select num_good from notices where notice_id = '" + notice_id + "' ";

        int num_good = 0;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    num_good = getInt(cursor, "num_good");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return num_good;
    }

    /**
     * All replies of one notice. No order by is given, so the row order is whatever SQLite
     * returns.
     */
    public List<_Reply> getNoticeReplies(String article_id) {
        String query = "select * from notice_reply where article_id = '" + article_id + "' ";
        Cursor cursor = select(query);
        List<_Reply> Notices = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Reply Notice = readNoticeReply(cursor);
                        Notices.add(Notice);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return Notices;
    }

    /**
     * Null when that reply is not cached.
     */
    public _Reply getNoticeReply(String article_id, String reply_id) {
        String query = "select * from notice_reply where article_id = '" + article_id + "' and reply_id = '" + reply_id + "' ";
        Cursor cursor = select(query);
        NoticeReply Notice = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Notice = readNoticeReply(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return Notice;
    }

    /**
     * The 30 newest non-deleted notices, with files, blinded records and maps but without goods.
     */
    public List<Notice> getNotices(String group_id, String party_id) {
        List<Notice> notices = new ArrayList<>();
        String query = " select * from notices where group_id = '" + getGroupId(group_id) +
                "' and party_id = '" + getPartyId(party_id) + "' and deleted != '1' ";
        query += " order by reg_dt desc limit 30 ";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Notice diarys = readNotice(cursor, true, false, true, true);
                        notices.add(diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return notices;
    }

    /**
     * 공지사항 구함.
     */
    public Map<String, Notice> getNotices(String group_id, String party_id,
                                          String category_id, String searchText, boolean categorizedOnly, String selectedDate) {
        // Returns up to 30 newest matching notices keyed by id. selectedDate is an inclusive upper
        // bound on reg_dt, used for paging. Example: passing the reg_dt of the oldest notice shown
        // returns that notice again plus up to 29 older ones. ConcurrentHashMap does not keep the
        // reg_dt order.
        Map<String, Notice> notices = new ConcurrentHashMap<>();
        String query = " select * from notices where " +
                "group_id = '" + getGroupId(group_id) + "' ";
        query += "and party_id = '" + getPartyId(party_id) + "' ";
        if (categorizedOnly) {
            query += " and category_id != '' ";
        }
        if (category_id != null) {
            query += " and category_id = '" + category_id + "' ";
        }
        if (!isEmpty(selectedDate)) {
            // reg_dt is compared as text, so the stored format must sort in time order for this
            // bound to work.
            query += " and reg_dt <= '" + selectedDate + "' ";
        }
        query += " and deleted != '1' ";
        if (!isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) +
                    "%' or (content_body like '%" + escapeQuotes(searchText) + "%' and sec_type = '' ))";
        }
        query += " order by reg_dt desc limit 30 ";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Notice diarys = readNotice(cursor, true, false, false, true);
                        notices.put(diarys._id, diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return notices;
    }
    /**
     * Maps the type keys "timeline", "schedule" and "noti" to their table and id column. It
     * returns that row's current update_dt, not prev_update_dt. An unknown type gives "", while a
     * known type with no matching row gives null.
     */
    public String getPrevUpdateDate(String article_id, String type) {
        String table;
        String idColumn;
        switch (type) {
            case "timeline":
                table = "timelines";
                idColumn = "timeline_id";
                break;
            case "schedule":
                table = "schedules";
                idColumn = "schedule_id";
                break;
            case "noti":
                table = "notices";
                idColumn = "notice_id";
                break;
            default:
                return "";
        }
        String query = " select update_dt from " + table + " where " + idColumn + " = '" + article_id + "' ";

        String updateDate = null;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    updateDate = getString(cursor, "update_dt");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return updateDate;
    }

    /**
     * The table name is pasted into the SQL; it is meant to be one of the reply tables, all keyed
     * by article_id.
     */
    public int getReplyCount(String table, String article_id) {
        String query = " select count(*) from " + table + " where article_id = '" + article_id + "' ";

        int count = 0;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }

        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Reply attachments by reply_id alone, in the unprefixed layout getFile reads.
     */
    public List<_File> getReplyFiles(String reply_id) {
        String query = "select * from reply_file where reply_id = '" + reply_id + "' ";
        Cursor cursor = select(query);
        List<_File> files = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = getFile(cursor);
                        files.add(file);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return files;
    }

    /**
     * Single-schedule detail read with files, goods and maps. Null when the id is unknown.
     */
    public Schedule getSchedule(String schedule_id) {
        Schedule diarys = null;
        Cursor cursor = select(" select * from schedules where schedule_id = '" + schedule_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readSchedule(cursor, true, true, true);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * Participants of one schedule, empty list when none.
     */
    public List<Member> getScheduleMembers(String group_id, String party_id, String schedule_id) {
        String query = " select * from schedule_member where group_id = '" +
                getGroupId(group_id) + "' and party_id = '" + getPartyId(party_id) + "' and " +
                "schedule_id = '" + schedule_id + "' ";
        List<Member> members = new ArrayList<>();
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        members.add(readMember(cursor));
                    }
                    while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return members;
    }

    /**
     * Returns 0 for an unknown schedule; used by updateScheduleGood.
     */
    public int getScheduleNumGood(String schedule_id) {
        String query = " select num_good from schedules where schedule_id = '" + schedule_id + "' ";
        int num_good = 0;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    num_good = getInt(cursor, "num_good");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return num_good;
    }

    /**
     * All replies of one schedule, in the order SQLite returns them.
     */
    public List<_Reply> getScheduleReplies(String article_id) {
        String query = "select * from schedule_reply where article_id = '" + article_id + "' ";
        Cursor cursor = select(query);
        List<_Reply> schedules = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Reply schedule = readScheduleReply(cursor);
                        schedules.add(schedule);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return schedules;
    }

    /**
     * Null when that schedule reply is not cached.
     */
    public _Reply getScheduleReply(String article_id, String reply_id) {
        String query = "select * from schedule_reply where article_id = '" + article_id + "' and reply_id = '" + reply_id + "' ";
        Cursor cursor = select(query);
        ScheduleReply schedule = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    schedule = readScheduleReply(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return schedule;
    }

    /**
     * Every schedule of the party, including rows flagged deleted, with files and maps but no
     * goods.
     */
    public List<Schedule> getSchedules(String group_id, String party_id) {
        List<Schedule> schedules = new ArrayList<>();
        String query = " select * from schedules where group_id = '" + getGroupId(group_id) + "' and party_id = '" + getPartyId(party_id) + "' ";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Schedule diarys = readSchedule(cursor, true, false, true);

                        schedules.add(diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return schedules;
    }

    /**
     * Non-deleted schedules overlapping [start_dt, end_dt), with maps but without files or goods.
     * Values are compared as text. Example with range 10 to 20: 12-15 matches clause one, 5-12 and
     * 5-25 match clause two, 12-20 and 18-25 match clause three.
     */
    public List<Schedule> getSchedules(String group_id, String party_id, String start_dt, String end_dt) {
        List<Schedule> schedules = new ArrayList<>();
        String query = " select * from schedules where group_id = '" + getGroupId(group_id) +
                "' and party_id = '" + getPartyId(party_id) + "' and deleted != '1' ";
        // Clause one: the schedule lies inside the range, with its end strictly before end_dt.
        query += " and ((start_dt >= '" + start_dt + "' and end_dt < '" + end_dt + "')";
        // Clause two: the schedule starts at or before the range start and is still running there,
        // which also covers schedules enclosing the whole range.
        query += " or (start_dt <= '" + start_dt + "' and end_dt >= '" + start_dt + "')";
        // Clause three: the schedule starts before the range end and runs to or past it.
        query += " or (start_dt < '" + end_dt + "' and end_dt >= '" + end_dt + "'))";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Schedule diarys = readSchedule(cursor, false, false, true);

                        schedules.add(diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return schedules;
    }

    /**
     * Single-timeline detail read with files, goods and maps. Null when unknown.
     */
    public Timeline getTimeline(String timeline_id) {
        Timeline diarys = null;

        Cursor cursor = select(" select * from timelines where timeline_id = '" + timeline_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    diarys = readTimelineDetailed(cursor, true, true, true);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return diarys;
    }

    /**
     * Counts all timeline rows of the party, including those flagged deleted.
     */
    public int getTimelineCount(String group_id, String party_id) {
        int count = 0;

        Cursor cursor = select("select count(*) from timelines where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Returns the stored local path of one timeline attachment, or "" when there is no row.
     */
    public String getTimelineFileLocalPath(String timeline_id, String files_id) {
        String path = "";
        Cursor cursor = select(" select * from timelines_file where timeline_id = '" + timeline_id +
                "' and files_id = '" + files_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    path = getString(cursor, "files_local_path");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }

        }
        closeCursor(cursor);
        return path;
    }

    /**
     * Reads timelines_file with its files_ prefix and fills file.path from files_local_path.
     */
    public List<_File> getTimelineFiles(String timeline_id) {
        String query = " select * from timelines_file where timeline_id = '" + timeline_id + "'";
        Cursor cursor = select(query);
        List<_File> files = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = new _File();
                        file._id = getString(cursor, "files_id");
                        file.name = getString(cursor, "files_name");
                        file.url = getString(cursor, "files_url");
                        file.size = getLong(cursor, "files_size");
                        file.md5 = getString(cursor, "files_md5");
                        file.thumb_url = getString(cursor, "files_thumb_url");
                        file.reg_dt = getString(cursor, "files_reg_dt");

                        file.width = getInt(cursor, "files_width");
                        file.height = getInt(cursor, "files_height");
                        file.thumb_width = getInt(cursor, "files_thumb_width");
                        file.thumb_height = getInt(cursor, "files_thumb_height");
                        file.large_url = getString(cursor, "files_large_url");
                        file.large_size = getLong(cursor, "files_large_size");

                        file.path = getString(cursor, "files_local_path");

                        files.add(file);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return files;
    }

    public List<_Good> getTimelineGoods(String timeline_id) {
        // An empty id returns null, not an empty list; other paths return a list ordered by _id.
        if (isEmpty(timeline_id)) {
            return null;
        }
        String query = " select * from timelines_good where timeline_id ='" + timeline_id + "' order by _id asc ";
        Cursor cursor = select(query);
        List<_Good> goods = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Good good = getGood(cursor);
                        goods.add(good);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return goods;
    }

    /**
     * All timeline ids on a board, across groups and including rows flagged deleted.
     */
    public List<String> getTimelineId(String board_id) {
        String query = " select timeline_id from timelines where board_id = '" + board_id + "' ";

        List<String> ids = new ArrayList<>();
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        ids.add(getString(cursor, "timeline_id"));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return ids;
    }

    /**
     * Returns 0 for an unknown timeline; used by updateTimelineGood.
     */
    public int getTimelineNumGood(String timeline_id) {
        String query = " select num_good from timelines where timeline_id = '" + timeline_id + "' ";

        int num_good = 0;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    num_good = getInt(cursor, "num_good");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return num_good;
    }

    /**
     * All replies of one timeline, in the order SQLite returns them.
     */
    public List<_Reply> getTimelineReplies(String article_id) {
        String query = "select * from timeline_reply where article_id = '" + article_id + "' ";
        Cursor cursor = select(query);
        List<_Reply> timelines = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _Reply timeline = readTimelineReply(cursor);
                        timelines.add(timeline);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return timelines;
    }

    /**
     * Null when that timeline reply is not cached.
     */
    public _Reply getTimelineReply(String article_id, String reply_id) {
        String query = "select * from timeline_reply where article_id = '" + article_id + "' and reply_id = '" + reply_id + "' ";
        Cursor cursor = select(query);
        TimelineReply timeline = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    timeline = readTimelineReply(cursor);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return timeline;
    }

    /**
     * The 30 newest non-deleted timelines, with files and maps but no goods.
     */
    public List<Timeline> getTimelines(String group_id, String party_id) {
        List<Timeline> timelines = new ArrayList<>();
        String query =
                " select * from timelines where group_id = '" + getGroupId(group_id) +
                        "' and party_id = '" + getPartyId(party_id) + "' and deleted != '1'";
        query += " order by reg_dt desc limit 30 ";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Timeline diarys = readTimelineDetailed(cursor, true, false, true);

                        timelines.add(diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return timelines;
    }

    /**
     * 새소식 구함
     */
    public Map<String, Timeline> getTimelines(String group_id, String party_id,
                                              String board_id, String searchText, String selectedDate) {
        // Up to 30 newest matching timelines keyed by id. A null board_id covers all boards, and
        // selectedDate is an inclusive reg_dt bound for paging, as in getNotices. Body search has
        // no sec_type restriction here.
        Map<String, Timeline> timelines = new ConcurrentHashMap<>();
        String query = " select * from timelines where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' ";
        if (board_id != null) {
            query += " and board_id = '" + board_id + "' ";
        }
        query += " and  deleted != '1' ";
        if (searchText != null && !isEmpty(searchText)) {
            query += " and ( creator_name like '%" + escapeQuotes(searchText) + "%' or content_body like '%" + escapeQuotes(searchText) + "%' )";
        }

        if (!isEmpty(selectedDate)) {
            query += " and reg_dt <= '" + selectedDate + "'";
        }
        query += " order by reg_dt desc limit 30 ";
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Timeline diarys = readTimelineDetailed(cursor, true, false, true);

                        timelines.put(diarys._id, diarys);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return timelines;
    }

    /**
     * True when the inserted row id is positive; no existence check, so callers clear the old row
     * first, as insertNotice does with deleteBirthday.
     */
    public boolean insertBirthday(String group_id, String ref_id, Birthday birthday) {
        ContentValues values = toBirthdayValues(group_id, ref_id, birthday);
        return insert("birthday", values) > 0;
    }

    /**
     * Plain insert; insertNotice deletes the previous record for the article first.
     */
    public boolean insertBlinded(String group_id, String party_id, String board_id, Blinde blinde) {
        return insert("blinded", toBlindeValues(group_id, party_id, board_id, blinde)) > 0;
    }

    /**
     * Share and admin rows are written only after the board row is inserted. Each replaces that
     * board's previous rows only when the new list is non-empty.
     */
    public boolean insertBoard(BoardItem boardItem) {
        boolean result = false;
        ContentValues values = toBoardValues(boardItem);
        if (insert("board", values) > 0) {
            result = true;
        }
        if (result) {
            insertBoardShare(boardItem.group_id, boardItem._id, boardItem.share);
            insertBoardAdmin(boardItem.group_id, boardItem._id, boardItem.admins);
        }
        return result;
    }

    /**
     * An empty or null admin list leaves existing admin rows untouched, because the delete happens
     * only inside the non-empty branch.
     */
    public void insertBoardAdmin(String group_id, String board_id, List<GroupUser> admins) {
        if (admins != null && !admins.isEmpty()) {
            deleteBoardAdmin(group_id, board_id);
            for (GroupUser admin : admins) {
                ContentValues values = toBoardAdminValues(group_id, board_id, admin._id, admin.account_id);
                insert("board_admin", values);
            }
        }
    }

    /**
     * Same rule as admins: nothing is deleted or written for a missing or empty department list.
     */
    public void insertBoardShare(String group_id, String board_id, Share share) {
        if (share == null || share.departments == null || share.departments.isEmpty()) {
            return;
        }
        deleteBoardShare(group_id, board_id);
        for (String department : share.departments) {
            ContentValues values = toBoardShareValues(group_id, board_id, department);
            insert("board_share", values);
        }
    }

    /**
     * Replaces the whole board set of a group: everything is deleted first, then boards not
     * flagged deleted are inserted. A null or empty list just clears the group.
     */
    public void insertBoards(String group_id, List<BoardItem> boards) {
        deleteBoard(group_id);
        if (boards != null && !boards.isEmpty()) {
            for (BoardItem board : boards) {
                if (!board.deleted) {
                    insertBoard(board);
                }
            }
        }
    }

    /**
     * isInsertOnly skips the existence check and always inserts, which only suits a key known to
     * be absent. Otherwise this is an upsert on group, party and category id. The result is true
     * when a row was inserted or at least one was updated.
     */
    public boolean insertCategory(Category category, boolean isInsertOnly) {
        ContentValues values = toCategoryValues(category);
        if (isInsertOnly) {
            return insert("category", values) > 0;
        }
        if (!isExistCategory(category)) {
            return insert("category", values) > 0;
        } else {
            return update("category", values, " group_id = ? and party_id = ? and category_id = ?",
                    new String[]{getGroupId(category.group_id), getPartyId(category.party_id), category._id}) > 0;
        }
    }

    /**
     * Upserts a comment by reply_id and comment_id in the given table. Its files are upserted only
     * after the comment write succeeds. comment.files is iterated directly, so it must not be
     * null.
     */
    public boolean insertComment(String table, String group_id, String party_id, String article_id, String reply_id, Comment comment) {
        ContentValues values = toCommentValues(group_id, party_id, article_id, reply_id, comment);
        boolean result = false;
        if (!isExistComment(table, reply_id, comment._id)) {
            result = insert(table, values) > 0;
        } else {
            result = update(table, values, " reply_id =? and comment_id =? ",
                    new String[]{reply_id, comment._id}) > 0;
        }
        if (result) {
            insertCommentFiles(group_id, party_id, article_id, reply_id, comment._id, comment.files);
        }
        return result;
    }

    /**
     * Upserts each file by comment_id and file_id. Files missing from the list are not removed
     * here.
     */
    public void insertCommentFiles(String group_id, String party_id, String article_id, String reply_id, String comment_id, List<_File> files) {
        for (_File file : files) {
            ContentValues values = toCommentFileValues(group_id, party_id, article_id, reply_id, comment_id, file);
            if (!isExistCommentFile(comment_id, file._id)) {
                insert("comment_file", values);
            } else {
                update("comment_file", values, " comment_id =? and file_id =? ", new String[]{comment_id, file._id});
            }
        }
    }

    /**
     * One good row, true when the inserted row id is positive.
     */
    public boolean insertGood(String group_id, String party_id, String article_id, _Good good) {
        return insert("good", toGoodValues(group_id, party_id, article_id, good)) > 0;
    }

    /**
     * Replaces an article's goods: all old rows go first, so passing null or an empty list clears
     * them.
     */
    public void insertGoods(String group_id, String party_id, String article_id, List<_Good> goods) {
        deleteGood(group_id, party_id, article_id);
        if (goods != null && !goods.isEmpty()) {
            for (_Good good : goods) {
                insertGood(group_id, party_id, article_id, good);
            }
        }
    }

    /**
     * One _map row, true when the inserted row id is positive.
     */
    public boolean insertMap(String group_id, String party_id, String article_id, _Map map) {
        return insert("_map", toMapValues(group_id, party_id, article_id, map)) > 0;
    }

    /**
     * Replaces an article's maps the same way: delete all, then insert the given list.
     */
    public void insertMaps(String group_id, String party_id, String article_id, List<_Map> maps) {
        deleteMapsInArticle(group_id, party_id, article_id);
        if (maps != null && !maps.isEmpty()) {
            for (_Map map : maps) {
                insertMap(group_id, party_id, article_id, map);
            }
        }
    }

    /**
     * Upserts a message. Existence is checked by group, party and notice_id, not by message_id, so
     * a later message with the same notice_id overwrites the earlier row. After a successful
     * write, attachments are replaced by message_id.
     */
    public boolean insertMessage(Message message) {
        boolean result = false;
        ContentValues values = toMessageValues(message);
        if (!isExistMessage(message.group_id, message.party_id, message.notice_id)) {
            result = insert("message", values) > 0;
        } else {
            result = update("message", values, " group_id = ? and party_id = ? and notice_id = ? ",
                    new String[]{getGroupId(message.group_id), getPartyId(message.party_id), message.notice_id}) > 0;
        }
        if (result) {
            // Old attachments are removed even when the new message has none, so the file list
            // always matches the latest message.
            deleteMessageFiles(message.group_id, message.party_id, message._id);
            if (message.files != null) {
                insertMessageFiles(message.group_id, message.party_id, message._id, message.files);
            }
        }
        return result;
    }

    public boolean insertMessageFile(String group_id, String party_id, String message_id, _File file) {
        return insert("message_file", toMessageFileValues(group_id, party_id, message_id, file)) > 0;
    }

    /**
     * Inserts each file without an existence check; insertMessage clears them first.
     */
    public void insertMessageFiles(String group_id, String party_id, String message_id, List<_File> files) {
        for (_File file : files) {
            insertMessageFile(group_id, party_id, message_id, file);
        }
    }

    /**
     * Writes a batch of messages in one transaction. A null or empty list returns before any
     * transaction starts. An exception rolls back the whole batch through endTransaction.
     */
    public void insertMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        try {
            beginTransaction();
            for (Message message : messages) {
                insertMessage(message);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Writes a notice (insert only, or upsert by notice_id). After a successful write it refreshes
     * the children: files through ArticleFileDB.adds, blinded record, maps and birthday, each
     * cleared and rewritten. Goods and replies are left to their own methods.
     */
    public boolean insertNotice(Notice notice, boolean isInsertOnly) {
        boolean result = false;
        ContentValues values = toNoticeValues(notice);
        if (isInsertOnly) {
            result = insert("notices", values) > 0;
        } else {
            if (!isExistNotice(notice._id)) {
                result = insert("notices", values) > 0;
            } else {
                result = update("notices", values, " notice_id = ? ", new String[]{notice._id}) > 0;
            }
        }
        if (result) {
            ArticleFileDB.getInstance().adds(getGroupId(notice.group_id), getPartyId(notice.party_id), notice._id, notice.files);
            // Clearing the blinded record before the conditional insert means a notice unblinded
            // on the server loses its local record.
            deleteBlined(getGroupId(notice.group_id), getPartyId(notice.party_id), notice._id);
            if (notice.blinded != null) {
                insertBlinded(getGroupId(notice.group_id), getPartyId(notice.party_id), notice._id, notice.blinded);
            }
            insertMaps(getGroupId(notice.group_id), getPartyId(notice.party_id), notice._id, notice.maps);
            // Same pattern for the birthday: a notice without one drops any stored birthday.
            deleteBirthday(notice._id);
            if (notice.birthday != null) {
                insertBirthday(getGroupId(notice.group_id), notice._id, notice.birthday);
            }
        }
        return result;
    }

    /**
     * Upserts one good of a notice by notice_id and good_id; an empty good_id is rejected with
     * false before any query runs.
     */
    public boolean insertNoticeGood(String group_id, String party_id, String notice_id, String good_id, String good_emoticon) {
        if (TextUtils.isEmpty(good_id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("notice_id", getString(notice_id));
        values.put("good_id", getString(good_id));
        values.put("good_emoticon", getString(good_emoticon));
        if (isExistNoticeGood(notice_id, good_id)) {
            return updateNoticeGood(notice_id, good_id, values);
        }
        return insert("notices_good", values) > 0;
    }

    /**
     * Plain insert without an existence check, used by insertNoticeGoods after it cleared the
     * notice's goods.
     */
    public boolean insertNoticeGood(_Good good, String group_id, String party_id, String notice_id) {
        if (good == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("notice_id", getString(notice_id));
        values.put("good_id", getString(good.id));
        values.put("good_emoticon", getString(good.emoticon));
        return insert("notices_good", values) > 0;
    }

    /**
     * Replaces a notice's goods: all are deleted, then each entry with a non-empty id is inserted.
     * Entries with empty ids are skipped.
     */
    public void insertNoticeGoods(List<_Good> goods, String group_id, String party_id, String notice_id) {
        deleteNoticeGoods(group_id, party_id, notice_id);
        if (goods != null && !goods.isEmpty()) {
            for (_Good good : goods) {
                if (isEmpty(good.id)) {
                    continue;
                }
                insertNoticeGood(good, group_id, party_id, notice_id);
            }
        }
    }

    /**
     * Every element goes through insertReply, which picks notice_reply and notice_comment from its
     * runtime type.
     */
    public void insertNoticeReplies(String group_id, String party_id, String article_id, List<NoticeReply> replies) {
        for (_Reply reply : replies) {
            insertReply(group_id, party_id, article_id, reply);
        }
    }

    /**
     * Picks the reply and comment tables from the reply's runtime type. Any other _Reply subclass
     * returns false without writing. The reply is upserted by article_id and reply_id. On success
     * its files are upserted, and all its comments are deleted and rewritten, so comments dropped
     * on the server vanish locally while dropped files stay. reply.comments must not be null.
     */
    public boolean insertReply(String group_id, String party_id, String article_id, _Reply reply) {
        boolean result = false;
        String table = "";
        String comment_table = "";
        if (reply instanceof NoticeReply) {
            table = "notice_reply";
            comment_table = "notice_comment";
        } else if (reply instanceof ScheduleReply) {
            table = "schedule_reply";
            comment_table = "schedule_comment";
        } else if (reply instanceof TimelineReply) {
            table = "timeline_reply";
            comment_table = "timeline_comment";
        } else {
            return result;
        }
        ContentValues values = toReplyValues(group_id, party_id, article_id, reply);
        if (!isExistReply(table, article_id, reply._id)) {
            result = insert(table, values) > 0;
        } else {
            result = update(table, values, "article_id =? and reply_id =? ",
                    new String[]{article_id, reply._id}) > 0;
        }
        if (result) {
            insertReplyFiles(group_id, party_id, article_id, reply._id, reply.files);
            // Deleting before the loop makes the comment set an exact copy of reply.comments;
            // without it, removed comments would remain.
            deleteComments(comment_table, group_id, party_id, article_id, reply._id);
            for (Comment comment : reply.comments) {
                insertComment(comment_table, group_id, party_id, article_id, reply._id, comment);
            }
        }
        return result;
    }

    /**
     * Upserts each reply file by reply_id and file_id; files no longer listed are not deleted.
     */
    public void insertReplyFiles(String group_id, String party_id, String article_id, String reply_id, List<_File> files) {
        for (_File file : files) {
            ContentValues values = toReplyFileValues(group_id, party_id, article_id, reply_id, file);
            if (!isExistReplyFile(reply_id, file._id)) {
                insert("reply_file", values);
            } else {
                update("reply_file", values, "reply_id = ? and file_id =? ",
                        new String[]{reply_id, file._id});
            }
        }
    }

    /**
     * Writes a schedule (insert only, or upsert by schedule_id). After a successful write, files
     * are sent to ArticleFileDB.adds, and members, alarms and maps are each replaced by
     * delete-then-insert. Goods and replies are handled elsewhere.
     */
    public boolean insertSchedule(Schedule schedule, boolean isInsertOnly) {
        boolean result = false;
        ContentValues values = toScheduleValues(schedule);
        if (isInsertOnly) {
            result = insert("schedules", values) > 0;
        } else {
            if (!isExistSchedule(schedule._id)) {
                result = insert("schedules", values) > 0;
            } else {
                result = update("schedules", values, " schedule_id = ? ", new String[]{schedule._id}) > 0;
            }
        }
        if (result) {
            ArticleFileDB.getInstance().adds(getGroupId(schedule.group_id),
                    getPartyId(schedule.party_id), schedule._id, schedule.files);
            insertScheduleMembers(getGroupId(schedule.group_id), getPartyId(schedule.party_id), schedule._id, schedule.members);
            insertScheduleAlrams(getGroupId(schedule.group_id), getPartyId(schedule.party_id), schedule._id, schedule.alarms);
            // insertMaps gets the raw ids; toMapValues applies getGroupId and getPartyId itself.
            insertMaps(schedule.group_id, schedule.party_id, schedule._id, schedule.maps);
        }
        return result;
    }

    /**
     * Inserts one alarm row with no existence check; insertScheduleAlrams clears the schedule's
     * alarms first.
     */
    public boolean insertScheduleAlram(String group_id, String party_id, String schedule_id, _Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getGroupId(party_id));
        values.put("schedule_id", schedule_id);
        values.put("ago", alarm.ago);
        values.put("time", alarm.time);
        return insert("schedule_alarm", values) > 0;
    }

    /**
     * Replaces a schedule's alarms; null or empty clears them.
     */
    public void insertScheduleAlrams(String group_id, String party_id, String schedule_id, List<_Alarm> alarms) {
        deleteScheduleAlram(group_id, party_id, schedule_id);
        if (alarms != null && !alarms.isEmpty()) {
            for (_Alarm alarm : alarms) {
                insertScheduleAlram(group_id, party_id, schedule_id, alarm);
            }
        }
    }

    /**
     * Inserts one participant row with no existence check; insertScheduleMembers clears the
     * schedule's members first.
     */
    public boolean insertScheduleMember(String group_id, String party_id, String schedule_id, Member member) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getGroupId(party_id));
        values.put("schedule_id", schedule_id);
        values.put("member_id", member._id);
        values.put("state", member.state);
        return insert("schedule_member", values) > 0;
    }

    /**
     * Replaces a schedule's participants; null or empty clears them.
     */
    public void insertScheduleMembers(String group_id, String party_id, String schedule_id, List<Member> members) {
        deleteScheduleMember(group_id, party_id, schedule_id);
        if (members != null && !members.isEmpty()) {
            for (Member member : members) {
                insertScheduleMember(group_id, party_id, schedule_id, member);
            }
        }
    }

    /**
     * Every element goes through insertReply, which picks schedule_reply and schedule_comment from
     * its runtime type.
     */
    public void insertScheduleReplies(String group_id, String party_id, String article_id, List<ScheduleReply> replies) {
        for (_Reply reply : replies) {
            insertReply(group_id, party_id, article_id, reply);
        }
    }

    /**
     * Writes a timeline (insert only, or upsert by timeline_id). After a successful write, files
     * go to ArticleFileDB.adds and maps are replaced. Goods and replies are not touched.
     */
    public boolean insertTimeline(Timeline timeline, boolean isInsertOnly) {
        boolean result = false;
        ContentValues values = toTimelineValues(timeline);
        if (isInsertOnly) {
            result = insert("timelines", values) > 0;
        } else {
            if (!isExistTimeline(timeline._id)) {
                result = insert("timelines", values) > 0;
            } else {
                result = update("timelines", values, " timeline_id = ? ", new String[]{timeline._id}) > 0;
            }
        }
        if (result) {
            ArticleFileDB.getInstance().adds(getGroupId(timeline.group_id),
                    getPartyId(timeline.party_id), timeline._id, timeline.files);
            insertMaps(timeline.group_id, timeline.party_id, timeline._id, timeline.maps);
        }
        return result;
    }

    /**
     * Every element goes through insertReply, which picks timeline_reply and timeline_comment from
     * its runtime type.
     */
    public void insertTimelineReplies(String group_id, String party_id, String article_id, List<TimelineReply> replies) {
        for (_Reply reply : replies) {
            insertReply(group_id, party_id, article_id, reply);
        }
    }

    /**
     * Existence checks use count(*), which always returns one row. moveToFirst succeeds even when
     * nothing matches, and the getInt(0) > 0 test decides. A null cursor reads as false.
     */
    public boolean isExistBlinded(String group_id, String party_id, String board_id) {
        String query = "select count(*) from blinded where " +
                "group_id = '" + group_id + "' and " +
                "party_id = '" + party_id + "' and " +
                "board_id = '" + board_id + "' ";
        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * True when the group has at least one board row.
     */
    public boolean isExistBoard(String group_id) {
        boolean result = false;
        Cursor cursor = select("select count(*) from board where group_id = '" + group_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Checks category existence with the same key, including the getGroupId and getPartyId calls,
     * as the update in insertCategory, so the upsert finds the row it will update.
     */
    public boolean isExistCategory(String group_id, String party_id, String category_id) {
        boolean result = false;
        Cursor cursor = select("select count(*) from category where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' and " +
                "category_id = '" + category_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Convenience form used by insertCategory.
     */
    public boolean isExistCategory(Category category) {
        return isExistCategory(category.group_id, category.party_id, category._id);
    }

    /**
     * The table name is pasted into the SQL, as in getComments; it must be the comment table
     * insertComment writes to.
     */
    public boolean isExistComment(String table, String reply_id, String comemnt_id) {
        String query = " select count(*) from " + table + " where reply_id = '" + reply_id + "' and comment_id = '" + comemnt_id + "'";
        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Key for the comment-file upsert in insertCommentFiles.
     */
    public boolean isExistCommentFile(String comemnt_id, String file_id) {
        String query = " select count(*) from comment_file where comment_id = '" + comemnt_id + "' and file_id = '" + file_id + "'";
        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Key for the message upsert: group, party and notice_id, matching the update's where clause
     * in insertMessage.
     */
    public boolean isExistMessage(String group_id, String party_id, String notice_id) {
        String query = "select count(*) from message where " +
                "group_id = '" + getGroupId(group_id) + "' and " +
                "party_id = '" + getPartyId(party_id) + "' and " +
                "notice_id = '" + notice_id + "' ";
        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Looks a notice up by notice_id alone, matching the update in insertNotice.
     */
    public boolean isExistNotice(String notice_id) {
        boolean result = false;
        Cursor cursor = select("select count(*) from notices where notice_id = '" + notice_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Key for the notice-good upsert.
     */
    public boolean isExistNoticeGood(String notice_id, String good_id) {
        String query = " select count(*) from notices_good where notice_id = '" + notice_id + "' and good_id = '" + good_id + "'";
        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Key for the reply upsert, matching the where clause of insertReply's update.
     */
    public boolean isExistReply(String table, String article_id, String reply_id) {
        String query = " select count(*) from " + table + " where article_id = '" + article_id + "' and reply_id = '" + reply_id + "'";

        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Key for the reply-file upsert.
     */
    public boolean isExistReplyFile(String reply_id, String file_id) {
        String query = " select count(*) from reply_file where reply_id = '" + reply_id + "' and file_id = '" + file_id + "'";

        boolean result = false;
        Cursor cursor = select(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Looks a schedule up by schedule_id alone, matching the update in insertSchedule.
     */
    public boolean isExistSchedule(String schedule_id) {
        boolean result = false;
        Cursor cursor = select("select count(*) from schedules where schedule_id = '" + schedule_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Looks a timeline up by timeline_id alone, matching the update in insertTimeline.
     */
    public boolean isExistTimeline(String timeline_id) {
        boolean result = false;
        Cursor cursor = select("select count(*) from timelines where timeline_id = '" + timeline_id + "' ");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Sets num_reply on one article. The table name selects the id column: notices uses notice_id,
     * schedules uses schedule_id, and any other name falls to the default, which assumes a
     * timeline_id column. Example: "timelines" updates by timeline_id.
     */
    public boolean updateArticleReplyNum(String table, String article_id, int num) {
        ContentValues values = new ContentValues();
        values.put("num_reply", num);
        switch (table) {
            case "notices":
                return update(table, values, " notice_id = ? ", new String[]{article_id}) > 0;
            case "schedules":
                return update(table, values, " schedule_id = ? ", new String[]{article_id}) > 0;
            default:
                return update(table, values, " timeline_id = ? ", new String[]{article_id}) > 0;
        }
    }

    /**
     * Overwrites an existing notices_good row; insertNoticeGood calls it when the pair already
     * exists.
     */
    public boolean updateNoticeGood(String notice_id, String good_id, ContentValues values) {
        return update("notices_good", values, " notice_id =? and good_id =? ",
                new String[]{notice_id, good_id}) > 0;
    }

    /**
     * Read-modify-write of a notice's like count. Example: num_good 3 with is_my_good true stores
     * 4. num_good 0 with false becomes -1, is clamped to 0, and 0 is stored. is_my_good is set in
     * the same update.
     */
    public boolean updateNoticeGood(String notice_id, boolean is_my_good) {
        int num_good = getNoticeNumGood(notice_id);
        if (is_my_good) {
            num_good++;
        } else {
            num_good--;
            if (num_good < 0) {
                num_good = 0;
            }
        }
        ContentValues values = new ContentValues();
        values.put("is_my_good", getBoolToInt(is_my_good));
        values.put("num_good", num_good);
        return update("notices", values, " notice_id = ? ", new String[]{notice_id}) > 0;
    }

    /**
     * Stores the preview URL that readNotice later uses for its UrlPreviewDB lookup.
     */
    public boolean updateNoticePreviewUrl(String notice_id, String preview_url) {
        ContentValues values = new ContentValues();
        values.put("preview_url", preview_url);
        return update("notices", values, " notice_id = ? ", new String[]{notice_id}) > 0;
    }

    /**
     * Uses the same type keys as getPrevUpdateDate; an unknown type returns false without touching
     * the database. The stored value is what readNotice, readSchedule and readTimelineDetailed put
     * into prev_update_dt.
     */
    public boolean updatePrevUpdateDate(String id, String prev_update_dt, String type) {
        String table = "";
        String id_txt = "";
        switch (type) {
            case "timeline":
                table = "timelines";
                id_txt = "timeline_id =? ";
                break;
            case "schedule":
                table = "schedules";
                id_txt = "schedule_id =? ";
                break;
            case "noti":
                table = "notices";
                id_txt = "notice_id =? ";
                break;
            default:
                return false;
        }
        ContentValues values = new ContentValues();
        values.put("prev_update_dt", prev_update_dt);
        // True only when at least one row was updated.
        return update(table, values, id_txt, new String[]{id}) <= 0 ? false : true;
    }

    /**
     * Same clamped read-modify-write as updateNoticeGood, on the schedules table.
     */
    public boolean updateScheduleGood(String schedule_id, boolean is_my_good) {
        int num_good = getScheduleNumGood(schedule_id);
        if (is_my_good) {
            num_good++;
        } else {
            num_good--;
            if (num_good < 0) {
                num_good = 0;
            }
        }
        ContentValues values = new ContentValues();
        values.put("is_my_good", getBoolToInt(is_my_good));
        values.put("num_good", num_good);
        return update("schedules", values, " schedule_id = ? ", new String[]{schedule_id}) > 0;
    }

    /**
     * Same clamped read-modify-write as updateNoticeGood, on the timelines table.
     */
    public boolean updateTimelineGood(String timeline_id, boolean is_my_good) {
        int num_good = getTimelineNumGood(timeline_id);
        if (is_my_good) {
            num_good++;
        } else {
            num_good--;
            if (num_good < 0) {
                num_good = 0;
            }
        }
        ContentValues values = new ContentValues();
        values.put("is_my_good", getBoolToInt(is_my_good));
        values.put("num_good", num_good);
        return update("timelines", values, " timeline_id = ? ", new String[]{timeline_id}) > 0;
    }

    /**
     * Stores the preview URL that readTimelineDetailed later uses for its UrlPreviewDB lookup.
     */
    public boolean updateTimelinePreviewUrl(String timeline_id, String preview_url) {
        ContentValues values = new ContentValues();
        values.put("preview_url", preview_url);
        return update("timelines", values, " timeline_id = ? ", new String[]{timeline_id}) > 0;
    }

}
