/*
 * Stores chat rooms, their messages and the data attached to them in local SQLite tables through
 * BaseDB helpers, and rebuilds model objects from query cursors. Writes go through the private
 * ...ToValues builders into chatroom and chat_msg, plus side tables for members, last chat,
 * buttons, polls, poll items, winner items, sync dates, and hidden and blocking accounts. Reads
 * run raw SQL whose values are escaped with quote, and each row is turned into a model by one of
 * the parse methods. A message row is found by group, room and server chat id once the server has
 * confirmed it, and by room and req_no before that; the updateChatId family moves a row from the
 * second key to the first. Room deletes clear the side tables by hand, and gets() rebuilds an
 * in-memory room cache that the delete methods also trim.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.brabevel.common.Debug;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model.Meta;
import net.brabevel.oitalk.api.model.NotiTalk;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.Style;
import net.brabevel.oitalk.api.model.SystemMessage;
import net.brabevel.oitalk.api.model.UpdateChat;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;

/**
 * All callers share the one instance created in InstanceHolder and reached through getInstance().
 * Every table access is delegated to the inherited select, insert, update and delete helpers.
 */
public class ChatroomDB extends BaseDB {

    /**
     * Holds rooms keyed by room id. Only gets() fills it, through cacheChatroom. clearCached and
     * the group-wide delete empty it, and removeCached drops a single room. getCached(String)
     * reads it but does not store the rooms it loads from the database on a miss.
     */
    private Map<String, Chatroom> chatroomCache = new HashMap<>();

    /**
     * Rebuilds one button from a chat_button row. It reads only type, name and value, so the
     * group, room and chat keys written by buttonToValues are not carried back into the model.
     */
    private ChatNotiButton parseNotiButton(Cursor c) {

        ChatNotiButton button = new ChatNotiButton();

        button.type = getString(c, "type");
        button.name = getString(c, "name");
        button.value = getString(c, "value");

        return button;

    }

    /**
     * Builds the chat_msg column set for one message. When isUpdate is true it leaves out the
     * row's identity columns (group, room, req_no and, for NotiOnChatMessage, chat_id) and the
     * local-only columns (file_path, the large-file flag, deleted and the compression columns), so
     * an update never overwrites what only the device knows.
     */
    private ContentValues chatToValues(Chat chat, boolean isUpdate) {

        ContentValues v = new ContentValues();

        if (!isUpdate) {
            // A message that arrives without a group id is filed under the fixed literal group id
            // that findNotiTalkRoom also searches. Every other writer goes through getGroupId
            // instead.
            v.put("group_id", isEmpty(chat.group_id) ? "000000010000010001000000" : chat.group_id);
            v.put("room_id", chat.room_id);
            // req_no is stored as text, which is why the lookups compare it against Long.toString
            // or a quoted number.
            v.put("req_no", Long.toString(chat.req_no));
        }

        v.put("creator_id", chat.creator_id);
        v.put("creator_name", chat.name);

        v.put("type", chat.type);

        // Notification messages carry their server id in chat_id plus split first and last names.
        // Plain chats take chat_id from _id, and they do so even on update.
        if (chat instanceof NotiOnChatMessage) {
            if (!isUpdate)
                v.put("chat_id", ((NotiOnChatMessage) chat).chat_id);
            v.put("first_name", ((NotiOnChatMessage) chat).first_name);
            v.put("last_name", ((NotiOnChatMessage) chat).last_name);
        } else {
            v.put("chat_id", chat._id);
        }


        if( chat.msg != null ) {
            // For a bomb message the text, the emoticon and every file detail except file_id are
            // blanked or skipped, so its content is never stored locally; only the flags and
            // timing columns remain.
            boolean isBomb = chat.msg.bomb;

            v.put("txt", isBomb ? "" : chat.msg.txt);
            v.put("emoticon", isBomb ? "" : chat.msg.emoticon);
            v.put("bomb", getBoolToInt(chat.msg.bomb));
            v.put("live_call_trace", getBoolToInt(chat.msg.live_call_trace));

            // When there is no style, empty strings are written instead of leaving the columns
            // out, so an update also clears a style that was stored earlier.
            v.put("style_category", chat.msg.style != null ? chat.msg.style.category : "");
            v.put("style_title", chat.msg.style != null ? chat.msg.style.title : "");

            v.put("withdraw", getBoolToInt(chat.msg.withdraw));

            // System-message columns are written only when sys is present; on update the old
            // values then stay as they are.
            if (chat.msg.sys != null) {
                v.put("sys_msg_event", chat.msg.sys.event);
                v.put("sys_msg_members", convertListItemToStr(chat.msg.sys.members));
                v.put("sys_msg_inviter_id", chat.msg.sys.inviter_id);
            }

            // file_id is kept even for bomb messages so the row can still be linked to its
            // attachment while the rest of the file data stays empty.
            if (chat.msg.file != null) {
                v.put("file_id", chat.msg.file.getId());
                if (!isBomb) {
                    v.put("file_name", chat.msg.file.name);
                    v.put("file_url", chat.msg.file.url);
                    v.put("file_size", chat.msg.file.size);
                    v.put("file_md5", chat.msg.file.md5);
                    v.put("file_thumb_url", chat.msg.file.thumb_url);
                    v.put("file_expire_dt", chat.msg.file.expire_dt);
                    v.put("file_deleted", getBoolToInt(chat.msg.file.deleted));

                    v.put("file_width", chat.msg.file.getWidth());
                    v.put("file_height", chat.msg.file.getHeight());

                    v.put("file_thumb_width", chat.msg.file.getThumbWidth());
                    v.put("file_thumb_height", chat.msg.file.getThumbHeight());

                    v.put("file_up_id", chat.msg.file.up_id);

                    v.put("file_large_url", chat.msg.file.large_url);
                    v.put("file_large_size", chat.msg.file.large_size);

                    // The local path and the large-file flag belong to the device that sent the
                    // message, so they are set once on insert and left alone by server updates.
                    if (!isUpdate) {
                        v.put("file_path", chat.msg.file.local_path);
                        v.put("file_is_attch_largefile", getBoolToInt(chat.msg.file.isAttachLargeFile));
                    }
                }
            }

            if (chat.msg.map != null) {
                v.put("map_center", chat.msg.map.center);
                v.put("map_zoom", chat.msg.map.getZoom());
                v.put("map_address", chat.msg.map.address);
                v.put("map_static_url", chat.msg.map.static_url);
                v.put("map_reg_dt", chat.msg.map.reg_dt);
            }
        }

        // A missing meta counts as not emergency and is stored as 0.
        v.put("meta_emergency", getBoolToInt(chat.meta != null ? chat.meta.emergency : false));

        // A message with a server id is stored with state 1. Only a message without an id keeps
        // its own state, for example -1 after a failed send, which getFailedChats reads back.
        v.put("state", isEmpty(chat._id) ? chat.state : 1);
        v.put("un_read_members", convertListItemToStr(chat.un_read_members));
        v.put("un_read", chat.un_read);

        v.put("reg_dt", chat.reg_dt);

        // The bomb timer starts only once the server id exists: with no _id the time is 0, and
        // with an _id it is whatever chat.resetBombTime() returns. A non-bomb message also gets 0.
        v.put("msg_bomb_time", (chat.msg != null && chat.msg.bomb) ? (Utils.isEmpty(chat._id) ? 0L
                : chat.resetBombTime()) : 0L);
        // Status 2 marks a confirmed bomb message, while 1 is used both for unconfirmed bombs and
        // for every non-bomb message. For example, bomb=true with _id empty gives 1, and bomb=true
        // with _id set gives 2.
        v.put("msg_bomb_status",
                (chat.msg != null && chat.msg.bomb) ? (Utils.isEmpty(chat._id) ? 1
                        : 2) : 1);

        if (!isUpdate) {
            // 레코드 최초 생성시에만, 값 초기화
            v.put("deleted", "n");

            // The compression status and path are set only when the row is created;
            // updateCompressionStatus and updateCompressionSuccess change them later by req_no.
            v.put("compression_status", chat.compressionStatus);
            v.put("compression_file_path", chat.compressionFilePath);
        }

        return v;

    }

    /**
     * Returns null when map_center is empty, so a message without a stored map gets a null map
     * instead of an empty _Map.
     */
    private _Map parseMap(Cursor c) {

        String center = getString(c, "map_center");

        if (isEmpty(center))
            return null;

        _Map mapInfo = new _Map();
        mapInfo.center = center;
        mapInfo.zoom = getFloat(c, "map_zoom");
        mapInfo.address = getString(c, "map_address");
        mapInfo.static_url = getString(c, "map_static_url");
        mapInfo.reg_dt = getString(c, "map_reg_dt");

        return mapInfo;

    }

    /**
     * Rebuilds a full message from a chat_msg row, including text, style, system info, meta and
     * unread data. It also runs extra lookups: ChatFileDB supplies the attached file items, and
     * FileDownloader supplies download progress for non-image files. Buttons and polls are not
     * loaded here; getChat and the getChats methods add them afterwards.
     */
    private NotiOnChatMessage parseChatMessage(Cursor c) {

        NotiOnChatMessage notitalkMsg = new NotiOnChatMessage();

        // The stored chat_id becomes both chat_id and _id, so an unconfirmed message has both
        // empty.
        notitalkMsg.chat_id = notitalkMsg._id = getString(c, "chat_id");

        notitalkMsg.group_id = getString(c, "group_id");
        String reqNoStr = getString(c, "req_no");
        // An empty req_no column becomes 0 instead of making Long.parseLong throw. A non-numeric
        // value would still throw.
        notitalkMsg.req_no = isEmpty(reqNoStr) ? 0 : Long.parseLong(reqNoStr);
        notitalkMsg.room_id = getString(c, "room_id");
        notitalkMsg.type = getString(c, "type");

        notitalkMsg.creator_id = getString(c, "creator_id");
        notitalkMsg.name = getString(c, "creator_name");
        notitalkMsg.first_name = getString(c, "first_name");
        notitalkMsg.last_name = getString(c, "last_name");
        notitalkMsg.msg = new ChatMessage();
        notitalkMsg.msg.txt = getString(c, "txt");
        notitalkMsg.msg.emoticon = getString(c, "emoticon");
        notitalkMsg.msg.bomb = getIntToBool(getInt(c, "bomb"));
        notitalkMsg.msg.live_call_trace = getIntToBool(getInt(c, "live_call_trace"));
        notitalkMsg.msg.withdraw = getIntToBool(getInt(c, "withdraw"));

        // A _File is created for every message, even one with no attachment, so callers get an
        // object with empty fields instead of null.
        notitalkMsg.msg.file = new _File();
        notitalkMsg.msg.file.name = getString(c, "file_name");
        notitalkMsg.msg.file.url = getString(c, "file_url");
        notitalkMsg.msg.file.size = getLong(c, "file_size");
        notitalkMsg.msg.file.md5 = getString(c, "file_md5");
        notitalkMsg.msg.file.thumb_url = getString(c, "file_thumb_url");
        notitalkMsg.msg.file.expire_dt = getString(c, "file_expire_dt");
        notitalkMsg.msg.file.deleted = getIntToBool(getInt(c, "file_deleted"));
        notitalkMsg.msg.file.width = getInt(c, "file_width");
        notitalkMsg.msg.file.height = getInt(c, "file_height");
        notitalkMsg.msg.file.thumb_width = getInt(c, "file_thumb_width");
        notitalkMsg.msg.file.thumb_height = getInt(c, "file_thumb_height");
        notitalkMsg.msg.file._id = getString(c, "file_id");
        notitalkMsg.msg.file.local_path = getString(c, "file_path");
        notitalkMsg.msg.file.up_id = getLong(c, "file_up_id");
        // path mirrors local_path, so both names point at the same on-device file.
        notitalkMsg.msg.file.path = notitalkMsg.msg.file.local_path;
        notitalkMsg.msg.file.large_url = getString(c, "file_large_url");
        notitalkMsg.msg.file.large_size = getLong(c, "file_large_size");
        notitalkMsg.msg.file.isAttachLargeFile = getIntToBool(getInt(c, "file_is_attch_largefile"));

        notitalkMsg.msg.map = parseMap(c);

        // style, sys and meta are also created for every row, unlike map, which parseMap may leave
        // null.
        notitalkMsg.msg.style = new Style();
        notitalkMsg.msg.style.category = getString(c, "style_category");
        notitalkMsg.msg.style.title = getString(c, "style_title");

        notitalkMsg.msg.sys = new SystemMessage();
        notitalkMsg.msg.sys.event = getString(c, "sys_msg_event");
        notitalkMsg.msg.sys.inviter_id = getString(c, "sys_msg_inviter_id");
        notitalkMsg.msg.sys.members = convertStrToList(getString(c, "sys_msg_members"));

        notitalkMsg.bombTime = getLong(c, "msg_bomb_time");
        notitalkMsg.bombStatus = getInt(c, "msg_bomb_status");
        notitalkMsg.compressionStatus = getInt(c, "compression_status");
        notitalkMsg.compressionFilePath = getString(c,
                "compression_file_path");

        notitalkMsg.meta = new Meta();
        notitalkMsg.meta.emergency = getIntToBool(getInt(c, "meta_emergency"));

        // Mirrors chatToValues: a row with a chat_id reads as state 1 whatever is stored, and only
        // rows without an id report the stored state.
        notitalkMsg.state = isEmpty(notitalkMsg.chat_id) ? getInt(c, "state") : 1;
        notitalkMsg.deleted = getIntToBool(getInt(c, "deleted"));
        notitalkMsg.un_read_members = convertStrToList(getString(c,
                "un_read_members"));
        notitalkMsg.un_read = getInt(c, "un_read");

        notitalkMsg.reg_dt = getString(c, "reg_dt");
        notitalkMsg.preview_url = getString(c, "preview_url");

        // 해당 메시지가 가진 파일 아이템들도 설정해준다.
        notitalkMsg.msg.files = new ArrayList<>();
        // A confirmed message takes its file items by chat_id. An unconfirmed one takes the
        // temporary items keyed by its req_no, which deleteChat removes when a pending message is
        // dropped.
        if (!isEmpty(notitalkMsg.chat_id)) {
            notitalkMsg.msg.files.addAll(ChatFileDB.getInstance()
                    .getChatFiles(notitalkMsg.chat_id));
        } else {
            notitalkMsg.msg.files.addAll(ChatFileDB.getInstance()
                    .getChatFileTemps(notitalkMsg.req_no));
        }

        // 파일 아이템들에 대한 다운로드 진행 정보를 설정해준다.
        if (!notitalkMsg.msg.file.isUploading()) {

            // Download progress is looked up only when the file is not uploading and has both an
            // id and a name. Image files are skipped, so for them down_id and downBytes keep their
            // defaults.
            String att_id = notitalkMsg.msg.file._id;
            String att_name = notitalkMsg.msg.file.name;

            if (!Utils.isEmpty(att_id) && !Utils.isEmpty(att_name)
                    && !FileUtil.isImageFile(att_name)) {
                notitalkMsg.msg.file.down_id = FileDownloader.getId(att_id);
                notitalkMsg.msg.file.downBytes = FileDownloader
                        .getDownBytes(att_id);
            }
        }

        return notitalkMsg;

    }

    /**
     * A lighter version of parseChatMessage for file listings. It reads ids, creator, the bomb
     * flag, the file columns, bomb timing, compression, state, deleted and reg_dt. It leaves out
     * text, map, style, sys, meta, unread data and the download lookup, but still loads file items
     * from ChatFileDB.
     */
    private NotiOnChatMessage parseSimpleChatMessage(Cursor c) {

        NotiOnChatMessage notitalkMsg = new NotiOnChatMessage();

        notitalkMsg.chat_id = notitalkMsg._id = getString(c, "chat_id");

        notitalkMsg.group_id = getString(c, "group_id");
        String reqNoStr = getString(c, "req_no");
        notitalkMsg.req_no = isEmpty(reqNoStr) ? 0 : Long.parseLong(reqNoStr);
        notitalkMsg.room_id = getString(c, "room_id");
        notitalkMsg.type = getString(c, "type");

        notitalkMsg.creator_id = getString(c, "creator_id");
        notitalkMsg.name = getString(c, "creator_name");

        notitalkMsg.msg = new ChatMessage();
        notitalkMsg.msg.bomb = getIntToBool(getInt(c, "bomb"));

        notitalkMsg.msg.file = new _File();
        notitalkMsg.msg.file.name = getString(c, "file_name");
        notitalkMsg.msg.file.url = getString(c, "file_url");
        notitalkMsg.msg.file.size = getLong(c, "file_size");
        notitalkMsg.msg.file.md5 = getString(c, "file_md5");
        notitalkMsg.msg.file.thumb_url = getString(c, "file_thumb_url");
        notitalkMsg.msg.file.expire_dt = getString(c, "file_expire_dt");
        notitalkMsg.msg.file.deleted = getIntToBool(getInt(c, "file_deleted"));
        notitalkMsg.msg.file.width = getInt(c, "file_width");
        notitalkMsg.msg.file.height = getInt(c, "file_height");
        notitalkMsg.msg.file.thumb_width = getInt(c, "file_thumb_width");
        notitalkMsg.msg.file.thumb_height = getInt(c, "file_thumb_height");
        notitalkMsg.msg.file._id = getString(c, "file_id");
        notitalkMsg.msg.file.local_path = getString(c, "file_path");
        notitalkMsg.msg.file.up_id = getLong(c, "file_up_id");
        notitalkMsg.msg.file.path = notitalkMsg.msg.file.local_path;
        notitalkMsg.msg.file.large_url = getString(c, "file_large_url");
        notitalkMsg.msg.file.large_size = getLong(c, "file_large_size");
        notitalkMsg.msg.file.isAttachLargeFile = getIntToBool(getInt(c, "file_is_attch_largefile"));

        notitalkMsg.bombTime = getLong(c, "msg_bomb_time");
        notitalkMsg.bombStatus = getInt(c, "msg_bomb_status");
        notitalkMsg.compressionStatus = getInt(c, "compression_status");
        notitalkMsg.compressionFilePath = getString(c,
                "compression_file_path");
        // Uses the same state rule as parseChatMessage: stored state only when chat_id is empty,
        // otherwise 1.
        notitalkMsg.state = isEmpty(notitalkMsg.chat_id) ? getInt(c, "state") : 1;
        notitalkMsg.deleted = getIntToBool(getInt(c, "deleted"));

        notitalkMsg.reg_dt = getString(c, "reg_dt");

        // 해당 메시지가 가진 파일 아이템들도 설정해준다.
        notitalkMsg.msg.files = new ArrayList<>();
        if (!isEmpty(notitalkMsg.chat_id)) {
            notitalkMsg.msg.files.addAll(ChatFileDB.getInstance()
                    .getChatFiles(notitalkMsg.chat_id));
        } else {
            notitalkMsg.msg.files.addAll(ChatFileDB.getInstance()
                    .getChatFileTemps(notitalkMsg.req_no));
        }

        return notitalkMsg;

    }

    /**
     * Column set for one chat_button row. getGroupId is applied here, even though callers already
     * pass a value that has gone through getGroupId.
     */
    private ContentValues buttonToValues(String groupId, String roomId, String chatId, ChatNotiButton button) {

        ContentValues v = new ContentValues();

        v.put("group_id", getGroupId(groupId));
        v.put("room_id", roomId);
        v.put("chat_id", chatId);
        v.put("type", button.type);
        v.put("name", button.name);
        v.put("value", button.value);

        return v;

    }

    /**
     * Rebuilds a room from a row that must already include the chatroom_member columns, because
     * members and one2one_members are read from the same cursor. The last-chat columns are read
     * only when parseMsg is true, which gets() uses together with its join on chatroom_lastchat.
     */
    private Chatroom parseChatroom(Cursor c, boolean parseMsg) {

        Chatroom chatroom = new Chatroom();

        chatroom._id = getString(c, "room_id");
        chatroom.group_id = getString(c, "group_id");
        chatroom.creator_id = getString(c, "creator_id");
        chatroom.name = getString(c, "name");
        chatroom.type = getString(c, "type");
        chatroom.category = getString(c, "category");
        chatroom.subcategory = getString(c, "subcategory");
        chatroom.is_apt = getIntToBool(getInt(c, "is_apt"));
        chatroom.party = getIntToBool(getInt(c, "party"));
        chatroom.unread = getInt(c, "unread");

        chatroom.reg_dt = getString(c, "reg_dt");
        chatroom.push_alert = getString(c, "push_alert");
        chatroom.do_not_push_notitalk = getIntToBool(getInt(c, "do_not_push_notitalk"));

        chatroom.update_dt = getString(c, "update_dt");
        chatroom.bombFlag = getIntToBool(getInt(c, "bomb_flag"));

        if (parseMsg)
            chatroom.last_chat = parseLastChat(c);

        // Members come from the joined chatroom_member row, so a cursor built without that join
        // yields whatever convertStrToList returns for a missing column.
        chatroom.members = getChatMembers(c);
        // One-to-one rooms also get their one2one member list and their hidden accounts. The
        // hidden accounts are fetched with a separate query while the outer cursor is still open.
        if (!chatroom.party) {
            chatroom.one2one_members = getChatOne2OneMembers(c);
            // 채팅방의 숨김 계정 설정
            chatroom.hide_room_members = getHideRoomMembers(chatroom._id);
        }

        // Makes sure notitalk is non-null before the two columns are copied into it, so callers
        // can read notitalk.state without a null check.
        if (chatroom.notitalk == null) {
            chatroom.notitalk = new NotiTalk();
        }
        chatroom.notitalk.state = getString(c, "notitalk_state");
        chatroom.notitalk.update_dt = getString(c, "notitalk_update_dt");

        return chatroom;

    }

    /**
     * Lazy holder idiom: the JVM creates the instance on the first call, when InstanceHolder is
     * first loaded.
     */
    public static ChatroomDB getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads a summary row from chatroom_poll (not chat_poll). _id and ref_id are both set to
     * poll_id, and only state, subject and dates are filled.
     */
    private Poll parsePoll(Cursor c) {

        Poll poll = new Poll();

        poll._id = poll.ref_id = getString(c, "poll_id");
        poll.state = getString(c, "state");
        poll.subject = getString(c, "subject");
        poll.start_dt = getString(c, "start_dt");
        poll.end_dt = getString(c, "end_dt");

        return poll;

    }

    /**
     * Returns up to limit SQL-quoted ids starting at offset, ready to be joined into an IN list.
     * For example, with 65 ids, offset 60 and limit 30, maxCount is min(5, 30) = 5, so ids 60 to
     * 64 are returned. An offset at or past the end makes maxCount zero or negative, and the list
     * is empty.
     */
    private List<String> quoteIds(List<String> ids, int offset, int limit) {

        List<String> quoteIds = new ArrayList<>();

        int maxCount = Math.min(ids.size() - offset, limit);

        for (int i = 0; i < maxCount; i++)
            quoteIds.add(quote(ids.get(offset + i)));

        return quoteIds;

    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any quotes inside
     * it. String.valueOf turns null into the text 'null', not SQL NULL.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upserts a message by group, room and chat id. An existing row goes through updateChat, which
     * refreshes the row and any poll but leaves files and buttons alone. A new row is inserted,
     * and then its file items and buttons are replaced and its poll is stored. Returns false for
     * null input, for hidden system messages and for a failed insert.
     */
    public boolean addChat(Chat chat) {

        if( chat == null || chat.isHideSystemMessage() )
            return false;

        // 1. 이전에 이미 삽입된 메시지인지 체크한다.
        //    - 이전에 삽입된 메시지는 새로운 정보로 업데이트한다.
        if (isExistMsg(chat.group_id, chat.room_id, chat._id)) {
            // Returns true on the update path whatever updateChat reports, so callers cannot tell
            // whether any row actually changed.
            updateChat(chat);
            return true;
        }

        // 2. chat 테이블에 새로운 메시지를 저장한다.
        if (insertChat(chat) > 0) {

            // 3. 메시지에 담긴 파일 아이템들을 저장한다.
            if (chat.msg.files != null) {
                // Deleting before inserting keeps the file items from doubling if the same chat id
                // is written again.
                ChatFileDB.getInstance().deleteChatFiles(chat._id);
                ChatFileDB.getInstance().insertChatFiles(chat.group_id,
                        chat.room_id, chat._id, chat.msg.files);
            }

            // 4. 버튼타입의 메시지 상태값을 저장한다.
            deleteChatButton(chat.group_id, chat.room_id, chat._id);
            // Buttons are cleared and reinserted the same way. insertChatButtons returns at once
            // for a null or empty list, so this step only clears old rows.
            insertChatButtons(chat.group_id, chat.room_id, chat._id,
                    chat.msg.buttons);

            //5. 채팅에 투표가 있다면 저장
            if (chat.msg != null && chat.msg.poll != null) {
                // insertPoll performs a plain insert into chat_poll. Repeat writes for an existing
                // message reach the poll through updateChat instead.
                insertPoll(chat.group_id, chat.room_id, chat._id, chat.msg.poll);
            }

            return true;
        }

        return false;

    }

    /**
     * Adds each message in turn through addChat. A null or empty list does nothing, and individual
     * failures are not reported.
     */
    public void addChats(List<Chat> chats) {

        if (chats == null || chats.isEmpty())
            return;

        for (Chat chat : chats)
            addChat(chat);

    }

    /**
     * Applies one sync batch for a room in a fixed order: new messages, then unread counts, then
     * deletions, then the sync date. The date is stored only after the batch has been applied, so
     * a later sync can continue from it.
     */
    public void adds(String groupId, String roomId, Api.ChatInfos.Data data) {

        // 새로운 메시지들을 추가한다.
        addChats(data.add);

        // 변경된 메시지들을 업데이트한다.
        if (data.update != null) {
            for (UpdateChat chat : data.update) {
                // updateUnRead also sets state to 1 for the updated row.
                updateUnRead(groupId, roomId, chat.id, chat.un_read);
            }
        }

        // 삭제된 메시지들을 삭제 처리한다.
        if (data.delete != null) {
            for (String chatId : data.delete) {
                // reqNo 0 is passed because a deleted chat id is known. An empty id would instead
                // take the req_no branch of deleteChat and match req_no '0'.
                deleteChat(groupId, roomId, chatId, 0);
            }
        }

        // 동기화 시간을 기억한다.
        insertChatSyncDate(groupId, roomId, data.sync_dt);

    }

    /**
     * Upserts each room through insert(Chatroom, boolean), then stores the room-list sync date. A
     * null list returns before the date is written, so the stored date does not advance.
     */
    public void adds(String groupId, List<Chatroom> chatrooms, String sync_dt, boolean notify) {

        if (chatrooms == null) {
            return;
        }

        for (Chatroom chatroom : chatrooms) {
            insert(chatroom, notify);
        }

        insertSyncDate(groupId, sync_dt, notify);

    }

    /**
     * Clears only the in-memory map; the database is not touched.
     */
    public void clearCached() {
        if (chatroomCache != null)
            chatroomCache.clear();
    }

    /**
     * Deletes each room through delete(groupId, roomId). A null or empty list does nothing.
     */
    public void delete(String groupId, List<String> roomIds) {

        if (roomIds == null || roomIds.isEmpty()) {
            return;
        }

        for (String roomId : roomIds) {
            delete(groupId, roomId);
        }

    }

    /**
     * Removes every room in the group. Members, last chats, messages, room polls, blocking
     * accounts and hidden accounts are deleted only if the chatroom delete reported success, so a
     * group with no room rows leaves those tables untouched.
     */
    @Override
    public boolean delete(String groupId) {

        String where = "group_id = ?";
        String[] args = {
                groupId
        };

        boolean ret = delete("chatroom", where, args);
        if (ret) {
            clearCached();
            deleteMemeber(groupId);
            deleteLastChat(groupId);
            deleteChats(groupId);
            deleteChatroomPolls(groupId);
            deleteWhoBlockedMembers(groupId);
            deleteHideRoomMembers(groupId);
        }

        return ret;

    }

    /**
     * Removes one room row and, if that succeeds, its cache entry, members, last chat, messages
     * and room polls. The chatroom match is by room_id alone, while the side tables are matched by
     * group and room. Unlike the group-wide delete, it does not touch who_blocked_members or
     * hide_room_members.
     */
    public boolean delete(String groupId, String roomId) {

        String where = "room_id = ?";
        String[] args = {
                roomId
        };

        boolean ret = delete("chatroom", where, args);
        if (ret) {
            removeCached(roomId);
            deleteMemeber(groupId, roomId);
            deleteLastChat(groupId, roomId);
            deleteChats(groupId, roomId);
            deleteChatroomPolls(groupId, roomId);
        }

        return ret;

    }

    /**
     * Deletes one message. With no chatId the message is treated as unconfirmed, so its req_no is
     * used and its temporary file items are dropped. With a chatId the row, its file items,
     * buttons and poll are removed.
     */
    public void deleteChat(String groupId, String roomId, String chatId, long reqNo) {

        if (isEmpty(chatId)) {
            ChatFileDB.getInstance().deleteChatFileTemps(reqNo);
            delete("chat_msg", "group_id =? and room_id =? and req_no =?", new String[]{
                    getGroupId(groupId), roomId, Long.toString(reqNo)
            });
        } else {
            delete("chat_msg", "group_id =? and room_id =? and chat_id =?",
                    new String[]{
                            getGroupId(groupId), roomId, chatId
                    });
            ChatFileDB.getInstance().deleteChatFiles(chatId);

            deleteChatButton(getGroupId(groupId), roomId, chatId);
            deleteChatPoll(getGroupId(groupId), roomId, chatId);
        }

    }

    /**
     * Removes the buttons of one message; used before reinserting buttons in addChat.
     */
    public void deleteChatButton(String groupId, String roomId, String chatId) {

        delete("chat_button", "group_id =? and room_id =? and chat_id =? ",
                new String[]{
                        getGroupId(groupId), roomId, chatId
                });

    }

    public void deleteChatButtons(String groupId, String roomId) {

        delete("chat_button", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        });

    }

    /**
     * Clears all message polls of a room. Poll items and winner items are removed only if
     * chat_poll rows were deleted, so leftover items with no parent poll stay where they are.
     */
    public void deleteChatPoll(String groupId, String roomId) {

        if (delete("chat_poll", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        })) {
            deleteChatPollItem(getGroupId(groupId), roomId);
            deleteChatWinnerItem(getGroupId(groupId), roomId);
        }

    }

    /**
     * Same as the room-wide version but limited to one message, with the same rule that items are
     * removed only when a poll row was deleted.
     */
    public void deleteChatPoll(String groupId, String roomId, String chatId) {

        if (delete("chat_poll", "group_id =? and room_id =? and chat_id =?",
                new String[]{
                        getGroupId(groupId), roomId, chatId
                })) {
            deleteChatPollItem(getGroupId(groupId), roomId, chatId);
            deleteChatWinnerItem(getGroupId(groupId), roomId, chatId);
        }

    }

    public void deleteChatPollItem(String groupId, String roomId) {

        delete("chat_poll_item", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        });

    }

    public void deleteChatPollItem(String groupId, String roomId, String chatId) {

        delete("chat_poll_item", "group_id =? and room_id =? and chat_id =?",
                new String[]{
                        getGroupId(groupId), roomId, chatId
                });

    }

    public void deleteChatSyncDate(String groupId, String roomId) {

        delete("chat_sync_date", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        });

    }

    public void deleteChatWinnerItem(String groupId, String roomId) {

        delete("chat_winner_item", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        });

    }

    public void deleteChatWinnerItem(String groupId, String roomId,
                                     String chatId) {

        delete("chat_winner_item", "group_id =? and room_id =? and chat_id =?",
                new String[]{
                        getGroupId(groupId), roomId, chatId
                });

    }

    /**
     * Works on the room-level chatroom_poll table, using groupId as given rather than through
     * getGroupId.
     */
    public boolean deleteChatroomPolls(String groupId) {

        String where = " group_id = ? ";
        String[] args = {groupId};

        return delete("chatroom_poll", where, args);

    }

    public boolean deleteChatroomPolls(String groupId, String roomId) {

        String where = " group_id = ? and room_id = ? ";
        String[] args = {groupId, roomId};

        return delete("chatroom_poll", where, args);

    }

    /**
     * Clears every message-related table for a group. The last_chat_id, sync-date, button, poll
     * and file cleanup runs only when chat_msg rows were actually deleted, and poll items and
     * winners are removed only when poll rows went too.
     */
    public void deleteChats(String groupId) {

        if (delete("chat_msg", "group_id =?", new String[]{
                getGroupId(groupId)
        })) {

            delete("last_chat_id", "group_id =?", new String[]{getGroupId(groupId)});
            delete("chat_sync_date", "group_id =?", new String[]{getGroupId(groupId)});

            delete("chat_button", "group_id =?", new String[]{
                    getGroupId(groupId)
            });

            if (delete("chat_poll", "group_id =?", new String[]{
                    getGroupId(groupId)
            })) {
                delete("chat_poll_item", "group_id =?", new String[]{
                        getGroupId(groupId)
                });
                delete("chat_winner_item", "group_id =?", new String[]{
                        getGroupId(groupId)
                });
            }

            // ChatFileDB.deleteChatFiles is called here with the group id, through the same
            // one-argument method addChat calls with a chat id.
            ChatFileDB.getInstance().deleteChatFiles(getGroupId(groupId));

        }

    }

    /**
     * Room-level counterpart of deleteChats(groupId). The dependent cleanup again runs only when
     * chat_msg rows were deleted.
     */
    public void deleteChats(String groupId, String roomId) {

        if (delete("chat_msg", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        })) {
            deleteLastChatId(getGroupId(groupId), roomId);
            deleteChatSyncDate(getGroupId(groupId), roomId);
            deleteChatButtons(getGroupId(groupId), roomId);
            deleteChatPoll(getGroupId(groupId), roomId);
            ChatFileDB.getInstance().deleteChatFiles(getGroupId(groupId), roomId);
        }

    }

    /**
     * Deletes each message with deleteChat, passing req_no so that unconfirmed messages are
     * removed by their request number.
     */
    public void deleteChats(List<Chat> chats) {

        for (Chat chat : chats) {
            deleteChat(chat.group_id, chat.room_id, chat._id, chat.req_no);
        }

    }

    /**
     * A null where clause deletes every del_last_chat_id row for all groups.
     */
    public boolean deleteDelLastChatId() {

        return delete("del_last_chat_id", null, null);

    }

    public boolean deleteDelLastChatId(String groupId) {

        String where = "group_id = ? ";
        String[] args = {
                getGroupId(groupId)
        };

        return delete("del_last_chat_id", where, args);

    }

    public boolean deleteDelLastChatId(String groupId, String roomId) {

        String where = "group_id = ? and room_id = ?";
        String[] args = {
                getGroupId(groupId), roomId
        };

        return delete("del_last_chat_id", where, args);

    }

    /**
     * Hidden accounts are matched by room_id alone. insertHideRoomMembers calls this first so that
     * its list replaces the old one.
     */
    public void deleteHideRoomMember(String roomId) {

        String where = " room_id =? ";
        String[] args = {roomId};

        delete("hide_room_members", where, args);

    }

    /**
     * Group-wide cleanup of hidden accounts, called from delete(groupId) with the id as given.
     */
    public void deleteHideRoomMembers(String groupId) {

        String where = " group_id =? ";
        String[] args = {groupId};

        delete("hide_room_members", where, args);

    }

    /**
     * Removes the last-chat rows of a group; called from delete(groupId) after the room rows are
     * gone.
     */
    public boolean deleteLastChat(String groupId) {

        String table = "chatroom_lastchat";
        String where = "group_id = ? ";
        String[] args = {
                groupId
        };

        return delete(table, where, args);

    }

    public boolean deleteLastChat(String groupId, String roomId) {

        String where = "group_id = ? and room_id =? ";
        String[] args = {
                groupId, roomId
        };

        return delete("chatroom_lastchat", where, args);

    }

    public void deleteLastChatId(String groupId, String roomId) {

        delete("last_chat_id", "group_id =? and room_id =?", new String[]{
                getGroupId(groupId), roomId
        });

    }

    /**
     * Removes member rows by raw group id, without getGroupId.
     */
    public boolean deleteMemeber(String groupId) {

        String table = "chatroom_member";
        String where = "group_id = ?";
        String[] args = {
                groupId
        };

        return delete(table, where, args);

    }

    public boolean deleteMemeber(String groupId, String roomId) {

        String where = "group_id = ? and room_id = ?";
        String[] args = {
                groupId, roomId
        };

        return delete("chatroom_member", where, args);

    }

    /**
     * Deletes one poll item by its own id, without group, room or chat filters.
     */
    public boolean deletePollItem(String pollItemId) {

        String where = " poll_item_id = ? ";
        String[] queryArgs = {
                pollItemId
        };

        return delete("chat_poll_item", where, queryArgs);

    }

    /**
     * Deletes the items of one poll within a message; updatePoll calls it before reinserting the
     * new item list.
     */
    public boolean deletePollItem(String groupId, String roomId, String chatId,
                                  String pollId) {

        String where = " group_id = ? and room_id = ? and chat_id = ? and poll_id = ?";
        String[] queryArgs = {
                getGroupId(groupId), roomId, chatId, pollId
        };

        return delete("chat_poll_item", where, queryArgs);

    }

    /**
     * Removes the room-list sync date, so the next getSyncDate returns an empty string.
     */
    public boolean deleteSyncDate(String groupId) {

        String where = "group_id =? ";
        String[] args = {groupId};

        return delete("chatroom_sync_date", where, args);
    }

    /**
     * Matched by room_id alone, like deleteHideRoomMember; insertWhoBlockedMembers calls it before
     * reinserting.
     */
    public void deleteWhoBlockedMember(String roomId) {

        String where = " room_id =? ";
        String[] args = {roomId};

        delete("who_blocked_members", where, args);

    }

    public void deleteWhoBlockedMembers(String groupId) {

        String where = " group_id =? ";
        String[] args = {groupId};

        delete("who_blocked_members", where, args);

    }

    /**
     * Deletes one winner item by its own id only.
     */
    public boolean deleteWinnerItem(String winnerItemId) {

        String where = " winner_item_id = ? ";
        String[] queryArgs = {
                winnerItemId
        };

        return delete("chat_winner_item", where, queryArgs);

    }

    /**
     * Deletes the winners of one poll within a message; updatePoll calls it before reinserting
     * winners.
     */
    public boolean deleteWinnerItem(String groupId, String roomId,
                                    String chatId, String pollId) {

        String where = " group_id = ? and room_id = ? and chat_id = ? and poll_id = ?";
        String[] queryArgs = {
                getGroupId(groupId), roomId, chatId, pollId
        };

        return delete("chat_winner_item", where, queryArgs);

    }

    /**
     * Searches a room's message texts, file names and poll subjects for keyword, and returns
     * reg_dt mapped to chat_id. Because reg_dt is the key, two hits with the same reg_dt keep only
     * the last one. The HashMap also drops the query's date order. keyword must be non-null, and
     * it is matched as literal text.
     */
    public Map<String, String> findChatIds(String groupId, String roomId,
                                           String keyword) {

        // Keys are reg_dt strings and values are chat ids. Poll matches are added after the
        // message matches, so a poll hit overwrites a message hit with the same reg_dt.
        HashMap<String, String> matchedTime = new HashMap<>();

        Debug.beginTimeTracking("********** find chat message from db");

        // 검색어의 작은따옴표가 SQL 문자열을 깨지 않도록 이스케이프한다.
        String escapedKeyword = keyword.replace("'", "''");

        // Group and room are quoted with sqlEscapeString, while the keyword is spliced into the
        // LIKE patterns with only its single quotes doubled.
        String sql = " select chat_id, txt, file_name, reg_dt from chat_msg "
                + " where group_id = " + quote(getGroupId(groupId))
                + " and room_id = " + quote(roomId) + " ";
        sql += " and ( txt like '%$" + escapedKeyword + "%' escape '$' or file_name like '%$" + escapedKeyword + "%' escape '$')";
        sql += " order by reg_dt desc ";

        // The SQL LIKE only narrows the rows; this quoted, lower-cased pattern is what decides a
        // text or poll-subject match in Java.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));

        Cursor cs = select(sql);
        try {

            String chatId = null, txt = null, regDt = null;
            // Both limits come from app resources and are read once per search, before any rows
            // are walked.
            int maxTxtLength = App.context().getResources().getInteger(
                    R.integer.chat_msg_max_len);
            int minTxtLength = App.context().getResources().getInteger(
                    R.integer.chat_msg_min_len);
            if (cs != null && cs.moveToFirst()) {
                String fileName;
                do {

                    txt = getString(cs, "txt");
                    chatId = getString(cs, "chat_id");
                    // A row with text is kept only when the pattern matches that text. Rows with
                    // no text are judged by their file name instead.
                    if (!isEmpty(txt)) {
                        // A text whose length reaches chat_msg_max_len is cut to its first
                        // chat_msg_min_len characters before matching, so a keyword found by SQL
                        // further into a long text is dropped here.
                        if (txt.length() >= maxTxtLength) {
                            txt = txt.substring(0, minTxtLength);
                        }
                        if (isMatching(pattern, txt.toLowerCase())) {
                            regDt = getString(cs, "reg_dt");
                            matchedTime.put(regDt, chatId);
                        }
                    } else {
                        // For file messages the keyword is not checked again in Java: any row the
                        // SQL matched whose file is neither image nor video is kept.
                        fileName = getString(cs, "file_name");
                        if (!isEmpty(fileName) && !FileUtil.isImageFile(fileName)
                                && !FileUtil.isVideoFile(fileName)) {
                            regDt = getString(cs, "reg_dt");
                            matchedTime.put(regDt, chatId);
                        }

                    }

                } while (cs.moveToNext());
            }

        } finally {
            closeCursor(cs);
        }

        // Poll subjects in the same room are searched too. The hit is mapped to its message's
        // reg_dt through a lookup for each matching row.
        sql = " select chat_id, subject from chat_poll where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and subject like '%" + escapedKeyword + "%' escape '$'";

        cs = select(sql);
        try {

            String chatId = null, subject = null;
            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        chatId = getString(cs, "chat_id");
                        subject = getString(cs, "subject");

                        // subject is lower-cased without a null check, so a row whose subject
                        // reads as null would throw here.
                        if (isMatching(pattern, subject.toLowerCase())) {
                            // getChatRegDt returns an empty string when the message row is
                            // missing, so such poll hits all share the "" key and only the last
                            // one survives.
                            matchedTime.put(
                                    getChatRegDt(groupId, roomId, chatId), chatId);
                        }
                    } while (cs.moveToNext());
                }
            }

        } finally {
            closeCursor(cs);
        }

        Debug.trace("**** search count = " + matchedTime.size());
        Debug.endTimeTracking("********** find chat message from db");

        return matchedTime;

    }

    /**
     * Returns the group's room of type 'alone', or an empty string when there is none. When
     * several match, the first row the query returns wins.
     */
    public String findMyRoomId(String groupId) {

        String sql = " select room_id from chatroom where group_id = " + quote(getGroupId(groupId)) + " and type = 'alone'";

        Cursor cursor = select(sql);

        try {
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                return getString(cursor, "room_id");
            }
        } finally {
            closeCursor(cursor);
        }

        return "";

    }

    /**
     * Looks only in the fixed literal group, among non-party rooms created by creatorId. It
     * returns the first room whose member list contains memberId, parsed without its last chat, or
     * null.
     */
    public Chatroom findNotiTalkRoom(String creatorId, String memberId) {

        Chatroom chatroom = null;

        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " where a.group_id = '000000010000010001000000' and a.party = '0' and a.creator_id = "
                + quote(creatorId) + " ";
        Cursor cursor = select(sql);
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // one2one_members is preferred; the general members list is used when
                            // the one-to-one list is null or empty.
                            List<String> members = convertStrToList(getString(cursor, "one2one_members"));
                            if (members == null || members.isEmpty()) {
                                members = convertStrToList(getString(cursor, "members"));
                            }

                            if (containsMember(members, memberId)) {
                                chatroom = parseChatroom(cursor, false);
                                break;
                            }

                        } while (cursor.moveToNext());
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return chatroom;

    }

    /**
     * Finds a one-to-one room in the group that lists accountId among its members, using the same
     * rule of one2one_members first and then members. Returns an empty string when there is no
     * match.
     */
    public String findSingleRoomId(String groupId, String accountId) {

        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " where a.group_id = " + quote(getGroupId(groupId)) + " and a.party = '0'";
        Cursor cursor = select(sql);
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            List<String> members = convertStrToList(getString(cursor, "one2one_members"));
                            if (members == null || members.isEmpty()) {
                                members = convertStrToList(getString(cursor, "members"));
                            }

                            if (containsMember(members, accountId)) {
                                return getString(cursor, "room_id");
                            }

                        } while (cursor.moveToNext());
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return "";

    }

    /**
     * Loads one room without its last chat. The inner join on chatroom_member means a room with no
     * member row returns null. If several rows match, only the first is parsed.
     */
    public Chatroom get(String roomId) {

        Chatroom chatroom = null;

        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " where a.room_id = " + quote(roomId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {

                chatroom = parseChatroom(cs, false);

            }
        } finally {
            closeCursor(cs);
        }

        return chatroom;

    }

    /**
     * Sums unread over rooms flagged is_apt whose creator_id equals this group's id in _group, and
     * only if that group's agree column is 'yes'. For example, two such rooms with 3 and 4 unread
     * give 7.
     */
    public int getAptTotalUnread(String groupId) {

        int totUnread = 0;

        String sql = " select * from chatroom a "
                + " join _group b on a.creator_id = b.group_id "
                + " where b.group_id = " + quote(groupId)
                + " and a.is_apt = '1' and b.agree = 'yes'";

        Cursor cursor = select(sql);
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {

                            totUnread += getInt(cursor, "unread");

                        } while (cursor.moveToNext());
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return totUnread;

    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up in the cache.
     */
    public Map<String, Chatroom> getCached() {
        return chatroomCache;
    }

    /**
     * Checks the cache first and falls back to get(room_id) on a miss. The loaded room is not
     * stored, so every miss queries again.
     */
    public Chatroom getCached(String room_id) {

        Chatroom chatroom = chatroomCache.get(room_id);

        if (chatroom == null)
            chatroom = get(room_id);

        return chatroom;

    }

    /**
     * Loads one confirmed message by chat id and adds its buttons and any poll. Returns null when
     * no row matches.
     */
    public Chat getChat(String groupId, String roomId, String chatId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        Chat chatMsg = null;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {

                chatMsg = parseChatMessage(cs);

                // 해당 채팅의 버튼타입 메시지 상태값들을 조회해서 포함시킨다.
                chatMsg.setButtons(getChatButton(groupId, roomId, chatMsg._id));

                if (chatMsg.msg != null) {
                    // 해당 채팅에 투표가 있다면, 투표 정보를 조회해서 포함시킨다.
                    chatMsg.msg.poll = getPoll(groupId, roomId, chatMsg._id);
                }
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return chatMsg;

    }

    /**
     * Returns every button row of one message, or an empty list; never null.
     */
    public List<ChatNotiButton> getChatButton(String groupId, String roomId,
                                              String chatId) {

        String sql = " select * from chat_button where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        List<ChatNotiButton> buttons = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    buttons.add(parseNotiButton(cs));
                } while (cs.moveToNext());
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return buttons;

    }

    /**
     * Counts all rows for the room, including failed (state -1) and unconfirmed messages.
     */
    public int getChatCount(String groupId, String roomId) {

        String sql = "select count(*) from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id = " + quote(roomId);

        int count = 0;

        Debug.beginTimeTracking("+++++ get chat count");
        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                count = cs.getInt(0);
        } finally {
            closeCursor(cs);
            Debug.endTimeTracking("+++++ get chat count");
        }

        return count;

    }

    /**
     * Loads one message through the lighter parseSimpleChatMessage, so text, map and poll data are
     * not filled. Returns null when no row matches.
     */
    public Chat getChatFile(String groupId, String roomId, String chatId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        NotiOnChatMessage notitalkMsg = null;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {

                notitalkMsg = parseSimpleChatMessage(cs);

            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return notitalkMsg;

    }

    /**
     * Lists the room's non-failed messages whose file_mime_type equals type, newest chat id first,
     * each fully parsed.
     */
    public List<Chat> getChatFiles(String groupId, String roomId, String type) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId);
        sql += " and state != '-1' and file_mime_type = " + quote(type) + " order by chat_id desc";

        List<Chat> chats = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    chats.add(parseChatMessage(cs));
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return chats;

    }

    /**
     * chatIds are joined into the IN list as they are, so they must already be SQL-quoted, as
     * quoteIds produces them. The rows are parsed with parseSimpleChatMessage.
     */
    public List<Chat> getChatFiles(String groupId, String roomId,
                                   List<String> chatIds) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id in (" + TextUtils.join(",", chatIds) + ")";

        List<Chat> chats = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
                do {
                    chats.add(parseSimpleChatMessage(cs));
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return chats;

    }

    /**
     * Finds the message that holds a poll, searching by poll id alone across all groups and rooms.
     * Returns an empty string when none is found.
     */
    public String getChatIdFromPoll(String pollId) {
        String sql = " select chat_id from chat_poll where poll_id = " + quote(pollId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                return getString(cs, "chat_id");
            }
        } finally {
            if (cs != null)
                cs.close();
        }
        return "";
    }

    /**
     * Works in two passes. A narrow query over chat_id and file_name picks out the image and video
     * messages by file name, and then the full rows are fetched in pages of 30 ids. Because each
     * page is its own query, the results are not guaranteed to keep the reg_dt order of the first
     * query across or within pages.
     */
    public List<Chat> getChatImageWithVideo(String groupId, String roomId) {

        String sql = " select chat_id, file_name from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and file_id != ''";
        sql += " and state != '-1' order by reg_dt desc";

        List<Chat> chats = new ArrayList<>();

        Cursor cs = select(sql);
        try {

            String fileName;
            List<String> mediaIds = new ArrayList<>();

            if (cs != null) {
                if (cs.moveToFirst()) {
                    String chatId = null;
                    do {
                        chatId = getString(cs, "chat_id");
                        fileName = getString(cs, "file_name");
                        if (FileUtil.isImageFile(fileName) || FileUtil.isVideoFile(fileName)) {
                            mediaIds.add(chatId);
                        }
                    } while (cs.moveToNext());
                }
            }

            // The first cursor is closed before the page queries start; the finally block closes
            // it again after them.
            closeCursor(cs);

            // 한 번에 30개씩 끊어서 쿼리한다.
            int limit = 30;
            // With 30 ids or fewer a single page is fetched, which also covers an empty list.
            int size = mediaIds.size();
            if (size <= limit)
                chats.addAll(getChatFiles(groupId, roomId, quoteIds(mediaIds,
                        0, limit)));
            else {
                // Rounds the page count up. For example, 65 ids give 65/30 = 2 full pages plus 1
                // for the 5 left over, so 3 pages covering offsets 0, 30 and 60.
                int pageCount = size / limit + (size % limit > 0 ? 1 : 0);
                for (int p = 0; p < pageCount; p++)
                    chats.addAll(getChatFiles(groupId, roomId,
                            quoteIds(mediaIds, p * limit, limit)));
            }

        } finally {
            closeCursor(cs);
        }

        return chats;

    }

    /**
     * Parses every non-failed file message in the room in full and keeps those whose isImg() is
     * true, newest first.
     */
    public List<Chat> getChatImages(String groupId, String roomId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and file_id != ''";
        sql += " and state != '-1' order by reg_dt desc";

        List<Chat> chats = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {

                Chat chat;

                do {
                    chat = parseChatMessage(cs);
                    if (chat.isImg())
                        chats.add(chat);
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return chats;

    }

    /**
     * Reads the members text column from the current row and splits it with convertStrToList.
     */
    public List<String> getChatMembers(Cursor c) {
        return convertStrToList(getString(c, "members"));
    }

    /**
     * Same as getChatMembers, but for the one2one_members column.
     */
    public List<String> getChatOne2OneMembers(Cursor c) {
        return convertStrToList(getString(c, "one2one_members"));
    }

    /**
     * Returns reg_dt of one message, or an empty string when the row does not exist.
     */
    public String getChatRegDt(String groupId, String roomId, String chatId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
                return getString(cs, "reg_dt");
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return "";

    }

    /**
     * Returns the stored message sync date for a room, or an empty string before the first sync.
     */
    public String getChatSyncDate(String groupId, String roomId) {

        Cursor cs = select("select sync_dt from chat_sync_date where group_id = "
                + quote(getGroupId(groupId)) + " and room_id = " + quote(roomId));
        try {
            if (cs != null && cs.moveToFirst())
                return getString(cs, "sync_dt");
        } finally {
            closeCursor(cs);
        }

        return "";

    }

    /**
     * Like getChatImages, but keeps the messages for which isVideo() is true.
     */
    public List<Chat> getChatVideos(String groupId, String roomId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and file_id != ''";
        sql += " and state != '-1' order by reg_dt desc";

        Chat chat = null;

        List<Chat> chats = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    chat = parseChatMessage(cs);
                    if (chat.isVideo())
                        chats.add(chat);
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return chats;

    }

    /**
     * Lists the room-level poll summaries, newest start_dt first. The ids are quoted as given,
     * without getGroupId.
     */
    public List<Poll> getChatroomPolls(String group_id, String room_id) {

        String sql = " select * from chatroom_poll where group_id =" + quote(group_id) + " and room_id = " + quote(room_id) + " order by start_dt desc";

        Cursor cursor = select(sql);
        try {
            List<Poll> polls = new ArrayList<>();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {

                            polls.add(parsePoll(cursor));

                        } while (cursor.moveToNext());
                    }
                }
            }

            return polls;
        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Returns one page of older messages, grouped by date key and then by chat id. The
     * ConcurrentHashMaps do not keep the chat_id desc order of the query, so callers must sort the
     * groups themselves. Each row runs two further queries, for buttons and poll.
     */
    public Map<Long, Map<String, Chat>> getChats(String groupId, String roomId,
                                                 String chatId, int limit) {

        Map<Long, Map<String, Chat>> chatsInfo = new ConcurrentHashMap<>();

        // 기존 메시지들을 가져온다.
        Debug.trace("*** chat id = " + chatId);
        Debug.beginTimeTracking("********** get chat message from db");
        String sql = " select * from chat_msg where group_id = " + quote(getGroupId(groupId)) + " and room_id ="
                + quote(roomId);
        // With no chatId the newest messages are returned. Otherwise only ids below chatId are
        // returned, compared as stored text.
        if (!isEmpty(chatId))
            sql += " and chat_id < " + quote(chatId);
        // Failed sends (state -1) are left out of paging. limit is put directly into the SQL;
        // SQLite reads 0 as no rows and a negative value as no limit.
        sql += " and state != '-1' order by chat_id desc limit "
                + limit;

        Cursor cursor = select(sql);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Chat chat;
                    do {
                        chat = parseChatMessage(cursor);

                        // 해당 채팅의 버튼타입 메시지 상태값들을 조회해서 포함시킨다.
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));

                        if (chat.msg != null) {
                            // 해당 채팅에 투표가 있다면, 투표 정보를 조회해서 포함시킨다.
                            chat.msg.poll = getPoll(groupId, roomId, chat._id);
                        }

                        // chat.getKey() provides the outer key under which messages of the same
                        // key are grouped.
                        long dateKey = chat.getKey();

                        Map<String, Chat> chats = chatsInfo.get(dateKey);
                        if (chats == null) {
                            chats = new ConcurrentHashMap<>();
                            chatsInfo.put(dateKey, chats);
                        }

                        chats.put(chat._id, chat);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        Debug.endTimeTracking("********** get chat message from db");

        return chatsInfo;

    }

    /**
     * Returns every non-failed message with an id above chatId, with no limit, grouped the same
     * way as getChats. An empty chatId returns the whole room.
     */
    public Map<Long, Map<String, Chat>> getChatsAfterId(String groupId, String roomId, String chatId) {

        Map<Long, Map<String, Chat>> chatsInfo = new ConcurrentHashMap<>();

        // 기존 메시지들을 가져온다.
        Debug.beginTimeTracking("********** get chat message from db");
        String sql = " select * from chat_msg where group_id = " + quote(getGroupId(groupId)) + " and room_id ="
                + quote(roomId);
        if (!isEmpty(chatId))
            sql += " and chat_id > " + quote(chatId);
        sql += " and state != '-1' order by chat_id desc ";

        Cursor cursor = select(sql);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Chat chat;
                    do {
                        chat = parseChatMessage(cursor);

                        // 해당 채팅의 버튼타입 메시지 상태값들을 조회해서 포함시킨다.
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));

                        if (chat.msg != null) {
                            // 해당 채팅에 투표가 있다면, 투표 정보를 조회해서 포함시킨다.
                            chat.msg.poll = getPoll(groupId, roomId, chat._id);
                        }

                        long dateKey = chat.getKey();

                        Map<String, Chat> chats = chatsInfo.get(dateKey);
                        if (chats == null) {
                            chats = new ConcurrentHashMap<>();
                            chatsInfo.put(dateKey, chats);
                        }

                        chats.put(chat._id, chat);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        Debug.endTimeTracking("********** get chat message from db");

        return chatsInfo;

    }

    /**
     * Looks up the compressed file path of a pending message by room and req_no, or returns an
     * empty string.
     */
    public String getCompressionFilePath(String roomId, long reqNo) {

        String sql = " select compression_file_path from chat_msg where room_id ="
                + quote(roomId) + " and req_no = '" + reqNo + "'";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
                return getString(cs, "compression_file_path");
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return "";

    }

    /**
     * Counts the rooms stored for the group, using the id as given.
     */
    public int getCount(String groupId) {

        String sql = "select count(*) from chatroom where group_id = " + quote(groupId);

        int count = 0;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                count = cs.getInt(0);
        } finally {
            closeCursor(cs);
        }

        return count;

    }

    /**
     * Returns the stored chat id in del_last_chat_id for the room, or an empty string.
     */
    public String getDelLastChatId(String groupId, String roomId) {

        String sql = " select chat_id from del_last_chat_id where group_id =" + quote(getGroupId(groupId))
                + " and room_id =" + quote(roomId);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return getString(cs, "chat_id");
        } finally {
            closeCursor(cs);
        }

        return "";

    }

    /**
     * Lists the room's failed sends, oldest first, so they can be retried in the order they were
     * sent.
     */
    public List<Chat> getFailedChats(String groupId, String roomId) {

        String sql = " select * from chat_msg where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and state == '-1' order by reg_dt asc";

        List<Chat> failChats = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    failChats.add(parseChatMessage(cs));
                } while (cs.moveToNext());
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return failChats;

    }

    /**
     * Counts the hidden accounts stored for a room.
     */
    public int getHideRoomMemberCount(String roomId) {

        int count = 0;

        String sql = "select count(*) from hide_room_members where room_id = " + quote(roomId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return count;

    }

    /**
     * Returns the hidden account ids of a room, or an empty list; parseChatroom uses it for
     * one-to-one rooms.
     */
    public List<String> getHideRoomMembers(String roomId) {

        List<String> accountIds = new ArrayList<>();

        String sql = "select account_id from hide_room_members where room_id = " + quote(roomId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    accountIds.add(getString(cs, "account_id"));
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return accountIds;

    }

    /**
     * Returns the stored last chat id for the room, or an empty string when none is recorded.
     */
    public String getLastChatId(String groupId, String roomId) {

        String sql = "select chat_id from last_chat_id where group_id = " + quote(getGroupId(groupId)) + " and room_id = " + quote(roomId);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                return getString(cs, "chat_id");
            }
        } finally {
            closeCursor(cs);
        }

        return "";

    }

    /**
     * Returns the first room created by creatorId in any group, or an empty string.
     */
    public String getNotiTalkRoomId(String creatorId) {

        String sql = " select room_id from chatroom where creator_id = " + quote(creatorId) + " ";

        Cursor cursor = select(sql);
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return getString(cursor, "room_id");
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return "";

    }

    /**
     * Rebuilds a full poll from a chat_poll row. Files, items and winners are not read here;
     * getPoll(String, String, String) adds them.
     */
    public Poll getPoll(Cursor c) {

        Poll poll = new Poll();

        poll.group_id = getString(c, "group_id");
        poll.party_id = getString(c, "party_id");
        poll._id = poll.ref_id = getString(c, "poll_id");
        poll.creator_id = getString(c, "creator_id");
        poll.creator_name = getString(c, "creator_name");
        poll.creator_photo_thumb_url = getString(c, "creator_photo_thumb_url");

        poll.type = getString(c, "type");
        poll.subject = getString(c, "subject");
        poll.state = getString(c, "state");
        poll.selectable_count = getInt(c, "selectable_count");
        poll.show_stats = getString(c, "show_stats");

        poll.start_dt = getString(c, "start_dt");
        poll.end_dt = getString(c, "end_dt");
        poll.ender_id = getString(c, "ender_id");

        poll.secret = getIntToBool(getInt(c, "secret"));
        poll.open_member = getIntToBool(getInt(c, "open_member"));
        poll.retryable = getIntToBool(getInt(c, "retryable"));
        poll.one_vote_per_household = getIntToBool(getInt(c, "one_vote_per_household"));
        poll.auto_report = getIntToBool(getInt(c, "auto_report"));
        poll.auto_report_state = getString(c, "auto_report_state");
        poll.i_selected = getIntToBool(getInt(c, "i_selected"));
        poll.manually_report_desc = getString(c, "manually_report_desc");

        poll.winner_item_id = convertStrToList(getString(c, "winner_item_ids"));

        poll.total_member_count = getFloat(c, "total_member_count");
        poll.total_poll_count = getFloat(c, "total_poll_count");
        poll.total_household_count = getFloat(c, "total_household_count");

        poll.reg_dt = getString(c, "reg_dt");
        poll.update_dt = getString(c, "update_dt");
        poll.deleted = getIntToBool(getInt(c, "deleted"));

        return poll;

    }

    /**
     * Loads the poll of one message with its files from PollDB and its items. Winner items are
     * loaded only once poll.isEnd() is true, so an open poll keeps winner_items unset.
     */
    public Poll getPoll(String groupId, String roomId, String chatId) {

        String sql = " select * from chat_poll where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        Poll poll = null;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {

                poll = getPoll(cs);

                if (poll != null) {
                    poll.files = PollDB.getInstance().getPollFiles(poll.getId());
                    poll.items = getPollItem(groupId, roomId, chatId);

                    if (poll.isEnd()) {
                        poll.winner_items = getWinnerItem(groupId, roomId,
                                chatId);
                    }
                }

            }
        } finally {
            closeCursor(cs);
        }

        return poll;

    }

    /**
     * Returns every item of the poll attached to one message, or an empty list.
     */
    public List<PollItem> getPollItem(String groupId, String roomId,
                                      String chatId) {

        String sql = " select * from chat_poll_item where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        List<PollItem> items = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    items.add(getPollItem(cs));
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return items;

    }

    /**
     * Rebuilds one poll item and its image. reg_dt on the file comes from the item row's reg_dt.
     */
    public PollItem getPollItem(Cursor c) {

        PollItem pollItem = new PollItem();

        pollItem._id = getString(c, "poll_item_id");
        pollItem.value = getString(c, "value");
        pollItem.poll_count = getFloat(c, "poll_count");
        pollItem.i_selected = getIntToBool(getInt(c, "i_selected"));

        pollItem.file = new _File();
        pollItem.file.name = getString(c, "file_name");
        pollItem.file.url = getString(c, "file_url");
        pollItem.file.width = getInt(c, "file_width");
        pollItem.file.height = getInt(c, "file_height");
        // file_size is read as text and parsed, with an empty value giving 0.
        String size = getString(c, "file_size");
        pollItem.file.size = !isEmpty(size) ? Long.parseLong(size) : 0;
        pollItem.file.thumb_url = getString(c, "file_thumb_url");
        pollItem.file.thumb_width = getInt(c, "file_thumb_width");
        pollItem.file.thumb_height = getInt(c, "file_thumb_height");
        pollItem.file.reg_dt = getString(c, "reg_dt");

        return pollItem;

    }

    /**
     * Counts the room's message polls whose state is 'start'.
     */
    public int getPollStateStartCount(String groupId, String roomId) {

        String sql = " select count(*) from chat_poll where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and state = 'start'";

        int count = 0;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            if (cs != null)
                cs.close();
        }

        return count;

    }

    /**
     * Returns all room ids of the group, or an empty list.
     */
    public List<String> getRoomIds(String groupId) {

        String sql = " select room_id from chatroom where group_id = " + quote(groupId) + " ";

        Cursor cursor = select(sql);
        try {
            List<String> roomIds = new ArrayList<>();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            roomIds.add(getString(cursor, "room_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }

            return roomIds;

        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Returns the stored unread count of a room, or 0 when the room is missing.
     */
    public int getRoomUnread(String room_id) {

        String sql = " select unread from chatroom where room_id = " + quote(room_id) + " ";

        Cursor cursor = select(sql);
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return getInt(cursor, "unread");
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return 0;

    }

    /**
     * Returns the room-list sync date for the group, or an empty string when none is stored.
     */
    public String getSyncDate(String groupId) {

        String sql = " select * from chatroom_sync_date where group_id = " + quote(getGroupId(groupId));

        Cursor cursor = select(sql);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return getString(cursor, "sync_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";

    }

    /**
     * Returns every winner item of one message's poll, or an empty list.
     */
    public List<WinnerItem> getWinnerItem(String groupId, String roomId,
                                          String chatId) {

        String sql = " select * from chat_winner_item where group_id = "
                + quote(getGroupId(groupId)) + " and room_id =" + quote(roomId)
                + " and chat_id = " + quote(chatId);

        List<WinnerItem> winnerItems = new ArrayList<>();

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                do {
                    winnerItems.add(getWinnerItem(cs));
                } while (cs.moveToNext());
            }
        } finally {
            closeCursor(cs);
        }

        return winnerItems;

    }

    /**
     * Rebuilds one winner item from its id, value and thumbnail columns.
     */
    public WinnerItem getWinnerItem(Cursor c) {

        WinnerItem item = new WinnerItem(
                getString(c, "winner_item_id"),
                getString(c, "value"),
                getString(c, "file_thumb_url"),
                getInt(c, "file_thumb_width"),
                getInt(c, "file_thumb_height")
        );

        return item;

    }

    /**
     * Returns the group's rooms with their last chat. The inner joins drop any room that lacks a
     * chatroom_member or chatroom_lastchat row.
     */
    public List<Chatroom> gets(String groupId) {

        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " join chatroom_lastchat c on c.room_id = a.room_id "
                + " where a.group_id = " + quote(groupId);

        List<Chatroom> result = new ArrayList<>();

        Cursor cursor = select(sql);
        try {

            // The cache is cleared before the rows are read, so after this call it holds exactly
            // the rooms this query returned.
            clearCached();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {

                            Chatroom chatroom = parseChatroom(cursor, true);

                            // One-to-one rooms whose isHide() is true are left out of both the
                            // result and the cache; party rooms are always kept.
                            boolean isNotTarget = (!chatroom.party &&
                                    chatroom.isHide());

                            if (!isNotTarget) {
                                cacheChatroom(chatroom);
                                result.add(chatroom);
                            }

                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;

    }

    /**
     * Inserts a raw value set into chatroom; insert(Chatroom, boolean) calls it for new rooms.
     */
    public long insert(ContentValues values, boolean isNotify) {
        return insert("chatroom", values, isNotify);
    }

    /**
     * Upserts a room by room id and, only when the write succeeded, replaces its members, blocking
     * and hidden accounts and its last chat. A null room does nothing.
     */
    public void insert(Chatroom chatroom, boolean isNotify) {

        if (chatroom == null) {
            return;
        }

        ContentValues values = chatroomToValues(chatroom);

        // isExist checks by room_id alone; a new row counts as success when the insert returns a
        // positive row id, an existing one when at least one row was updated.
        boolean isSuccess = (!isExist(chatroom._id) ? (insert(values, isNotify) > 0)
                : (update(chatroom._id, values) > 0));

        if (isSuccess) {

            insertMember(chatroom.group_id, chatroom._id, chatroom.members,
                    chatroom.one2one_members, isNotify);

            insertWhoBlockedMembers(chatroom.group_id, chatroom._id,
                    chatroom.who_blocked_members, isNotify);

            insertHideRoomMembers(chatroom.group_id, chatroom._id,
                    chatroom.hide_room_members, isNotify);

            insertLastChat(chatroom.group_id, chatroom._id, chatroom.last_chat, isNotify);

            // A notification room that arrives with zero unread also has every message in
            // NotiTalkDB marked read.
            if (chatroom.isNotiTalk() && chatroom.unread == 0) {
                NotiTalkDB.getInstance().updateUnReadAll(chatroom._id, 0);
            }
        }
    }

    /**
     * Always writes the insert-time value set; repeat writes go through updateChat.
     */
    public long insertChat(Chat chat) {

        return insert("chat_msg", chatToValues(chat, false), false);

    }

    /**
     * Stores one button row for a message.
     */
    public long insertChatButton(String groupId, String roomId, String chatId,
                                 ChatNotiButton button) {

        ContentValues values = buttonToValues(getGroupId(groupId), roomId, chatId, button);

        return insert("chat_button", values, false);

    }

    /**
     * Inserts each button in order; a null or empty list is skipped.
     */
    public void insertChatButtons(String groupId, String roomId, String chatId,
                                  List<ChatNotiButton> msgBtns) {

        if (msgBtns == null || msgBtns.isEmpty())
            return;

        for (ChatNotiButton btn : msgBtns)
            insertChatButton(getGroupId(groupId), roomId, chatId, btn);

    }

    /**
     * Upserts the message sync date of a room. On update the key columns are removed from the
     * values so that only sync_dt changes.
     */
    public boolean insertChatSyncDate(String groupId, String roomId, String syncDate) {

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(groupId));
        values.put("room_id", roomId);
        values.put("sync_dt", syncDate);

        if (!isExistMsgSyncDate(getGroupId(groupId), roomId)) {  // 없을 때
            result = (insert("chat_sync_date", values) > 0);
        } else {  //있을 때
            values.remove("group_id");
            values.remove("room_id");

            result = (update("chat_sync_date", values,
                    "group_id =? and room_id =?", new String[]{
                            getGroupId(groupId), roomId
                    }) > 0);
        }

        return result;

    }

    /**
     * Upserts one room-level poll summary keyed by group, room and poll id.
     */
    public boolean insertChatroomPoll(String group_id, String room_id, Poll chatroomPoll) {

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("room_id", room_id);
        values.put("poll_id", chatroomPoll.getId());
        values.put("state", chatroomPoll.state);
        values.put("subject", chatroomPoll.subject);
        values.put("start_dt", chatroomPoll.start_dt);
        values.put("end_dt", chatroomPoll.end_dt);

        // isExistPoll with three arguments checks chatroom_poll, the same table this method
        // writes.
        if (!isExistPoll(group_id, room_id, chatroomPoll.getId())) {

            result = (insert("chatroom_poll", values) > 0);

        } else {

            String where = " group_id = ? and room_id = ? and poll_id = ? ";
            String[] whereArgs = {group_id, room_id, chatroomPoll.getId()};

            result = (update("chatroom_poll", values, where, whereArgs) > 0);

        }

        return result;

    }

    /**
     * Upserts the del_last_chat_id row for a room. On update the whole value set, keys included,
     * is written back.
     */
    public boolean insertDelLastChatId(String groupId, String roomId, String chatId) {

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(groupId));
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        if (!isExistDelLastChatId(groupId, roomId)) { // 없을 때
            result = (insert("del_last_chat_id", values, false) > 0);
        } else { // 있을 때

            String where = " group_id = ? and room_id = ? ";
            String[] whereArgs = {
                    getGroupId(groupId), roomId
            };

            result = (update("del_last_chat_id", values, where, whereArgs) > 0);

        }

        return result;

    }

    /**
     * Stores one hidden-account row for a room.
     */
    public long insertHideRoomMember(String groupId, String roomId,
                                     String accountId, boolean isNotify) {

        ContentValues values = new ContentValues();

        values.put("group_id", getGroupId(groupId));
        values.put("room_id", roomId);
        values.put("account_id", accountId);

        return insert("hide_room_members", values, isNotify);

    }

    /**
     * Replaces the room's hidden-account list: the old rows are deleted first, so a null or empty
     * list leaves the room with none.
     */
    public void insertHideRoomMembers(String groupId, String roomId,
                                      List<String> accountIds, boolean isNotify) {

        deleteHideRoomMember(roomId);

        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }

        for (String accountId : accountIds) {
            insertHideRoomMember(groupId, roomId, accountId, isNotify);
        }
    }

    /**
     * Inserts a raw last-chat value set into chatroom_lastchat.
     */
    public long insertLastChat(ContentValues values, boolean isNotify) {

        return insert("chatroom_lastchat", values, isNotify);

    }

    /**
     * Upserts the room's last chat. A null lastChat still writes a row holding only the room and
     * group keys.
     */
    public void insertLastChat(String groupId, String roomId, LastChat lastChat, boolean isNotify) {

        ContentValues values = lastChatToValues(groupId, roomId, lastChat);

        if (!isExistLastChat(groupId, roomId)) { // data 없을 때
            insertLastChat(values, isNotify);
        } else { // data 있을 때
            updateLastChat(groupId, roomId, values);
        }

    }

    /**
     * Upserts the last chat id of a room. The update drops the key columns and matches on the
     * given groupId and roomId.
     */
    public boolean insertLastChatId(String groupId, String roomId, String chatId) {

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(groupId));
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        if (!isExistLastChatId(groupId, roomId)) { // 없을 때
            result = (insert("last_chat_id", values) > 0);
        } else { // 있을 때

            values.remove("group_id");
            values.remove("room_id");

            result = (update("last_chat_id", values,
                    "group_id =? and room_id =?", new String[]{
                            groupId, roomId
                    }) > 0);

        }

        return result;

    }

    /**
     * Inserts a raw member value set into chatroom_member.
     */
    public long insertMember(ContentValues values, boolean isNotify) {

        return insert("chatroom_member", values, isNotify);

    }

    /**
     * Upserts the member lists of a room by group and room.
     */
    public void insertMember(String groupId, String roomId,
                             List<String> members, List<String> one2oneMembers, boolean isNotify) {

        ContentValues values = memberToValues(groupId, roomId, members, one2oneMembers);

        if (!isExistMember(groupId, roomId)) { // data 없을 때
            insertMember(values, isNotify);
        } else { // data 있을 때
            updateMember(groupId, roomId, values);
        }

    }

    /**
     * Inserts the poll of a message and, if that works, replaces its items and winners and records
     * vote_count_sec in PollDB. Returns false when the chat_poll insert fails, in which case
     * nothing else is written.
     */
    public boolean insertPoll(String groupId, String roomId, String chatId,
                              Poll poll) {

        boolean result = false;

        ContentValues values = pollToValues(getGroupId(groupId), roomId, chatId, poll);

        result = (insert("chat_poll", values) > 0);

        if (result) {

            // 아이템이 있는 투표게시물 이라면, 투표 아이템들도 저장한다.
            if (poll.items != null && !poll.items.isEmpty()) {
                // An empty or missing item list clears any stored items instead of leaving stale
                // rows.
                insertPollItems(getGroupId(groupId), poll.party_id, roomId,
                        chatId, poll.getId(), poll.items);

            } else {
                deleteChatPollItem(getGroupId(groupId), roomId, chatId);
            }

            // 당첨아이템이 있는 투표게시물 이라면, 당첨 아이템들도 저장한다.
            if (poll.winner_items != null && !poll.winner_items.isEmpty()) {
                insertWinnerItems(getGroupId(groupId), poll.party_id, roomId,
                        chatId, poll.getId(), poll.winner_items);

            } else {
                deleteChatWinnerItem(getGroupId(groupId), roomId, chatId);
            }

            // vote_count_sec is passed to PollDB as it is, together with the same group, party,
            // room, chat and poll keys.
            PollDB.getInstance().insertVoteCountSec(getGroupId(groupId), poll.party_id, roomId, chatId, poll.getId(), poll.vote_count_sec);
        }

        return result;

    }

    /**
     * Inserts one poll item with its group, party, room, chat and poll keys.
     */
    public boolean insertPollItem(String groupId, String partyId,
                                  String roomId, String chatId, String pollId, PollItem item) {

        ContentValues values = pollItemToValues(getGroupId(groupId), partyId, roomId, chatId, pollId, item);

        return (insert("chat_poll_item", values, false) > 0);

    }

    /**
     * Inserts items one by one; items must not be null, because it is iterated directly.
     */
    public void insertPollItems(String groupId, String partyId, String roomId,
                                String chatId, String pollId, List<PollItem> items) {

        for (PollItem item : items) {
            insertPollItem(getGroupId(groupId), partyId, roomId, chatId, pollId, item);
        }

    }

    /**
     * Upserts the room-list sync date of a group, removing group_id from the values before an
     * update.
     */
    public boolean insertSyncDate(String group_id, String sync_dt, boolean isNotify) {

        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("sync_dt", sync_dt);

        if (!isExistSyncDate(group_id)) {  // 없을 때
            result = (insert("chatroom_sync_date", values, isNotify) > 0);
        } else {  //있을 때
            values.remove("group_id");
            result = (updateSyncDate(group_id, values) > 0);
        }

        return result;

    }

    /**
     * Stores one blocking-account row for a room.
     */
    public long insertWhoBlockedMember(String groupId, String roomId,
                                       String accountId, boolean isNotify) {

        ContentValues values = new ContentValues();

        values.put("group_id", getGroupId(groupId));
        values.put("room_id", roomId);
        values.put("account_id", accountId);

        return insert("who_blocked_members", values, isNotify);

    }

    /**
     * Replaces the room's blocking-account list by deleting every row for the room first; a null
     * or empty list leaves it empty.
     */
    public void insertWhoBlockedMembers(String groupId, String roomId,
                                        List<String> accountIds, boolean isNotify) {

        deleteWhoBlockedMember(roomId);

        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }

        for (String accountId : accountIds) {
            insertWhoBlockedMember(groupId, roomId, accountId, isNotify);
        }

    }

    /**
     * Inserts one winner item with its keys.
     */
    public boolean insertWinnerItem(String groupId, String partyId,
                                    String roomId, String chatId, String pollId, WinnerItem item) {

        ContentValues values = winnerItemToValues(getGroupId(groupId), partyId,
                roomId, chatId, pollId, item);

        return (insert("chat_winner_item", values, false) > 0);

    }

    /**
     * Inserts winners one by one; the list must be non-null.
     */
    public void insertWinnerItems(String groupId, String partyId, String roomId,
                                  String chatId, String pollId, List<WinnerItem> winnerItems) {

        for (WinnerItem item : winnerItems) {
            insertWinnerItem(getGroupId(groupId), partyId, roomId, chatId, pollId, item);
        }

    }

    /**
     * Checks for a room by room_id alone, across all groups.
     */
    public boolean isExist(String room_id) {

        String sql = "select count(*) from chatroom where room_id = " + quote(room_id);

        int count = 0;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                count = cs.getInt(0);
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * Tells whether a del_last_chat_id row exists, which decides between insert and update in
     * insertDelLastChatId.
     */
    public boolean isExistDelLastChatId(String group_id, String room_id) {

        String sql = " select count(*) from del_last_chat_id where group_id =" + quote(getGroupId(group_id))
                + " and room_id =" + quote(room_id);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return (cs.getInt(0) > 0);
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Checks whether a given account is hidden in a room.
     */
    public boolean isExistHideRoomMember(String roomId, String accountId) {

        int count = 0;

        String sql = "select count(*) from hide_room_members where room_id = " + quote(roomId) + " and account_id = " + quote(accountId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * Compares group_id as given, matching how insertLastChat and updateLastChat write it.
     */
    public boolean isExistLastChat(String groupId, String roomId) {

        String sql = "select count(*) from chatroom_lastchat where group_id = " + quote(groupId) + " and room_id = " + quote(roomId) + " ";

        int count = 0;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * Tells whether a last_chat_id row exists for the room.
     */
    public boolean isExistLastChatId(String group_id, String room_id) {

        String sql = "select count(*) from last_chat_id where group_id = " + quote(getGroupId(group_id)) + " and room_id = " + quote(room_id);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return (cs.getInt(0) > 0);
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Tells whether member lists are stored for the room, so that insertMember can choose between
     * insert and update.
     */
    public boolean isExistMember(String groupId, String roomId) {

        int count = 0;

        String sql = "select count(*) from chatroom_member where group_id = " + quote(groupId) + " and room_id = " + quote(roomId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * Finds an unconfirmed message by room and req_no, without a group filter; the updateChatId
     * family calls it before switching a row to its server id.
     */
    public boolean isExistMsg(String room_id, long req_no) {

        String sql = "select count(*) from chat_msg where room_id = "
                + quote(room_id) + " and req_no ='" + req_no + "'";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return (cs.getInt(0) > 0);
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Checks for a confirmed message by group, room and chat id; addChat uses it to choose between
     * update and insert.
     */
    public boolean isExistMsg(String group_id, String room_id, String chat_id) {

        String sql = "select count(*) from chat_msg where group_id = "
                + quote(getGroupId(group_id)) + " and room_id = " + quote(room_id)
                + " and chat_id =" + quote(chat_id);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return (cs.getInt(0) > 0);
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Tells whether a message sync date exists for the room.
     */
    public boolean isExistMsgSyncDate(String groupId, String roomId) {

        String sql = "select count(*) from chat_sync_date where group_id = "
                + quote(getGroupId(groupId)) + " and room_id = " + quote(roomId);

        boolean result = false;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                result = (cs.getInt(0) > 0);
            }
        } finally {
            closeCursor(cs);
        }

        return result;

    }

    /**
     * Checks for a message poll by poll id alone, across every group and room.
     */
    public boolean isExistPoll(String pollId) {
        String sql = "select count(*) from chat_poll where poll_id = "
                + quote(pollId);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst())
                return (cs.getInt(0) > 0);
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Checks the room-level chatroom_poll table for the given group, room and poll id.
     */
    public boolean isExistPoll(String group_id, String room_id, String poll_id) {

        String sql = "select count(*) from chatroom_poll where group_id = "
                + quote(group_id) + " and room_id = " + quote(room_id)
                + " and poll_id = " + quote(poll_id) + " ";

        int count = 0;

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * Tells whether the group has a stored room-list sync date.
     */
    public boolean isExistSyncDate(String group_id) {

        String sql = " select count(*) from chatroom_sync_date where group_id = " + quote(group_id);

        Cursor cursor = select(sql);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return (cursor.getInt(0) > 0);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return false;

    }

    /**
     * Checks whether a given account is listed as blocking in a room.
     */
    public boolean isExistWhoBlockedMember(String roomId, String accountId) {

        int count = 0;

        String sql = "select count(*) from who_blocked_members where room_id = " + quote(roomId) + " and account_id = " + quote(accountId) + " ";

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.moveToFirst()) {
                count = cs.getInt(0);
            }
        } finally {
            closeCursor(cs);
        }

        return (count > 0);

    }

    /**
     * A room counts as a notification room when its category is "msg"; a missing room returns
     * false.
     */
    public boolean isNotiTalk(String roomId) {

        String sql = " select category from chatroom where room_id =" + quote(roomId);

        Cursor cs = select(sql);
        try {
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
                return "msg".equals(getString(cs, "category"));
            }
        } finally {
            closeCursor(cs);
        }

        return false;

    }

    /**
     * Updates a chatroom row by room_id and returns the number of rows changed.
     */
    public int update(String id, ContentValues values) {
        return update("chatroom", values, "room_id = ? ", new String[]{id});
    }

    /**
     * Stores the room's bomb flag as 0 or 1.
     */
    public boolean updateBomb(String roomId, boolean isOn) {

        ContentValues values = new ContentValues();
        values.put("bomb_flag", getBoolToInt(isOn));

        String where = " room_id = ? ";
        String[] queryArgs = {roomId};

        return update("chatroom", values, where, queryArgs) > 0;

    }

    /**
     * Writes the bomb status from chat.getBombStatus(). withReqNo picks the key: req_no for a
     * message not yet confirmed, chat_id otherwise. For example, req_no 42 matches the stored text
     * "42".
     */
    public boolean updateBombStatus(Chat chat, boolean withReqNo) {

        if (chat == null)
            return false;

        ContentValues values = new ContentValues();
        values.put("msg_bomb_status", chat.getBombStatus());

        String where = " group_id =? and room_id =? and "
                + (withReqNo ? " req_no =? " : " chat_id =? ");
        String[] args = {
                getGroupId(chat.group_id), chat.room_id, (withReqNo ? chat.req_no + ""
                : chat._id)
        };

        return (update("chat_msg", values, where, args) > 0);

    }

    /**
     * Rewrites a confirmed message with the update-time value set and, only if a row changed,
     * updates its poll. Buttons and file items are not touched here.
     */
    public boolean updateChat(Chat chat) {

        boolean isSuccess;

        isSuccess = (update("chat_msg", chatToValues(chat, true), "group_id =? and room_id =? and chat_id =? ", new String[]{
                getGroupId(chat.group_id), chat.room_id, chat._id
        }) > 0);

        if (isSuccess) {
            // 채팅의 투표메시지가 있다면, 투표 정보도 업데이트해준다.
            if (chat.msg != null && chat.msg.poll != null) {
                updatePoll(chat.group_id, chat.room_id, chat._id,
                        chat.msg.poll);
            }
        }

        return isSuccess;

    }

    /**
     * Marks a pending message as failed with state -1, which getFailedChats finds and the paging
     * queries leave out.
     */
    public boolean updateChatFail(String roomId, long reqNo) {

        String table = "chat_msg";

        ContentValues values = new ContentValues();
        values.put("req_no", Long.toString(reqNo));
        values.put("state", -1);

        String where = "room_id = ? and req_no = ?";
        String[] args = {
                roomId, Long.toString(reqNo)
        };

        return (update(table, values, where, args) > 0);

    }

    /**
     * Stores the local file path of a pending message, keyed by room and req_no.
     */
    public boolean updateChatFilePath(String roomId, long reqNo, String path) {

        ContentValues values = new ContentValues();
        values.put("file_path", path);

        return (update("chat_msg", values, "room_id =? and req_no =? ", new String[]{
                roomId, reqNo + ""
        }) > 0);

    }

    /**
     * Promotes a pending message to a confirmed one: it sets the server id and state 1, and sets
     * file_up_id to -1. Returns false when no pending row exists.
     */
    public boolean updateChatId(String room_id, long req_no, String chat_id) {

        if (!isExistMsg(room_id, req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("chat_id", chat_id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        String where = "room_id = ? and req_no = ?";
        String[] args = {
                room_id,
                Long.toString(req_no)
        };

        return (update("chat_msg", values, where, args) > 0);

    }

    /**
     * Same promotion as updateChatId(String, long, String), with the id and req_no taken from the
     * server reply.
     */
    public boolean updateChatId(String room_id, Api.ChatID.Data data) {

        if (!isExistMsg(room_id, data.req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("chat_id", data.id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        String where = "room_id = ? and req_no = ?";
        String[] args = {
                room_id,
                Long.toString(data.req_no)
        };

        return (update("chat_msg", values, where, args) > 0);

    }

    /**
     * Same promotion again, for the ChatIdInfo reply type.
     */
    public boolean updateChatId(String room_id, Api.ChatIdInfo.Data data) {

        if (!isExistMsg(room_id, data.req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("chat_id", data.id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        String where = "room_id = ? and req_no = ?";
        String[] args = {
                room_id,
                Long.toString(data.req_no)
        };

        return (update("chat_msg", values, where, args) > 0);

    }

    /**
     * Promotes a pending message from a Chat, also copying reg_dt when present. chat.msg must be
     * non-null because it is read without a check. There is no existence check, so the result
     * shows whether a row matched.
     */
    public boolean updateChatId(Chat chat) {

        ContentValues values = new ContentValues();
        values.put("chat_id", chat._id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        if (!isEmpty(chat.reg_dt))
            values.put("reg_dt", chat.reg_dt);

        // File columns are copied only for a non-bomb message with message type code 5 and a file;
        // otherwise the row keeps the file data it had while pending.
        if (!chat.msg.bomb && (chat.msg.getMsgType() == 5) && chat.msg.file != null) {
            values.put("file_name", chat.msg.file.name);
            values.put("file_url", chat.msg.file.url);
            values.put("file_size", chat.msg.file.size);
            values.put("file_md5", chat.msg.file.md5);
            values.put("file_thumb_url", chat.msg.file.thumb_url);
            values.put("file_expire_dt", chat.msg.file.expire_dt);
            values.put("file_deleted", getBoolToInt(chat.msg.file.deleted));

            values.put("file_width", chat.msg.file.getWidth());
            values.put("file_height", chat.msg.file.getHeight());

            values.put("file_thumb_width", chat.msg.file.getThumbWidth());
            values.put("file_thumb_height", chat.msg.file.getThumbHeight());

            values.put("file_id", chat.msg.file.getId());

            values.put("file_large_url", chat.msg.file.large_url);
            values.put("file_large_size", chat.msg.file.large_size);

        }

        return (update("chat_msg", values, "room_id = ? and req_no = ?", new String[]{
                chat.room_id, Long.toString(chat.req_no)
        }) > 0);

    }

    /**
     * Promotes a pending message and, when a file is given, overwrites its file columns with the
     * server's values. The local file_path is left as it is.
     */
    public boolean updateChatIdWithFile(String room_id, long req_no,
                                        String chat_id, _File file) {

        if (!isExistMsg(room_id, req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("chat_id", chat_id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        if (file != null) {
            values.put("file_name", file.name);
            values.put("file_url", file.url);
            values.put("file_size", file.size);
            values.put("file_md5", file.md5);
            values.put("file_thumb_url", file.thumb_url);
            values.put("file_expire_dt", file.expire_dt);
            values.put("file_deleted", getBoolToInt(file.deleted));

            values.put("file_width", file.getWidth());
            values.put("file_height", file.getHeight());

            values.put("file_thumb_width", file.getThumbWidth());
            values.put("file_thumb_height", file.getThumbHeight());

            values.put("file_id", file.getId());

            values.put("file_large_url", file.large_url);
            values.put("file_large_size", file.large_size);

        }

        return (update("chat_msg", values, "room_id = ? and req_no = ?", new String[]{
                room_id,
                Long.toString(req_no)
        }) > 0);

    }

    /**
     * Copies the server's file data only when reqNo is false and data.file is set; with reqNo true
     * only the id, state and upload marker change.
     */
    public boolean updateChatIdWithFile(String room_id, boolean reqNo, Api.ChatID.Data data) {

        if (!isExistMsg(room_id, data.req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("chat_id", data.id);
        values.put("state", 1);
        values.put("file_up_id", -1);

        if (!reqNo && data.file != null) {
            _File file = data.file;
            if (file != null) {
                values.put("file_name", file.name);
                values.put("file_url", file.url);
                values.put("file_size", file.size);
                values.put("file_md5", file.md5);
                values.put("file_thumb_url", file.thumb_url);
                values.put("file_expire_dt", file.expire_dt);
                values.put("file_deleted", getBoolToInt(file.deleted));

                values.put("file_width", file.getWidth());
                values.put("file_height", file.getHeight());

                values.put("file_thumb_width", file.getThumbWidth());
                values.put("file_thumb_height", file.getThumbHeight());

                values.put("file_id", file.getId());

                values.put("file_large_url", file.large_url);
                values.put("file_large_size", file.large_size);

            }
        }

        return (update("chat_msg", values, "room_id = ? and req_no = ?", new String[]{
                room_id, Long.toString(data.req_no)
        }) > 0);

    }

    /**
     * Stores the static map image URL of a pending message, found by room and req_no.
     */
    public boolean updateChatMapStaticUrl(String room_id, long req_no,
                                          String map_static_url) {

        ContentValues values = new ContentValues();
        values.put("map_static_url", map_static_url);

        return (update("chat_msg", values, "room_id =? and req_no =?", new String[]{
                room_id, Long.toString(req_no)
        }) > 0);

    }

    /**
     * Sets the compression status of a pending message; returns false if that row does not exist.
     */
    public boolean updateCompressionStatus(String room_id, long req_no, int status) {

        if (!isExistMsg(room_id, req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("compression_status", status);

        return (update("chat_msg", values, "room_id =? and req_no =?", new String[]{
                room_id, Long.toString(req_no)
        }) > 0);

    }

    /**
     * Points both file_path and compression_file_path at the compressed output, so later sends and
     * lookups use the compressed file.
     */
    public boolean updateCompressionSuccess(String room_id, long req_no,
                                            int status, String path) {

        if (!isExistMsg(room_id, req_no))
            return false;

        ContentValues values = new ContentValues();
        values.put("file_path", path);
        values.put("compression_status", status);
        values.put("compression_file_path", path);

        return (update("chat_msg", values, "room_id =? and req_no =?", new String[]{
                room_id, Long.toString(req_no)
        }) > 0);

    }

    /**
     * Stores a local file path on a confirmed message, found by group, room and chat id.
     */
    public boolean updateContactPath(String groupId, String roomId, String chatId, String full_path) {

        ContentValues values = new ContentValues();
        values.put("file_path", full_path);

        return (update("chat_msg", values, "group_id =? and room_id =? and chat_id =?",
                new String[]{getGroupId(groupId), roomId, chatId}) > 0);

    }

    /**
     * Stores the room's no-push flag as 0 or 1.
     */
    public boolean updateDoNotPushNotiTalk(String room_id, boolean do_not_push) {

        ContentValues values = new ContentValues();
        values.put("do_not_push_notitalk", getBoolToInt(do_not_push));

        String where = " room_id = ? ";
        String[] queryArgs = {
                room_id
        };

        return (update("chatroom", values, where, queryArgs) > 0);

    }

    /**
     * Updates the last chat of a room using the group id as given, and returns the number of rows
     * changed.
     */
    public int updateLastChat(String groupId, String roomId,
                              ContentValues values) {

        String table = "chatroom_lastchat";
        String where = "group_id = ? and room_id =? ";
        String[] args = {
                groupId, roomId
        };

        return update(table, values, where, args);
    }

    /**
     * Updates the member lists of a room and returns the number of rows changed.
     */
    public int updateMember(String groupId, String roomId,
                            ContentValues values) {

        String table = "chatroom_member";
        String where = "group_id = ? and room_id = ?";
        String[] queryArgs = {
                groupId, roomId
        };

        return update(table, values, where, queryArgs);

    }

    /**
     * Updates one message poll using the base values only, so state, ender_id and the id columns
     * keep what is stored. If a row changed, the poll files are saved through PollDB and any
     * non-null item or winner list replaces the stored one.
     */
    public boolean updatePoll(String groupId, String roomId, String chatId,
                              Poll poll) {

        ContentValues values = pollBaseValues(poll);

        String where = "group_id =? and room_id =? and chat_id =? and poll_id =? ";
        String[] args = {
                getGroupId(groupId), roomId, chatId, poll.getId()
        };

        boolean ret = (update("chat_poll", values, where, args) > 0);

        if (ret) {

            PollDB.getInstance().insertPollFiles(getGroupId(groupId), roomId, chatId, poll.getId(), poll.files);

            // A null list leaves the stored items alone, while an empty list deletes them all.
            if (poll.items != null) {
                deletePollItem(getGroupId(groupId), roomId, chatId, poll.getId());
                for (PollItem item : poll.items) {
                    // Reinserted items get an empty party_id, unlike insertPoll, which passes
                    // poll.party_id.
                    insertPollItem(getGroupId(groupId), "", roomId, chatId, poll.getId(), item);
                }
            }

            if (poll.winner_items != null) {
                deleteWinnerItem(getGroupId(groupId), roomId, chatId,
                        poll.getId());
                for (WinnerItem item : poll.winner_items) {
                    insertWinnerItem(getGroupId(groupId), "", roomId, chatId, poll.getId(), item);
                }
            }

        }

        return ret;

    }

    /**
     * Updates a poll item in place by its own id, using the base item values.
     */
    public boolean updatePollItem(PollItem item) {

        ContentValues values = pollItemBaseValues(item);

        String where = "poll_item_id =?";
        String[] args = {
                item._id
        };

        return (update("chat_poll_item", values, where, args) > 0);

    }

    /**
     * Stores the push alert setting as the text "on" or "off", which parseChatroom reads back as a
     * string.
     */
    public boolean updatePushAlert(String room_id, boolean push_alert) {

        ContentValues values = new ContentValues();
        values.put("push_alert", push_alert ? "on" : "off");

        String where = " room_id = ? ";
        String[] queryArgs = {
                room_id
        };

        return (update("chatroom", values, where, queryArgs) > 0);

    }

    /**
     * Negative counts are clamped, so -3 is stored as 0 and a positive count is stored as given.
     */
    public boolean updateRoomUnread(String room_id, int unread) {

        ContentValues values = new ContentValues();
        values.put("unread", unread < 0 ? 0 : unread);

        String where = " room_id = ? ";
        String[] queryArgs = {
                room_id
        };

        return (update("chatroom", values, where, queryArgs) > 0);

    }

    /**
     * Updates the room-list sync row of a group and returns the number of rows changed.
     */
    public int updateSyncDate(String group_id, ContentValues values) {

        String table = "chatroom_sync_date";
        String where = " group_id =? ";
        String[] args = {
                group_id
        };

        return update(table, values, where, args);

    }

    /**
     * Stores the server's unread count for one message and marks it state 1.
     */
    public boolean updateUnRead(String groupId, String roomId, String chatId,
                                int unRead) {

        ContentValues values = new ContentValues();
        values.put("un_read", unRead);
        values.put("state", 1);

        String where = "group_id =? and room_id =? and chat_id =? ";
        String[] args = {
                getGroupId(groupId), roomId, chatId
        };

        return (update("chat_msg", values, where, args) > 0);

    }

    /**
     * Updates a winner item in place by its own id.
     */
    public boolean updateWinnerItem(WinnerItem item) {

        ContentValues values = winnerItemBaseValues(item);

        String where = "winner_item_id =?";
        String[] args = {
                item._id
        };

        return (update("chat_winner_item", values, where, args) > 0);

    }

    /**
     * Builds the chatroom column set. Members, last chat and accounts are not included, because
     * insert(Chatroom, boolean) writes them to their own tables.
     */
    private ContentValues chatroomToValues(Chatroom chatroom) {

        ContentValues values = new ContentValues();

        String roomId = chatroom._id;
        String groupId = getGroupId(chatroom.group_id);

        values.put("room_id", roomId);
        values.put("group_id", getGroupId(groupId));
        values.put("creator_id", chatroom.creator_id);
        values.put("name", chatroom.name);
        values.put("type", chatroom.type);
        values.put("category", chatroom.category);
        values.put("subcategory ", chatroom.subcategory);
        values.put("is_apt", getBoolToInt(chatroom.is_apt));
        values.put("party", getBoolToInt(chatroom.party));
        values.put("unread", chatroom.unread);

        values.put("reg_dt", chatroom.reg_dt);
        values.put("push_alert", chatroom.push_alert);
        values.put("do_not_push_notitalk",
                getBoolToInt(chatroom.do_not_push_notitalk));

        values.put("update_dt", chatroom.update_dt);

        // A missing notitalk is stored as empty strings, which parseChatroom reads back into a
        // fresh NotiTalk.
        values.put("notitalk_state", (chatroom.notitalk != null) ? chatroom.notitalk.state : "");
        values.put("notitalk_update_dt", (chatroom.notitalk != null) ? chatroom.notitalk.update_dt : "");

        return values;

    }

    /**
     * Drops one room from the cache; a missing key leaves the map unchanged.
     */
    private void removeCached(String room_id) {

        if (chatroomCache.containsKey(room_id))
            chatroomCache.remove(room_id);

    }

    /**
     * Builds the chatroom_member values. members is always written, even when the list is null.
     */
    private ContentValues memberToValues(String groupId, String roomId, List<String> members, List<String> one2one_members) {

        ContentValues v = new ContentValues();

        v.put("group_id", getGroupId(groupId));
        v.put("room_id", roomId);
        v.put("members", convertListItemToStr(members));

        // one2one_members is written only when provided, so an update with null keeps the stored
        // one-to-one list.
        if (one2one_members != null) {
            v.put("one2one_members", convertListItemToStr(one2one_members));
        }

        return v;

    }

    /**
     * Adds the key columns, state and ender_id to the base poll values for inserting a new
     * chat_poll row.
     */
    private ContentValues pollToValues(String groupId, String roomId,
                                       String chatId, Poll poll) {

        ContentValues values = pollBaseValues(poll);

        values.put("group_id", getGroupId(groupId));
        values.put("party_id", poll.party_id);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);
        values.put("poll_id", poll.getId());
        values.put("state", poll.state);
        values.put("ender_id", poll.ender_id);

        return values;

    }

    /**
     * Poll columns shared by insert and update; identity columns, state and ender_id are added
     * only by pollToValues.
     */
    private ContentValues pollBaseValues(Poll poll) {

        ContentValues values = new ContentValues();

        values.put("type", poll.type);

        values.put("subject", poll.subject);
        values.put("start_dt", poll.start_dt);
        values.put("end_dt", poll.end_dt);
        values.put("selectable_count", poll.selectable_count);
        values.put("show_stats", poll.show_stats);
        values.put("secret", getBoolToInt(poll.secret));
        values.put("open_member", getBoolToInt(poll.open_member));
        values.put("retryable", getBoolToInt(poll.retryable));
        values.put("one_vote_per_household",
                getBoolToInt(poll.one_vote_per_household));
        values.put("auto_report", getBoolToInt(poll.auto_report));
        values.put("auto_report_state", poll.auto_report_state);
        values.put("i_selected", getBoolToInt(poll.i_selected));
        values.put("manually_report_desc", poll.manually_report_desc);
        values.put("winner_item_ids",
                convertListItemToStr(poll.winner_item_id));

        // The totals are taken from the poll's getters and read back with getFloat in
        // getPoll(Cursor).
        values.put("total_member_count", poll.getTotalMemberCount());
        values.put("total_poll_count", poll.getTotalPollCount());
        values.put("total_household_count", poll.getTotalHouseHoldCount());

        values.put("reg_dt", poll.reg_dt);
        values.put("update_dt", poll.update_dt);
        values.put("deleted", getBoolToInt(poll.deleted));

        return values;

    }

    /**
     * Poll item columns shared by insert and update. File columns are set only when the item has a
     * file, so an update without one keeps the stored file data.
     */
    private ContentValues pollItemBaseValues(PollItem item) {

        ContentValues values = new ContentValues();

        values.put("poll_item_id", item._id);
        values.put("poll_count", item.getPollCount());
        values.put("i_selected", getBoolToInt(item.i_selected));
        values.put("value", item.value);

        if (item.file != null) {

            values.put("file_url", item.file.url);
            values.put("file_width", item.file.getWidth());
            values.put("file_height", item.file.getHeight());
            values.put("file_size", item.file.size);
            values.put("file_thumb_url", item.file.thumb_url);
            values.put("file_thumb_width", item.file.getThumbWidth());
            values.put("file_thumb_height", item.file.getThumbHeight());
            values.put("reg_dt", item.file.reg_dt);

        }

        return values;

    }

    /**
     * Adds the group, party, room, chat and poll keys to the base item values.
     */
    private ContentValues pollItemToValues(String groupId, String partyId,
                                           String roomId, String chatId, String pollId, PollItem item) {

        ContentValues values = pollItemBaseValues(item);

        values.put("group_id", getGroupId(groupId));
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);
        values.put("poll_id", pollId);

        return values;

    }

    /**
     * Exact, case-sensitive match; a null or empty list gives false. A null entry in the list
     * would throw, because equals is called on each member.
     */
    private boolean containsMember(List<String> members, String accountId) {

        if (members == null || members.isEmpty()) {
            return false;
        }

        for (String member : members) {
            if (member.equals(accountId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rooms without an id are not cached, so the map never holds an empty key.
     */
    private void cacheChatroom(Chatroom chatroom) {

        if (chatroom == null || isEmpty(chatroom._id))
            return;

        chatroomCache.put(chatroom._id, chatroom);

    }

    /**
     * Writes the lastchat_file_* columns of the last chat from a file, running the text values
     * through getString.
     */
    private void putLastChatFile(ContentValues values, _File file) {

        // A missing file is replaced by an empty one, so the columns are overwritten with its
        // defaults instead of keeping the previous attachment.
        if (file == null)
            file = new _File();

        values.put("lastchat_file_name", getString(file.name));
        values.put("lastchat_file_url", getString(file.url));
        values.put("lastchat_file_size", file.size);
        values.put("lastchat_file_md5", getString(file.md5));
        values.put("lastchat_file_thumb_url", getString(file.thumb_url));
        values.put("lastchat_file_expire_dt", getString(file.expire_dt));
        values.put("lastchat_file_deleted", getBoolToInt(file.deleted));

        values.put("lastchat_file_large_url", getString(file.large_url));
        values.put("lastchat_file_large_size", file.large_size);

    }

    /**
     * Rebuilds the last chat from the lastchat_* columns that gets() joins in.
     */
    private LastChat parseLastChat(Cursor c) {

        LastChat lastChat = new LastChat();

        // Any exception while reading is printed and swallowed, and the partly filled object is
        // returned.
        try {
            if (lastChat.msg == null) {
                lastChat.msg = new ChatMessage();
            }

            lastChat.msg.txt = getString(c, "lastchat_txt");
            lastChat.msg.emoticon = getString(c, "lastchat_emoticon");
            lastChat.msg.bomb = getIntToBool(getInt(c, "lastchat_bomb"));
            lastChat.msg.withdraw = getIntToBool(getInt(c, "lastchat_withdraw"));

            if (lastChat.msg.file == null) {
                lastChat.msg.file = new _File();
            }
            lastChat.msg.file.name = getString(c, "lastchat_file_name");
            lastChat.msg.file.url = getString(c, "lastchat_file_url");
            lastChat.msg.file.size = getLong(c, "lastchat_file_size");
            lastChat.msg.file.md5 = getString(c, "lastchat_file_md5");
            lastChat.msg.file.thumb_url = getString(c, "lastchat_file_thumb_url");
            lastChat.msg.file.expire_dt = getString(c, "lastchat_file_expire_dt");
            lastChat.msg.file.deleted = getIntToBool(getInt(c, "lastchat_file_deleted"));
            lastChat.msg.file.large_url = getString(c, "lastchat_file_large_url");
            lastChat.msg.file.large_size = getLong(c, "lastchat_file_large_size");

            lastChat.reg_dt = getString(c, "lastchat_reg_dt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastChat;

    }

    /**
     * Builds the chatroom_lastchat values. A null lastChat gives only the room and group keys.
     */
    private ContentValues lastChatToValues(String groupId, String roomId, LastChat lastChat) {

        ContentValues values = new ContentValues();

        values.put("room_id", roomId);
        values.put("group_id", getGroupId(groupId));

        if (lastChat == null) {
            return values;
        }

        if (lastChat.msg != null) {
            ChatMessage msg = lastChat.msg;
            boolean isBomb = msg.bomb;

            // For a bomb message the text is blanked, but the emoticon and file columns are still
            // written.
            values.put("lastchat_txt", isBomb ? "" : msg.txt);
            values.put("lastchat_emoticon", msg.emoticon);
            values.put("lastchat_bomb", getBoolToInt(isBomb));
            values.put("lastchat_withdraw", getBoolToInt(msg.withdraw));

            putLastChatFile(values, msg.file);
        }

        values.put("lastchat_reg_dt", lastChat.reg_dt);

        return values;

    }

    /**
     * Winner columns shared by insert and update; thumbnail columns are set only when the item has
     * a file.
     */
    private ContentValues winnerItemBaseValues(WinnerItem item) {

        ContentValues values = new ContentValues();

        values.put("winner_item_id", item._id);
        values.put("value", item.value);

        if (item.file != null) {
            values.put("file_thumb_url", item.file.thumb_url);
            values.put("file_thumb_width", item.file.getThumbWidth());
            values.put("file_thumb_height", item.file.getThumbHeight());
        }

        return values;

    }

    /**
     * Adds the group, party, room, chat and poll keys to the base winner values.
     */
    private ContentValues winnerItemToValues(String groupId, String partyId,
                                             String roomId, String chatId, String pollId, WinnerItem item) {

        ContentValues values = winnerItemBaseValues(item);

        values.put("group_id", getGroupId(groupId));
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);
        values.put("poll_id", pollId);

        return values;

    }

    /**
     * Holds the shared instance, which the JVM creates when this class is first loaded by
     * getInstance().
     */
    private static class InstanceHolder {

        private static final ChatroomDB instance = new ChatroomDB();

    }

}
