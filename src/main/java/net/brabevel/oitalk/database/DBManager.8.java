package net.brabevel.oitalk.database;

import android.text.TextUtils;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.contact.model.LocalContact;

/**
 * Each delete returns true only when at least one row was removed. False also covers a null
 * dbHelper or rejected input, so callers cannot tell "nothing matched" from "not run". Most
 * methods pass group_id through orDefaultId and party_id through nullToEmpty2 before binding, so
 * rows match in those forms. Methods that bind ids as given expect callers to have normalized them
 * already.
 */
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public boolean deleteInvitation(String invitationId) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(invitationId)) {

            return false;

        }

        String where = " invitation_id =?  ";

        int count = dbHelper.delete("invitation" , where , new String[] { invitationId } , false);

        return count > 0;

    }

    public boolean deleteInvitation(String invitationId, String groupId, String partyId, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(invitationId)) {

            return false;

        }

        String where = " invitation_id =? and group_id =? and party_id =? ";

        int count = dbHelper.delete("invitation" , where , new String[] { invitationId , groupId , partyId } , vacuum);

        return count > 0;

    }

    public void deleteInvitations(List<Invitation> invitations) {

        if (invitations == null || invitations.isEmpty()) {

            return;

        }

        // All deletes in the loop run inside one transaction. If the loop throws,
        // setTransactionSuccessful is skipped, but endTransaction in finally still runs, so the
        // batch is never marked successful.
        try {

            // Local data delete
            beginTransaction();
            {
                for (int i = 0; i < invitations.size(); i++) {

                    Invitation invitation = invitations.get(i);
                    // A null entry is skipped so it does not abort the rest of the batch.
                    if (invitation == null) {

                        continue;

                    }

                    // Ids are normalized the same way as the other invitation deletes so the where
                    // clause matches stored values. Vacuum is false for every row because SQLite
                    // refuses VACUUM inside an open transaction.
                    deleteInvitation(invitation._id, orDefaultId(invitation.group_id), nullToEmpty2(invitation.party_id), false);

                }
            }
            setTransactionSuccessful();

        } finally {

            endTransaction();

        }

    }

    public boolean deleteInvitations(String type) {

        if (dbHelper == null) {

            return false;

        }

        String where = " type =? ";

        // Vacuum is requested here, unlike the per-id invitation delete.
        int count = dbHelper.delete("invitation" , where , new String[] { type } , true);

        return count > 0;

    }

    public boolean deleteLastChatId(String group_id , String room_id) {

        if (dbHelper == null) {

            return false;

        }

        // 방 고유번호가 없으면 삭제 처리도 수행하지 않는다.
        if (TextUtils.isEmpty(room_id)) {

            return false;

        }

        // group_id is normalized, while room_id must be non-empty; see the check above.
        String[] whereValues = new String[] { orDefaultId(group_id) , room_id };

        int count = dbHelper.delete("last_chat_id" , "group_id=? and room_id =?" , whereValues);

        Debug.trace("**************** delete last chat id = " + (count > 0));

        return count > 0;

    }

    public boolean deleteLastChatIds(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        String[] whereValues = new String[] { orDefaultId(group_id) };

        int count = dbHelper.delete("last_chat_id" , " group_id=? " , whereValues);

        return count > 0;

    }

    public boolean deleteLocalContact(long contact_id , String phone_number) {

        if (dbHelper == null) {

            return false;
        }

        // Negative ids are rejected. 0 is accepted.
        if (contact_id < 0) {

            return false;

        }

        String whereValue = " contact_id =? ";

        // The array length must equal the number of ? placeholders: 1 for contact_id alone, 2 when
        // phone_num is added. A mismatch fails when the arguments are bound. For example, contact
        // 42 with an empty phone deletes every local_contact row of contact 42.
        String[] whereValues = new String[TextUtils.isEmpty(phone_number) ? 1 : 2];

        int idx = 0;
        whereValues[idx ++] = Long.toString(contact_id);

        if (TextUtils.isEmpty(phone_number) == false) {

            whereValue += " and phone_num =? ";

            whereValues[idx ++] = phone_number;

        }

        int count = dbHelper.delete("local_contact", whereValue, whereValues);

        return count > 0;
    }

    public void deleteLocalContacts(List<LocalContact> localcontacts) {

        if (localcontacts == null || localcontacts.isEmpty()) {

            return;
        }

        for (LocalContact localcontact : localcontacts) {

            // Each contact has its own try so one failing delete, or a null entry, does not stop
            // the rest. A failure is only printed.
            try {

                deleteLocalContact(localcontact.contact_id, localcontact.phone_num);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public void deleteLocalContactsAll() {

        if (dbHelper == null) {

            return;
        }

        // No where clause, so every local_contact row is targeted.
        dbHelper.delete("local_contact", null, null);

    }

    public boolean deleteMap(String article_id, String map_id) {

        String where = "article_id = ? and map_id = ?";
        int count = dbHelper.delete("_map", where, new String[] { article_id, map_id });

        return count > 0;
    }

    public boolean deleteMaps(String group_id, String party_id) {

        String where = "group_id = ? and party_id = ?";
        int count = dbHelper.delete("_map", where, new String[] { group_id, party_id });

        return count > 0;
    }

    public boolean deleteMaps(String group_id, String party_id, String article_id) {

        String where = "group_id = ? and party_id = ? and article_id = ? ";
        int count = dbHelper.delete("_map", where, new String[] { group_id, party_id, article_id });

        return count > 0;
    }

    public boolean deleteMessage(String _id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " message_id =? ";

        int count = dbHelper.delete("message", selection, new String[] { _id });

        return count > 0;

    }

    public boolean deleteMessageFiles(String message_id) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(message_id)) {

            return false;

        }

        String selection = " message_id =?";

        int count = dbHelper.delete("message_file", selection, new String[] { message_id }, true);

        return count > 0;

    }

    public boolean deleteMessageFilesAll(String groud_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(groud_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("message_file", whereClause, whereArgs, true);

        return count > 0;

    }

    public boolean deleteMessages(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " group_id =? and party_id =? ";

        String[] selectionArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int deleteCount = dbHelper.delete("message", selection, selectionArgs);
        // Message files are removed only when message rows were deleted. Raw ids are passed on,
        // and deleteMessageFilesAll normalizes them again.
        if (deleteCount > 0) {

            // 메시지가 삭제되면 해당 메시지의 파일 목록을 삭제한다.
            deleteMessageFilesAll(group_id, party_id);

            return true;
        }

        return false;

    }

    public boolean deleteNotice(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        // Ids are normalized once here, so every child delete below and the final notices delete
        // bind the same values. Several child methods do not normalize on their own. Children are
        // removed first and run even if no notice row exists. The return value reflects only the
        // notices row.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        // 게시글에 포함된 좋아요 항목을 삭제한다.
        deleteNoticeGoodAll(group_id, party_id, notice_id);
        // 게시글에 포함된 첨부파일 목록을 삭제한다.
        deleteNoticeFile(group_id, party_id, notice_id);

        // 게시글에 포함된 댓글 목록을 삭제한다.
        deleteNoticeReplys(group_id, party_id, notice_id);
        // 게시글에 포함된 은닉태그 목록을 삭제한다.
        deleteBlinded(group_id, party_id, notice_id);
        // 게시글에 포함된 지도 목록을 삭제한다.
        deleteMaps(group_id, party_id, notice_id);
        // 게시글에 포함된 생일 항목을 삭제한다.
        ArticleDB.getInstance().deleteBirthday(notice_id);
        // The notice row is removed last, after all of its child data.
        String selection = " group_id =? and party_id =? and notice_id =? ";
        int count = dbHelper.delete("notices", selection, new String[] {group_id, party_id, notice_id });

        return count > 0;

    }

    public boolean deleteNoticeFile(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notices_file", selection, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), notice_id });

        return count > 0;

    }

    public boolean deleteNoticeFile(String notice_id, String notice_file_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " notice_id =? and files_id = ? ";

        int count = dbHelper.delete("notices_file", selection, new String[] { notice_id , notice_file_id });

        return count > 0;

    }

    public void deleteNoticeFiles(String notice_id, List<String> noticeFileIds) {

        if (noticeFileIds == null || noticeFileIds.isEmpty()) {

            return;

        }

        // Each id is deleted separately, with no transaction. Earlier deletes stay if a later one
        // throws.
        for (String noticeFileId : noticeFileIds) {

            deleteNoticeFile(notice_id, noticeFileId);

        }

    }

    public boolean deleteNoticeFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notices_file", whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteNoticeFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and notice_id =?";

        int count = dbHelper.delete("notices_file",
            whereClause, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), notice_id }, true);

        return count > 0;
    }

    public boolean deleteNoticeGood(String notice_id , String good_id) {

        if (dbHelper == null) {

            return false;

        }

        int count = dbHelper.delete("notices_good", " notice_id =? and good_id =? ",
                new String[] { notice_id , good_id }, true);

        return count > 0;

    }

    public boolean deleteNoticeGoodAll(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? and party_id =? and notice_id =? ";

        String[] whereValues = new String[3];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);
        whereValues[2] = notice_id;

        int count = dbHelper.delete("notices_good", whereValue, whereValues);

        return count > 0;

    }

    public boolean deleteNoticeGoods(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereValue = " group_id =? and party_id =? ";

        String[] whereValues = new String[2];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);

        int count = dbHelper.delete("notices_good", whereValue, whereValues);

        return count > 0;
    }

    /**
     * group_id and party_id are bound without normalizing. An empty notice_id returns false before
     * any delete runs. Comment files are removed only when comment rows were deleted.
     */
    public boolean deleteNoticeReplyCommentAll(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_id)) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        String[] whereArgs = new String[] { group_id, party_id, notice_id };

        int deletedCount = dbHelper.delete("notice_comment", whereClause, whereArgs);

        boolean result = (deletedCount > 0);

        if (result) {

            deleteNoticeReplyCommentFiles(group_id, party_id, notice_id);

        }

        return result;
    }

    public boolean deleteNoticeReplyCommentFile(String comment_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " notice_comment_id = ?";
        String[] whereArgs = new String[] { comment_id };

        int count = dbHelper.delete("notice_comment_file", whereClause, whereArgs);

        return count > 0;

    }

    public boolean deleteNoticeReplyCommentFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notice_comment_file", whereClause, whereArgs);

        return count > 0;

    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteNoticeReplyCommentFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notice_comment_file", whereClause, new String[] { group_id, party_id, notice_id });

        return count > 0;

    }

    public boolean deleteNoticeReplyComments(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        // Normalized first so the cascading file delete matches the same rows.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { group_id, party_id };

        int deleteCount = dbHelper.delete("notice_comment", whereClause, whereArgs);

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyCommentFiles(group_id, party_id);

        }

        return result;
    }

    public boolean deleteNoticeReplyFile(String notice_reply_file_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " files_id = ?";
        String[] whereArgs = new String[] { notice_reply_file_id };

        int count = dbHelper.delete("notices_reply_file", whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteNoticeReplyFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notices_reply_file", whereClause, whereArgs);

        return count > 0;
    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteNoticeReplyFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notices_reply_file", whereClause, new String[] { group_id, party_id, notice_id });

        return count > 0;
    }

    public boolean deleteNoticeReplys(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        // Ids are normalized before the reply delete so the cascades below bind the same values.
        // Files and comments are removed only when replies were deleted.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { group_id, party_id };

        int deleteCount = dbHelper.delete("notice_reply", whereClause, whereArgs);

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyFiles(group_id, party_id);

            deleteNoticeReplyComments(group_id, party_id);
        }

        return result;
    }

    /**
     * group_id and party_id are bound as given. deleteNotice passes them already normalized. Reply
     * files and comments are removed only when at least one reply row was deleted.
     */
    public boolean deleteNoticeReplys(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int deleteCount = dbHelper.delete("notice_reply", whereClause, new String[] { group_id, party_id, notice_id });

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyFiles(group_id, party_id, notice_id);
            deleteNoticeReplyCommentAll(group_id, party_id, notice_id);
        }

        return result;
    }

    public void deleteNotices(String group_id, String party_id) {

        if (dbHelper == null) {

            return;
        }

        // Ids are normalized once for all cascades. Every child delete runs unconditionally, and
        // the notices rows are removed last.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        deleteNoticeGoods(group_id, party_id);

        deleteNoticeFiles(group_id, party_id);

        deleteNoticeReplys(group_id, party_id);

        deleteBlinded(group_id, party_id);

        deleteMessages(group_id, party_id);

        // deleteMessages clears message files only when some message row was deleted. This
        // unconditional call also clears files left for a party that has no message rows. When
        // messages were deleted, this second pass usually finds nothing.
        deleteMessageFilesAll(group_id, party_id);

        ArticleDB.getInstance().deleteBirthdays(group_id);

        String whereClause = " group_id =? and party_id =? ";

        dbHelper.delete("notices", whereClause, new String[] { group_id, party_id });

    }

    public boolean deleteOicallLog(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id = ? ";
        String[] whereArgs = new String[] { orDefaultId(group_id) };

        int deletedCount = dbHelper.delete("group_oicall_log", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOicallRegPhoneNumber(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        // The emptiness check runs on the raw group_id before orDefaultId. So null or empty input
        // returns false, and the default id is never substituted here.
        if (isEmptyString(group_id)) {

            return false;

        }

        String whereValue = " group_id =? ";

        int count = dbHelper.delete("group_oicall_reg_phone_number",
            whereValue, new String[] { orDefaultId(group_id) }, true);

        return count > 0;

    }

    public boolean deleteOicallRepresentative(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        // group_id is bound as given, without orDefaultId.
        if (isEmptyString(group_id)) {

            return false;

        }

        String whereValue = " group_id =? ";

        int count = dbHelper.delete("group_oicall_select_representative",
            whereValue, new String[] { group_id } , true);

        return count > 0;

    }

    public boolean deleteOicallUsageDate(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id = ? ";
        String[] whereArgs = new String[] { orDefaultId(group_id) };

        int deletedCount = dbHelper.delete("group_oicall_usage_history", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOidriver(String user_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = "account_id = ?";
        String[] whereArgs = new String[] { user_id };

        int deleteCount = dbHelper.delete("oidriver", whereClause, whereArgs);

        if (deleteCount > 0) {

            // The result comes from the phone delete. It is true only when the driver row and at
            // least one phone row were both removed. If no driver row matched, phone rows are left
            // in place.
            return deleteOidriverPhones(user_id);

        }

        return false;
    }

    public boolean deleteOidriverArea() {

        if (dbHelper == null) {

            return false;

        }

        // No where clause, so every oidriver_area row is targeted.
        int deletedCount = dbHelper.delete("oidriver_area", null, null);

        return deletedCount > 0;
    }

    public boolean deleteOidriverCallLogOldDatas() {

        if (dbHelper == null) {

            return false;
        }

        // 7일 이전 기록들은 무조건 자동 삭제한다.
        long current_time = DateUtil.getCurrentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
        // The cutoff is now minus 604,800,000 ms (7 × 86,400,000). The L on the last factor makes
        // the product a long, and the int part 604,800 cannot overflow. The cutoff is compared as
        // text with reg_dt, so both must use the same UTC format for <= to follow time order.
        String dateValue = DateUtil.convertCurrentLocalTimeToUtc(current_time);

        String whereClause = " reg_dt <= ?";
        String[] whereArgs = new String[] { dateValue };

        int count = dbHelper.delete("oidriver_call_log", whereClause, whereArgs, true);

        return count > 0;
    }

    public boolean deleteOidriverCaller() {

        if (dbHelper == null) {

            return false;
        }

        // No where clause, so every oidriver_caller row is targeted.
        int deletedCount = dbHelper.delete("oidriver_caller", null, null);

        return deletedCount > 0;
    }

    public boolean deleteOidriverCaller(String caller_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = "oidriver_caller_id = ?";
        String[] whereArgs = new String[] { caller_id };

        int deletedCount = dbHelper.delete("oidriver_caller", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOidriverLastStart(String user_id) {

        String whereValue = "account_id = ? ";
        String[] whereValues = new String[] { user_id };

        int count = dbHelper.delete("oidriver_last_start",
            whereValue, whereValues);

        return count > 0;
    }

    public boolean deleteOidriverPhones(String user_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = "account_id = ?";
        String[] whereArgs = new String[] { user_id };

        int deleteCount = dbHelper.delete("oidriver_phone", whereClause, whereArgs);

        return deleteCount > 0;
    }

    public boolean deleteOiphoneContactFavorite(String phone_number) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(phone_number)) {

            return false;
        }

        String whereValue = " phone_number =? ";

        int count = dbHelper.delete("oiphone_contact_favorite",
            whereValue, new String[] { phone_number }, true);

        return count > 0;
    }

    public boolean deleteParty(String group_id, String party_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        // Placeholder order is party_id then group_id, and the args array follows the same order.
        // Changing one without the other makes the delete match nothing.
        int deleteCount = dbHelper.delete("party",
            " party_id =? and group_id =? ",
            new String[] { party_id, group_id }, vacuum);

        // Child data is cascaded only when the party row itself was deleted. If no party row
        // matched, users, notices, schedules, timelines, news and the sync date are left in place.
        if (deleteCount > 0) {

            deletePartyUsers(group_id, party_id);

            deleteNotices(group_id, party_id);

            deleteSchedules(group_id, party_id);

            deleteTimelines(group_id, party_id);

            deletePartyNews(group_id, party_id);

            deleteGroupSyncDate(group_id, party_id);

            return true;

        }

        return false;
    }

    public boolean deletePartyInvitations() {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? ";

        // Only invitations whose group_id equals this fixed literal are removed. Invitations of
        // other groups stay.
        int count = dbHelper.delete("invitation",
            whereValue, new String[] { "000000010000010001000000" } , true);

        return count > 0;

    }

    public boolean deletePartyNews(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? and party_id =?";

        int count = dbHelper.delete("party_news",
            whereValue, new String[] { orDefaultId(group_id), nullToEmpty2(party_id) } , true);

        return count > 0;

    }

    public boolean deletePartyNews(String group_id, String party_id, String article_id) {

        if (dbHelper == null) {

            return false;

        }

        // An empty article_id returns false, so the three-column delete never runs without an
        // article.
        if (isEmptyString(article_id)) {

            return false;

        }

        String whereValue = " group_id =? and party_id =? and article_id =? ";

        int count = dbHelper.delete("party_news",
            whereValue, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), article_id } , true);

        return count > 0;
    }

    public boolean deletePartyNewsOldDatas(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        // 5일 이전 기록들은 무조건 자동 삭제한다.
        long current_time = DateUtil.getCurrentTimeMillis() - 5 * 24 * 60 * 60 * 1000L;
        // The cutoff is now minus 432,000,000 ms (5 × 86,400,000). Unlike the other party_news
        // deletes, group_id is bound as given, so it must already be in the stored form.
        String dateValue = DateUtil.convertCurrentLocalTimeToUtc(current_time);

        String whereClause = " group_id =? and reg_dt <= ?";

        String[] whereArgs = new String[] { group_id, dateValue };

        int count = dbHelper.delete("party_news", whereClause, whereArgs, true);

        return count > 0;
    }

    public boolean deletePartyUser(String user_id, String party_user_id, String group_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(user_id)) {

            return false;
        }

        group_id = orDefaultId(group_id);
        String party_id = nullToEmpty2(user_id);

        int count = dbHelper.delete("party_user",
            " party_user_id =? and group_id =? and party_id =? ",
            new String[] { party_user_id, group_id, party_id } , vacuum);

        return count > 0;
    }

    public void deletePartyUsers(String group_id, String party_id) {

        if (dbHelper == null) {

            return;

        }

        dbHelper.delete("party_user",
            " group_id =? and party_id =? ",
            new String[] { orDefaultId(group_id), nullToEmpty2(party_id) });

    }

    public boolean deletePartyUsers(String group_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        int count = dbHelper.delete("party_user",
            " party_id =? ",
            new String[] { group_id } , vacuum);

        return count > 0;
    }

    public boolean deleteReply(String notice_reply_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_reply_id)) {

            return false;

        }

        String whereClause = " notice_reply_id =? ";
        String[] whereArgs = new String[] { notice_reply_id };

        int count = dbHelper.delete("notice_reply", whereClause, whereArgs, vacuum);

        return count > 0;

    }

    public boolean deleteReplyNoticeComment(String notice_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_comment_id)) {

            return false;

        }

        String whereClause = " notice_comment_id =? ";
        String[] whereArgs = new String[] { notice_comment_id };

        int count = dbHelper.delete("notice_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteNoticeReplyCommentFile(notice_comment_id);

        }

        return result;

    }

    public boolean deleteReplyScheduleComment(String schedule_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(schedule_comment_id)) {

            return false;

        }

        String whereClause = " schedule_comment_id =? ";
        String[] whereArgs = new String[] { schedule_comment_id };

        int count = dbHelper.delete("schedule_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteScheduleReplyCommentFile(schedule_comment_id);

        }

        return result;
    }

    public boolean deleteReplyTimelineComment(String timeline_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(timeline_comment_id)) {

            return false;

        }

        String whereClause = " timeline_comment_id =? ";
        String[] whereArgs = new String[] { timeline_comment_id };

        int count = dbHelper.delete("timeline_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteTimelineReplyCommentFile(timeline_comment_id);

        }

        return result;
    }

    /**
     * Ids are bound as given. Comment files are not touched here.
     */
    public boolean deleteReplyTimelineCommentAll(String group_id, String party_id, String timeline_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereEx = " group_id =? and party_id =? and timeline_id =? ";

        String[] whereValues = new String[] { group_id, party_id, timeline_id };

        int count = dbHelper.delete("timeline_comment", whereEx, whereValues);

        return count > 0;

    }

    public boolean deleteRequestJoinGroup(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        String whereClause = " group_id =? ";
        String[] whereArgs = new String[] { group_id };

        int count = dbHelper.delete("request_join_group", whereClause, whereArgs);

        return count > 0;
    }

    public void deleteRequestJoinGroups() {

        if (dbHelper == null) {

            return;
        }

        // No where clause, so every request_join_group row is targeted.
        dbHelper.delete("request_join_group", null, null);

    }

    public boolean deleteSchedule(String group_id, String party_id, String schedule_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        // Ids are normalized before the schedule delete so the cascades bind the same values.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereValue = " group_id =? and party_id =? and schedule_id =? ";

        String[] whereValues = new String[] { group_id, party_id, schedule_id };

        int count = dbHelper.delete("schedules", whereValue, whereValues , vacuum);

        // Goods, files and replies are removed only when the schedule row itself was deleted.
        if (count > 0) {

            deleteScheduleGoodAll(group_id, party_id, schedule_id);

            deleteScheduleFiles(group_id, party_id, schedule_id);

            deleteScheduleReplyAll(group_id, party_id, schedule_id);

            return true;

        }

        return false;
    }

    public boolean deleteScheduleFile(String schedule_id, String schedule_file_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " schedule_id =? and files_id = ? ";

        int count = dbHelper.delete("schedules_file", selection, new String[] { schedule_id , schedule_file_id });

        return count > 0;

    }

    public void deleteScheduleFiles(String schedule_id, List<String> scheduleFileIds) {

        if (scheduleFileIds == null || scheduleFileIds.isEmpty()) {

            return;

        }

        // Each id is deleted separately, with no transaction. Earlier deletes stay if a later one
        // throws.
        for (String scheduleFileId : scheduleFileIds) {

            deleteScheduleFile(schedule_id, scheduleFileId);

        }

    }

    public boolean deleteScheduleFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";

        int count = dbHelper.delete("schedules_file", whereClause, new String[] { group_id, party_id } , true);

        return count > 0;
    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteScheduleFiles(String group_id, String party_id, String schedule_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and schedule_id =?";

        int count = dbHelper.delete("schedules_file", whereClause, new String[] { group_id, party_id, schedule_id } , true);

        return count > 0;
    }

    public boolean deleteScheduleGood(String schedule_id , String good_id) {

        if (dbHelper == null) {

            return false;

        }

        // Both ids are required. Either one empty returns false with no delete.
        if (isEmptyString(schedule_id)) {

            return false;
        }

        if (isEmptyString(good_id)) {

            return false;
        }

        int count = dbHelper.delete("schedules_good", " schedule_id =? and good_id =? ",
            new String[] { schedule_id , good_id } , true);

        return count > 0;
    }

    public boolean deleteScheduleGoodAll(String group_id, String party_id, String schedule_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and schedule_id =? ";

        int count = dbHelper.delete("schedules_good",
            whereClause, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), schedule_id });

        return count > 0;
    }

    public boolean deleteScheduleGoods(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereValue = " group_id =? and party_id =? ";

        String[] whereValues = new String[2];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);

        int count = dbHelper.delete("schedules_good", whereValue, whereValues);

        return count > 0;
    }

    public boolean deleteScheduleReply(String schedule_reply_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(schedule_reply_id)) {

            return false;
        }

        String whereClause = " schedule_reply_id =? ";
        String[] whereArgs = new String[] { schedule_reply_id };

        int count = dbHelper.delete("schedule_reply", whereClause, whereArgs, vacuum);

        return count > 0;
    }

}
