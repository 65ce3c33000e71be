package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;

/**
 * Update helpers over SQLiteHelper. Most return true only when at least one row matched, and false
 * when dbHelper is null or a required id is empty.
 */
public class DBManager {
  private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

  /**
   * Writes the poll row first and touches its items and winner items only when that row matched.
   * If no poll row exists, nothing is written and false is returned, and child results never
   * change the return value.
   */
  public boolean updateChatPoll(String groupId, String roomId, String chatId, Poll poll) {
    ContentValues pollValues = new ContentValues();
    pollValues.put("type", poll.type);
    pollValues.put("subject", poll.subject);
    pollValues.put("selectable_count", poll.selectable_count);
    pollValues.put("show_stats", poll.show_stats);
    pollValues.put("start_dt", poll.start_dt);
    pollValues.put("end_dt", poll.end_dt);
    pollValues.put("secret", toInt(poll.secret));
    pollValues.put("open_member", toInt(poll.open_member));
    pollValues.put("retryable", toInt(poll.retryable));
    pollValues.put("one_vote_per_household", toInt(poll.one_vote_per_household));
    pollValues.put("auto_report", toInt(poll.auto_report));
    pollValues.put("auto_report_state", poll.auto_report_state);
    pollValues.put("i_selected", toInt(poll.i_selected));
    pollValues.put("manually_report_desc", poll.manually_report_desc);
    // The winner id list is stored in one text column, not in a separate table.
    pollValues.put("winner_item_ids", convertListItemToStr(poll.winner_item_id));
    pollValues.put("total_member_count", poll.getTotalMemberCount());
    pollValues.put("total_poll_count", poll.getTotalPollCount());
    pollValues.put("total_household_count", poll.getTotalHouseHoldCount());
    pollValues.put("reg_dt", poll.reg_dt);
    pollValues.put("update_dt", poll.update_dt);
    pollValues.put("deleted", toInt(poll.deleted));

    // Error logging is turned off for poll updates.
    boolean result = dbHelper.update("chat_poll", pollValues, "group_id =? " +
        "and room_id =? and chat_id =? and poll_id =?", new String[] {groupId, roomId, chatId, poll.getId()}, false) > 0;

    if (result) {
      // Each item is keyed by its own id alone, so items are updated even if they belong to
      // another poll row. A null list leaves the stored items as they are.
      if (poll.items != null)
        for (PollItem item : poll.items) {
          updateChatPollItem(item);
        }

      if (poll.winner_items != null)
        for (WinnerItem item : poll.winner_items) {
          updateChatWinnerItem(item);
        }
    }
    return result;
  }

  public boolean updateChatPollItem(PollItem pollItem) {
    ContentValues itemValues = new ContentValues();
    itemValues.put("poll_count", pollItem.getPollCount());
    itemValues.put("i_selected", toInt(pollItem.i_selected));
    itemValues.put("value", pollItem.value);
    // File columns are written only when a file is present. A null file leaves the earlier file
    // columns in place rather than clearing them.
    if (pollItem.file != null) {
      itemValues.put("file_url", pollItem.file.url);
      itemValues.put("file_width", pollItem.file.getWidth());
      itemValues.put("file_height", pollItem.file.getHeight());
      itemValues.put("file_size", pollItem.file.size);
      itemValues.put("file_thumb_url", pollItem.file.thumb_url);
      itemValues.put("file_thumb_width", pollItem.file.getThumbWidth());
      itemValues.put("file_thumb_height",  pollItem.file.getThumbHeight());
      // The item's reg_dt column is taken from the file, so it only changes when a file is
      // attached.
      itemValues.put("reg_dt", pollItem.file.reg_dt);
    }

    return dbHelper.update("chat_poll_item", itemValues, "poll_item_id =?", new String[] {pollItem._id}, false) > 0;
  }

  public boolean updateChatPreviewUrl(String groupId, String roomId, String chatId, String previewUrl) {
    if (dbHelper == null)
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("preview_url", previewUrl);
    String s;
    s = "group_id =? and room_id =? and chat_id =?";
    // Unlike the poll updates, this one logs errors.
    return dbHelper.update("chat_msg", cvalues, s, new String[]{orDefaultId(groupId), roomId, chatId}, true) > 0;
  }

  public boolean updateChatState(String room_id, long req_no, int state) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    // Updates only a message that already exists for this room and request number. Otherwise it
    // returns false without writing. The match does not include the group.
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =? and req_no =?";
      cvalues.put("state", state);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }

    return _result;
  }

  public boolean updateChatSyncDate(String groupId, String roomId, String sync_dt) {
    if (dbHelper == null)
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("sync_dt", sync_dt);
    String s = " group_id =? and room_id =? ";
    return dbHelper.update("chat_sync_date", cvalues, s, new String[]{orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatWinnerItem(WinnerItem winnerItem) {
    ContentValues itemValues = new ContentValues();
    itemValues.put("value", winnerItem.value);
    // As with poll items, a null file keeps the stored thumbnail columns.
    if (winnerItem.file != null) {
      itemValues.put("file_thumb_url", winnerItem.file.thumb_url);
      itemValues.put("file_thumb_width", winnerItem.file.getThumbWidth());
      itemValues.put("file_thumb_height",  winnerItem.file.getThumbHeight());
    }
    return dbHelper.update("chat_winner_item", itemValues, "winner_item_id =?", new String[]{winnerItem._id}, false) > 0;
  }

  /**
   * The caller chooses the columns. The row is matched by group and room.
   */
  public boolean updateChatroom(ContentValues cvalues, String groupId, String roomId) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatroomBombFlag(String groupId, String room_id, boolean bomb_flag, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("bomb_flag", toInt(bomb_flag));

    return dbHelper.update("chatroom", values, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomDisableBomb(String groupId, boolean enableErrorLog) {
    if (dbHelper == null)
      return false;

    ContentValues values = new ContentValues();
    values.put("bomb_flag", "0");

    // Clears the flag in every room of the group where it is set. Returns true if at least one
    // room changed.
    return dbHelper.update("chatroom", values, " group_id =? and bomb_flag = ? ", new String[] {orDefaultId(groupId), "1"}, enableErrorLog) > 0;
  }

  public boolean updateChatroomDoNotPushNotiTalk(String groupId, String roomId, boolean doNotPush) {
    if (dbHelper == null || isEmptyString(roomId))
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("do_not_push_notitalk", doNotPush ? 1 : 0);
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatroomLastChat(ContentValues cvalues, String room_id, String groupId, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;
    return dbHelper.update("chatroom_lastchat", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomLastChatMsg(String groupId, String room_id, String dataTxt, String emoticon_id, String reg_dt, boolean enableErrorLog) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    cvalues.put("lastchat_txt", dataTxt);
    cvalues.put("lastchat_emoticon", emoticon_id);

    // Non-empty text resets every attachment column, so the last-chat preview no longer carries an
    // earlier file. With empty text the file columns keep their values, while the text and
    // emoticon columns are still overwritten, possibly with null.
    if (!TextUtils.isEmpty(dataTxt)) {
      cvalues.put("lastchat_file_name", "");
      cvalues.put("lastchat_file_url", "");
      cvalues.put("lastchat_file_size", 0);
      cvalues.put("lastchat_file_md5", "");
      cvalues.put("lastchat_file_thumb_url", "");
      cvalues.put("lastchat_file_expire_dt", "");
      cvalues.put("lastchat_file_deleted", false);
      cvalues.put("lastchat_file_large_url", "");
      cvalues.put("lastchat_file_large_size", "");
    }
    cvalues.put("lastchat_reg_dt", reg_dt);

    // Delegates the write, so an empty room_id returns false there.
    return updateChatroomLastChat(cvalues, room_id, groupId, enableErrorLog);
  }

  public boolean updateChatroomMember(ContentValues cvalues, String groupId, String room_id, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;
    return dbHelper.update("chatroom_member", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomPushAlert(String groupId, String room_id, boolean push_alert, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;

    ContentValues values = new ContentValues();
    // This flag is stored as "on" or "off" text, unlike the integer flags elsewhere.
    values.put("push_alert", (push_alert) ? "on" : "off");

    return dbHelper.update("chatroom", values, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomSyncDate(ContentValues cvalues, String groupId, boolean enableErrorLog) {
    // An empty group id is rejected before any update.
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    return dbHelper.update("chatroom_sync_date", cvalues, " group_id = ? ", new String[] {orDefaultId(groupId)}, enableErrorLog) > 0;
  }

  /**
   * unread overwrites the stored count; it is not added to it.
   */
  public boolean updateChatroomUnread(String groupId, String room_id, int unread) {
    if (dbHelper == null || TextUtils.isEmpty(room_id))
      return false;
    ContentValues cvalues = new ContentValues();
    cvalues.put("unread", unread);
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id =? ", new String[]{orDefaultId(groupId), room_id}) > 0;
  }

  public boolean updateCompressionFilePath(String room_id, long req_no, String compression_file_path) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      // Matches by room and request number only. req_no is passed as text because selection
      // arguments are strings.
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_file_path", compression_file_path);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateCompressionStatus(String room_id, long req_no, int compression_status) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_status", compression_status);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateCompressionSuccess(String room_id, long req_no, int compression_status, String compression_file_path) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    // Status and path go in one update, so both change together or neither does.
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_status", compression_status);
      cvalues.put("compression_file_path", compression_file_path);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateDepartment(ContentValues cvalues, String groupId, String department_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    // Uses groupId exactly as given, without the orDefaultId mapping used for chatrooms.
    return dbHelper.update("department", cvalues, " group_id =? and department_id = ? ", new String[] {groupId, department_id}, enableLogging) > 0;
  }

  public boolean updateDepartmentName(ContentValues cvalues, String groupId, String department_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("department_name", cvalues, " group_id =? and department_id = ? ", new String[] {groupId, department_id}, enableLogging) > 0;
  }

  public boolean updateDepartmentSub(ContentValues cvalues, String department_id, boolean enableLogging) {
    if (dbHelper == null || isEmptyString(department_id))
      return false;
    // Matches on department id alone, across all groups.
    return dbHelper.update("department_sub", cvalues, " department_id = ? ", new String[] {department_id}, enableLogging) > 0;
  }

  public boolean updateDownloadFile(long downloadId, String fileId, String name, String reg_dt, String expire_dt, long data_size, String path, long local_last_modified, boolean verified) {
    if (dbHelper != null) {
      ContentValues cvalues = new ContentValues();
      cvalues.put("download_id", downloadId);
      cvalues.put("name", name);
      cvalues.put("reg_dt", reg_dt);
      cvalues.put("data_size", data_size);
      cvalues.put("expire_dt", expire_dt);
      cvalues.put("path", path);
      cvalues.put("local_lastmodified", local_last_modified);
      cvalues.put("verified", verified);

      // Concatenation turns a null fileId into the text "null" rather than passing a null
      // argument.
      return dbHelper.update("download_file_info", cvalues, "file_id =? ", new String[]{"" + fileId}) > 0;
    }
    return false;
  }

  /**
   * Writes only name, date, size and timestamp. download_id, path, expire_dt and verified keep
   * their stored values.
   */
  public boolean updateDownloadFile(_File file, long local_lastmodified) {
    if (dbHelper != null) {
      ContentValues cvalues = new ContentValues();
      cvalues.put("name", file.name);
      cvalues.put("reg_dt", file.reg_dt);
      cvalues.put("data_size", file.size);
      cvalues.put("local_lastmodified", local_lastmodified);

      return dbHelper.update("download_file_info", cvalues, " file_id =? ", new String[]{file._id}) > 0;
    }
    return false;
  }

  public boolean updateDownloadFileComplete(String fileId, String name, boolean verified, long localLastModified) {
    boolean _result = false;
    if (dbHelper != null) {

      // Trace only. It reads the row before the update and has no effect on the result.
      Debug.trace(".... update id = " + fileId + ", " + isExistDownloadFile("", fileId));

      ContentValues cvalues = new ContentValues();
      // Completion always sets download_id to -1, replacing any id stored by updateDownloadFile.
      cvalues.put("download_id", -1);
      cvalues.put("name", name);

      // Zero or a negative time keeps the stored timestamp.
      if (localLastModified > 0L)
        cvalues.put("local_lastmodified", localLastModified);

      cvalues.put("verified", verified);

      _result = dbHelper.update("download_file_info", cvalues, "file_id =? ", new String[]{"" + fileId}) > 0;
      Debug.trace(".... update result = " + _result);
    }
    return _result;
  }

  /**
   * Same as the overload above but keeps the stored name.
   */
  public boolean updateDownloadFileComplete(String fileId, boolean verified, long localLastModified) {
    boolean _result = false;
    if (dbHelper != null) {

      ContentValues cvalues = new ContentValues();
      cvalues.put("download_id", -1);

      if (localLastModified > 0L)
        cvalues.put("local_lastmodified", localLastModified);

      cvalues.put("verified", verified);

      _result = dbHelper.update("download_file_info", cvalues, "file_id = ? ", new String[]{"" + fileId}) > 0;
    }
    return _result;
  }

  public boolean updateEmoticon(ContentValues cvalues, String emoticon_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("emoticon", cvalues, " emoticon_id =? ", new String[] {emoticon_id}, enableLogging) > 0;
  }

  public boolean updateExchange(ContentValues cvalues, String exchange_id) {
    if (dbHelper == null)
      return false;
    // Removes the key from the caller's own ContentValues, so the caller sees it gone after the
    // call. The key column is never rewritten here.
    cvalues.remove("exchange_id");
    return dbHelper.update("exchange", cvalues, " exchange_id = ? ", new String[] {exchange_id}) > 0;
  }

  /**
   * Returns the row count, not a boolean like the other updates, and has no dbHelper null check.
   */
  public int updateExtendCar(ExtendCar carUser) {
    return dbHelper.update("extend_car", extendCarToValues(carUser), "group_id = ? and account_id = ?", new String[] {carUser.group_id, carUser.account_id});
  }

  public boolean updateGroup(ContentValues cvalues, String groupId, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    return dbHelper.update("_group", cvalues, " group_id = ? ", new String[] {groupId}, enableErrorLog) > 0;
  }

  public boolean updateGroup(String groupId, String agreeStr) {
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    ContentValues values = new ContentValues();
    values.put("agree", nullToEmpty(agreeStr));
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {groupId}, true) > 0;
  }

  /**
   * Booleans are stored as integers through toInt, and an empty group id returns false.
   */
  public boolean updateGroupAlarmSetting(boolean isGroup, String group_id, boolean donot_push_notice, boolean donot_push_schedule, boolean donot_push_timeline, boolean donot_push_notitalk) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("do_not_push_notice", toInt(donot_push_notice));
    values.put("do_not_push_schedule", toInt(donot_push_schedule));
    values.put("do_not_push_timeline", toInt(donot_push_timeline));
    values.put("do_not_push_notitalk", toInt(donot_push_notitalk));

    // The same four columns are written to the group table or the group-user table, depending on
    // isGroup.
    String group_table = isGroup ? "_group" : "group_user";
    return dbHelper.update(group_table, values, " group_id = ? ", new String[] {group_id}, true) > 0;
  }

  public boolean updateGroupBadgeNewFlag(String group_id, boolean new_flag) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("new_flag", toInt(new_flag));
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {group_id}, true) > 0;

  }

  public boolean updateGroupDataSenders(ContentValues cvalues, String group_id, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_oicall_data", cvalues, " group_id = ? ", new String[] {orDefaultId(group_id)}, enableErrorLog) > 0;
  }

  public boolean updateGroupGroupUser(String group_id, GroupUser group_user) {
    if (dbHelper == null || isEmptyString(group_id) || group_user == null)
      return false;

    ContentValues values = new ContentValues();
    values.put("group_user_user_id", nullToEmpty(group_user._id));
    // The agreement value goes to two columns, agree and group_user_agree.
    values.put("agree", group_user.agree);
    values.put("group_user_agree", group_user.agree);
    values.put("group_user_admin", toInt(group_user.admin));
    values.put("group_user_department_admin", toInt(group_user.department_admin));
    values.put("group_user_name", nullToEmpty(group_user.name));
    values.put("group_user_email", nullToEmpty(group_user.email));
    values.put("group_user_introduce", nullToEmpty(group_user.introduce));
    values.put("group_user_expire_dt", nullToEmpty(group_user.expire_dt));
    values.put("group_user_is_guest", toInt(group_user.is_guest));

    // Each nested section is written only when present. A missing section leaves its columns
    // unchanged.
    if (group_user.policy != null)
      values.put("group_user_policy_shown_org", group_user.policy.shown_org);

    if (group_user.oicall != null) {
      values.put("group_user_oicall_enabled", toInt(group_user.oicall.enabled));
      values.put("group_user_oicall_remaining_sec", group_user.oicall.remaining_sec);
    }

    if (group_user.do_not_push != null) {
      values.put("do_not_push_notice", toInt(group_user.do_not_push.notice));
      values.put("do_not_push_schedule", toInt(group_user.do_not_push.schedule));
      values.put("do_not_push_timeline", toInt(group_user.do_not_push.timeline));
      values.put("do_not_push_notitalk", toInt(group_user.do_not_push.notitalk));
    }

    if (group_user.parking_phone != null) {
      values.put("group_user_parking_phone_state", nullToEmpty(group_user.parking_phone.state));
      values.put("group_user_parking_phone_safe_phone_e164", nullToEmpty(group_user.parking_phone.safe_phone_e164));
      values.put("group_user_parking_phone_recv_phone_e164", nullToEmpty(group_user.parking_phone.recv_phone_e164));
      values.put("group_user_parking_phone_car_num", nullToEmpty(group_user.parking_phone.car_num));
      values.put("group_user_parking_phone_car_4digit", nullToEmpty(group_user.parking_phone.car_4digit));
    }

    // Always updates with error logging enabled.
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {group_id}, true) > 0;

  }

  public boolean updateGroupPartyNewsSyncDt(ContentValues cvalues, String group_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_party_news_sync_dt", cvalues, " group_id = ? ", new String[] {group_id}, errorLogging) > 0;
  }

  public boolean updateGroupPartySyncDate(String groupId, String partyId, String field, String sync_dt) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    // The caller names the column, so field must be an existing column of party_group_sync_date.
    cvalues.put(field, sync_dt);
    String[] values = new String[] {orDefaultId(groupId), nullToEmpty2(partyId)};
    return dbHelper.update("party_group_sync_date", cvalues, " group_id =? and party_id =? ", values) > 0;
  }

  public boolean updateGroupPartySyncDate(String groupId, String partyId, String notice_sync_dt, String schedule_sync_dt, String timeline_sync_dt, String department_sync_dt,
      String department_name_sync_dt, String category_sync_dt, String party_user_sync_dt, String sync_dt) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    // Only non-empty dates are written, so an empty argument keeps the stored date. If every
    // argument is empty, no column is set.
    if (!isEmptyString(notice_sync_dt))
      cvalues.put("notice_sync_dt", notice_sync_dt);

    if (!isEmptyString(schedule_sync_dt))
      cvalues.put("schedule_sync_dt", schedule_sync_dt);

    if (!isEmptyString(timeline_sync_dt))
      cvalues.put("timeline_sync_dt", timeline_sync_dt);

    if (!isEmptyString(department_sync_dt))
      cvalues.put("department_sync_dt", department_sync_dt);

    if (!isEmptyString(department_name_sync_dt))
      cvalues.put("department_name_sync_dt", department_name_sync_dt);

    if (!isEmptyString(category_sync_dt))
      cvalues.put("category_sync_dt", category_sync_dt);

    if (!isEmptyString(party_user_sync_dt))
      cvalues.put("party_user_sync_dt", party_user_sync_dt);

    if (!isEmptyString(sync_dt))
      cvalues.put("sync_dt", sync_dt);

    String[] values = new String[] {orDefaultId(groupId), nullToEmpty2(partyId)};
    return dbHelper.update("party_group_sync_date", cvalues, " group_id =? and party_id =? ", values) > 0;
  }

  public boolean updateGroupShowDepartment(ContentValues cvalues, String group_id, String department_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_user_department", cvalues, " group_id =? and department_id =? ", new String[] {orDefaultId(group_id), department_id}, errorLogging) > 0;
  }

  public boolean updateGroupUser(ContentValues cvalues, String group_user_id, String group_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_user_id))
      return false;
    // An empty group id is replaced with this fixed id before matching.
    if ( isEmptyString(group_id))
      group_id = "000000010000010001000000";
    String[] values = new String[] { group_id ,group_user_id};
    return dbHelper.update("group_user", cvalues, " group_id =? and group_user_id =? ", values, errorLogging) > 0;
  }

}
