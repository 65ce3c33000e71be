package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Blinde;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;

/**
 * Writes server model objects into local SQLite tables through SQLiteHelper. String fields mostly
 * go through nullToEmpty, so those columns hold "" rather than NULL. Boolean flags go through
 * toInt.
 */
public class DBManager {
    /**
     * Built from the application context when the manager is created.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    
    /**
     * blinded must be non-null; boardId may be null and is stored as an empty string.
     */
    public boolean insertBlinded(String groupId, String partyId, String boardId, Blinde blinded, boolean force) {
        if (dbHelper == null || blinded == null) {
            return false;
        }
        // Group and party ids are normalized the same way as in the other tables, so lookups by
        // these ids match.
        String groupId_ = normalizeGroupId(groupId);
        String partyId_ = normalizePartyId(partyId);

        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", groupId_);
        values.put("party_id", partyId_);
        values.put("board_id", nullToEmpty(boardId));

        values.put("who", nullToEmpty(blinded.who));
        values.put("account_id", nullToEmpty(blinded.account_id));
        values.put("memo", nullToEmpty(blinded.memo));
        values.put("dt", nullToEmpty(blinded.dt));

        long ret = dbHelper.insert("blinded", values, force);
        // Success requires a positive row id. A return of 0 or below is reported as failure.
        if (ret > 0) {
            result = true;
        }
        return result;

    }

    /**
     * isSimpleMode inserts directly without checking for an existing row. Otherwise the board is
     * inserted or updated.
     */
    public boolean insertBoard(BoardItem board, boolean isSimpleMode, boolean force) {
        if (dbHelper == null) {
            return false;
        }


        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("board_id", nullToEmpty(board._id));
        values.put("group_id", nullToEmpty(board.group_id));
        values.put("type", nullToEmpty(board.type));
        values.put("creator_id", nullToEmpty(board.creator_id));
        values.put("name", nullToEmpty(board.name));
        values.put("lower_name", nullToEmpty(board.lower_name));

        // Without a photo, every photo column is still written, as empty strings and zeros.
        if (board.photo != null) {
            values.put("photo_url", nullToEmpty(board.photo.url));
            values.put("photo_thumb_url", nullToEmpty(board.photo.thumb_url));
            values.put("photo_width", board.photo.getWidth());
            values.put("photo_height", board.photo.getHeight());
            values.put("photo_thumb_width", board.photo.getThumbWidth());
            values.put("photo_thumb_height", board.photo.getThumbHeight());

            values.put("photo_large_url", nullToEmpty(board.photo.large_url));
            values.put("photo_large_size", board.photo.getLargeSize());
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

        values.put("desc", nullToEmpty(board.desc));

        values.put("opened", toInt(board.opened));
        values.put("_order", board.order);

        values.put("reg_dt", nullToEmpty(board.reg_dt));
        values.put("update_dt", nullToEmpty(board.update_dt));

        values.put("deleted", toInt(board.deleted));

        if (isSimpleMode) {
            try {
                long ret = dbHelper.insert("board", values, force);
                if (ret > 0) {
                    result = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed insert in simple mode still counts as success, so insertBoardList goes
                // on to write this board's share and admin rows.
                result = true;
            }
        } else {
            // In full mode this is an upsert keyed on the board's own group_id and _id, not on any
            // caller-supplied group.
            if (!isExistBoard(board.group_id, board._id)) {
                long ret = dbHelper.insert("board", values, force);
                if (ret > 0) {
                    result = true;
                }
            } else {
                result = updateBoard(values, board.group_id, board._id, force);
            }

        }
        return result;
    }
    
    public boolean insertBoardAdmin(String groupId, String boardId, List<GroupUser> admin, boolean force) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = true;
        // A null or empty admin list leaves the stored admins untouched and returns true. Existing
        // admins are replaced only when a new list is given.
        if(admin != null && !admin.isEmpty()) {
            deleteBoardAdmin(groupId, boardId);

            ContentValues values = new ContentValues();
            for (GroupUser a : admin) {
                values.put("board_id", nullToEmpty(boardId));
                values.put("group_id", nullToEmpty(groupId));
                values.put("group_user_id", nullToEmpty(a._id));
                values.put("account_id", nullToEmpty(a.account_id));

                long ret = dbHelper.insert("board_admin", values, force);
                // Only a negative row id counts as failure here; the loop keeps going, so the
                // other admins are still written.
                if (ret < 0) {
                    result = false;
                }
                // The same ContentValues is reused for every row, so it is cleared before the next
                // admin.
                values.clear();
            }
        }
        return result;
    }

    public void insertBoardList(String groupId, List<BoardItem> boards, boolean isSimpleMode, String compId) {
        if (dbHelper == null) {
            return;
        }
        // Every stored board of groupId is removed first, so the table ends up holding only the
        // boards in this list.
        deleteBoards(groupId);
        
        if(boards != null && !boards.isEmpty()) {
            for (BoardItem v : boards) {
                if (v.deleted == true) {
                    // Boards flagged deleted are removed by their own group_id and _id, which may
                    // differ from groupId.
                    deleteBoard(v.group_id, v._id);
                } else {
                    boolean result = insertBoard(v, isSimpleMode, false);
                    // Share and admin rows are written only for boards whose insert reported
                    // success.
                    if (result) {
                        insertBoardShare(v.group_id, v._id, v.share, false);
                        insertBoardAdmin(v.group_id, v._id, v.admins, false);
                    }
                }
            }
        }
    }

    /**
     * Replaces this board's department shares. Returns false if any row fails, though the
     * remaining rows are still attempted.
     */
    public boolean insertBoardShare(String groupId, String boardId, Share share, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        // Existing share rows are always removed, even when the new share is empty.
        deleteBoardShare(groupId, boardId);

        boolean ret = true;

        ContentValues values = new ContentValues();

        if(share != null && share.departments != null && !share.departments.isEmpty()) {
            for (String deptId : share.departments) {
                values.put("board_id", nullToEmpty(boardId));
                values.put("group_id", nullToEmpty(groupId));
                values.put("department_id", nullToEmpty(deptId));

                long r = dbHelper.insert("board_share", values, force);
                if (r < 0) {
                    ret = false;
                }
                values.clear();
            }
        }
        else {
            values.put("board_id", nullToEmpty(boardId));
            values.put("group_id", nullToEmpty(groupId));
            values.put("department_id", "");

            long r = dbHelper.insert("board_share", values, force);
            if (r < 0) {
                ret = false;
            }
        }
        return ret;
    }

    public boolean insertBoardSyncDate(String groupId, String dt, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(groupId));
        values.put("sync_dt", nullToEmpty(dt));
        // Upsert: one sync-date row per group.
        if (!isExistBoardSyncDate(groupId)) {
            long r = dbHelper.insert("board_sync_dt", values, force);
            // Any non-negative row id counts as success here, whereas most inserters in this class
            // require a positive id.
            if (r >= 0) {
                result = true;
            }
        } else {
            result = updateBoardSyncDate(values, groupId, force);
        }

        return result;
    }

    /**
     * force here selects transactional batching rather than being passed to each insert.
     */
    public void insertCategories(String groupId, String partyId, List<Category> categories, String dt, boolean force) {
        if (categories == null) {
            return;
        }

        try {
            // With force set, the whole batch runs in one transaction. If an exception skips
            // setTransactionSuccessful, the finally block's endTransaction rolls back every
            // category written so far.
            if (force == true) {
                beginTransaction();
            }
            boolean isSuccess = true;        
            int len = categories.size();
            for (int i = 0; i < len; i++) {
                Category d = categories.get(i);
                // Each category is written with force false; force here only controls the
                // surrounding transaction.
                boolean result = insertCategory(d, false);
                if (result == false) {
                    isSuccess = false;
                }

            }// for

            // The category sync date is recorded only when every category in the list was stored;
            // one failure leaves the previous sync date in place.
            if (isSuccess) {
                // Only the eighth date slot carries dt; the other slots are passed as empty
                // strings.
                insertGroupPartySyncDate(groupId, partyId, "", "", "", "", "", dt, "", "");
            }

            if (force == true) {
                setTransactionSuccessful();
            }
        } finally {
            if (force == true) {
                endTransaction();
            }
        }
    }

    /**
     * Returns true if the category is newly inserted with a positive row id, or if the update
     * succeeds.
     */
    public boolean insertCategory(Category category, boolean force) {
        if (dbHelper == null || category == null) {
            return false;
        }
        
        String groupId = normalizeGroupId(category.group_id);
        String partyId = normalizePartyId(category.party_id);
        ContentValues values = new ContentValues();        
        values.put("category_id ", nullToEmpty(category._id));
        values.put("group_id", groupId);
        values.put("party_id ", partyId);
        values.put("name ", nullToEmpty(category.name));
        values.put("lower_name ", nullToEmpty(category.lower_name));
        values.put("desc ", nullToEmpty(category.desc));
        values.put("_order", category.order);
        values.put("update_dt ", nullToEmpty(category.update_dt));
        values.put("deleted", toInt(category.deleted));
        values.put("no_push", toInt(category.no_push));

        // Upsert keyed on the normalized group and party ids together with the category id.
        if(!isExistCategory(groupId, partyId, category._id, false)) {
            long ret = dbHelper.insert("category", values, force);
            if (ret > 0) {
                return true;
            }
        } else {
            return updateCategory(values, groupId, partyId, category._id, force);
        }
        return false;
    }    

    public boolean insertCert(Cert cert, String accountId, boolean force) {
        if (dbHelper == null || cert == null) {
            return false;
        }

        ContentValues contents = new ContentValues();
        contents.put("account_id", nullToEmpty(accountId));
        contents.put("org_type", cert.org_type);
        contents.put("enc_msg", cert.enc_msg);
        contents.put("cert_num", cert.cert_num);
        contents.put("date", cert.date);
        contents.put("ci", cert.ci);
        contents.put("di", cert.di);
        contents.put("tel_no", cert.tel_no);
        contents.put("tel_com_cd", cert.tel_com_cd);
        contents.put("birthday", cert.birthday);
        contents.put("nation", cert.nation);
        contents.put("sex", cert.sex);
        contents.put("name", cert.name);
        contents.put("result", cert.result);
        contents.put("cert_met", cert.cert_met);
        contents.put("ip", cert.ip);
        contents.put("m_name", cert.m_name);
        contents.put("m_birthDay", cert.m_birthDay);
        contents.put("m_gender", cert.m_gender);
        contents.put("plus_info", cert.plus_info);

        // Upsert keyed on accountId. Cert fields are stored as they are, without converting null
        // to an empty string.
        if (!isExistCert(accountId, false)) {
            long ret = dbHelper.insert("cert", contents, force);
            if (ret > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // account_id is the match key passed separately to updateCert, so it is dropped from
            // the values before the update.
            contents.remove("account_id");
            return updateCert(contents, accountId, force);
        }
    }

    public boolean insertChatButton(String groupId, String partyId, String chatId, ChatNotiButton button, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        ContentValues contents = new ContentValues();
        contents.put("group_id", groupId);
        // The partyId argument is stored in the room_id column.
        contents.put("room_id", partyId);
        contents.put("chat_id", chatId);
        contents.put("type", button.type);
        contents.put("name", button.name);
        contents.put("value", button.value);
        long ret = dbHelper.insert("chat_button", contents, force);
        if (ret > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean insertChatButtons(String groupId, String partyId, String chatId, List<ChatNotiButton> buttons, boolean force) {
        // A null or empty list stores nothing and returns true.
        if(buttons != null && !buttons.isEmpty()) {
            for (ChatNotiButton b : buttons) {
                boolean ret = insertChatButton(groupId, partyId, chatId, b, force);
                if (ret == false) {
                    // Stops at the first failed button. Buttons already inserted stay in the
                    // table.
                    return false;
                }
            }
        }
        return true;
    }

    public long insertChatMessage(Chat message, boolean force) {
        // Returns -1 without writing when there is no helper, no message, or the message is a
        // hidden system message.
        if (dbHelper != null && message != null && !message.isHideSystemMessage()) {

            ContentValues values = new ContentValues();
            values.put("group_id", normalizeGroupId(message.group_id));
            values.put("room_id", nullToEmpty(message.room_id));
            values.put("type", nullToEmpty(message.type));
            values.put("creator_id", nullToEmpty(message.creator_id));
            values.put("creator_name", nullToEmpty(message.name));

            values.put("req_no", Long.toString(message.req_no));

            // Notification messages take chat_id from their own chat_id field; all other messages
            // use _id.
            if (message instanceof NotiOnChatMessage) {
                NotiOnChatMessage mmsg = (NotiOnChatMessage) message;
                values.put("chat_id", nullToEmpty(mmsg.chat_id));
                values.put("first_name", nullToEmpty(mmsg.first_name));
                values.put("last_name", nullToEmpty(mmsg.last_name));
            } else {
                values.put("chat_id", nullToEmpty(message._id));
            }

            if (message.msg != null) {

                // For bomb messages, the text and emoticon are stored empty. Of the file, only its
                // id is kept, so the content is not persisted.
                boolean isBomb = message.msg.bomb;
                values.put("txt", isBomb ? "" : nullToEmpty(message.msg.txt));
                values.put("emoticon", isBomb ? "" : nullToEmpty(message.msg.emoticon));
                values.put("bomb", toInt(message.msg.bomb));

                values.put("live_call_trace", toInt(message.msg.live_call_trace));
                values.put("withdraw", toInt(message.msg.withdraw));

                if (message.msg.style != null) {
                    values.put("style_category", nullToEmpty(message.msg.style.category));
                    values.put("style_title", nullToEmpty(message.msg.style.title));
                } else {
                    values.put("style_category", "");
                    values.put("style_title", "");
                }

                values.put("sys_msg_event", nullToEmpty(message.msg.sys.event));                
                values.put("sys_msg_members", getSysMembers(message.msg.sys.members));
                values.put("sys_msg_inviter_id", nullToEmpty(message.msg.sys.inviter_id));

                if (message.msg.file != null) {
                    values.put("file_id", message.msg.file.getId());

                    if (!isBomb) {
                        _File file = message.msg.file;
                        values.put("file_name", nullToEmpty(file.name));
                        values.put("file_url", nullToEmpty(file.url));
                        values.put("file_size", file.size);
                        values.put("file_md5", nullToEmpty(file.md5));

                        values.put("file_thumb_url", nullToEmpty(file.thumb_url));

                        values.put("file_expire_dt", nullToEmpty(file.expire_dt));
                        values.put("file_deleted", toInt(file.deleted));
                        values.put("file_width", file.getWidth());
                        values.put("file_height", file.getHeight());
                        values.put("file_thumb_width", file.getThumbWidth());
                        values.put("file_thumb_height", file.getThumbHeight());

                        values.put("file_path", file.path);

                        values.put("file_up_id", file.up_id);
                        values.put("file_large_url", nullToEmpty(file.large_url));
                        values.put("file_large_size", file.large_size);

                        values.put("file_is_attch_largefile", toInt(file.isAttachLargeFile));
                    }
                }

                if (message.msg.map != null) {
                    values.put("map_center", message.msg.map.center);
                    values.put("map_zoom", message.msg.map.getZoom());
                    values.put("map_address", message.msg.map.address);

                    values.put("map_static_url", message.msg.map.static_url);
                    values.put("map_reg_dt", message.msg.map.reg_dt);
                }

            }
            
            // Without meta, the emergency flag is stored as false.
            values.put("meta_emergency", toInt(message.meta != null ? message.meta.emergency : false));

            values.put("state", message.state);
            // deleted is stored as the string "n" here, not through toInt as the other flags are.
            values.put("deleted", "n");
            values.put("un_read_members", getSysMembers(message.un_read_members));
            values.put("un_read", message.un_read);
            values.put("reg_dt", message.reg_dt);

            // The bomb time and status come from the message's getters, not from msg.bomb.
            long msg_bomb_time = message.getBombTime();
            values.put("msg_bomb_time", msg_bomb_time);
            values.put("msg_bomb_status", message.getBombStatus());
            values.put("compression_status", message.getCompressionStatus());
            values.put("compression_file_path", message.getCompressionFilePath());

            return dbHelper.insert("chat_msg", values, force);
        }
        return -1;
    }

    public void insertChatMessages(List<Chat> messages, boolean force) {
        if(messages != null && !messages.isEmpty()) {
            for(int i=0; i< messages.size(); i++) {
                Chat message = messages.get(i);
                if(message != null && !message.isHideSystemMessage()) {

                    if (!isExistChatMsg(message.group_id, message.room_id, message._id)) {
                        // Only messages not yet stored are marked with state 1. Existing ones keep
                        // their state and go through updateChatMessage.
                        message.state = 1;
                        long ret = insertChatMessage(message, force);
                        if (ret > 0) {
                            if (TextUtils.isEmpty(message.room_id) || TextUtils.isEmpty(message._id)) {
                                return;
                            }

                            if (message.msg.files != null) {
                                // Stored files for this chat are removed before the new list is
                                // written, so the file rows match the message.
                                ChatFileDB.getInstance().deleteChatFiles(message._id);
                                ChatFileDB.getInstance().insertChatFiles(message.group_id, message.room_id, message._id, message.msg.files);
                            }

                            // Buttons are replaced on every insert; a null or empty button list
                            // leaves the chat with none.
                            deleteChatButtons(message.room_id, message._id);
                            insertChatButtons(message.group_id, message.room_id, message._id, message.msg.buttons, force);

                            // Polls are inserted only for new messages. Messages that already
                            // exist have their poll updated after a successful message update.
                            if (message.msg != null && message.msg.poll != null) {
                                insertChatPoll(message.group_id, message.room_id, message._id, message.msg.poll, force);
                            }
                        }
                    } else {
                        boolean result = updateChatMessage(message, force);
                        if (result == true) {
                            if (message.msg != null && message.msg.poll != null) {
                                updateChatPoll(message.group_id, message.room_id, message._id, message.msg.poll);
                            }
                        }

                    }
                }
            }
        }
    }
    

    /**
     * Writes the poll row first, then its items and winner items under the same group, party,
     * room, chat and poll ids.
     */
    public boolean insertChatPoll(String groupId, String roomId, String chatId, Poll poll, boolean force) {
        Debug.trace("+++++ insertChatPoll");
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("party_id", poll.party_id);
        
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        values.put("poll_id", poll.getId());
        
        values.put("type", poll.type);
        values.put("subject", poll.subject);
        values.put("state", poll.state);
        values.put("creator_id", poll.creator_id);
        values.put("creator_name", poll.creator_name);
        values.put("creator_photo_thumb_url", poll.creator_photo_thumb_url);
        
        values.put("profile_name", poll.profile_name);
        values.put("profile_photo_thumb_url", poll.profile_photo_thumb_url);

        values.put("start_dt", poll.start_dt);
        values.put("end_dt", poll.end_dt);
        values.put("ender_id", poll.ender_id);
        values.put("selectable_count", poll.selectable_count);
        values.put("show_stats", poll.show_stats);
        values.put("secret", toInt(poll.secret));
        values.put("open_member", toInt(poll.open_member));
        values.put("retryable", toInt(poll.retryable));
        values.put("one_vote_per_household", toInt(poll.one_vote_per_household));
        values.put("auto_report", toInt(poll.auto_report));
        values.put("auto_report_state", poll.auto_report_state);
        values.put("i_selected", toInt(poll.i_selected));
        values.put("manually_report_desc", poll.manually_report_desc);

        values.put("winner_item_ids", convertListItemToStr(poll.winner_item_id));

        values.put("total_member_count", poll.getTotalMemberCount());
        values.put("total_poll_count", poll.getTotalPollCount());
        values.put("total_household_count", poll.getTotalHouseHoldCount());
        values.put("reg_dt", poll.reg_dt);
        values.put("update_dt", poll.update_dt);

        values.put("deleted", toInt(poll.deleted));

        long ins = dbHelper.insert("chat_poll", values, force);
        if (ins > 0) {
            result = true;
        }
        // Poll items and winner items are written only when the poll row itself was inserted.
        if (result) {
            // pollItems
            if(poll.items != null && !poll.items.isEmpty()) {
                for (PollItem p : poll.items) {
                    insertChatPollItem(groupId, poll.party_id, roomId, chatId, poll.getId(), p, force);
                }
            } else {
                deleteChatPollItem(groupId, roomId, chatId);
            }

            // winner items
            if (poll.winner_items != null && !poll.winner_items.isEmpty()) {
                for (WinnerItem w : poll.winner_items) {
                    insertChatWinnerItem(groupId, poll.party_id, roomId, chatId, poll.getId(), w, force);
                }
            } else {
                deleteChatWinnerItem(groupId, roomId, chatId);
            }
        }
        return result;
    }

    public boolean insertChatPollItem(String groupId, String partyId, String roomId, String chatId, String pollId, PollItem pollItem, boolean force) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);
        values.put("poll_id", pollId);
        values.put("poll_item_id", pollItem._id);
        values.put("poll_count", pollItem.getPollCount());
        values.put("i_selected", toInt(pollItem.i_selected));
        values.put("value", pollItem.value);
        _File pollFile = pollItem.file;
        // The file columns are set only when the item has a file; otherwise they are left out of
        // the insert.
        if(pollFile != null) {
            values.put("file_url", pollFile.url);
            values.put("file_width", pollFile.getWidth());
            values.put("file_height", pollFile.getHeight());
            values.put("file_size", pollFile.size);

            values.put("file_thumb_url", pollFile.thumb_url);
            values.put("file_thumb_width", pollFile.getThumbWidth());
            values.put("file_thumb_height", pollFile.getThumbHeight());

            values.put("reg_dt", pollFile.reg_dt);
        }

        long ret = dbHelper.insert("chat_poll_item", values, force);
        if (ret > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean insertChatSyncDate(String groupId, String roomId, String dt) {
        if (dbHelper == null) {
            return false;
        }        

        ContentValues values = new ContentValues();
        values.put("group_id", normalizeGroupId(groupId));
        values.put("room_id", roomId);
        values.put("sync_dt", dt);

        // The insert here passes no force flag, unlike the other inserters.
        if(!isExistChatSyncDate(groupId, roomId)) {
            long r = dbHelper.insert("chat_sync_date", values);
            if (r > 0) {
                return true;
            }
            return false;
        } else {
            return updateChatSyncDate(groupId, roomId, dt);
        }
    }

    public boolean insertChatWinnerItem(String groupId, String partyId, String roomId, String chatId,
                                        String pollId, WinnerItem winnerItem, boolean force) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        values.put("poll_id", pollId);
        values.put("winner_item_id", winnerItem._id);
        values.put("value", winnerItem.value);

        _File pollImg = winnerItem.file;
        // Only the thumbnail of a winner item's file is stored.
        if(pollImg != null) {
            values.put("file_thumb_url", pollImg.thumb_url);
            values.put("file_thumb_width", pollImg.getThumbWidth());
            values.put("file_thumb_height", pollImg.getThumbHeight());
        }
        
        long ret = dbHelper.insert("chat_winner_item", values, force);
        if (ret > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}
