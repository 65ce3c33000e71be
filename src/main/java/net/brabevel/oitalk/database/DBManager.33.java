package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.model.Contact;

/**
 * Row-level update helpers over SQLiteHelper. Each keyed update returns true only when at least
 * one row changed, and returns false without touching the database when dbHelper is null or a
 * required key is empty.
 */
public class DBManager {

    /**
     * Created with the application context, so one DBManager can outlive any single screen.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Copies a GroupUser into a ContentValues and updates its row through the ContentValues
     * overload, keyed by _id and group_id.
     */
    public boolean updateGroupUser(GroupUser groupUser, boolean logging) {
        if (dbHelper == null || groupUser == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("email", nullToEmpty(groupUser.email));
        // name and lower_name are trimmed, so " Kim " and "Kim" are stored the same. The other
        // strings keep their spacing.
        cv.put("name", nullToEmpty(groupUser.name).trim());
        cv.put("lower_name", nullToEmpty(groupUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(groupUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(groupUser.mobi_e164));
        cv.put("reg_no", nullToEmpty(groupUser.reg_no));
        cv.put("level", nullToEmpty(groupUser.level));
        cv.put("etc0", nullToEmpty(groupUser.etc0));
        cv.put("etc1", nullToEmpty(groupUser.etc1));
        cv.put("etc2", nullToEmpty(groupUser.etc2));
        // When home, birthday, capacity or policy is null, those columns are left out, so the
        // stored values survive the update.
        if (groupUser.home != null) {
            cv.put("home_post_code", nullToEmpty(groupUser.home.post_code));
            cv.put("home_addr", nullToEmpty(groupUser.home.addr));
        }
        if (groupUser.birthday != null) {
            cv.put("birthday_luna", toInt(groupUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(groupUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(groupUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(groupUser.birthday.day));
        }
        if (groupUser.photo != null) {
            cv.put("photo_url", nullToEmpty(groupUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            cv.put("photo_width", groupUser.photo.getWidth());
            cv.put("photo_height", groupUser.photo.getHeight());
            cv.put("photo_thumb_width", groupUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", groupUser.photo.getThumbHeight());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
        }
        // sex and agree are stored as they are, with no null-to-empty conversion.
        cv.put("sex", groupUser.sex);
        cv.put("introduce", nullToEmpty(groupUser.introduce));
        // The department list is flattened to one string by convertListItemToStr before it is
        // stored.
        cv.put("departments", nullToEmpty(convertListItemToStr(groupUser.departments)));
        cv.put("agree", groupUser.agree);
        cv.put("deleted", toInt(groupUser.deleted));
        cv.put("admin", toInt(groupUser.admin));
        cv.put("department_admin", toInt(groupUser.department_admin));
        if (groupUser.capacity != null) {
            cv.put("capacity_chat", toInt(groupUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(groupUser.capacity.secret_chat));
            cv.put("capacity_live_chat", toInt(groupUser.capacity.live_chat));
        }
        if (groupUser.policy != null) {
            cv.put("policy_shown_org", groupUser.policy.shown_org);
        }
        cv.put("reg_dt", nullToEmpty(groupUser.reg_dt));
        cv.put("register_id", nullToEmpty(groupUser.register_id));
        cv.put("update_dt", nullToEmpty(groupUser.update_dt));
        cv.put("updater_id", nullToEmpty(groupUser.updater_id));

        // The row is matched by both the user id and the group id, so the same user in another
        // group is left untouched.
        return updateGroupUser(cv, groupUser._id, groupUser.group_id, logging);
    }

    /**
     * No empty-id check here; the ids are bound as given.
     */
    public boolean updateGroupUserDepartment(ContentValues cv, String groupId, String groupUserId) {
        if (dbHelper == null)
            return false;
        return dbHelper.update("group_user_department", cv, " group_id =? and group_user_id =? ", new String[] { groupId, groupUserId }) > 0;
    }

    /**
     * Stores the current user's membership fields in group_user_* columns of the group row, not in
     * the group_user table. Logging is always off.
     */
    public boolean updateGroupUserInGroup(GroupUser groupUser) {
        if (dbHelper == null || groupUser == null)
            return false;

        ContentValues cv = new ContentValues();

        // Without a user id, none of the group_user_* columns are filled in.
        if (!isEmptyString(groupUser._id)) {
            cv.put("group_user_user_id", nullToEmpty(groupUser._id));
            cv.put("group_user_agree", groupUser.agree);
            cv.put("group_user_admin", toInt(groupUser.admin));
            cv.put("group_user_department_admin", toInt(groupUser.department_admin));
            cv.put("group_user_name", nullToEmpty(groupUser.name));
            cv.put("group_user_email", nullToEmpty(groupUser.email));
            cv.put("group_user_introduce", nullToEmpty(groupUser.introduce));
            cv.put("group_user_expire_dt", nullToEmpty(groupUser.expire_dt));
            cv.put("group_user_is_guest", toInt(groupUser.is_guest));
            cv.put("group_user_departments", nullToEmpty(convertListItemToStr(groupUser.departments)));
            cv.put("group_user_reg_no", nullToEmpty(groupUser.reg_no));
            cv.put("group_user_level", nullToEmpty(groupUser.level));
            cv.put("group_user_etc0", nullToEmpty(groupUser.etc0));
            cv.put("group_user_etc1", nullToEmpty(groupUser.etc1));
            cv.put("group_user_etc2", nullToEmpty(groupUser.etc2));
            cv.put("group_user_reg_dt", nullToEmpty(groupUser.reg_dt));
            cv.put("group_user_agree_dt", nullToEmpty(groupUser.agree_dt));
            // Nested objects that are null leave their columns unchanged.
            if (groupUser.policy != null)
                cv.put("group_user_policy_shown_org", groupUser.policy.shown_org);

            if (groupUser.oicall != null) {
                cv.put("group_user_oicall_enabled", toInt(groupUser.oicall.enabled));
                cv.put("group_user_oicall_remaining_sec", groupUser.oicall.remaining_sec);
            }

            if (groupUser.do_not_push != null) {
                cv.put("do_not_push_notice", toInt(groupUser.do_not_push.notice));
                cv.put("do_not_push_schedule", toInt(groupUser.do_not_push.schedule));
                cv.put("do_not_push_timeline", toInt(groupUser.do_not_push.timeline));
                cv.put("do_not_push_notitalk", toInt(groupUser.do_not_push.notitalk));
            }

            if (groupUser.parking_phone != null) {
                cv.put("group_user_parking_phone_state", nullToEmpty(groupUser.parking_phone.state));
                cv.put("group_user_parking_phone_safe_phone_e164", nullToEmpty(groupUser.parking_phone.safe_phone_e164));
                cv.put("group_user_parking_phone_recv_phone_e164", nullToEmpty(groupUser.parking_phone.recv_phone_e164));
                cv.put("group_user_parking_phone_car_num", nullToEmpty(groupUser.parking_phone.car_num));
                cv.put("group_user_parking_phone_car_4digit", nullToEmpty(groupUser.parking_phone.car_4digit));
            }

            // Unlike updateGroupUser, a null photo leaves the stored photo URLs as they are.
            if (groupUser.photo != null) {
                cv.put("group_user_photo_url", nullToEmpty(groupUser.photo.url));
                cv.put("group_user_photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            }
        }

        // group 테이블 업데이트
        return updateGroup(cv, groupUser.group_id, false);
    }

    public boolean updateGroupUserSyncDt(ContentValues cv, String groupId) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;
        return dbHelper.update("group_user_sync_dt", cv, " group_id = ? ", new String[] { groupId }) > 0;
    }

    public boolean updateGroupUserTotalCount(ContentValues cv, String groupId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;
        return dbHelper.update("group_department_user_total_count", cv, " group_id = ? ", new String[] { groupId }, logging) > 0;
    }

    /**
     * The given id is matched against the group_id column of mobi_addr_hide.
     */
    public boolean updateHideMobi(ContentValues values, String groupUserId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupUserId)) {
            return false;
        }
        return dbHelper.update("mobi_addr_hide", values, " group_id = ? ", new String[] { orDefaultId(groupUserId) }, logging) > 0;
    }

    public boolean updateHolidayTable(ContentValues cv, String holidayId) {
        if (dbHelper == null)
            return false;
        return dbHelper.update("holiday_table", cv, " holiday_table_id = ? ", new String[] { holidayId }) > 0;
    }

    public boolean updateInvitaion(ContentValues cv, String invitationId, boolean logging) {
        if (dbHelper == null || isEmptyString(invitationId))
            return false;

        return dbHelper.update("invitation", cv, " invitation_id =? ", new String[] { invitationId }, logging) > 0;
    }

    /**
     * Only the pattern name and the two URLs change; this update is always logged.
     */
    public boolean updateInvitationPhoto(Photo photo, String invitationId, String invitationSequence, String userId) {
        if (dbHelper == null || photo == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("photo_pattern_name", nullToEmpty(photo.getPatternName()));
        cv.put("photo_url", nullToEmpty(photo.getUrl()));
        cv.put("photo_thumb_url", nullToEmpty(photo.getThumbUrl()));

        return updateInvitaion(cv, invitationId, true);
    }

    /**
     * Only roomId is required. groupId is passed through orDefaultId before it is bound.
     */
    public boolean updateLastChatId(String groupId, String roomId, String chatId) {
        boolean retVal = false;
        if (dbHelper == null || TextUtils.isEmpty(roomId))
            return retVal;

        ContentValues cv = new ContentValues();
        // chatId is stored as given, so null writes NULL rather than an empty string.
        cv.put("chat_id", chatId);

        if (dbHelper.update("last_chat_id", cv, " group_id =? and room_id =? ", new String[] { orDefaultId(groupId), roomId }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * amaId is matched against the type column.
     */
    public boolean updateLocalContact(ContentValues cv, long contactId, int amaId) {
        // contactId 0 is accepted; only negative ids are rejected.
        if (dbHelper == null || contactId < 0)
            return false;
        return dbHelper.update("local_contact", cv, " contact_id = ? and type = ? ", new String[] { Long.toString(contactId), Integer.toString(amaId)  }) > 0;
    }

    /**
     * Matched on both contact_id and phone_num, so only the row for that number is renamed.
     */
    public boolean updateLocalContact(Contact c, String dt) {
        boolean retVal = false;
        if (dbHelper == null || c == null)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("name", nullToEmpty(c.name));
        // dt is stored as given, without null conversion.
        cv.put("update_dt", dt);

        if (dbHelper.update("local_contact", cv, " contact_id = ? and phone_num = ?", new String[] { Long.toString(c._id), c.phone_num }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * Matched on contact_id alone, so every phone-number row of the contact gets the same favorite
     * value.
     */
    public boolean updateLocalContactFavorite(long contactId, boolean favorite) {
        boolean retVal = false;
        if (dbHelper == null || contactId < 0)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("favorite", toInt(favorite));

        if (dbHelper.update("local_contact", cv, " contact_id = ? ", new String[] { Long.toString(contactId) }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * Matched per phone number, unlike the favorite flag, which is set per contact.
     */
    public boolean updateLocalContactNewFlag(long contactId, String phoneNum, boolean newFlag) {
        boolean retVal = false;
        if (dbHelper == null || contactId < 0)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("new_flag", toInt(newFlag));

        if (dbHelper.update("local_contact", cv, " contact_id = ? and phone_num = ? ", new String[] { Long.toString(contactId), phoneNum }) > 0)
            retVal = true;

        return retVal;
    }

    public boolean updateMessage(ContentValues cv, String messageId, boolean logging) {
        if (dbHelper != null && !isEmptyString(messageId))
            return dbHelper.update("message", cv, " message_id = ? ", new String[] { messageId }, logging) > 0;
        return false;
    }

    /**
     * The result is dropped, and the update is always logged.
     */
    public void updateMessageRead(String messageId, boolean read) {
        if (dbHelper == null || isEmptyString(messageId))
            return;
        ContentValues cv = new ContentValues();
        cv.put("read", toInt(read));
        updateMessage(cv, messageId, true);
    }

    /**
     * groupId goes through orDefaultId and partyId through nullToEmpty2 before they are bound, so
     * a row saved with a missing party id is found again.
     */
    public boolean updateNotice(ContentValues cv, String groupId, String partyId, String noticeId, boolean logging) {
        if (dbHelper != null && !isEmptyString(noticeId))
            return dbHelper.update("notices", cv, " group_id =? and party_id =? and notice_id =? ", new String[] { orDefaultId(groupId), nullToEmpty2(partyId), noticeId }, logging) > 0;
        return false;
    }

    /**
     * No noticeId check here; updateNotice returns false for an empty id.
     */
    public void updateNoticePrevUpdateDate(String groupId, String partyId, String noticeId, String dt) {
        if (dbHelper == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("prev_update_dt", dt);
        updateNotice(cv, groupId, partyId, noticeId, true);
    }

    /**
     * Same key as updateNotice, but no empty-id check and no logging flag.
     */
    public boolean updateNoticePreviewUrl(String groupId, String partyId, String noticeId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notices", cv, " group_id =? and party_id =? and notice_id =? ", new String[] { orDefaultId(groupId), nullToEmpty2(partyId), noticeId }) > 0;
    }

    public void updateNoticeRead(String groupId, String partyId, String noticeId, boolean read) {
        if (dbHelper == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("read", toInt(read));
        updateNotice(cv, groupId, partyId, noticeId, true);
    }

    /**
     * groupId and partyId are bound as given, without the defaults updateNotice applies.
     */
    public boolean updateNoticeReply(ContentValues cv, String groupId, String partyId, String noticeReplyId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeReplyId))
            return false;
        return dbHelper.update("notice_reply", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeReplyId }, logging) > 0;
    }

    public boolean updateNoticeReplyComment(ContentValues cv, String noticeReplyId, String replyCommentId, boolean logging) {
        if (dbHelper == null || isEmptyString(replyCommentId))
            return false;
        return dbHelper.update("notice_comment", cv, " notice_reply_id =? and notice_comment_id = ? ", new String[] { noticeReplyId, replyCommentId }, logging) > 0;
    }

    public boolean updateNoticeReplyCommentPreviewUrl(String noticeReplyId, String replyCommentId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notice_comment", cv, " notice_reply_id =? and notice_comment_id = ? ", new String[] { noticeReplyId, replyCommentId }) > 0;
    }

    public boolean updateNoticeReplyCommnetFile(ContentValues cv, String groupId, String partyId, String noticeCommentId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeCommentId))
            return false;
        return dbHelper.update("notice_comment_file", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeCommentId }, logging) > 0;
    }

    public boolean updateNoticeReplyFile(ContentValues cv, String groupId, String partyId, String noticeReplyId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeReplyId))
            return false;
        return dbHelper.update("notices_reply_file", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeReplyId }, logging) > 0;
    }

    public boolean updateNoticeReplyPreviewUrl(String noticeId, String replyId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notice_reply", cv, " notice_id =? and notice_reply_id = ? ", new String[] { noticeId, replyId }) > 0;
    }

    public boolean updateOicallLog(ContentValues cv, String groupId, String OicallId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId) || isEmptyString(OicallId))
            return false;
        return dbHelper.update("group_oicall_log", cv, " group_id = ? and oicall_log_id =? ", new String[] { orDefaultId(groupId), OicallId }, logging) > 0;
    }

    /**
     * m is matched against group_id after orDefaultId.
     */
    public boolean updateOicallRegCheck(ContentValues values, String m) {
        if (dbHelper == null || isEmptyString(m))
            return false;

        return dbHelper.update("oicall_reg_phone", values, " group_id = ? ", new String[] { orDefaultId(m) }) > 0;
    }

    public boolean updateOicallRegPhoneNumber(ContentValues cv, String acountId, boolean logging) {
        if (dbHelper == null || isEmptyString(acountId))
            return false;
        return dbHelper.update("group_oicall_reg_phone_number", cv, " group_id = ? ", new String[] { orDefaultId(acountId) }, logging) > 0;
    }

    public boolean updateOicallRepresentative(ContentValues values, String groupId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;

        return dbHelper.update("group_oicall_select_representative", values, " group_id = ? ", new String[] { groupId }, logging) > 0;
    }

    public boolean updateOicallUsageDate(ContentValues cv, String groupId, String dateOfDay, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId) || isEmptyString(dateOfDay))
            return false;
        return dbHelper.update("group_oicall_usage_history", cv, " group_id = ? and date_of_day =? ", new String[] { orDefaultId(groupId), dateOfDay }, logging) > 0;
    }

    /**
     * The key column is taken out of values first, so the update cannot rewrite the row id. The
     * caller's ContentValues loses that entry even when no row matches or dbHelper is null.
     */
    public boolean updateOidriverCaller(String id, ContentValues values) {
        boolean retVal = false;
        values.remove("oidriver_caller_id");
        if (dbHelper != null && dbHelper.update("oidriver_caller", values, "oidriver_caller_id = ?", new String[] { id }) > 0)
            retVal = true;
        return retVal;
    }

    /**
     * mileage is stored in text form; a null mileage stores an empty string.
     */
    public boolean updateOidriverMileage(String sid, Number mileage) {
        boolean retVal = false;
        ContentValues values = new ContentValues();
        // For example, an Integer 1500 stores "1500" and a Double 12.5 stores "12.5".
        values.put("mileage", mileage != null ? mileage.toString() : "");
        if (dbHelper != null && dbHelper.update("oidriver", values, " account_id = ? ", new String[] { sid }) > 0)
            retVal = true;
        return retVal;
    }

    public boolean updateOiphoneContactFavorite(ContentValues values, String baseNumber, boolean logging) {
        if (dbHelper == null || isEmptyString(baseNumber))
            return false;
        return dbHelper.update("oiphone_contact_favorite", values, " phone_number = ? ", new String[] { baseNumber }, logging) > 0;
    }

    public boolean updateParty(ContentValues cv, String partyId, boolean logging) {
        if (dbHelper != null && !isEmptyString(partyId))
            return dbHelper.update("party", cv, " party_id =? ", new String[] { partyId }, logging) > 0;
        return false;
    }

    /**
     * Builds the party columns and updates the row through updateParty(ContentValues, ...), keyed
     * by _id.
     */
    public boolean updateParty(Party party, boolean logging) {
        if (dbHelper == null || party == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("type", nullToEmpty(party.type));
        cv.put("creator_id", nullToEmpty(party.creator_id));
        // Names are trimmed before they are stored.
        cv.put("name", nullToEmpty(party.name).trim());
        cv.put("lower_name", nullToEmpty(party.lower_name).trim());
        if (party.photo != null) {
            cv.put("photo_pattern_name", nullToEmpty(party.photo.pattern_name));
            cv.put("photo_url", nullToEmpty(party.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(party.photo.thumb_url));
            cv.put("photo_width", party.photo.getWidth());
            cv.put("photo_height", party.photo.getHeight());
            cv.put("photo_thumb_width", party.photo.getThumbWidth());
            cv.put("photo_thumb_height", party.photo.getThumbHeight());
        } else {
            cv.put("photo_pattern_name", "");
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
        }
        // desc is stored as it is, so null writes NULL.
        cv.put("_desc", party.desc);
        cv.put("isPrivate", toInt(party.isPrivate));
        // A null subscription leaves the expiry and ex_report columns unchanged. A null ex_report
        // alone leaves only the d30 to d0 columns unchanged.
        if (party.subscription != null) {
            cv.put("expiration_dt", nullToEmpty(party.subscription.expiration_dt));
            if (party.subscription.ex_report != null) {
                cv.put("ex_report_d30", party.subscription.ex_report.d30);
                cv.put("ex_report_d15", party.subscription.ex_report.d15);
                cv.put("ex_report_d7", party.subscription.ex_report.d7);
                cv.put("ex_report_d1", party.subscription.ex_report.d1);
                cv.put("ex_report_d0", party.subscription.ex_report.d0);
            }
        }
        cv.put("reg_state", party.reg_state);
        cv.put("reg_dt", nullToEmpty(party.reg_dt));
        cv.put("update_dt", nullToEmpty(party.update_dt));
        cv.put("deleted_party_dt", nullToEmpty(party.deleted_party_dt));

        return updateParty(cv, party._id, logging);
    }

    /**
     * Always logged.
     */
    public boolean updatePartyBadgeNewFlag(String partyId, boolean badgeNewFlag) {
        boolean r = false;
        if (dbHelper == null || isEmptyString(partyId))
            return r;

        ContentValues cv = new ContentValues();
        cv.put("new_flag", toInt(badgeNewFlag));

        if (dbHelper.update("party", cv, " party_id = ? ", new String[] { partyId }, true) > 0)
            r = true;

        return r;
    }

    public boolean updatePartyNews(ContentValues cv, String groupId, String partyId, String articleId, boolean logging) {
        if (dbHelper != null && !isEmptyString(articleId))
            return dbHelper.update("party_news", cv, " group_id =? and party_id =? and article_id = ? ", new String[] { groupId, partyId, articleId }, logging) > 0;
        return false;
    }

    /**
     * Rows are matched by party_user_id alone.
     */
    public boolean updatePartyUser(ContentValues cv, String partyuserId, String groupId, String partyId, boolean logging) {
        if (dbHelper != null && !isEmptyString(partyuserId))
            return dbHelper.update("party_user", cv, " party_user_id =?", new String[] { partyuserId }, logging) > 0;
        return false;
    }

    /**
     * Updates one party member row, including its group_id and party_id columns.
     */
    public boolean updatePartyUser(PartyUser partyUser, boolean logging) {
        if (dbHelper == null || partyUser == null)
            return false;

        ContentValues cv = new ContentValues();
        // The group and party ids are written into the row as well as the other fields.
        cv.put("group_id", nullToEmpty(partyUser.group_id));
        cv.put("party_id", nullToEmpty(partyUser.party_id));
        cv.put("account_id", nullToEmpty(partyUser.account_id));
        cv.put("email", nullToEmpty(partyUser.email));
        cv.put("name", nullToEmpty(partyUser.name).trim());
        cv.put("lower_name", nullToEmpty(partyUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(partyUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(partyUser.mobi_e164));
        if (partyUser.home != null) {
            cv.put("home_post_code", nullToEmpty(partyUser.home.post_code));
            cv.put("home_addr", nullToEmpty(partyUser.home.addr));
        }
        if (partyUser.birthday != null) {
            cv.put("birthday_luna", toInt(partyUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(partyUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(partyUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(partyUser.birthday.day));
        }
        // The large-image columns are reset together with the rest of the photo when photo is
        // null.
        if (partyUser.photo != null) {
            cv.put("photo_url", nullToEmpty(partyUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(partyUser.photo.thumb_url));
            cv.put("photo_width", partyUser.photo.getWidth());
            cv.put("photo_height", partyUser.photo.getHeight());
            cv.put("photo_thumb_width", partyUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", partyUser.photo.getThumbHeight());
            cv.put("photo_large_url", nullToEmpty(partyUser.photo.large_url));
            cv.put("photo_large_size", partyUser.photo.getLargeSize());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
            cv.put("photo_large_url", "");
            cv.put("photo_large_size", 0);
        }
        cv.put("sex", partyUser.sex);
        cv.put("introduce", nullToEmpty(partyUser.introduce));
        cv.put("deleted", toInt(partyUser.deleted));
        cv.put("admin", toInt(partyUser.admin));
        // Only chat and secret_chat capacities are stored for party users.
        if (partyUser.capacity != null) {
            cv.put("capacity_chat", toInt(partyUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(partyUser.capacity.secret_chat));
        }
        cv.put("reg_dt", nullToEmpty(partyUser.reg_dt));
        cv.put("register_id", nullToEmpty(partyUser.register_id));
        cv.put("update_dt", nullToEmpty(partyUser.update_dt));
        cv.put("updater_id", nullToEmpty(partyUser.updater_id));

        return updatePartyUser(cv, partyUser._id, partyUser.group_id, partyUser.party_id, logging);
    }


}
