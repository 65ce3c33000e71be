package net.brabevel.oitalk.database;

import android.content.ContentValues;
import java.util.List;
import java.util.Map;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Member;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model._Alarm;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;

/**
 * Every write goes through the one SQLiteHelper built from the application context. Upserts check
 * whether the row exists, then insert or update, and report success as an insert id above 0 or the
 * update's result.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Upserts one group row into request_join_group, keyed by group._id, and returns false for a
     * null group. Optional nested objects that are null leave their columns out of the values, so
     * an update keeps what was stored before. Photo and board are the exceptions: they write fixed
     * defaults when absent.
     */
    public boolean insertRequestJoinGroup(Group group, boolean notifyChange) {
        if(this.dbHelper == null || group == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", nullToEmpty(group._id));
        value.put("type", nullToEmpty(group.type));
        value.put("category", nullToEmpty(group.category));
        value.put("creator_id", nullToEmpty(group.creator_id));
        value.put("name", nullToEmpty(group.name));
        value.put("lower_name", nullToEmpty(group.lower_name));

        value.put("taxpayer_id_num", nullToEmpty(group.taxpayer_id_num));
        value.put("business_type", nullToEmpty(group.business_type));
        value.put("business_item", nullToEmpty(group.business_item));

        if(group.office != null) {
            value.put("office_post_code", nullToEmpty(group.office.post_code));
            value.put("office_addr", nullToEmpty(group.office.addr));
            value.put("office_lower_addr", nullToEmpty(group.office.lower_addr));
        }

        if(group.sign != null) {
            if(group.sign.flag != null) {
                value.put("sign_flag_visible", toInt(group.sign.flag.visible));
                value.put("sign_flag_name", nullToEmpty(group.sign.flag.name));
                value.put("sign_flag_expiration_dt", nullToEmpty(group.sign.flag.expiration_dt));
            }
            if(group.sign.sticker != null) {
                value.put("sign_sticker_visible", toInt(group.sign.sticker.visible));
                value.put("sign_sticker_bg_color", nullToEmpty(group.sign.sticker.bg_color));
                value.put("sign_sticker_color", nullToEmpty(group.sign.sticker.color));
                value.put("sign_sticker_text", nullToEmpty(group.sign.sticker.text));
                value.put("sign_sticker_expiration_dt", nullToEmpty(group.sign.sticker.expiration_dt));
            }
        }

        if(group.photo != null) {
            value.put("photo_pattern_name", nullToEmpty(group.photo.pattern_name));
            value.put("photo_url", nullToEmpty(group.photo.url));
            value.put("photo_thumb_url", nullToEmpty(group.photo.thumb_url));
            value.put("photo_width", group.photo.getWidth());
            value.put("photo_height", group.photo.getHeight());
            value.put("photo_thumb_width", group.photo.getThumbWidth());
            value.put("photo_thumb_height", group.photo.getThumbHeight());
        } else {
            value.put("photo_url", "");
            value.put("photo_thumb_url", "");
            value.put("photo_width", 0);
            value.put("photo_height", 0);
            value.put("photo_thumb_width", 0);
            value.put("photo_thumb_height", 0);
        }

        // These four are put without nullToEmpty, so a null field is stored as NULL rather than
        // "".
        value.put("desc", group.desc);
        value.put("url", group.url);
        value.put("dn_url", group.dn_url);
        value.put("ip", group.ip);

        if(group.board != null) {
            value.put("board_notice", toInt(group.board.notice));
            value.put("board_schedule", toInt(group.board.schedule));
            value.put("board_timeline", toInt(group.board.timeline));
            value.put("board_not_use_nor_category", toInt(group.board.not_use_nor_category));
        } else {
            value.put("board_notice", false);
            value.put("board_schedule", false);
            value.put("board_timeline", false);
            value.put("board_not_use_nor_category", true);
        }

        if(group.subscription != null) {
            value.put("subscription_type", nullToEmpty(group.subscription.type));
            value.put("subscription_pay_day", group.subscription.pay_day);
            value.put("expiration_dt", nullToEmpty(group.subscription.expiration_dt));
            if(group.subscription.ex_report != null) {
                value.put("ex_report_d30", group.subscription.ex_report.d30);
                value.put("ex_report_d15", group.subscription.ex_report.d15);
                value.put("ex_report_d7", group.subscription.ex_report.d7);
                value.put("ex_report_d1", group.subscription.ex_report.d1);
                value.put("ex_report_d0", group.subscription.ex_report.d0);
            }
        }

        value.put("reg_state", group.reg_state);
        value.put("reg_dt", nullToEmpty(group.reg_dt));
        value.put("update_dt", nullToEmpty(group.update_dt));
        value.put("deleted_group_dt", nullToEmpty(group.deleted_group_dt));

        if(group.agree != null) {
            value.put("agree", nullToEmpty(group.agree));
        }

        value.put("group_user_id", nullToEmpty(group.group_user_id));

        value.put("admin", toInt(group.admin));
        value.put("department_admin", toInt(group.department_admin));
        value.put("user_policy_shown_org", group.user_policy_shown_org);

        if(group.oicall != null) {
            value.put("group_oicall_enabled", toInt(group.oicall.enabled));
            value.put("group_oicall_remaining_sec", group.oicall.remaining_sec);
            value.put("group_oicall_update_dt", nullToEmpty(group.oicall.update_dt));
        }

        // group_user columns are written only when group_user has a non-empty _id. Otherwise an
        // update leaves the earlier group_user values in place.
        if (group.group_user != null && !isEmptyString(group.group_user._id)) {
            value.put("group_user_user_id", nullToEmpty(group.group_user._id));
            value.put("group_user_agree", group.group_user.agree);
            value.put("group_user_admin", toInt(group.group_user.admin));
            value.put("group_user_department_admin", toInt(group.group_user.department_admin));

            if (group.group_user.policy != null) {
                value.put("group_user_policy_shown_org", group.group_user.policy.shown_org);
            }

            if(group.group_user.oicall != null) {
                value.put("group_user_oicall_enabled", toInt(group.group_user.oicall.enabled));
                value.put("group_user_oicall_remaining_sec", group.group_user.oicall.remaining_sec);
            }
        }

        // 계정별 과금정보
        if(group.usage != null) {
            value.put("usage_id", nullToEmpty(group.usage._id));
            value.put("usage_ref_id", nullToEmpty(group.usage.ref_id));
            if(group.usage.cash != null) {
                // Cash amounts are stored as text from toString(), and a missing amount is stored
                // as "0".
                value.put("usage_cash_free", (group.usage.cash.free != null) ? group.usage.cash.free.toString() : "0");
                value.put("usage_cash_paid", (group.usage.cash.paid != null) ? group.usage.cash.paid.toString() : "0");
            }
            if(group.usage.user != null) {
                value.put("usage_user_free", group.usage.user.free);
                value.put("usage_user_paid", group.usage.user.paid);
            }
            value.put("usage_update_dt", nullToEmpty(group.usage.update_dt));
        }

        if(group.ui != null) {
            value.put("ui_hide_mobi_phone", toInt(group.ui.hide_mobi_phone));
            value.put("ui_hide_not_install_user", group.ui.hide_not_install_user);
        }
        if(group.board != null) {
            value.put("open_notice_at_add", toInt(group.board.open_notice_at_add));
            value.put("open_schedule_at_add", toInt(group.board.open_schedule_at_add));
            value.put("open_timeline_at_add", toInt(group.board.open_timeline_at_add));
        }

        //invite rule
        if(group.request_join != null) {
            value.put("request_join_show_banner", toInt(group.request_join.show_banner));
            value.put("request_join_enable_request", toInt(group.request_join.enable_request));
            value.put("request_join_email", toInt(group.request_join.member_info.email));
            value.put("request_join_name", toInt(group.request_join.member_info.name));
            value.put("request_join_mobi_phone", toInt(group.request_join.member_info.mobi_phone));
            value.put("request_join_home_addre", toInt(group.request_join.member_info.home_addr));
            value.put("request_join_sex", toInt(group.request_join.member_info.sex));
            value.put("request_join_birthday", toInt(group.request_join.member_info.birthday));
            value.put("request_join_recommender", toInt(group.request_join.member_info.recommender));
            value.put("request_join_auto_approval", toInt(group.request_join.auto_approval));

        }
        // The existence check and the write are two separate steps. They stay consistent in a
        // batch only when the caller holds a transaction, as insertRequestJoinGroups can.
        if (!isExistRequestGroup(group._id)) {
            success = dbHelper.insert("request_join_group", value, notifyChange) > 0;
        } else {
            // group_id is dropped because the row is matched by group._id, passed separately, so
            // the key column is not rewritten.
            value.remove("group_id");
            success = updateRequestJoinGroup(value, group._id, notifyChange);
        }
        return success;
    }

    /**
     * Batch sync: groups flagged deleted are removed and all others are upserted without per-row
     * notification. setTransactionSuccessful is reached only if the whole loop finishes, and
     * endTransaction runs from finally even when an item throws.
     */
    public void insertRequestJoinGroups(List<Group> groups, boolean runTransaction) {
        if(groups == null) return;
        try {
            if (runTransaction) beginTransaction();
            for (Group group : groups) {
                if(!group.deleted) {
                    insertRequestJoinGroup(group, false);
                } else {
                    deleteRequestJoinGroup(group._id);
                }
            }
            if (runTransaction) setTransactionSuccessful();
        } finally {
            if (runTransaction) endTransaction();
        }

    }

    /*
     * OI Call 등록 처리
     **********************************************************************************************/
    // 대표 번호 리스트 저장
    public void insertRepresentatives(List<String> phoneNumbers) {
        // The table is cleared first, so afterwards it holds exactly the numbers in phoneNumbers.
        // A number repeated in the list takes the update path rather than adding a second row.
        this.dbHelper.delete("group_oicall_select_representative", null, null);
        for (int i = 0, count = phoneNumbers.size(); i < count; i++) {
            insertRepresentative(phoneNumbers.get(i), false);
        }
    }

    // 대표 번호 등록 처리
    public boolean insertRepresentative(String phoneNumber, boolean notifyChange) {
        if(this.dbHelper == null || phoneNumber == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", nullToEmpty(phoneNumber));
        if (!isExistRepresentative(phoneNumber)) {
            success = this.dbHelper.insert("group_oicall_select_representative", value, notifyChange) > 0;
        } else {
            success = updateOicallRepresentative(value, phoneNumber, notifyChange);
        }
        return success;
    }

    // OI 번호 & 회원이름을 저장
    public boolean insertRegPhoneNumber(String serverPhoneNumber, String phoneNumber, String name, boolean notifyChange) {
        if(this.dbHelper == null || serverPhoneNumber == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(serverPhoneNumber));
        value.put("phone_number", nullToEmpty(phoneNumber));
        value.put("reg_name", nullToEmpty(name));

        // The existence check uses the raw serverPhoneNumber, while the stored group_id goes
        // through orDefaultId.
        if (!isExistRegPhoneNumber(serverPhoneNumber)) {
            success = this.dbHelper.insert("group_oicall_reg_phone_number", value, notifyChange) > 0;
        } else {
            value.remove("group_id");
            success = updateOicallRegPhoneNumber(value, serverPhoneNumber, notifyChange);
        }
        return success;
    }
    /**********************************************************************************************/


    /**
     * PartyUser
     */
    public void insertPartyUsers(List<PartyUser> list, boolean runTransaction) {
        if(list == null || list.isEmpty()) return;
        try {
            if(runTransaction) beginTransaction();
            for(int i = 0; i < list.size(); i++) {
                PartyUser item = list.get(i);
                insertPartyUser(item, false);
            }
            if(runTransaction) setTransactionSuccessful();
        } finally {
            if(runTransaction) endTransaction();
        }
    }

    /**
     * party
     */
    public void insertPartys(List<Party> partys, boolean runTransaction) {
        if(partys == null) return;
        try
        {
            if(runTransaction) beginTransaction();
            for(Party party : partys) {
                if(!party.deleted) {
                    insertParty(party, false);
                } else {
                    deleteParty(party.group_id, party._id, false);
                    deletePartyUsers(party._id, false);
                }
            }
            if(runTransaction) setTransactionSuccessful();
        } finally {
            if(runTransaction) endTransaction();
        }
    }

    /**
     * Schedule
     */
    public boolean insertSchedule(Schedule schedule, boolean read, boolean useTrans) {
        if(this.dbHelper == null || schedule == null) return false;
        boolean success = false;

        // Group and party ids are normalised the same way (orDefaultId, nullToEmpty2) for
        // schedules, schedules_file, schedules_good and schedule_comment, so lookups across these
        // tables match.
        final String groupId = orDefaultId(schedule.group_id);
        final String partyId = nullToEmpty2(schedule.party_id);

        ContentValues value = new ContentValues();
        value.put("schedule_id", nullToEmpty(schedule._id));
        value.put("type", nullToEmpty(schedule.type));
        value.put("group_id", groupId);
        value.put("party_id", partyId);

        if(schedule.target != null) {
            value.put("target_departments", nullToEmpty(convertListItemToStr(schedule.target.departments)));
            value.put("target_group_user_ids", nullToEmpty(convertListItemToStr(schedule.target.group_user_ids)));
        }
        value.put("departments", nullToEmpty(convertListItemToStr(schedule.departments)));

        value.put("creator_id", nullToEmpty(schedule.creator_id));
        value.put("alone_id", nullToEmpty(schedule.alone_id));
        value.put("creator_name", nullToEmpty(schedule.creator_name));
        value.put("isPrivate", toInt(schedule.isPrivate));
        value.put("creator_photo_thumb_url", nullToEmpty(schedule.creator_photo_thumb_url));

        value.put("important_dt", nullToEmpty(schedule.important_dt));
        value.put("modify_dt", nullToEmpty(schedule.modify_dt));

        Member member = new Member();
        value.put("members_id", nullToEmpty(member._id));
        value.put("members_state", nullToEmpty(member.state));

        if(schedule.sec != null)
        {
            value.put("sec_pw", nullToEmpty(schedule.sec.pw));
            value.put("sec_type", nullToEmpty(schedule.sec.type));
        }

        value.put("title", nullToEmpty(schedule.title));

        if(schedule.content != null)
        {
            value.put("content_type", nullToEmpty(schedule.content.type));
            value.put("content_body", nullToEmpty(schedule.content.body));
        }

        ////////////////////////////////////////////////////
        // files
        Map<String, String> localFilePathMap;
        String localFilePath;

        // Must run before deleteScheduleFiles below. Otherwise the local paths of
        // already-downloaded files would be lost when the file rows are recreated.
        localFilePathMap = getArticleFileLocalPaths("schedules_file", schedule._id); // 현재 DB에 저장되어있고, 로컬저장소에 존재하는 파일리스트 조회

        // Old file rows are always removed, even when schedule.files is null, so a schedule
        // without files ends up with no file rows.
        deleteScheduleFiles(groupId, partyId, schedule._id); // 해당 일정 파일 삭제

        if(schedule.files != null)
        {
            _File file;
            for(int i = 0; i < schedule.files.size(); i++)
            {
                localFilePath = "";
                file = schedule.files.get(i);
                if(file == null) continue;

                // A file whose id is not in the saved map gets an empty local path, i.e. it is
                // treated as not yet stored locally.
                if(!localFilePathMap.isEmpty()) {
                    if(localFilePathMap.containsKey(file._id)) {
                        localFilePath = localFilePathMap.get(file._id);
                    }
                }

                insertScheduleFile(file, groupId, partyId, schedule._id, localFilePath);
            }
        }
        ////////////////////////////////////////////////////

        value.put("num_good", schedule.num_good);
        value.put("num_reply", schedule.num_reply);
        value.put("allday", schedule.allday);
        value.put("start_dt", nullToEmpty(schedule.start_dt));
        value.put("end_dt", nullToEmpty(schedule.end_dt));

        _Alarm alarm = new _Alarm();
        value.put("alarms_ago", nullToEmpty(alarm.ago));
        value.put("alarms_time", nullToEmpty(alarm.time));

        if(schedule.freq != null)
        {
            value.put("freq_enabled", toInt(schedule.freq.enabled));
            value.put("freq_type", nullToEmpty(schedule.freq._type));
            value.put("freq_interval", schedule.freq.interval);
            if(schedule.freq.interval_opt != null)
            {
                value.put("freq_interval_opt_day", schedule.freq.interval_opt.day);
                value.put("freq_interval_opt_th", schedule.freq.interval_opt.th);
                value.put("freq_interval_opt_dow", nullToEmpty(schedule.freq.interval_opt.dow));
            }
            if(schedule.freq.end_opt != null)
            {
                value.put("freq_end_opt_end_dt", nullToEmpty(schedule.freq.end_opt.end_dt));
                value.put("freq_end_opt_count", schedule.freq.end_opt.count);
            }
        }

        value.put("reg_dt", nullToEmpty(schedule.reg_dt));
        value.put("update_dt", nullToEmpty(schedule.update_dt));
        value.put("deleted", toInt(schedule.deleted));

        value.put("is_my_good", toInt(schedule.is_my_good));

        value.put("read", toInt(schedule.read)); // 일정 읽음 처리 여부
        value.put("read_reply", toInt(schedule.read_reply)); // 일정 답글 읽음 처리 여부
        value.put("num_read", schedule.num_read); // 일정 읽음 수


        // The existence check matches on the normalised group and party ids, the same ones written
        // into the row.
        if (!isExistSchedule(groupId, partyId, schedule._id, false)) {
            success = this.dbHelper.insert("schedules", value, useTrans) > 0;
        } else {

            success = updateSchedule(value, groupId, partyId, schedule._id, useTrans);
        }
        // Maps are written only when the schedule row was inserted or updated successfully.
        if(success)
        {
            insertMaps(groupId, partyId, schedule._id, schedule.maps, !useTrans);
        }
        return success;
    }

    /**
     * Replaces all likes for a schedule: existing rows are cleared first. Entries with an empty id
     * are skipped, and a null or empty list leaves the schedule with none.
     */
    public void insertScheduleGoods(List<_Good> list, String groupId, String partyId, String scheduleId, boolean notifyChange) {
        deleteScheduleGoodAll(groupId, partyId, scheduleId);

        if (list != null && !list.isEmpty()) {
            for (_Good good : list) {
                if(isEmptyString(good.id)) continue;
                insertScheduleGood(good, groupId, partyId, scheduleId, notifyChange);
            }
        }
    }

    /**
     * A plain insert with no existence check. Repeated rows are avoided only because
     * insertScheduleGoods clears the schedule's likes first.
     */
    public boolean insertScheduleGood(_Good good, String groupId, String partyId, String scheduleId, boolean notifyChange) {
        if (this.dbHelper == null || good == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(groupId));
        value.put("party_id", nullToEmpty2(partyId));
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("good_id", nullToEmpty(good.id));
        value.put("good_emoticon", nullToEmpty(good.emoticon));
        success = this.dbHelper.insert("schedules_good", value, notifyChange) > 0;
        return success;
    }

    /**
     * A plain insert with no existence check and never with notification. insertSchedule deletes
     * the schedule's file rows before calling it. A null file returns false.
     */
    public boolean insertScheduleFile(_File file, String groupId, String partyId, String scheduleId, String localPath) {
        if(file == null) return false;

        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(groupId));
        value.put("party_id", nullToEmpty2(partyId));
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("files_id", nullToEmpty(file.getId()));
        value.put("files_name", nullToEmpty(file.name));
        value.put("files_url", nullToEmpty(file.url));
        value.put("files_size", file.size);
        value.put("files_md5", nullToEmpty(file.md5));
        value.put("files_thumb_url", nullToEmpty(file.thumb_url));
        value.put("files_reg_dt", nullToEmpty(file.reg_dt));
        value.put("files_width", file.getWidth());
        value.put("files_height", file.getHeight());
        value.put("files_thumb_width", file.getThumbWidth());
        value.put("files_thumb_height", file.getThumbHeight());
        // large_url and localPath are put as given, so null is stored as NULL.
        value.put("files_large_url", file.large_url);
        value.put("files_large_size", file.large_size);
        value.put("files_local_path", localPath);

        success = this.dbHelper.insert("schedules_file", value, false) > 0;
        return success;
    }

    /**
     * Upserts a comment row keyed by scheduleReplyId and comment._id. A null comment returns
     * false.
     */
    public boolean insertScheduleComment(Comment comment, String groupId, String partyId, String scheduleId, String scheduleReplyId, String localPath) {
        if(comment == null) return false;

        boolean success = false;
        String groupId2 = orDefaultId(groupId);
        String partyId2 = nullToEmpty2(partyId);

        ContentValues value = new ContentValues();
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("schedule_reply_id", nullToEmpty(scheduleReplyId));
        value.put("schedule_comment_id", nullToEmpty(comment._id));

        value.put("group_id", groupId2);
        value.put("party_id", partyId2);

        value.put("creator_id", nullToEmpty(comment.creator_id));
        value.put("creator_name", nullToEmpty(comment.creator_name));
        value.put("creator_photo_thumb_url", nullToEmpty(comment.creator_photo_thumb_url));

        if(comment.blinded != null) {
            value.put("blinded_who", nullToEmpty(comment.blinded.who));
            value.put("blinded_account_id", nullToEmpty(comment.blinded.account_id));
            value.put("blinded_memo", nullToEmpty(comment.blinded.memo));
            value.put("blinded_dt", nullToEmpty(comment.blinded.dt));
        }

        value.put("emoticon", nullToEmpty(comment.emoticon));
        value.put("text", nullToEmpty(comment.text));

        // ScheduleCommentFiles
        if(comment.files != null) {
            for (int i = 0; i < comment.files.size(); i++) {
                // The reply id and local path are made non-null here, while scheduleId is passed
                // as given.
                insertScheduleReplyCommentFile(comment.files.get(i), groupId2, partyId2, scheduleId, nullToEmpty(scheduleReplyId), nullToEmpty(localPath));
            }
        }

        value.put("reg_dt", nullToEmpty(comment.reg_dt));
        value.put("update_dt", nullToEmpty(comment.update_dt));
        value.put("deleted", toInt(comment.deleted));

        // The existence check uses the raw scheduleReplyId, while the stored schedule_reply_id
        // goes through nullToEmpty.
        if (!isExistScheduleReplyComment(scheduleReplyId, comment._id)) {
            success = this.dbHelper.insert("schedule_comment", value, false) > 0;
        } else {
            success = updateScheduleReplyComment(value, scheduleReplyId, comment._id, false);
        }
        return success;
    }
    /* end Schedule...... */


}
