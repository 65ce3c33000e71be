package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;

/**
 * Deletes and blanks rows through SQLiteHelper, one table per method, and some methods cascade
 * into related tables. A boolean result is true only when at least one row in that method's own
 * table was affected, so false can mean that nothing matched as well as that an id check failed.
 * All filters use "?" placeholders, so every id, including numeric ones, is bound as a string
 * argument.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public boolean deleteBoardAdmin(String groupId, String boardId) {
        if (dbHelper == null)
            return false;

        String table = "board_admin";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and board_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId,
                boardId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        // Only the given board's admin row is removed. deleteBoardAdmins clears the whole group.
        return affected > 0;
    }

    public boolean deleteBoardAdmins(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_admin";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        // Matches every board_admin row of the group. Called from deleteBoards only after board
        // rows were removed.
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardShare(String groupId, String boardId) {
        if (dbHelper == null)
            return false;

        String table = "board_share";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and board_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId,
                boardId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardShares(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_share";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardSyncDate(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_sync_dt";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoards(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);
        // If the group has no board rows, this returns before touching shares, admins and the sync
        // date, so those rows stay.
        if (affected <= 0) {
            return false;
        }

        this.deleteBoardShares(groupId);
        this.deleteBoardAdmins(groupId);
        // Runs only after at least one board row was deleted.
        this.deleteBoardSyncDate(groupId);

        return true;
    }

    public boolean deleteBombChatMessage(String roomId, String chatId, boolean fireEvent) {
        if (dbHelper == null)
            return false;

        if(TextUtils.isEmpty(roomId))
            return false;

        // The row is kept and only its txt column is set to "", so the message stays in chat_msg
        // with no text. No chatId check is made, and false is returned when roomId is empty or no
        // row matched.
        ContentValues values = new ContentValues();
        values.put("txt", "");

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                roomId,
                chatId
        };

        // fireEvent is passed straight through to the update.
        int affected = dbHelper.update(table, values, where, whereArgs, fireEvent);
        if (affected <= 0) {
            return false;
        }

        return true;
    }

    public void deleteBombChatMessages(String groupId, String roomId, List<String> chatIds) {
        if(TextUtils.isEmpty(roomId))
            return;

        if (chatIds == null || chatIds.isEmpty())
            return;

        for (String chatId : chatIds) {
            // Always passes -1 as reqNo, which deleteChatMessage ignores whenever chatId is
            // non-empty. These ids are not filtered for empties the way deleteChatMessages filters
            // them, so an empty id takes the req_no branch with -1.
            this.deleteChatMessage(groupId, roomId, -1, chatId);
        }
    }

    public boolean deleteCategorys(String groupId, String partyId) {
        if (dbHelper == null)
            return false;

        String table = "category";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and party_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                this.orDefaultId(groupId),
                this.nullToEmpty2(partyId)
        };
        // This delete and the board-related ones use a different helper overload: board deletes
        // pass true as a fourth argument, and this one passes none.
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteCert(String accountId) {
        if (dbHelper == null)
            return false;

        // Returns false on an empty accountId so the filter never runs with it.
        if (this.isEmptyString(accountId))
            return false;

        int affected = dbHelper.delete("cert", " account_id =? ", new String[]{
                accountId
        }, true);

        return affected > 0;
    }

    public boolean deleteChatButtons(String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_button";
        StringBuffer sb = new StringBuffer();
        sb.append("room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    // roomId 가 비어 있으면 그룹 전체의 버튼을 삭제한다.
    public boolean deleteChatButtonsAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_button";
        StringBuffer sb = new StringBuffer();
        // The room filter applies only when both ids are non-empty. If either is empty, only
        // group_id is matched, so a set roomId with an empty groupId still clears every button row
        // whose group_id is that empty value.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(roomId)) {
            sb.append("group_id =? ");
            sb.append("and room_id =? ");
            String where = sb.toString();
            String[] whereArgs = {
                    groupId,
                    roomId
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        } else {
            sb.append("group_id =? ");
            String where = sb.toString();
            String[] whereArgs = {
                    groupId
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        }
    }

    // chatId 가 비어 있으면 reqNo 로 삭제한다.
    public boolean deleteChatMessage(String groupId, String roomId, long reqNo, String chatId) {
        if (dbHelper == null)
            return false;

        // Without a chatId the message is found by its request number, and only temp files are
        // removed. Buttons and polls are keyed by chat_id, so they are left alone on this path.
        if (TextUtils.isEmpty(chatId)) {
            ChatFileDB.getInstance().deleteChatFileTemps(reqNo);
            String table = "chat_msg";
            StringBuffer sb = new StringBuffer();
            sb.append("group_id =? ");
            sb.append("and room_id =? ");
            sb.append("and req_no =?");
            String where = sb.toString();
            String[] whereArgs = {
                    orDefaultId(groupId),
                    roomId,
                    Long.toString(reqNo)
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        }

        // Files, buttons and the poll are removed before the message row and do not depend on its
        // result, so they go even when no chat_msg row matches. The return value reflects chat_msg
        // alone.
        ChatFileDB.getInstance().deleteChatFiles(chatId);
        this.deleteChatButtons(roomId, chatId);
        this.deleteChatPoll(groupId, roomId, chatId);

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatMessageAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id=? ");
        sb.append("and room_id =?");

        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };

        // The file call gets the raw groupId, while the chat_msg filter uses orDefaultId(groupId).
        ChatFileDB.getInstance().deleteChatFiles(groupId, roomId);
        this.deleteChatButtonsAll(groupId, roomId);
        this.deleteChatPoll(groupId, roomId);
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    // 삭제할 chatId 리스트를 받아서 처리한다.
    public void deleteChatMessages(String groupId, String roomId, List<String> chatIds) {
        if (chatIds == null || chatIds.isEmpty()) {
            return;
        }

        for (int i = 0; i < chatIds.size(); i++) {
            String chatId = chatIds.get(i);
            // Empty ids are skipped so that deleteChatMessage never falls into its req_no branch
            // with -1.
            if (!TextUtils.isEmpty(chatId)) {
                this.deleteChatMessage(groupId, roomId, -1, chatId);
            }
        }
    }

    public boolean deleteChatMessages(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id=? ");

        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };

        ChatFileDB.getInstance().deleteChatFiles(groupId, null);
        // Passing "" forces deleteChatButtonsAll into its group-wide branch.
        this.deleteChatButtonsAll(groupId, "");
        this.deleteChatPoll(groupId);

        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteChatPoll(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Items and winners are removed only when poll rows were deleted. Orphaned item or winner
        // rows for a group with no poll left are not cleared by this method.
        if (result) {
            deleteChatPollItem(groupId);
            deleteChatWinnerItem(groupId);
        }

        return result;
    }

    public boolean deleteChatPoll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Same rule as the group-wide overload: child rows are removed only when this room had
        // poll rows.
        if (result) {
            deleteChatPollItem(groupId, roomId);
            deleteChatWinnerItem(groupId, roomId);
        }

        return result;
    }

    public boolean deleteChatPoll(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Same rule: child rows for this chat are removed only when its poll row existed.
        if (result) {
            deleteChatPollItem(groupId, roomId, chatId);
            deleteChatWinnerItem(groupId, roomId, chatId);
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId, String chatId, String pollId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        sb.append("and poll_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId,
                pollId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatSyncDate(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(roomId))
            return false;

        String table = "chat_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatSyncDates(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatWinnerItem(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId, String chatId, String pollId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        sb.append("and poll_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId,
                pollId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public void deleteChatroom(String groupId, String roomId) {
        if (dbHelper == null)
            return;

        String table = "chatroom";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        // The chatroom row is deleted first and its result is ignored. Every dependent delete
        // below runs whether or not a chatroom row existed, and the method reports nothing.
        dbHelper.delete(table, where, whereArgs, true);
        this.deleteChatroomLastChat(groupId, roomId);
        this.deleteChatroomMemberAll(groupId, roomId);
        this.deleteChatMessageAll(groupId, roomId);
        this.deleteLastChatId(groupId, roomId);
        // deleteChatSyncDate and deleteChatroomMemberAll return without deleting when roomId is
        // empty, so an empty roomId leaves those rows in place.
        this.deleteChatSyncDate(groupId, roomId);
        // groupId is used here as given, without orDefaultId, unlike the other deletes in this
        // cascade.
        this.deleteChatroomPolls(groupId, roomId);
    }

    public boolean deleteChatroomLastChat(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_lastchat";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomLastChats(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_lastchat";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    // 채팅방 멤버 삭제 (퇴장)
    public boolean deleteChatroomMember(String groupId, String roomId, String groupUserId) {
        // Returns false without touching the database when no member list comes back. Unlike its
        // neighbours, this method has no dbHelper check.
        List<String> memberList = this.getChatMemebers(roomId, "");
        if (memberList == null)
            return false;

        for (int i = memberList.size() - 1; i >= 0; i--) {
            // The loop runs from the end and stops at the first match, so only the last occurrence
            // of groupUserId is removed. A null groupUserId throws here.
            String member = memberList.get(i);
            if (groupUserId.equals(member)) {
                memberList.remove(i);
                break;
            }
        }

        // The list is handed back even when groupUserId was not found, so the stored members are
        // written again unchanged. The result is whatever insertChatroomMember returns.
        return this.insertChatroomMember(groupId, roomId, memberList, null, true);
    }

    public boolean deleteChatroomMemberAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(roomId))
            return false;

        String table = "chatroom_member";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomMembers(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_member";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomPolls(String groupId) {
        String table = "chatroom_poll";
        String where = " group_id = ? ";
        // groupId is bound as given, without orDefaultId.
        String[] whereArgs = {groupId};
        return dbHelper.delete(table, where, whereArgs) > 0;
    }

    public boolean deleteChatroomPolls(String groupId, String roomId) {
        String table = "chatroom_poll";
        String where = " group_id = ? and room_id = ? ";
        // Both ids are bound as given, without orDefaultId and without a dbHelper check.
        String[] whereArgs = {groupId, roomId};
        return dbHelper.delete(table, where, whereArgs) > 0;
    }

    public boolean deleteChatroomSyncDate(String groupId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(groupId))
            return false;

        String table = "chatroom_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public void deleteChatrooms(String groupId) {
        if (dbHelper == null)
            return;

        String table = "chatroom";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        // Result ignored. All per-group dependent tables are cleared after it regardless of how
        // many chatrooms matched.
        dbHelper.delete(table, where, whereArgs, true);

        // Returns early on an empty groupId, while the other calls below still run.
        this.deleteChatroomSyncDate(groupId);
        this.deleteChatroomLastChats(groupId);
        this.deleteChatroomMembers(groupId);
        this.deleteChatMessages(groupId);
        this.deleteLastChatIds(groupId);
        this.deleteChatSyncDates(groupId);
        this.deleteChatroomPolls(groupId);
    }

    public boolean deleteDelLastChatId() {
        String table = "del_last_chat_id";
        // No filter and no dbHelper check: every row of del_last_chat_id is removed.
        int affected = dbHelper.delete(table, null, null);
        return affected > 0;
    }

    public boolean deleteDelLastChatId(String groupId) {
        String table = "del_last_chat_id";
        String where = "group_id = ? ";
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteDelLastChatId(String groupId, String roomId) {
        String table = "del_last_chat_id";
        String where = "group_id = ? and room_id = ?";
        String[] whereArgs = {
                groupId,
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteDownloadFile(long downLoadId) {
        if (dbHelper == null)
            return false;

        String table = "download_file_info";
        String where = "download_id = ?";
        String[] whereArgs = {
                "" + downLoadId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteDownloadFile(String fileId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(fileId))
            return false;

        String table = "download_file_info";
        String where = "file_id = ?";
        String[] whereArgs = {
                fileId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteDrivers() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("driver", null, null);

        return affected > 0;
    }

    public boolean deleteDrivers(String driverAreaId) {
        if (dbHelper == null)
            return false;

        // Without an area id filter, use deleteDrivers() to clear the whole table.
        int affected = dbHelper.delete("driver", " oidriver_area_id = ? ", new String[]{
                driverAreaId
        });

        return affected > 0;
    }

    public boolean deleteEmoticon(String emoticonId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(emoticonId))
            return false;

        int affected = dbHelper.delete("emoticon", " emoticon_id =? ", new String[]{
                emoticonId
        }, true);

        return affected > 0;
    }

    public boolean deleteEmployee() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("employee", null, null);

        return affected > 0;
    }

    public boolean deleteEmployee(String employeeId) {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("employee", " employee_id = ? ", new String[]{
                employeeId
        });

        return affected > 0;
    }

    public boolean deleteExchange() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("exchange", null, null);

        return affected > 0;
    }

    public boolean deleteExchange(String exchangeId) {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("exchange", " exchange_id = ? ", new String[]{
                exchangeId
        });

        return affected > 0;
    }

    public boolean deleteExntedCars(String groupId) {
        String table = "extend_car";
        String where = "group_id = ? ";
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteExntedCars(String groupId, String accountId) {
        String table = "extend_car";
        String where = "group_id = ? and account_id = ?";
        String[] whereArgs = {
                groupId,
                accountId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteExtendCars() {
        String table = "extend_car";
        String where = null;
        String[] whereArgs = null;
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    // 그룹과 그룹에 속한 모든 데이터를 삭제한다.
    public boolean deleteGroup(String groupId) {
        if (dbHelper == null)
            return false;

        // An empty groupId deletes nothing at all, since no dependent table is touched.
        if (this.isEmptyString(groupId))
            return false;

        boolean result = false;
        int affected = dbHelper.delete("_group", " group_id =? ", new String[]{
                groupId
        });

        // The result reflects only the _group row. The dependent deletes below run even when no
        // group row existed.
        if (affected > 0) {
            result = true;
        }

        this.deleteGroupEmoticonPacks(groupId);
        this.deleteGroupSubTable("_group_sign_labels", groupId);
        // Also matches party_id, so only sync-date rows whose party_id equals nullToEmpty2("") are
        // removed.
        deleteGroupSyncDate(groupId, "");
        deleteGroupUserTotalCount(groupId);
        this.deleteGroupUsers(groupId);
        this.deleteGroupUserDepartments(groupId);
        this.deletedDepartment(groupId);
        this.deletedDepartmentSub(groupId);
        this.deletedDepartmentChildrenSub(groupId);
        this.deletedDepartmentChildrens(groupId);
        this.deleteGroupUserSyncDt(groupId);
        // Passing "" as the second id narrows several of these deletes to rows matching that
        // value, not to every row of the group.
        this.deleteNotices(groupId, "");
        this.deleteMessages(groupId, "");
        this.deleteSchedules(groupId, "");
        this.deleteTimelines(groupId, "");
        this.deleteChatrooms(groupId);
        // Categories are matched on party_id as well, using nullToEmpty2(""), so this does not
        // remove every category of the group.
        this.deleteCategorys(groupId, "");
        this.deleteBoards(groupId);
        this.deleteShowOrgs(groupId);
        this.deleteGroupShowDepartments(groupId);
        this.deleteGroupUsage(groupId);
        this.deleteGroupDataSenders(groupId);
        this.deletedSenders(groupId);
        this.deleteOicallLog(groupId);
        this.deleteOicallRegPhoneNumber(groupId);
        this.deleteOicallUsageDate(groupId);
        this.deleteOicallRepresentative(groupId);
        deleteGroupUserSyncDt(groupId);
        deletePartyNews(groupId, "");
        this.deletedLastDisplay(groupId);
        deleteHideMobi(groupId);
        deletedDepartmentName(groupId);
        deleteGroupPartyNewsSyncDt(groupId);
        deleteMap(groupId, "");
        deleteExntedCars(groupId);
        deleteDelLastChatId(groupId);

        return result;
    }

    public boolean deleteGroupDataSenders(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id = ? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete("group_oicall_data", where, whereArgs);

        return affected > 0;
    }

    public void deleteGroupEmoticonPacks(String groupId) {
        if (dbHelper == null)
            return;

        // No result is returned. Callers cannot tell whether any pack row matched.
        dbHelper.delete("group_emoticon_packs", " group_id =? ", new String[]{
                groupId
        });
    }

    public boolean deleteGroupInvitations() {
        if (dbHelper == null)
            return false;

        // Removes every invitation except those whose group_id equals this fixed id. The trailing
        // true is the same flag that deleteGroupUser passes as fireEvent.
        int affected = dbHelper.delete("invitation", " group_id !=? ", new String[]{
                "000000010000010001000000"
        }, true);

        return affected > 0;
    }

    public void deleteGroupPartyNewsSyncDt(String groupId) {
        if (dbHelper == null)
            return;

        // Skips the delete on an empty groupId, even though orDefaultId is applied below.
        if (this.isEmptyString(groupId))
            return;

        dbHelper.delete("group_party_news_sync_dt", " group_id =? ", new String[]{
                orDefaultId(groupId)
        });
    }

    public boolean deleteGroupShowDepartments(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };

        // Clears the same table as deleteGroupUserDepartments, but binds orDefaultId(groupId)
        // instead of the raw id.
        int affected = dbHelper.delete("group_user_department", where, whereArgs);
        return affected > 0;
    }

    public boolean deleteGroupSubTable(String tableName, String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        // tableName goes into the call unbound, so it must be a fixed table name. Only the group
        // id is a placeholder.
        int affected = dbHelper.delete(tableName, " group_id =? ", new String[]{
                groupId
        });

        return affected > 0;
    }

    public boolean deleteGroupSubTableAll(String tableName) {
        if (dbHelper == null)
            return false;

        // No filter, so every row of tableName is removed.
        int affected = dbHelper.delete(tableName, null, null);

        return affected > 0;
    }

    public void deleteGroupSyncDate(String groupId, String departmentId) {
        if (dbHelper == null)
            return;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and party_id =? ");

        String where = sb.toString();
        String[] clause = {
                orDefaultId(groupId),
                nullToEmpty2(departmentId)
        };
        // Matches on both group and party. Pass the exact departmentId whose sync date should be
        // cleared.
        dbHelper.delete("party_group_sync_date", where, clause);
    }

    public boolean deleteGroupUsage(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "group_usage";
        String where = " group_id = ? ";
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteGroupUser(String groupUserId, String groupId, boolean fireEvent) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupUserId))
            return false;

        // Rows are matched by group as well as user, so the same groupUserId in another group is
        // kept. groupId itself is not checked for emptiness.
        int affected = dbHelper.delete("group_user", " group_id =? and group_user_id =? ", new String[]{
                groupId,
                groupUserId
        }, fireEvent);

        return affected > 0;
    }

    public void deleteGroupUserDepartmentId(String groupId, String result) {
        if (dbHelper == null)
            return;

        // The id arriving as result is matched against group_user_id.
        Debug.trace("+++++ insertDepartments result =>>> " + result);
        dbHelper.delete("group_user_department", " group_id = ? and group_user_id = ?", new String[]{
                groupId,
                result
        });
    }

    public void deleteGroupUserDepartments(String groupId) {
        if (dbHelper == null)
            return;

        // Raw groupId, without orDefaultId. Compare with deleteGroupShowDepartments.
        dbHelper.delete("group_user_department", " group_id = ? ", new String[]{groupId});
    }

    public boolean deleteGroupUserSyncDt(String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        int affected = dbHelper.delete("group_user_sync_dt", " group_id =? ", new String[]{
                groupId
        });

        return affected > 0;
    }

    public boolean deleteGroupUserTotalCount(String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        int affected = dbHelper.delete("group_department_user_total_count", " group_id =? ", new String[]{
                groupId
        }, true);

        return affected > 0;
    }

    public boolean deleteGroupUsers(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");

        String where = sb.toString();
        String[] clause = {
                groupId
        };

        int affected = dbHelper.delete("group_user", where, clause);

        return affected > 0;
    }

    public boolean deleteGroupUsersNotAccount(String groupId, String accountId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        // Keeps the rows of accountId and removes every other user of the group.
        sb.append("and account_id !=? ");

        String where = sb.toString();
        String[] clause = {
                groupId,
                accountId
        };

        int affected = dbHelper.delete("group_user", where, clause);

        return affected > 0;
    }

    public boolean deleteGroups() {
        if (dbHelper == null)
            return false;

        // Only sign labels and the _group table are cleared here. Unlike deleteGroup, no other
        // per-group table is touched.
        this.deleteGroupSubTableAll("_group_sign_labels");
        int affected = dbHelper.delete("_group", null, null);

        return affected > 0;
    }

    public boolean deleteHideMobi(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "mobi_addr_hide";
        String where = " group_id = ? ";
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteHolidayTable(String holidayTableId) {
        if (dbHelper == null)
            return false;

        String table = "holiday_table";
        String where = " holiday_table_id = ? ";
        String[] whereArgs = {
                holidayTableId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public void deleteHolidayTableSyncDt() {
        if (dbHelper == null)
            return;

        String table = "holiday_table_sync_dt";
        String where = null;
        String[] whereArgs = null;
        dbHelper.delete(table, where, whereArgs);
    }

    public void deleteHolidayTables() {
        if (dbHelper == null)
            return;

        // The sync date is cleared together with the tables, so neither is left without the other.
        this.deleteHolidayTableSyncDt();

        String table = "holiday_table";
        String where = null;
        String[] whereArgs = null;
        dbHelper.delete(table, where, whereArgs);
    }

    public void deleteInvalidEmoticon(String emoticonTag) {
        if (dbHelper == null)
            return;

        dbHelper.delete("invalid_emoticon", "emoticon_tag =? ", new String[]{
                emoticonTag
        });
    }

    public void deleteInvalidEmoticons() {
        if (dbHelper == null)
            return;

        dbHelper.delete("invalid_emoticon", null, null);
    }
}
