package net.brabevel.oitalk.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;

/**
 * Read-only lookups on the local SQLite tables. No bind arguments are passed; caller values are
 * written into the SQL text, so any new value added to a query must go through sqlString. When the
 * helper is absent or no row matches, methods return null, "" or an empty collection, depending on
 * the method.
 */
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public BoardItem getBoardItem(Cursor cursor) {
        BoardItem boardItem = new BoardItem();
        boardItem._id = readString(cursor,"board_id");
        boardItem.group_id = readString(cursor, "group_id");
        boardItem.type = readString(cursor, "type");
        boardItem.creator_id = readString(cursor, "creator_id");
        boardItem.name = readString(cursor, "name");
        boardItem.lower_name = readString(cursor, "lower_name");
        boardItem.photo = new Photo();
        boardItem.photo.url = readString(cursor, "photo_url");
        boardItem.photo.thumb_url = readString(cursor, "photo_thumb_url");
        boardItem.photo.width = getIntColumn(cursor, "photo_width");
        boardItem.photo.height = getIntColumn(cursor, "photo_height");
        boardItem.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
        boardItem.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
        boardItem.photo.large_url = readString(cursor, "photo_large_url");
        boardItem.photo.large_size = getLongColumn(cursor, "photo_large_size");
        boardItem.desc = readString(cursor, "desc");
        boardItem.opened = toBoolean(getIntColumn(cursor, "opened"));
        // The order value is read from the _order column.
        boardItem.order = getIntColumn(cursor, "_order");
        boardItem.reg_dt = readString(cursor, "reg_dt");
        boardItem.update_dt = readString(cursor, "update_dt");
        boardItem.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        // admins and admin_ids are not read from the board table; they always start empty.
        boardItem.admins = new ArrayList<>();
        boardItem.admin_ids = new ArrayList<>();
        return boardItem;
    }

    /**
     * Only the first row matching group and board is returned.
     */
    public BoardItem getBoardItem(String groupId, String boardId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        // Board tables are matched on groupId as given. The chat and category queries pass it
        // through orDefaultId first, and these do not.
        String selectQuery = " select * from board where group_id =" + sqlString(groupId)
                + " and board_id =" + sqlString(boardId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return getBoardItem(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<BoardItem> getBoardList(String groupId) {
        Cursor cursor = null;
        List<BoardItem> boardList = new ArrayList<>();
        if(dbHelper == null) {
            return boardList;
        }

        String selectQuery = " select * from board where group_id =" + sqlString(groupId);

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return boardList;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    BoardItem boardItem = getBoardItem(cursor);
                    // Deleted boards are dropped after reading, not in SQL. getBoardItem(String,
                    // String) still returns a board that is marked deleted.
                    if(!boardItem.deleted) {
                        boardList.add(boardItem);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return boardList;
    }

    /**
     * Maps each department id to the board ids shared with it. For example, rows (d1,b1), (d1,b2),
     * (d2,b1) give {d1:[b1,b2], d2:[b1]}. Duplicate rows give duplicate entries in the list.
     */
    public Map<String, List<String>> getBoardShare(String groupId) {
        Cursor cursor = null;
        Map<String, List<String>> shareMap = new HashMap<>();
        if(dbHelper == null) {
            return shareMap;
        }

        Share share = new Share();
        share.departments = new ArrayList<String>();
        String selectQuery = " select * from board_share where group_id =" + sqlString(groupId) + " ";

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return shareMap;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String departmentId = readString(cursor, "department_id");
                    String boardId = readString(cursor, "board_id");
                    if(!shareMap.containsKey(departmentId)) {
                        shareMap.put(departmentId, new ArrayList<String>());
                    }
                    shareMap.get(departmentId).add(boardId);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return shareMap;
    }

    public Share getBoardShare(String groupId, String boardId) {
        Cursor cursor = null;
        Share share = new Share();
        share.departments = new ArrayList<>();
        if(dbHelper == null) {
            return share;
        }

        String selectQuery = " select * from board_share where group_id =" + sqlString(groupId) + " "
                + "and board_id =" + sqlString(boardId);

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return share;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    share.departments.add(readString(cursor, "department_id"));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return share;
    }


    public List<String> getBoardShareIds(String groupId, List<String> departmentIds) {
        Cursor cursor = null;
        List<String> boardIds = new ArrayList<>();
        if(dbHelper == null) {
            return boardIds;
        }

        String selectQuery = " select board_id from board_share where group_id = " + sqlString(groupId) + " ";
        // A null or empty list adds no department filter, and every shared board id in the group
        // is returned. There is no distinct, so a board shared with two listed departments appears
        // twice.
        if(departmentIds != null && !departmentIds.isEmpty()) {
            selectQuery += " and (";
            boolean first = true;
            for(String departmentId : departmentIds) {
                if(first) {
                    selectQuery += " department_id = " + sqlString(departmentId);
                }
                else {
                    selectQuery += " or department_id = " + sqlString(departmentId);
                }
                first = false;
            }
            selectQuery += " ) ";
        }
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return boardIds;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String boardId = readString(cursor, "board_id");
                    boardIds.add(boardId);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return boardIds;
    }

    /**
     * Only the first row is used; getChatSyncDate keeps the last one instead.
     */
    public String getBoardSyncDate(String groupId) {
        Cursor cursor = null;
        String date = "";
        if(dbHelper == null) {
            return date;
        }

        String selectQuery = " select sync_dt from board_sync_dt where group_id = " + sqlString(groupId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return date;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                date = readString(cursor, "sync_dt");
            }
        } finally {
            closeCursor(cursor);
        }

        return date;
    }

    public List<Category> getCategories(String groupId, String partyId) {
        Cursor cursor = null;
        List<Category> categories = new ArrayList<>();
        if(dbHelper == null) {
            return categories;
        }

        String selectQuery = " select * from category where group_id =" + sqlString(orDefaultId(groupId))
                + " and party_id =" + sqlString(nullToEmpty(partyId))
                + " and deleted != 1";
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return categories;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Category category = readCategory(cursor);
                    categories.add(category);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return categories;
    }

    public Category getCategory(String groupId, String partyId, String categoryId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        String selectQuery = " select * from category where group_id = " + sqlString(orDefaultId(groupId))
                + " and party_id =" + sqlString(nullToEmpty(partyId))
                + " and category_id = " + sqlString(categoryId) + " and deleted != 1";
        cursor = dbHelper.select(selectQuery, null);
        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return readCategory(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // cert
    public Cert getCert(String userId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        // Only the first row for the account is read.
        String selectQuery = " select * from cert where account_id = " + sqlString(userId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Cert cert = new Cert();
                cert.org_type = readString(cursor, "org_type");
                cert.enc_msg = readString(cursor, "enc_msg");
                cert.cert_num = readString(cursor, "cert_num");
                cert.date = readString(cursor, "date");
                cert.ci = readString(cursor, "ci");
                cert.di = readString(cursor, "di");
                cert.tel_no = readString(cursor, "tel_no");
                cert.tel_com_cd = readString(cursor, "tel_com_cd");
                cert.birthday = readString(cursor, "birthday");
                cert.nation = readString(cursor, "nation");
                cert.sex = readString(cursor, "sex");
                cert.name = readString(cursor, "name");
                cert.result = readString(cursor, "result");
                cert.cert_met = readString(cursor, "cert_met");
                cert.ip = readString(cursor, "ip");
                cert.m_name = readString(cursor, "m_name");
                cert.m_birthDay = readString(cursor, "m_birthDay");
                cert.m_gender = readString(cursor, "m_gender");
                cert.plus_info = readString(cursor, "plus_info");

                return cert;
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // chat
    public List<ChatNotiButton> getChatButton(String groupId, String roomId, String chatId) {
        Cursor cursor = null;
        List<ChatNotiButton> buttonList = new ArrayList<>();
        if(dbHelper == null) {
            return buttonList;
        }

        String selectQuery = " select * from chat_button where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ChatNotiButton button = getChatButton(cursor);
                        buttonList.add(button);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // The cursor is closed here before rethrowing, and otherwise after the block. The
                // rethrow skips the second close, so the cursor is closed exactly once.
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return buttonList;
    }

    /**
     * Reads one button from the current cursor row without moving the cursor.
     */
    public ChatNotiButton getChatButton(Cursor cursor) {
        ChatNotiButton button = new ChatNotiButton();
        button.type = readString(cursor, "type");
        button.name = readString(cursor, "name");
        button.value = readString(cursor, "value");
        return button;
    }

    /**
     * Returns every message in the room except those with state '-1' or a NULL state, newest
     * first. There is no row limit and no filter on file columns. Unlike getChatMessages, it
     * attaches no buttons or poll.
     */
    public List<Chat> getChatFiles(String groupId, String roomId) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        selectQuery += " and state != '-1' order by chat_id desc ";

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // Closed before rethrowing; the rethrow skips the close below, so the cursor is
                // closed once.
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    /**
     * Returns "" when no poll row matches. Only the first row is read.
     */
    public String getChatIdFromPoll(String pollId) {
        String selectQuery = " select chat_id from chat_poll where poll_id = " + sqlString(pollId) + " ";
        Cursor cursor = dbHelper.select(selectQuery, null, true);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return readString(cursor, "chat_id");
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public List<String> getChatMembers(Cursor cursor) {
        String members = readString(cursor, "members");
        return parseCommaList(members);
    }

    /**
     * Every value placed into a query goes through here. sqlEscapeString wraps the text in single
     * quotes and doubles any quote inside it, so ab'c becomes 'ab''c'. A null argument first
     * becomes the four-letter text "null", so it matches only rows holding that word and never
     * rows where the column is SQL NULL.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Members come from the first matching row only. Returns null when the helper is absent.
     */
    public List<String> getChatMemebers(String roomId, String groupId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        String selectQuery = " select * from chatroom_member where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id = " + sqlString(roomId);
        cursor = dbHelper.select(selectQuery, null);

        // Stays "" when no row matches, and is still passed to parseCommaList.
        String members = "";
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    members = readString(cursor, "members");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return parseCommaList(members);
    }

    public Chat getChatMessage(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        Chat chat = null;
        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    chat = readNotiOnChatMessage(cursor);
                    // Buttons and poll are looked up by the stored chat._id, not by the chatId
                    // argument, while this cursor is still open. Each lookup opens and closes its
                    // own cursor. A poll is attached only when msg is present.
                    chat.setButtons(getChatButton(groupId, roomId, chat._id));
                    if(chat.msg != null) {
                        chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                    }
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return chat;
    }

    /**
     * Returns "" when the helper is absent or no row matches.
     */
    public String getChatMessageFileLocalPath(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return "";
        }
        Cursor cursor = null;

        String filePath = "";

        String selectQuery = " select file_path from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    filePath = readString(cursor, "file_path");
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return filePath;
    }

    public List<Chat> getChatMessages(String groupId, String roomId, String beforeId) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        // page backwards from the given chat id
        if(!TextUtils.isEmpty(beforeId)) {
            // The bound is exclusive, so the row with beforeId is not returned again on the next
            // page. The id is passed as a quoted literal, so how it compares with chat_id follows
            // SQLite's type affinity for that column.
            selectQuery += " and chat_id < " + sqlString(beforeId);
        }
        // Pages hold at most 30 rows, newest first. Rows with state '-1' are left out, and so are
        // rows with a NULL state, because NULL != '-1' is not true in SQL.
        selectQuery += " and state != '-1' order by chat_id desc limit 30 ";

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));
                        if(chat.msg != null) {
                            chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                        }
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    /**
     * Same as the paging query above, but with the caller's page size.
     */
    public List<Chat> getChatMessages(String groupId, String roomId, String beforeId, int limit) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        if(!TextUtils.isEmpty(beforeId)) {
            selectQuery += " and chat_id < " + sqlString(beforeId);
        }
        // A limit of 0 returns no rows. In SQLite a negative limit means no limit.
        selectQuery += " and state != '-1' order by chat_id desc limit " + Integer.toString(limit);

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));
                        if(chat.msg != null) {
                            chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                        }
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    public List<String> getChatOne2OneMembers(Cursor cursor) {
        String members = readString(cursor, "one2one_members");
        return parseCommaList(members);
    }

    /**
     * Reads one poll from the current row. Items and winners are not filled here;
     * getChatPoll(String, String, String) adds them.
     */
    public Poll getChatPoll(Cursor cursor) {
        Poll poll = new Poll();
        poll.group_id = readString(cursor, "group_id");
        poll.party_id = readString(cursor, "party_id");
        poll.chat_id = readString(cursor, "chat_id");
        // The poll id fills both _id and ref_id.
        poll._id = poll.ref_id = readString(cursor, "poll_id");

        poll.creator_id = readString(cursor, "creator_id");
        poll.creator_name = readString(cursor, "creator_name");
        poll.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");

        poll.profile_name = readString(cursor, "profile_name");
        poll.profile_photo_thumb_url = readString(cursor, "profile_photo_thumb_url");
        poll.type = readString(cursor, "type");

        poll.subject = readString(cursor, "subject");
        poll.state = readString(cursor, "state");
        poll.selectable_count = getIntColumn(cursor, "selectable_count");
        poll.show_stats = readString(cursor, "show_stats");
        poll.start_dt = readString(cursor, "start_dt");
        poll.end_dt = readString(cursor, "end_dt");

        poll.ender_id = readString(cursor, "ender_id");
        poll.secret = toBoolean(getIntColumn(cursor,"secret"));
        poll.open_member = toBoolean(getIntColumn(cursor,"open_member"));
        poll.retryable = toBoolean(getIntColumn(cursor,"retryable"));
        poll.one_vote_per_household = toBoolean(getIntColumn(cursor,"one_vote_per_household"));

        poll.auto_report = toBoolean(getIntColumn(cursor,"auto_report"));
        poll.auto_report_state = readString(cursor, "auto_report_state");
        poll.i_selected = toBoolean(getIntColumn(cursor,"i_selected"));
        poll.manually_report_desc = readString(cursor, "manually_report_desc");
        poll.winner_item_id = convertStrToList(readString(cursor, "winner_item_ids"));

        // These counts are read as floats, not ints.
        poll.total_member_count = getFloatColumn(cursor,"total_member_count");
        poll.total_poll_count = getFloatColumn(cursor,"total_poll_count");
        poll.total_household_count = getFloatColumn(cursor,"total_household_count");
        poll.reg_dt = readString(cursor, "reg_dt");
        poll.update_dt = readString(cursor, "update_dt");
        poll.deleted = toBoolean(getIntColumn(cursor,"deleted"));

        return poll;
    }

    public Poll getChatPoll(String groupId, String roomId, String chatId) {
        Poll poll = null;
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;
        String selectQuery = " select * from chat_poll where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                // Only the first matching poll row is used.
                if (cursor.moveToFirst()) {
                    poll = getChatPoll(cursor);
                    if(poll != null) {

                        poll.items = getChatPollItem(groupId, roomId, chatId);
                        // winners are only stored once the poll has ended
                        if(poll.isEnd()) {
                            poll.winner_items = getChatWinnerItem(groupId, roomId, chatId);
                        }
                    }
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return poll;
    }

    /**
     * Returns null when the helper is absent but an empty list when no rows match, so callers must
     * handle both.
     */
    public List<PollItem> getChatPollItem(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        String selectQuery = " select * from chat_poll_item where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        List<PollItem> items = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PollItem item = getChatPollItem(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return items;
    }

    public PollItem getChatPollItem(Cursor cursor) {
        PollItem item = new PollItem();

        item._id = readString(cursor,"poll_item_id");
        item.value = readString(cursor,"value");
        item.poll_count = getFloatColumn(cursor,"poll_count");
        item.i_selected = toBoolean(getIntColumn(cursor,"i_selected"));
        item.file = new _File();
        item.file.name = readString(cursor,"file_name");
        item.file.url = readString(cursor,"file_url");
        item.file.width = getIntColumn(cursor,"file_width");
        item.file.height = getIntColumn(cursor,"file_height");

        String fileSize = readString(cursor,"file_size");
        // file_size is stored as text. A NULL column gives 0. Any other value, empty text
        // included, must parse as a long, or Long.parseLong throws NumberFormatException and the
        // whole item read fails.
        item.file.size = fileSize != null ? Long.parseLong(fileSize) : 0L;
        item.file.thumb_url =  readString(cursor,"file_thumb_url");
        item.file.thumb_width = getIntColumn(cursor,"file_thumb_width");
        item.file.thumb_height = getIntColumn(cursor,"file_thumb_height");
        item.file.reg_dt = readString(cursor,"reg_dt");
        return item;
    }
    /**
     * Returns "" for an empty roomId, an absent helper, or no matching row.
     */
    public String getChatSyncDate(String groupId, String roomId) {
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return "";
        }

        String selectQuery = "select sync_dt from chat_sync_date where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);
        Cursor cursor = dbHelper.select(selectQuery, null);
        String date = "";
        if (cursor != null) {
            try {
                // the last row wins
                if (cursor.moveToFirst()) {
                    do {
                        date = cursor.getString(cursor.getColumnIndex("sync_dt"));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return date;
    }

    /**
     * Returns null when the helper is absent but an empty list when no rows match, so callers must
     * handle both.
     */
    public List<WinnerItem> getChatWinnerItem(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        String selectQuery = " select * from chat_winner_item where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        List<WinnerItem> items = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        WinnerItem item = getChatWinnerItem(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return items;
    }

}
