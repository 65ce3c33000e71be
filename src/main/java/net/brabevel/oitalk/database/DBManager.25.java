package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;

/**
 * DB를 관리하는 클래스
 */
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Returns false for a null file. Returns true when a new row id above 0 comes back or when the
     * update reports success.
     */
    public boolean insertNoticeReplyFile(_File noticeFile, String groupId, String partyId, String noticeId, String replyId) {
        boolean result = false;

        if (noticeFile == null) {
            return result;
        }

        ContentValues values = new ContentValues();

        // Group and party ids are normalized once here. The same values are then used both as
        // column values and as the update key.
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);

        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("notice_id", nullToEmpty(noticeId));
        values.put("notice_reply_id", nullToEmpty(replyId));
        // 파일 부분
        values.put("files_id", nullToEmpty(noticeFile._id));
        values.put("files_name", nullToEmpty(noticeFile.name));
        values.put("files_url", nullToEmpty(noticeFile.url));
        values.put("files_size", noticeFile.size);
        values.put("files_md5", nullToEmpty(noticeFile.md5));
        values.put("files_thumb_url", nullToEmpty(noticeFile.thumb_url));
        values.put("files_reg_dt", nullToEmpty(noticeFile.reg_dt));
        values.put("files_width", noticeFile.getWidth());
        values.put("files_height", noticeFile.getHeight());
        values.put("files_thumb_width", noticeFile.getThumbWidth());
        values.put("files_thumb_height", noticeFile.getThumbHeight());
        values.put("files_large_url", noticeFile.large_url);
        values.put("files_large_size", noticeFile.large_size);

        // 이미 있으면 업데이트.
        if (!isExistNoticeReplyFile(noticeId, replyId)) {
            long insertID = dbHelper.insert("notices_reply_file", values, false);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // An existing reply file is updated in place rather than inserted again. The update
            // receives the normalized groupId and partyId, so they match the values written into
            // the row.
            result = updateNoticeReplyFile(values, groupId, partyId, replyId, false);
        }

        return result;
    }

    // 전달 받은 리스트 형태로 저장한다.
    public void insertNotices(String groupId, String partyId, List<Notice> notices, String notice_sync_dt, boolean isUseTransaction) {
        if (notices == null) {
            return;
        }

        try {
            if(isUseTransaction) {
                beginTransaction();
            }

            // This must be read before the loop, because insertGroupPartySyncDate below overwrites
            // the stored date. An empty stored date marks the first sync, and every insertNotice
            // in this batch receives that same flag.
            boolean isFirstFlag = TextUtils.isEmpty(getGroupPartySyncDate(groupId, partyId, "notice_sync_dt")) ? true : false;

            int listSize = notices.size();
            boolean isSuccessProcess = true;
            for (int i = 0; i < listSize; i++) {
                Notice notice = notices.get(i);
                if (notice != null) {
                    // deleted 처리.
                    if (!notice.deleted) {
                        // Each notice is written with isUseTransaction false so that it joins the
                        // transaction opened above.
                        if(!insertNotice(notices.get(i), isFirstFlag, false)){
                            isSuccessProcess = false;
                        }
                    }else{
                        // A notice marked deleted is removed locally instead of stored. Its delete
                        // result does not affect isSuccessProcess.
                        deleteNotice(groupId, partyId, notice._id);
                    }

                }
            }

            // 싱크타임 업데이트.
            if (isSuccessProcess) {
                // The sync date only moves forward when every non-deleted notice was inserted. If
                // one insertNotice fails, notice_sync_dt keeps its old value. Null entries and
                // deletions never clear the flag.
                insertGroupPartySyncDate(groupId, partyId, notice_sync_dt, "","","","","","","");
            }

            if(isUseTransaction) {
                // setTransactionSuccessful is reached even when isSuccessProcess is false. The
                // rows that did succeed are committed; only the sync date is held back.
                setTransactionSuccessful();
            }
        }finally {
            // The transaction is ended in finally, so it is closed even when an insert throws.
            if(isUseTransaction) {
                endTransaction();
            }
        }

    }

    /**
     * oicall 로그 하나를 저장하거나, 이미 있으면 업데이트 한다.
     */
    public boolean insertOicallLog(String groupId, OicallLog oicallLog, boolean isUseTransaction) {
        // Upserts one log: the row is inserted if no row for this group and log id exists, and
        // updated otherwise.
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (oicallLog == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("oicall_log_id", nullToEmpty(oicallLog._id));
        values.put("oicall_log_tran_id", nullToEmpty(oicallLog.tran_id));
        values.put("oicall_log_target_id", nullToEmpty(oicallLog.target_id));
        values.put("oicall_log_call_type", oicallLog.call_type);

        // Each nested part is optional. When it is null, its columns are not put at all, so an
        // update keeps the values already stored for them.
        if (oicallLog.caller != null) {
            values.put("oicall_log_caller_account_id", nullToEmpty(oicallLog.caller.account_id));
            values.put("oicall_log_caller_name", nullToEmpty(oicallLog.caller.name));
        }

        if (oicallLog.delegator != null) {
            values.put("oicall_log_delegator_name", nullToEmpty(oicallLog.delegator.name));
            values.put("oicall_log_delegator_phone_e164", nullToEmpty(oicallLog.delegator.phone_e164));
        }

        if (oicallLog.receiver != null) {
            values.put("oicall_log_receiver_account_id", nullToEmpty(oicallLog.receiver.account_id));
            values.put("oicall_log_receiver_name", nullToEmpty(oicallLog.receiver.name));
            values.put("oicall_log_receiver_phone_e164", nullToEmpty(oicallLog.receiver.phone_e164));
        }

        if (oicallLog.req != null) {
            values.put("oicall_log_req_time_out_type", oicallLog.req.time_out_type);
            values.put("oicall_log_req_time_out_sec", oicallLog.req.time_out_sec);
        }

        if (oicallLog.req_result != null) {
            values.put("oicall_log_req_result_code", nullToEmpty(oicallLog.req_result.code));
        }

        if (oicallLog.call_result != null) {
            values.put("oicall_log_call_result_state", nullToEmpty(oicallLog.call_result.state));
            values.put("oicall_log_call_result_start_dt", nullToEmpty(oicallLog.call_result.start_dt));

            if (oicallLog.call_result.caller != null) {
                values.put("oicall_log_call_result_caller_code", nullToEmpty(oicallLog.call_result.caller.code));
                values.put("oicall_log_call_result_caller_call_time_sec", oicallLog.call_result.caller.call_time_sec);
                values.put("oicall_log_call_result_caller_use_time_sec", oicallLog.call_result.caller.use_time_sec);
            }
            if (oicallLog.call_result.receiver != null) {
                values.put("oicall_log_call_result_receiver_code", nullToEmpty(oicallLog.call_result.receiver.code));
                values.put("oicall_log_call_result_receiver_call_time_sec", oicallLog.call_result.receiver.call_time_sec);
                values.put("oicall_log_call_result_receiver_use_time_sec", oicallLog.call_result.receiver.use_time_sec);
            }

        }

        values.put("oicall_log_reg_dt", nullToEmpty(oicallLog.reg_dt));
        values.put("oicall_log_view_time_sec", oicallLog.view_time_sec);

        // 이미 있으면 업데이트.
        if (!isExistOicallLog(groupId, oicallLog._id)) {
            long insertID = dbHelper.insert("group_oicall_log", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {// 업데이트..
            // The row is located by group id and log id, so group_id is dropped from the values
            // and the key column is left unchanged.
            values.remove("group_id");

            result = updateOicallLog(values, groupId, oicallLog._id, isUseTransaction);
        }

        return result;
    }

    /**
     * 전달된 데이터 리스트를 모두 DB에 저장합니다.
     */
    public void insertOicallLogs(String groupId, List<OicallLog> oicallLogs, boolean isUseTransaction) {
        if (oicallLogs == null) {
            return;
        }

        try {
            if(isUseTransaction) {
                beginTransaction();
            }

            for (OicallLog log : oicallLogs) {
                // Per-log results are ignored. One failed log does not stop the rest or roll back
                // the batch.
                insertOicallLog(groupId, log, false);
            }

            if(isUseTransaction) {
                setTransactionSuccessful();
            }
        }finally {
            if(isUseTransaction) {
                endTransaction();
            }
        }

    }

    /**
     * oicall 모드를 DB에 저장 한다.
     */
    public boolean insertOicallMode(int phoneModel, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("oicall_mode", phoneModel);

        // This always inserts a new row; nothing checks for an existing mode row first.
        long insertID = dbHelper.insert("oicall_mode", values, isUseTransaction);
        if (insertID > 0) {
            result = true;
        }

        return result;
    }

    public boolean insertOicallRegCheck(String accountId) {
        boolean result = false;
        if (dbHelper == null || accountId == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        // The account id is stored in the group_id column of oicall_reg_phone. A null accountId
        // returns false before anything is written.
        values.put("group_id", orDefaultId(accountId));

        if (!isExistOiCallRegCheck(accountId)) {
            long insertID = dbHelper.insert("oicall_reg_phone", values);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // 업데이트.
            result = updateOicallRegCheck(values, accountId);
        }

        return result;
    }

    public void insertOidriver(String accountId, Oidriver oidriver, boolean isUseTransaction) {
        // This is delete-then-insert, so an account keeps at most one oidriver row. The delete
        // runs before the dbHelper check.
        deleteOidriver(accountId);

        if (dbHelper == null) {
            return;
        }

        ContentValues values = oidriverToValues(accountId, oidriver);

        long insertID = dbHelper.insert("oidriver", values, isUseTransaction);
        if (insertID > 0) {
            // Phones are only written when the driver row was inserted. A failed driver insert
            // therefore leaves the account with no driver and no phones.
            insertOidriverPhones(accountId, oidriver.driver_phone, isUseTransaction);
        }
    }

    public boolean insertOidriverArea(OidriverArea oidriver_area, boolean isUseTransaction) {
        boolean result;

        // The whole table is cleared first. Passing null just empties the table and returns the
        // result of that delete.
        result = deleteOidriverArea();

        if (oidriver_area == null) {
            return result;
        }

        if (dbHelper == null) {
            return false;
        }

        ContentValues values = oidriverAreaToValues(oidriver_area);

        long insertID = dbHelper.insert("oidriver_area", values, isUseTransaction);
        result = insertID > 0;

        return result;
    }

    public boolean insertOidriverCallLog(OidriverCallLog log, boolean isUseTransaction) {
        boolean result = false;

        if (dbHelper == null) {
            return result;
        }

        ContentValues values = toCallLogValues(log);

        // 없으면 저장, 있으면 업데이트.
        if (!isExistOidriverCallLog(log.conf_slip)) {
            long insertID = dbHelper.insert("oidriver_call_log", values);
            if (insertID > 0) {
                result = true;
            }
        } else {// 업데이트.
            int resultCount = dbHelper.update("oidriver_call_log", values, "conf_slip = ? ", new String[] { log.conf_slip });
            if (resultCount > 0) {
                result = true;
            }
        }

        return result;
    }

    public void insertOidriverCallLogs(List<OidriverCallLog> logs) {
        try {
            // This always opens its own transaction, and each log is written with isUseTransaction
            // false so the logs all join it.
            beginTransaction();

            for (OidriverCallLog log : logs) {
                insertOidriverCallLog(log, false);
            }

            setTransactionSuccessful();
        }finally {
            endTransaction();
        }


    }

    public boolean insertOidriverCaller(OidriverCaller caller, boolean isUseTransaction) {
        // This is delete-then-insert by caller id, so at most one oidriver_caller row exists per
        // id. The delete runs even when dbHelper is null.
        deleteOidriverCaller(caller._id);

        ContentValues values = callerToValues(caller);

        if (dbHelper == null) {
            return false;
        }

        long insertedId = dbHelper.insert("oidriver_caller", values, isUseTransaction);

        return insertedId > 0;
    }

    public boolean insertOidriverLastStart(String accountId, Start start) {
        // There is one last-start row per account: the old one is deleted before the new one is
        // inserted.
        deleteOidriverLastStart(accountId);

        ContentValues contentValues = startToValues(start);
        contentValues.put("account_id", accountId);

        if (dbHelper == null) {
            return false;
        }

        long insertedId = dbHelper.insert("oidriver_last_start", contentValues);

        return insertedId > 0;
    }

    public long insertOidriverPhone(ContentValues MyPhotoValues, boolean isUseTransaction) {
        return dbHelper.insert("oidriver_phone", MyPhotoValues, isUseTransaction);
    }

    public void insertOidriverPhones(String accountId, List<DriverPhone> driver_phones, boolean isUseTransaction) {
        // A null or empty list writes nothing. The row ids returned for individual phones are not
        // checked.
        if (driver_phones != null && !driver_phones.isEmpty()) {
            for (DriverPhone driver_phone : driver_phones) {
                ContentValues values = driverPhoneToValues(accountId, driver_phone);
                insertOidriverPhone(values, isUseTransaction);
            }
        }
    }

    public boolean insertOiphoneContactFavorite(String phoneNumber, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null || phoneNumber == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("phone_number ", nullToEmpty(phoneNumber));

        // 이미 받은 OiphoneContactFavorite 이면 업데이트 함.
        if (!isExistOiphoneContactFavorite(phoneNumber, false)) {
            long insertID = dbHelper.insert("oiphone_contact_favorite", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {
            result = updateOiphoneContactFavorite(values, phoneNumber, isUseTransaction);
        }

        return result;
    }

    public boolean insertParty(Party party, boolean isUseTransaction) {
        boolean result = false;

        if (dbHelper == null) {
            return result;
        }

        if (party == null) {
            return result;
        }

        ContentValues values = new ContentValues();

        values.put("party_id", nullToEmpty(party._id));
        values.put("group_id", orDefaultId(party.group_id));
        values.put("type", nullToEmpty(party.type));
        values.put("creator_id", nullToEmpty(party.creator_id));

        // Names are trimmed before storage, so a value such as "  A " is stored as "A".
        values.put("name", nullToEmpty(party.name).trim());
        values.put("lower_name", nullToEmpty(party.lower_name).trim());

        // When photo is null, none of the photo columns are put, so an update keeps the photo that
        // is already stored.
        if (party.photo != null) {
            values.put("photo_pattern_name", nullToEmpty(party.photo.pattern_name));

            // With an empty url, the width and height are written as 0. This way an update also
            // clears the dimensions left by an earlier photo.
            if (!isEmptyString(nullToEmpty(party.photo.url))) {
                values.put("photo_url", nullToEmpty(party.photo.url));
                values.put("photo_width", party.photo.getWidth());
                values.put("photo_height", party.photo.getHeight());
            } else {
                values.put("photo_url", "");
                values.put("photo_width", 0);
                values.put("photo_height", 0);
            }

            if (!isEmptyString(nullToEmpty(party.photo.thumb_url))) {
                values.put("photo_thumb_url", nullToEmpty(party.photo.thumb_url));
                values.put("photo_thumb_width", party.photo.getThumbWidth());
                values.put("photo_thumb_height", party.photo.getThumbHeight());
            } else {
                values.put("photo_thumb_url", "");
                values.put("photo_thumb_width", 0);
                values.put("photo_thumb_height", 0);
            }

            // 큰 이미지..
            if (!isEmptyString(party.photo.large_url)) {
                values.put("photo_large_url", nullToEmpty(party.photo.large_url));
                values.put("photo_large_size", party.photo.getLargeSize());
            } else {
                values.put("photo_large_url", "");
                values.put("photo_large_size", 0);
            }

        }
        values.put("_desc", party.desc);
        values.put("isPrivate", toInt(party.isPrivate));

        if (party.subscription != null) {
            values.put("expiration_dt", nullToEmpty(party.subscription.expiration_dt));

            if (party.subscription.ex_report != null) {
                values.put("ex_report_d30", party.subscription.ex_report.d30);
                values.put("ex_report_d15", party.subscription.ex_report.d15);
                values.put("ex_report_d7", party.subscription.ex_report.d7);
                values.put("ex_report_d1", party.subscription.ex_report.d1);
                values.put("ex_report_d0", party.subscription.ex_report.d0);
            }
        }

        // party_user_id is only written when present, so an update with a null id keeps the stored
        // one.
        if (party.party_user_id != null) {
            values.put("party_user_id", nullToEmpty(party.party_user_id));
        }

        if (party.party_user != null) {
            values.put("party_user_user_id", nullToEmpty(party.party_user._id));
            values.put("party_user_name", nullToEmpty(party.party_user.name));
            values.put("party_user_party_id", nullToEmpty(party.party_user.party_id));
            values.put("party_user_admin", toInt(party.party_user.admin));

            if (party.party_user.do_not_push != null) {
                values.put("party_user_do_not_push_notice", toInt(party.party_user.do_not_push.notice));
                values.put("party_user_do_not_push_schedule", toInt(party.party_user.do_not_push.schedule));
                values.put("party_user_do_not_push_timeline", toInt(party.party_user.do_not_push.timeline));
            }
        }

        values.put("reg_state", party.reg_state);
        values.put("reg_dt", nullToEmpty(party.reg_dt));
        values.put("update_dt", nullToEmpty(party.update_dt));
        values.put("deleted_party_dt", nullToEmpty(party.deleted_party_dt));
        values.put("admin", toInt(party.admin));

        // 이미 받은 party 데이터면 업데이트 함.
        if (!isExistParty(party._id, party.group_id, false)) {
            long insertID = dbHelper.insert("party", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }

        } else {// 업데이트.
            // The row is matched by party id, so the key columns are dropped and the existing row
            // keeps them.
            values.remove("party_id");
            values.remove("group_id");

            // 해당 파티 업데이트 함..
            result = updateParty(values, party._id, isUseTransaction);
        }

        return result;
    }

    public boolean insertPartyNews(Board board, String boardType, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (board == null) {
            return result;
        }
        String groupId = orDefaultId(board.group_id);
        String partyId = nullToEmpty2(board.party_id);

        ContentValues values = new ContentValues();
        values.put("article_id", nullToEmpty(board._id));
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("creator_id", nullToEmpty(board.creator_id));
        values.put("creator_name", nullToEmpty(board.creator_name));
        values.put("creator_photo_thumb_url", nullToEmpty(board.creator_photo_thumb_url));
        values.put("title", nullToEmpty(board.title));
        values.put("emoticon", nullToEmpty(board.emoticon));
        values.put("content_type", nullToEmpty(board.content.type));
        values.put("content_body", nullToEmpty(board.content.body));
        values.put("read", toInt(board.read));
        values.put("opened", toInt(board.opened));
        values.put("num_good", board.num_good);
        values.put("num_reply", board.num_reply);
        values.put("reg_dt", nullToEmpty(board.reg_dt));
        values.put("update_dt", nullToEmpty(board.update_dt));
        values.put("deleted", nullToEmpty(board.content.body));
        values.put("important_dt", nullToEmpty(board.important_dt));

        // 게시물 종류별 컬럼.
        if (board instanceof Notice) {
            values.put("category_id", nullToEmpty(((Notice) board).category_id));
        } else if (board instanceof Timeline) {
            values.put("board_id", nullToEmpty(((Timeline) board).board_id));
        } else if (board instanceof Schedule) {
            Schedule schedule = ((Schedule) board);

            values.put("schedule_allday", toInt(schedule.allday));
            values.put("schedule_type", nullToEmpty(schedule.type));
            values.put("schedule_isprivate", toInt(schedule.isPrivate));
            values.put("schedule_start_dt", nullToEmpty(schedule.start_dt));
            values.put("schedule_end_dt", nullToEmpty(schedule.end_dt));
        }

        if (board.sec != null) {
            values.put("sec_type", nullToEmpty(board.sec.type));
            values.put("sec_pw", nullToEmpty(board.sec.pw));
        }

        values.put("board_type", boardType);

        // Existence is checked with the normalized group and party ids together with the board id.
        if (!isExistPartyNews(groupId, partyId, board._id, false)) {
            long insertID = dbHelper.insert("party_news", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // On update the owner, the location and board_type are kept from the existing row.
            // Only the content and state columns change.
            values.remove("group_id");
            values.remove("party_id");
            values.remove("creator_id");
            values.remove("board_type");

            // An update always passes false for the transaction flag, while an insert respects
            // isUseTransaction.
            result = updatePartyNews(values, groupId, partyId, board._id, false);

        }

        return result;
    }

    public void insertPartyNewsMulti(List<Notice> noticeList, List<Schedule> scheduleList, List<Timeline> timelineList, String groupId, String partyId) {
        try {
            // 트랜잭션 시작.
            beginTransaction();

            for (Notice notice : noticeList) {
                if (!notice.deleted) {
                    insertPartyNews(notice, "noti", false);
                } else {
                    // Deletions use the given groupId together with the item's own party_id, not
                    // the partyId argument.
                    deletePartyNews(groupId, notice.party_id, notice._id);
                }
            }

            for (Schedule schedule : scheduleList) {
                if (!schedule.deleted) {
                    insertPartyNews(schedule, "schedule", false);
                } else {
                    deletePartyNews(groupId, schedule.party_id, schedule._id);
                }
            }

            for (Timeline timeline : timelineList) {
                if (!timeline.deleted) {
                    insertPartyNews(timeline, "timeline", false);
                } else {
                    deletePartyNews(groupId, timeline.party_id, timeline._id);
                }
            }

            // 싱크타임 업데이트.
            insertGroupPartyNewsSyncDt(groupId, partyId, false);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Upserts one party user, keyed by user id, group id and party id.
     */
    public boolean insertPartyUser(PartyUser item, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (item == null) {
            return result;
        }
        String groupId = orDefaultId(item.group_id);
        String partyId = nullToEmpty2(item.party_id);

        ContentValues values = new ContentValues();

        values.put("party_user_id", nullToEmpty(item._id));
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("account_id", nullToEmpty(item.account_id));
        values.put("email", nullToEmpty(item.email));
        values.put("name", nullToEmpty(item.name));
        values.put("lower_name", nullToEmpty(item.lower_name));

        values.put("mobi_phone", nullToEmpty(item.mobi_phone));

        values.put("mobi_e164", nullToEmpty(item.mobi_e164));

        if (item.home != null) {
            values.put("home_post_code", nullToEmpty(item.home.post_code));
            values.put("home_addr", nullToEmpty(item.home.addr));
        }

        if (item.birthday != null) {
            values.put("birthday_luna", toInt(item.birthday.luna));
            values.put("birthday_year", nullToEmpty(item.birthday.year));
            values.put("birthday_month", nullToEmpty(item.birthday.month));
            values.put("birthday_day", nullToEmpty(item.birthday.day));
        }

        // Without a photo, every photo column is written blank or zero. An update therefore
        // removes a previously stored photo.
        if (item.photo != null) {
            values.put("photo_url", nullToEmpty(item.photo.url));
            values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
            values.put("photo_width", item.photo.getWidth());
            values.put("photo_height", item.photo.getHeight());
            values.put("photo_thumb_width", item.photo.getThumbWidth());
            values.put("photo_thumb_height", item.photo.getThumbHeight());
            values.put("photo_large_url", nullToEmpty(item.photo.large_url));
            values.put("photo_large_size", item.photo.getLargeSize());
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

        values.put("sex", item.sex);
        values.put("introduce", nullToEmpty(item.introduce));
        values.put("deleted", toInt(item.deleted));
        values.put("admin", toInt(item.admin));

        if (item.capacity != null) {
            values.put("capacity_chat", toInt(item.capacity.chat));
            values.put("capacity_secret_chat", toInt(item.capacity.secret_chat));
        }

        if (item.do_not_push != null) {
            values.put("do_not_push_notice", toInt(item.do_not_push.notice));
            values.put("do_not_push_schedule", toInt(item.do_not_push.schedule));
            values.put("do_not_push_timeline", toInt(item.do_not_push.timeline));
        }

        values.put("reg_dt", nullToEmpty(item.reg_dt));
        values.put("register_id", nullToEmpty(item.register_id));
        values.put("update_dt", nullToEmpty(item.update_dt));
        values.put("updater_id", nullToEmpty(item.updater_id));

        if (!isExistPartyUser(item._id, groupId, partyId, false)) {
            long insertID = dbHelper.insert("party_user", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }

        } else {// 업데이트.
            // Only party_user_id is dropped. The existence check used it together with the group
            // and party, which are re-written with the same values.
            values.remove("party_user_id");
            result = updatePartyUser(values, item._id, groupId, partyId, isUseTransaction);
        }
        return result;
    }

}
