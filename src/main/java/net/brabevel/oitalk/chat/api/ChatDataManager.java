/*
 * Keeps the in-memory state of the one chat room that is open: confirmed chats keyed by chat id,
 * pending and failed sends keyed by request number, the ids of bomb chats (chats that carry a
 * timer and a countdown), client-made system rows, and file downloads in progress. A single shared
 * instance is built by getInstance or init, filled through setChatMessage, setFailMessage and the
 * create* helpers, and read back as one display-ordered list by getChatMessages. Opening a
 * different room through initChatData clears all of it before the nested RoomState and GroupState
 * load that room's members, flags and group settings from the local database. Bomb content is held
 * in BCMessages, and each read copies it back onto the stored chats.
 */
package net.brabevel.oitalk.chat.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.SystemMessage;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model.UpdateChat;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.chat.ChatMemberManager;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.chat.api.model.NotiOnJoin;
import net.brabevel.oitalk.chat.api.model.NotiOnLeave;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class ChatDataManager {
    /**
     * The value matches the literal threshold in createSysLastReadChatMessage(roomId, chatId,
     * unreadCount): a last-read marker is kept only when at least this many messages are unread.
     */
    public static final int UNREAD_MESSAGE_COUNT = 8;
    /**
     * Orders chats oldest first by comparing their registration dates; sort and
     * getSuccessChatMessages rely on this ascending order, so the last element is the newest chat.
     */
    private static Comparator<Chat> regDateComparator = new Comparator<Chat>() {
        public int compare(Chat chat, Chat other) {
            return chat.getRegDate().compareTo(other.getRegDate());
        }
    };
    /**
     * Created lazily by getInstance or init(groupId, ...) and set back to null by uninit, so the
     * next getInstance call starts from empty state.
     */
    private static ChatDataManager instance;
    /**
     * Confirmed chats of the open room, keyed by server chat id. ConcurrentHashMap rejects null
     * keys, so every chat stored here must have an _id.
     */
    private ConcurrentHashMap<String, Chat> chatMessages = new ConcurrentHashMap();
    /**
     * Chats still being sent, keyed by request number; the LinkedHashMap keeps insertion order,
     * which is the order in which they are appended to the display list.
     */
    private LinkedHashMap<Long, Chat> sendingMessages = new LinkedHashMap();
    /**
     * Sends that failed, keyed by request number and set to state -1 by setFailMessage;
     * getChatMessages shows them after the pending ones.
     */
    private LinkedHashMap<Long, Chat> failMessages = new LinkedHashMap();
    /**
     * Ids of bomb chats registered through addBomb, with at most one entry per id.
     */
    private List<String> bombIds = new CopyOnWriteArrayList();
    /**
     * File id to file record for downloads in progress; loadDownloadingItems fills it on a
     * background thread, and it is wrapped with Collections.synchronizedMap.
     */
    private Map<String, _File> downloadingFiles = Collections.synchronizedMap(new HashMap<String, _File>());
    /**
     * Download id to chat id, so a download can be matched to the chat row that shows its file.
     */
    private Map<Long, String> downloadFileChatIds = new HashMap();
    /**
     * System chats that arrive while no room id is set, grouped by their own room id until
     * getTempJoinMsgs hands them out.
     */
    private Map<String, List<Chat>> tempJoinMsgs = new HashMap();
    private GroupState groupState = new GroupState();
    private RoomState roomState = new RoomState();
    private String accountId = "";
    /**
     * Client-side last-read marker row. It is inserted into the display list after the chat whose
     * id it carries, and that id is moved to the previous chat when the anchor chat is removed.
     */
    private Chat sysLastReadChat = null;
    /**
     * Anchor chat id to the client system rows shown right after it; the empty-string key holds
     * rows with no anchor, which getChatMessages puts at the top of the list.
     */
    private Map<String, List<Chat>> attachedMessages = new ConcurrentHashMap();
    private String lastChatId = "";
    private String syncDate = "";
    /**
     * Whether the last-read marker is hidden; set false by createSysLastReadChatMessage whenever a
     * marker exists.
     */
    private boolean systemMessageRead = false;
    /**
     * List index the last-read marker got in the latest getChatMessages call; -1 until it has been
     * placed.
     */
    private int systemMessageReadPos = -1;

    /**
     * Works like the static init with these arguments when no instance exists yet: it loads room
     * and group state for the given room.
     */
    public ChatDataManager(String groupId, String roomId, List<String> memberIds, String roomType) {
        initChatData(groupId, roomId, memberIds, roomType);
    }

    public ChatDataManager() {
        this(null, "", "", "", false, false, "");
    }

    public ChatDataManager(Chatroom chatroom, String groupId, String roomId, String roomType, boolean party, boolean pushAlert, String category) {
    }

    /**
     * Appends without checking for duplicates, so calling a privacy create method twice for the
     * same chat gives two rows under it.
     */
    private void addAttachedMessage(Chat chat) {
        if (!this.attachedMessages.containsKey(chat._id)) {
            this.attachedMessages.put(chat._id, new ArrayList());
        }
        this.attachedMessages.get(chat._id).add(chat);
    }

    /**
     * Clears every cached collection and both state holders, but leaves accountId, lastChatId and
     * syncDate unchanged; RoomState.clearRoom also publishes an empty active room id to App.
     */
    private void reset() {
        GroupState groupState = this.groupState;
        if (groupState != null) {
            groupState.reset();
        }
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.clearRoom();
        }
        this.sysLastReadChat = null;
        this.systemMessageRead = false;
        this.systemMessageReadPos = -1;
        this.chatMessages.clear();
        this.bombIds.clear();
        this.sendingMessages.clear();
        this.failMessages.clear();
        this.attachedMessages.clear();
        this.downloadingFiles.clear();
        this.downloadFileChatIds.clear();
        this.tempJoinMsgs.clear();
    }

    /**
     * Searches from the end and skips client system rows, so the index found is that of the real
     * chat with this id even when a marker carries the same id. Returns -1 for a null or empty
     * list or an empty id, which callers turn into "insert at the front" by adding one.
     */
    private int indexOfNonSysChat(List<Chat> list, String chatId) {
        if (!(list == null || list.isEmpty() || TextUtils.isEmpty(chatId))) {
            for (int size = list.size() - 1; size >= 0; size--) {
                Chat chat = list.get(size);
                if (!(chat == null || chat._id == null || chat.isClientSysMsg() || !chat._id.equals(chatId))) {
                    return size;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the local path of the file on a pending send, or "" when the request is not pending
     * or has no path; setChatMessage uses it to keep the sender's local copy once the server
     * confirms the chat.
     */
    private String getSendingFilePath(long reqNo) {
        if (this.sendingMessages.containsKey(Long.valueOf(reqNo))) {
            Chat chat = (Chat) this.sendingMessages.get(Long.valueOf(reqNo));
            _File file = chat.msg.file;
            if (!(file == null || TextUtils.isEmpty(file.path))) {
                return chat.msg.file.path;
            }
        }
        return "";
    }

    /**
     * Same lookup as getSendingFilePath, for the local thumbnail URI.
     */
    private String getSendingThumbUri(long reqNo) {
        if (this.sendingMessages.containsKey(Long.valueOf(reqNo))) {
            Chat chat = (Chat) this.sendingMessages.get(Long.valueOf(reqNo));
            _File file = chat.msg.file;
            if (!(file == null || TextUtils.isEmpty(file.localThumbUri))) {
                return chat.msg.file.localThumbUri;
            }
        }
        return "";
    }

    /**
     * Like indexOfNonSysChat, but it does not skip client system rows and accepts any id; it scans
     * from the end, so when an id appears more than once the last match wins.
     */
    private int indexOfChat(List<Chat> list, String chatId) {
        if (!(list == null || list.isEmpty())) {
            for (int size = list.size() - 1; size >= 0; size--) {
                Chat chat = (Chat) list.get(size);
                if (!(chat == null || !chat._id.equals(chatId))) {
                    return size;
                }
            }
        }
        return -1;
    }

    /**
     * Creates the instance on first use with the no-argument constructor, so room and group state
     * stay empty until init or initChatData fills them.
     */
    public static ChatDataManager getInstance() {
        if (instance == null) {
            instance = new ChatDataManager();
        }
        return instance;
    }

    private Map<String, List<Chat>> getAttachedMessages() {
        return this.attachedMessages;
    }

    // Re-attaches the system messages that followed a removed chat to the chat before it.
    private void moveAttachedMessages(List<Chat> list, String chatId) {
        // If the last-read marker was anchored to the removed chat, it moves to the chat just
        // before it in date order; when the removed chat is the oldest, the marker keeps its old
        // id.
        Chat lastRead = this.sysLastReadChat;
        if (lastRead != null && lastRead._id.equals(chatId)) {
            int prevIndex = indexOfNonSysChat(list, chatId) - 1;
            if (prevIndex > -1) {
                Chat prevChat = (Chat) list.get(prevIndex);
                if (prevChat != null) {
                    this.sysLastReadChat._id = prevChat._id;
                }
            }
        }
        Map attachedMessages = getAttachedMessages();
        if (!(attachedMessages == null || attachedMessages.isEmpty())) {
            List movingMessages = (List) attachedMessages.get(chatId);
            if (!(movingMessages == null || movingMessages.isEmpty())) {
                // Example: with confirmed chats [A, B, C] and B removed, B's rows are appended to
                // A's list. Removing A (index 0), or an id not in the list, gives an index of -1
                // or lower, so the rows go to the "" bucket and show at the top.
                int prevIndex = indexOfNonSysChat(list, chatId) - 1;
                if (prevIndex > -1) {
                    Chat prevChat = (Chat) list.get(prevIndex);
                    // If the previous entry is null, the method returns here and the rows stay
                    // under the removed chat's id.
                    if (prevChat == null) {
                        return;
                    }
                    List prevMessages = (List) this.attachedMessages.get(prevChat._id);
                    if (prevMessages != null) {
                        prevMessages.addAll(movingMessages);
                    } else {
                        this.attachedMessages.put(prevChat._id, new ArrayList(movingMessages));
                    }
                } else {
                    List ownMessages = (List) this.attachedMessages.get(chatId);
                    if (!(ownMessages == null || ownMessages.isEmpty())) {
                        List orphanMessages = (List) this.attachedMessages.get("");
                        if (orphanMessages == null) {
                            orphanMessages = new ArrayList();
                        }
                        orphanMessages.addAll(ownMessages);
                        this.attachedMessages.put("", orphanMessages);
                    }
                }
                // Removing the old key keeps the moved rows from showing twice, once under their
                // new anchor and once at the top.
                this.attachedMessages.remove(chatId);
            }
        }
    }

    /**
     * getInstance always returns an instance and creates one if needed, so this clears the member
     * manager and the cached chat state without loading any room.
     */
    public static void init() {
        if (getInstance() != null) {
            if (ChatMemberManager.getInstance() != null) {
                ChatMemberManager.getInstance().clear();
            }
            getInstance().reset();
        }
    }

    /**
     * Reuses the existing instance, so callers that hold it see the new room; initChatData clears
     * the caches only when roomId differs from the room already open.
     */
    public static void init(String groupId, String roomId, List<String> memberIds, String roomType) {
        if (instance == null) {
            instance = new ChatDataManager(groupId, roomId, memberIds, roomType);
        } else {
            instance.initChatData(groupId, roomId, memberIds, roomType);
        }
    }

    /**
     * When reset is true, turns the bomb flag off in the room state (which also writes the
     * database when a room is loaded), in the shared room list entry and, once more, in the
     * database row.
     */
    private void resetBombFlag(String groupId, String roomId, boolean reset) {
        if (reset) {
            setBombFlag(false);
            Chatroom findChatroom = Chatrooms.findChatroom(roomId);
            if (findChatroom != null) {
                findChatroom.bombFlag = false;
            }
            DBManager.getInstance().updateChatroomBombFlag(groupId, roomId, false, true);
        }
    }

    /**
     * Sorts in place, oldest registration date first.
     */
    public static void sort(List<Chat> list) {
        Collections.sort(list, regDateComparator);
    }

    /**
     * Unlike init, this also drops the instance, so the next getInstance starts fresh; the member
     * manager is shut down instead of just cleared.
     */
    public static void uninit() {
        if (ChatMemberManager.getInstance() != null) {
            ChatMemberManager.getInstance().uninit();
        }
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    /**
     * The id is recorded only once, but the chat is handed to BCMessages on every call;
     * getChatMessages reads bomb content back from BCMessages and leaves out any bomb chat missing
     * there.
     */
    public void addBomb(Chat chat) {
        if (!this.bombIds.contains(chat._id)) {
            this.bombIds.add(chat._id);
        }
        BCMessages.add(chat.room_id, chat);
    }

    /**
     * Links a download id to the chat that shows it; adding the same download id again replaces
     * the chat id.
     */
    public void addDownloadFile(long downId, String chatId) {
        this.downloadFileChatIds.put(Long.valueOf(downId), chatId);
    }

    public void addMemberIds(List<String> list) {
        if (!(list == null || list.isEmpty())) {
            RoomState roomState = this.roomState;
            if (roomState != null) {
                roomState.addMemberIds(list);
            }
        }
    }

    public void clearBombIds() {
        this.bombIds.clear();
    }

    /**
     * Builds a client-only row with no chat id that makes the alarm control visible;
     * getChatMessages puts it at the top for noti rooms that have do-not-push set.
     */
    public Chat createAlarmMessage(String roomId) {
        Chat chat = new Chat();
        chat.room_id = roomId;
        chat.msg.setAlramVisible(true);
        chat.state = 1;
        return chat;
    }

    /**
     * Client-only row that shows the block menu; getChatMessages puts it at the top, ahead of the
     * alarm row when both apply.
     */
    public Chat createBlockMessage(String roomId) {
        Chat chat = new Chat();
        chat.room_id = roomId;
        chat.msg.setBlockMenuVisible(true);
        chat.state = 1;
        return chat;
    }

    /**
     * Turns a join notification into a confirmed system chat; reg_dt is in UTC and is converted to
     * local time, and the epoch milliseconds of that time become timeStamp.
     */
    public Chat createSysJoinMessage(NotiOnJoin notiOnJoin) {
        Chat chat = new Chat();
        SystemMessage systemMessage = chat.msg.sys;
        systemMessage.event = "join";
        systemMessage.inviter_id = notiOnJoin.inviter_id;
        systemMessage.members = notiOnJoin.members;
        chat.room_id = notiOnJoin.room_id;
        chat._id = notiOnJoin.chat_id;
        chat.creator_id = "";
        chat.state = 1;
        chat.reg_dt = notiOnJoin.reg_dt;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        return chat;
    }

    /**
     * Anchors the marker to chatId only when that chat is stored, and then takes that chat's
     * reg_dt; otherwise the id becomes "" and the time is now. An empty id makes getChatMessages
     * place the marker at the very top.
     */
    public Chat createSysLastReadChatMessage(String roomId, String chatId) {
        String regDate = "";
        Chat chatMessage;
        if (!TextUtils.isEmpty(chatId) && (chatMessage = getChatMessage(chatId)) != null) {
            regDate = chatMessage.reg_dt;
        } else {
            chatId = "";
        }
        Chat chat = new Chat();
        SystemMessage systemMessage = chat.msg.sys;
        systemMessage.event = "client";
        systemMessage.inviter_id = "";
        chat.room_id = roomId;
        chat._id = chatId;
        chat.creator_id = "";
        chat.state = 1;
        if (TextUtils.isEmpty(regDate)) {
            regDate = DateUtil.getCurrentLocalTimeToUtc();
        }
        chat.reg_dt = regDate;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        return chat;
    }

    /**
     * Example: unreadCount 7, or an empty chatId, clears the marker and returns null; unreadCount
     * 8 with a stored chat creates the marker once. Later calls with 8 or more reuse the existing
     * marker even when chatId differs, and since the read flag is set false whenever a marker
     * exists, the marker itself is returned.
     */
    public Chat createSysLastReadChatMessage(String roomId, String chatId, int unreadCount) {
        if (TextUtils.isEmpty(chatId) || unreadCount < 8) {
            this.sysLastReadChat = null;
        } else if (this.sysLastReadChat == null) {
            this.sysLastReadChat = createSysLastReadChatMessage(roomId, chatId);
        }
        boolean read = true;
        if (this.sysLastReadChat != null) {
            read = false;
        }
        setSystemMessageRead(read);
        return isSystemMessageRead() ? null : this.sysLastReadChat;
    }

    /**
     * Works like createSysJoinMessage for a leave notification; the leaving account id becomes the
     * only member of the system message.
     */
    public Chat createSysLeaveMessage(NotiOnLeave notiOnLeave) {
        Chat chat = new Chat();
        List arrayList = new ArrayList();
        arrayList.add(notiOnLeave.account_id);
        SystemMessage systemMessage = chat.msg.sys;
        systemMessage.event = "leave";
        systemMessage.inviter_id = "";
        systemMessage.members = arrayList;
        chat.room_id = notiOnLeave.room_id;
        chat._id = notiOnLeave.chat_id;
        chat.creator_id = "";
        chat.state = 1;
        chat.reg_dt = notiOnLeave.reg_dt;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        return chat;
    }

    /**
     * Unlike the last-read marker, privacy rows are stored in attachedMessages under chatId, so
     * every later getChatMessages call shows them after that chat; an unknown chatId files them
     * under "" at the top.
     */
    public Chat createSysPrivacyBeginMessage(String roomId, String chatId) {
        String regDate = "";
        Chat chatMessage;
        if (!TextUtils.isEmpty(chatId) && (chatMessage = getChatMessage(chatId)) != null) {
            regDate = chatMessage.reg_dt;
        } else {
            chatId = "";
        }
        Chat chat = new Chat();
        SystemMessage systemMessage = chat.msg.sys;
        systemMessage.event = "privacy_begin";
        systemMessage.inviter_id = "";
        chat.room_id = roomId;
        chat._id = chatId;
        chat.creator_id = "";
        chat.state = 1;
        if (TextUtils.isEmpty(regDate)) {
            regDate = DateUtil.getCurrentLocalTimeToUtc();
        }
        chat.reg_dt = regDate;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        addAttachedMessage(chat);
        return chat;
    }

    /**
     * Mirror of createSysPrivacyBeginMessage, with the privacy_end event.
     */
    public Chat createSysPrivacyEndMessage(String roomId, String chatId) {
        String regDate = "";
        Chat chatMessage;
        if (!TextUtils.isEmpty(chatId) && (chatMessage = getChatMessage(chatId)) != null) {
            regDate = chatMessage.reg_dt;
        } else {
            chatId = "";
        }
        Chat chat = new Chat();
        SystemMessage systemMessage = chat.msg.sys;
        systemMessage.event = "privacy_end";
        systemMessage.inviter_id = "";
        chat.room_id = roomId;
        chat._id = chatId;
        chat.creator_id = "";
        chat.state = 1;
        if (TextUtils.isEmpty(regDate)) {
            regDate = DateUtil.getCurrentLocalTimeToUtc();
        }
        chat.reg_dt = regDate;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        addAttachedMessage(chat);
        return chat;
    }

    /**
     * Scans from the end and stops at the first matching id, which is removed from bombIds and
     * then from the stored chats and BCMessages through removeChatMessage. An exception at one
     * index is printed, and the scan goes on with the next lower index.
     */
    public void deleteBombId(String roomId, String chatId) {
        for (int index = getBombCount() - 1; index >= 0; index--) {
            try {
                String bombId = (String) this.bombIds.get(index);
                if (!TextUtils.isEmpty(bombId) && bombId.equals(chatId)) {
                    this.bombIds.remove(index);
                    removeChatMessage(roomId, bombId);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the chat's attached rows before removing the chat, because moveAttachedMessages must
     * still find it in the sorted list to locate the chat before it.
     */
    public void deleteChatMessage(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            try {
                if (this.chatMessages.containsKey(chatId)) {
                    moveAttachedMessages(getSuccessChatMessages(), chatId);
                    this.chatMessages.remove(chatId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both the confirmed entry, by chat id, and the failed entry, by request number; a
     * pending entry in sendingMessages is left in place.
     */
    public void deleteChatMessage(Chat chat) {
        if (chat != null) {
            deleteChatMessage(chat._id);
            deleteFailChatMessage(chat.req_no);
        }
    }

    public void deleteFailChatMessage(long reqNo) {
        try {
            if (this.failMessages.containsKey(Long.valueOf(reqNo))) {
                this.failMessages.remove(Long.valueOf(reqNo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    public Chat getBombChat(String chatId) {
        return getChatMessage(chatId);
    }

    public int getBombCount() {
        return this.bombIds.size();
    }

    public List<String> getBombIds() {
        return this.bombIds;
    }

    public int getChatMemberCount() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getMemberCount() : 1;
    }

    /**
     * ConcurrentHashMap rejects null keys, so chatId must not be null; an unknown id gives null.
     */
    public Chat getChatMessage(String chatId) {
        return this.chatMessages.containsKey(chatId) ? (Chat) this.chatMessages.get(chatId) : null;
    }

    /**
     * Builds the display list in this order: confirmed chats of the open room sorted by date,
     * attached system rows after their anchors, pending sends in send order, failed sends, then
     * the block and alarm rows at the top and the last-read marker after its anchor. The method is
     * synchronized on the instance, like setChatMessage, so that method cannot store a chat while
     * the list is being built.
     */
    public synchronized List<Chat> getChatMessages() {
        final String groupId = getGroupId();
        final String chatroomId = getChatroomId();
        List<Chat> messages = new ArrayList<>();
        final List<String> expiredBombIds = new ArrayList<>();
        if (!this.chatMessages.isEmpty()) {
            for (String chatId : this.chatMessages.keySet()) {
                if (TextUtils.isEmpty(chatId)) {
                    continue;
                }
                try {
                    Chat chatMessage = getChatMessage(chatId);
                    // Chats of other rooms can remain in the map, so each one is checked against
                    // the open room id.
                    if (chatMessage == null || !isEqualChatroomId(chatMessage.room_id)) {
                        continue;
                    }
                    // Bomb chats show the content held by BCMessages, looked up by room, chat id
                    // and request number. A bomb with no entry there is skipped, and queued in
                    // expiredBombIds when its own status is 2; one whose entry has status 2 and an
                    // empty message is queued and skipped too.
                    if (chatMessage.msg != null && chatMessage.msg.bomb) {
                        Chat bombChat = BCMessages.find(chatMessage.room_id, chatMessage._id, chatMessage.req_no);
                        if (bombChat == null) {
                            if (chatMessage.getBombStatus() == 2) {
                                expiredBombIds.add(chatMessage._id);
                            }
                            continue;
                        }
                        if (bombChat.getBombStatus() == 2 && (bombChat.msg == null || bombChat.msg.isEmpty())) {
                            expiredBombIds.add(chatMessage._id);
                            continue;
                        }
                        chatMessage.msg = bombChat.msg;
                        chatMessage.setBombTime(bombChat.getBombTime());
                    }
                    // System rows that the message model reports as invalid are dropped; a chat
                    // with no msg is kept.
                    if (chatMessage.msg == null || !chatMessage.msg.isSysMsg() || !chatMessage.msg.isSysInvalid()) {
                        messages.add(chatMessage);
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
            // Sorting comes before the attached rows are inserted, because their insertion
            // positions depend on the date order.
            sort(messages);
        }
        // System messages are inserted right after the chat they are attached to.
        Map<String, List<Chat>> attachedMessages = getAttachedMessages();
        if (!(attachedMessages == null || attachedMessages.isEmpty())) {
            Iterator<String> it = attachedMessages.keySet().iterator();
            while (it.hasNext()) {
                String chatId = it.next();
                int index = indexOfNonSysChat(messages, chatId);
                List<Chat> attached = attachedMessages.get(chatId);
                if (!(attached == null || attached.isEmpty())) {
                    // Example: for anchor B in [A, B, C], indexOfNonSysChat gives 1 and the rows
                    // go in at 2, just after B; the "" key, or an anchor not in the list, gives
                    // -1, so those rows go in at 0.
                    messages.addAll(index + 1, attached);
                }
            }
        }
        // Pending and failed sends are appended after sorting, so they always sit at the bottom in
        // map order, not by date.
        if (!this.sendingMessages.isEmpty()) {
            messages.addAll(this.sendingMessages.values());
        }
        if (!this.failMessages.isEmpty()) {
            for (Long reqNo : this.failMessages.keySet()) {
                Chat chat = (Chat) this.failMessages.get(reqNo);
                if (chat != null) {
                    if (chat.isBombType()) {
                        Chat bombChat = BCMessages.find(chat.room_id, "", chat.req_no);
                        if (bombChat != null) {
                            chat.msg = bombChat.msg;
                        }
                    }
                    // Each call stamps failed chats with the current time and changes the stored
                    // objects; timeStamp is left as it was, so getFailMessages still measures the
                    // resend window from the original send time.
                    chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
                    chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
                    messages.add(chat);
                }
            }
        }
        // Queued bombs are removed from memory, BCMessages and the database on a background thread
        // after the list is returned; the database delete is requested even when the id list is
        // empty.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                List<String> list = expiredBombIds;
                if (list != null && !list.isEmpty()) {
                    for (String chatId : expiredBombIds) {
                        ChatDataManager.this.deleteChatMessage(chatId);
                        BCMessages.remove(chatroomId, chatId);
                    }
                }
                DBManager.getInstance().deleteBombChatMessages(groupId, chatroomId, expiredBombIds);
            }
        });
        // The block row is added at index 0 after the alarm row, so when both appear the block row
        // comes first.
        if (isNotiTalk() && isDoNotPushNotiTalk()) {
            messages.add(0, createAlarmMessage(chatroomId));
        }
        if (isBlockMenuVisible() || isBlocked()) {
            messages.add(0, createBlockMessage(chatroomId));
        }
        // The position is found on the final list, after every other insert, and saved for
        // getSystemMessageReadPos. Example: block row, alarm row, then [A, B, C] with the marker
        // anchored to B gives index 3 for B (the two rows have no id and are skipped) and places
        // the marker at 4; an empty anchor places it at 0, above the block row.
        if (this.sysLastReadChat != null) {
            int pos = indexOfNonSysChat(messages, this.sysLastReadChat._id) + 1;
            messages.add(pos, this.sysLastReadChat);
            setSystemMessageReadPos(pos);
        }
        return messages;
    }

    public Chatroom getChatroom() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getRoom() : null;
    }

    public String getChatroomCategory() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getCategory() : "";
    }

    public String getChatroomId() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getRoomId() : "";
    }

    public String getChatroomRename() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getRoomName() : "";
    }

    /**
     * Without room state the type is "nor".
     */
    public String getChatroomType() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.type : "nor";
    }

    /**
     * Any database error is printed and counted as zero unread.
     */
    public int getChatroomUnread(String groupId, String roomId) {
        try {
            return DBManager.getInstance().getChatroomUnread(groupId, roomId);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same lookup for the open group and room; errors give zero without being printed.
     */
    public int getChatroomUnreadFromLocalDB() {
        try {
            return DBManager.getInstance().getChatroomUnread(getGroupId(), getChatroomId());
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Returns a new list copied from bombIds, so later adds or removals do not affect the caller's
     * iteration.
     */
    public CopyOnWriteArrayList<String> getCopyOnWriteBombIds() {
        return new CopyOnWriteArrayList(this.bombIds);
    }

    public String getCreatorId() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getCreatorId() : "";
    }

    /**
     * "" when the download id is not linked to any chat.
     */
    public String getDownloadFileChatId(long downId) {
        if (this.downloadFileChatIds.containsKey(Long.valueOf(downId))) {
            return (String) this.downloadFileChatIds.get(Long.valueOf(downId));
        }
        return "";
    }

    public _File getDownloadingFile(String fileId) {
        Map map = this.downloadingFiles;
        return (map == null || map.isEmpty()) ? null : (_File) this.downloadingFiles.get(fileId);
    }

    /**
     * Returns failed chats that may still be resent: ones with a message, not a photo collage, and
     * sent less than RESEND_MSG_TIMEOUT milliseconds ago. Example: a chat stamped at time t is
     * kept while now is below t + RESEND_MSG_TIMEOUT, and from then on it is left out of the
     * result but stays in failMessages.
     */
    public List<Chat> getFailMessages() {
        long currentTimeMillis = DateUtil.getCurrentTimeMillis();
        List<Chat> arrayList = new ArrayList();
        Iterator it = this.failMessages.keySet().iterator();
        while (it.hasNext()) {
            long reqNo = ((Long) it.next()).longValue();
            Chat chat = (Chat) this.failMessages.get(Long.valueOf(reqNo));
            long resendDeadline = chat.timeStamp + Chat.RESEND_MSG_TIMEOUT;
            if (chat.msg != null && !chat.msg.isCollagePhotos() && resendDeadline > currentTimeMillis) {
                arrayList.add(chat);
            }
        }
        return arrayList;
    }

    /**
     * In a noti room the group is looked up by the room's creator id instead of the stored group
     * id.
     */
    public Group getGroup() {
        Group group;
        GroupState groupState = this.groupState;
        if (groupState != null) {
            RoomState roomState = this.roomState;
            group = groupState.getGroup((roomState == null || !roomState.isNotiRoom()) ? this.groupState.getGroupId() : this.roomState.getCreatorId());
        } else {
            group = null;
        }
        return group;
    }

    public String getGroupId() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.getGroupId() : "";
    }

    public String getGroupName() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.getGroupName() : "";
    }

    public String getLastChatId() {
        String chatId = this.lastChatId;
        return chatId == null ? "" : chatId;
    }

    /**
     * Takes the newest confirmed chat by registration date; "" when there are none or when that
     * chat belongs to another room.
     */
    public String getLastReadChatId() {
        List successChatMessages = getSuccessChatMessages();
        if (successChatMessages.isEmpty()) {
            return "";
        }
        try {
            Chat chat = (Chat) successChatMessages.get(successChatMessages.size() - 1);
            return !isEqualChatroomId(chat.room_id) ? "" : chat._id;
        } catch (IndexOutOfBoundsException unused) {
            return "";
        }
    }

    /**
     * "" when the chat is not stored or has no file path.
     */
    public String getLocalFilePath(String chatId) {
        String path = "";
        Chat chat = (Chat) this.chatMessages.get(chatId);
        if (!(chat == null || chat.msg == null)) {
            _File file = chat.msg.file;
            if (!(file == null || file == null || TextUtils.isEmpty(file.path))) {
                path = chat.msg.file.path;
            }
        }
        return path;
    }

    /**
     * Returns a copy, so callers may change it without touching the room's members.
     */
    public List<String> getMemberIds() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.getMemberIdList() : new ArrayList();
    }

    /**
     * null when nothing is pending or the request number is unknown.
     */
    public Chat getSendingChatMessage(long reqNo) {
        LinkedHashMap linkedHashMap = this.sendingMessages;
        if (linkedHashMap == null || linkedHashMap.isEmpty()) {
            return null;
        }
        return (Chat) this.sendingMessages.get(Long.valueOf(reqNo));
    }

    /**
     * Collects pending photo-collage chats in send order, which is the LinkedHashMap's insertion
     * order.
     */
    public List<Chat> getSendingCollagePhotosChatMessages() {
        List<Chat> arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        LinkedHashMap linkedHashMap = this.sendingMessages;
        if (linkedHashMap != null && !linkedHashMap.isEmpty()) {
            for (Long key : this.sendingMessages.keySet()) {
                long reqNo = key.longValue();
                Chat chat = (Chat) this.sendingMessages.get(Long.valueOf(reqNo));
                if (chat.msg.isCollagePhotos() && !hashSet.contains(Long.valueOf(reqNo))) {
                    Debug.trace("+++++++ send chat message req_no = " + reqNo);
                    hashSet.add(Long.valueOf(reqNo));
                    arrayList.add(chat);
                }
            }
        }
        return arrayList;
    }

    /**
     * A sorted snapshot of every stored confirmed chat, oldest first, without the bomb, room or
     * attachment handling that getChatMessages does.
     */
    public List<Chat> getSuccessChatMessages() {
        List<Chat> arrayList = new ArrayList();
        if (!this.chatMessages.isEmpty()) {
            arrayList.addAll(this.chatMessages.values());
            sort(arrayList);
        }
        return arrayList;
    }

    /**
     * Loaded from the database on first need and then cached; while the stored value is empty,
     * every call queries again.
     */
    public String getSyncDate() {
        if (TextUtils.isEmpty(this.syncDate)) {
            this.syncDate = DBManager.getInstance().getChatSyncDate(getGroupId(), getChatroomId());
        }
        return this.syncDate;
    }

    public Chat getSysLastReadChatMessage() {
        return this.sysLastReadChat;
    }

    public int getSystemMessageReadPos() {
        return this.systemMessageReadPos;
    }

    /**
     * Returns a copy of the rows buffered for roomId and then clears the buffer of every room, not
     * just this one; returns null when nothing was buffered for roomId, and other rooms' rows are
     * then kept.
     */
    public synchronized List<Chat> getTempJoinMsgs(String roomId) {
        if (!this.tempJoinMsgs.containsKey(roomId)) {
            return null;
        }
        List<Chat> arrayList = new ArrayList<>(this.tempJoinMsgs.get(roomId));
        this.tempJoinMsgs.clear();
        return arrayList;
    }

    /**
     * 3 without group state, the same default GroupState uses before a group is set.
     */
    public int getUserPolicyShown() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.getUserPolicy() : 3;
    }

    /**
     * The caches are cleared only when the room differs from the one already open, so reopening
     * the same room keeps its chats. The downloading list is then reloaded on a background thread
     * with a callback that does nothing.
     */
    public void initChatData(String groupId, String roomId, List<String> memberIds, String roomType) {
        if (isChatRoomChanged(roomId)) {
            if (ChatMemberManager.getInstance() != null) {
                ChatMemberManager.getInstance().clear();
                ChatMemberManager.getInstance().setRoomId(roomId);
            }
            reset();
        }
        setAccountId(App.getAccountId());
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.initRoomData(groupId, roomId, memberIds, roomType);
        }
        GroupState groupState = this.groupState;
        if (groupState != null) {
            groupState.setGroupId(groupId);
        }
        GroupState currentGroupState = this.groupState;
        // Uses the group id as normalized by setGroupId, so an empty groupId loads the main
        // group's downloads.
        loadDownloadingItems(currentGroupState != null ? currentGroupState.getGroupId() : groupId, new Callbacks.Callback0() {
            public void onDone() {
            }
        });
    }

    /**
     * Decided by Chatroom.isAlone on the room type; false without room state.
     */
    public boolean isAlone() {
        RoomState roomState = this.roomState;
        return roomState != null ? Chatroom.isAlone(roomState.type) : false;
    }

    /**
     * Shown only in the main group for a room that is not a party, alone or noti room, and only
     * when at least one other member is a known account that is not in the contacts table.
     */
    public boolean isBlockMenuVisible() {
        boolean visible = false;
        if (!isMainGroup() || isParty() || isAlone() || isNotiTalk()) {
            return false;
        }
        List memberIds = getMemberIds();
        if (memberIds.isEmpty()) {
            return false;
        }
        Iterator it = memberIds.iterator();
        while (true) {
            if (it.hasNext()) {
                String memberId = (String) it.next();
                if (!MyAccount.getInstance().isSelf(memberId) && AccountDB.getInstance().isExist(memberId) && AccountContactDB.getInstance().get(memberId) == null) {
                    visible = true;
                    break;
                }
            } else {
                break;
            }
        }
        return visible;
    }

    /**
     * In the main group, a room that is not a party and not alone counts as blocked when its first
     * member other than the owner is a known id found in the block table; all other rooms are
     * never blocked.
     */
    public boolean isBlocked() {
        if (isMainGroup() && !isParty()) {
            if (isAlone()) {
                return false;
            }
            List exceptOwnerMemberIds = ChatMemberManager.getInstance().getExceptOwnerMemberIds();
            if (!exceptOwnerMemberIds.isEmpty() && !AccountDB.getInstance().isExistUnknownId((String) exceptOwnerMemberIds.get(0))) {
                return AccountBlockDB.getInstance().isExist((String) exceptOwnerMemberIds.get(0));
            }
        }
        return false;
    }

    public boolean isBombFlag() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isBombFlag() : false;
    }

    /**
     * Always true in the main group; elsewhere false only when the group's shown-org policy is 0.
     * Example: policy 3, the default, keeps it enabled.
     */
    public boolean isBtnAddMemeberEnabled() {
        boolean isMainGroup = isMainGroup();
        boolean enabled = true;
        if (isMainGroup) {
            return true;
        }
        if (getUserPolicyShown() == 0) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * An empty current id differs from any non-empty roomId, so the first real room always counts
     * as a change; without room state nothing counts as changed.
     */
    public boolean isChatRoomChanged(String roomId) {
        RoomState roomState = this.roomState;
        return roomState != null && !roomState.getRoomId().equals(roomId);
    }

    public boolean isDisableBoomChat() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.isDisableBoomChat() : false;
    }

    public boolean isDisableLiveChat() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.isDisableLiveChat() : false;
    }

    public boolean isDoNotPushNotiTalk() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isDoNotPush() : false;
    }

    public boolean isDownloadingFile(String fileId) {
        Map map = this.downloadingFiles;
        return map != null && map.containsKey(fileId);
    }

    /**
     * Compares with the stored room id; a null roomId never matches.
     */
    public boolean isEqualChatroomId(String roomId) {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isRoomId(roomId) : false;
    }

    public boolean isEqualsChatroom(String roomId) {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isRoomId(roomId) : false;
    }

    public boolean isExistMsg(String chatId) {
        ConcurrentHashMap concurrentHashMap = this.chatMessages;
        return concurrentHashMap != null && concurrentHashMap.containsKey(chatId);
    }

    public boolean isExsitFailMessage() {
        return !this.failMessages.isEmpty();
    }

    public boolean isExsitSendingMessage(long reqNo) {
        LinkedHashMap linkedHashMap = this.sendingMessages;
        return (linkedHashMap == null || linkedHashMap.isEmpty()) ? false : this.sendingMessages.containsKey(Long.valueOf(reqNo));
    }

    public boolean isGroupProfile() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.hasProfile() : false;
    }

    public boolean isMainGroup() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.isMainGroupId() : true;
    }

    /**
     * An empty id counts as the main group; otherwise it must equal the constant main-group id
     * also used by GroupState.
     */
    public boolean isMainGroup(String groupId) {
        return TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(groupId);
    }

    /**
     * Visible by default; hidden only in a noti room whose creator is Chatroom.SYS_CREATOR_ID.
     */
    public boolean isMoreMenuButtonVisible() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isMoreMenuVisible() : true;
    }

    public boolean isNotiTalk() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isNotiRoom() : false;
    }

    public boolean isParty() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isParty() : false;
    }

    public boolean isPushAlert() {
        RoomState roomState = this.roomState;
        return roomState != null ? roomState.isPushAlert() : true;
    }

    public boolean isShowChatReadMember() {
        GroupState groupState = this.groupState;
        return groupState != null ? groupState.isShowChatReadMember() : false;
    }

    public boolean isSystemMessageRead() {
        return this.systemMessageRead;
    }

    /**
     * Runs on a background thread and puts each file with a non-empty id into downloadingFiles
     * under that id, replacing entries with the same id without clearing the others. The callback,
     * when given, runs on that thread whether or not any item was found.
     */
    public void loadDownloadingItems(final String groupId, final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                List<_File> downloadingItems = DBManager.getInstance().getDownloadingItems(groupId);
                if (downloadingItems == null || downloadingItems.isEmpty()) {
                    if (callback != null) {
                        callback.onDone();
                        return;
                    }
                    return;
                }
                for (_File file : downloadingItems) {
                    if (TextUtils.isEmpty(file.getId())) {
                        continue;
                    }
                    ChatDataManager.this.downloadingFiles.put(file.getId(), file);
                }
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Like deleteChatMessage, but it also removes the chat from BCMessages for roomId, whether or
     * not it was stored here.
     */
    public void removeChatMessage(String roomId, String chatId) {
        try {
            if (this.chatMessages.containsKey(chatId)) {
                moveAttachedMessages(getSuccessChatMessages(), chatId);
                this.chatMessages.remove(chatId);
            }
            BCMessages.remove(roomId, chatId);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    public void removeDownloadFile(long downId) {
        if (this.downloadFileChatIds.containsKey(Long.valueOf(downId))) {
            this.downloadFileChatIds.remove(Long.valueOf(downId));
        }
    }

    public void removeMemberId(String memberId) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.removeMemberId(memberId);
        }
    }

    /**
     * The database row, addressed by request number with an empty chat id, is deleted only when
     * the request was pending in memory.
     */
    public void removeSendingMessage(String groupId, String roomId, long reqNo) {
        if (this.sendingMessages.containsKey(Long.valueOf(reqNo))) {
            this.sendingMessages.remove(Long.valueOf(reqNo));
            DBManager.getInstance().deleteChatMessage(groupId, roomId, reqNo, "");
        }
    }

    public void removeSendingMessage(Chat chat) {
        if (this.sendingMessages.containsKey(Long.valueOf(chat.req_no))) {
            this.sendingMessages.remove(Long.valueOf(chat.req_no));
            DBManager.getInstance().deleteChatMessage(chat.group_id, chat.room_id, chat.req_no, "");
        }
    }

    /**
     * Applies only to a chat already stored under chat._id: it copies the bomb time and countdown
     * onto the stored copy, saves them, and updates the matching BCMessages entry.
     */
    public void resetBombTime(Chat chat) {
        Chat chatMessage = getChatMessage(chat._id);
        if (chatMessage != null) {
            chatMessage.setBombTime(chat.getBombTime());
            chatMessage.setBombCountdown(chat.getBombCountdown(0L));
            DBManager.getInstance().updateBombTime(chatMessage, true);
            BCMessages.resetBombTime(chat.room_id, chat._id, chat.getBombTime(), chat.getBombCountdown(0L));
        }
    }

    /**
     * An empty id falls back to the account id saved in preferences.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        if (TextUtils.isEmpty(accountId)) {
            this.accountId = PreferenceUtil.getInstance(App.context()).getAccountId();
        }
    }

    public void setBombFlag(boolean bombFlag) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setBombFlagValue(bombFlag);
        }
    }

    /**
     * For each bomb id whose stored chat has status 1 or below, starts the timer at the current
     * time and saves it; unless skipStatusUpdate is true, it also sets status 2 and saves that.
     * resetBombTime finds the same stored object, so its copy step changes nothing.
     */
    public void setBombTimes(boolean skipStatusUpdate) {
        List bombIds = getBombIds();
        if (bombIds != null && !bombIds.isEmpty()) {
            Iterator it = bombIds.iterator();
            while (it.hasNext()) {
                Chat chatMessage = getChatMessage((String) it.next());
                if (chatMessage != null && chatMessage.getBombStatus() <= 1) {
                    chatMessage.setBombTime(DateUtil.getCurrentTimeMillis());
                    resetBombTime(chatMessage);
                    DBManager.getInstance().updateBombTime(chatMessage, true);
                    if (!skipStatusUpdate) {
                        chatMessage.setBombStatus(2);
                        DBManager.getInstance().updateBombStatus(chatMessage, false);
                    }
                }
            }
        }
    }

    /**
     * Routes an incoming chat by state: 1 stores it as confirmed under its chat id, -1 is ignored,
     * and any other state stores it as pending under its request number. Chats of another room are
     * dropped, except system rows whose event code is 0, which are buffered by room while no room
     * id is set.
     */
    public synchronized void setChatMessage(Chat chat, boolean skipStatusUpdate) {
        Chat sendingBomb;
        if (!isEqualChatroomId(chat.room_id)) {
            if (TextUtils.isEmpty(getChatroomId())) {
                SystemMessage systemMessage = chat.msg.sys;
                if (systemMessage != null && systemMessage.getEvent() == 0) {
                    setTempJoinMsg(chat);
                }
            }
            return;
        }
        int state = chat.state;
        if (1 == state) {
            // Type 4 chats are not stored at all in an alone room; elsewhere they are stored but
            // skip the bomb, file and preview steps below.
            if (!isAlone() || chat.msg.getMsgType() != 4) {
                boolean isMine = chat.creator_id != null && chat.creator_id.equals(App.getAccountId());
                // Every confirmed chat gets its local time and epoch-millisecond timeStamp here,
                // type 4 included.
                chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
                chat.timeStamp = chat.dateTime.getTime();
                if (chat.msg.getMsgType() != 4) {
                    // When BCMessages has an entry, its content replaces the incoming content only
                    // if it has text (type 0) or a file, so an empty entry does not wipe the
                    // message.
                    if (chat.msg.bomb) {
                        Chat bombChat = BCMessages.find(chat.room_id, chat._id, chat.req_no);
                        if (bombChat != null) {
                            if (bombChat.msg.getMsgType() == 0) {
                                if (!TextUtils.isEmpty(bombChat.msg.txt)) {
                                    chat.msg = bombChat.msg;
                                }
                            } else if (bombChat.msg.file != null) {
                                chat.msg = bombChat.msg;
                            }
                            // Status 1 or below starts the timer now; otherwise the entry's
                            // earlier start time is kept and the status is forced to 2.
                            // resetBombTime only reaches a chat already stored under this id.
                            if (bombChat.getBombStatus() <= 1) {
                                chat.setBombTime(DateUtil.getCurrentTimeMillis());
                                resetBombTime(chat);
                                if (!skipStatusUpdate) {
                                    chat.setBombStatus(2);
                                    DBManager.getInstance().updateBombStatus(chat, isMine);
                                }
                            } else {
                                chat.setBombStatus(2);
                                chat.setBombTime(bombChat.getBombTime());
                            }
                            if (chat.getBombTime() > 0) {
                                // Countdown in seconds = time elapsed since the start, counted
                                // negative, plus the lifetime for the content, taken from
                                // calcBombFileTime when there is no text or emoticon and from the
                                // text otherwise. Example: a timer started 3,000 ms ago with a
                                // 10,000 ms text lifetime gives (-3000 / 1000) + 10 = 7 seconds.
                                long calcBombMessageTime = TextUtils.isEmpty(chat.msg.txt) && TextUtils.isEmpty(chat.msg.emoticon) ? Chat.calcBombFileTime() / 1000 : Chat.calcBombMessageTime(chat.msg.txt) / 1000;
                                chat.setBombCountdown((int) (((chat.getBombTime() - DateUtil.getCurrentTimeMillis()) / 1000) + calcBombMessageTime));
                            }
                            // addBomb lists the id in bombIds and passes the updated chat to
                            // BCMessages.
                            addBomb(chat);
                        } else if (chat.getBombStatus() <= 1) {
                            chat.setBombTime(DateUtil.getCurrentTimeMillis());
                            String groupId = chat.group_id;
                            String roomId = chat.room_id;
                            String chatId = isMine ? "" : chat._id;
                            DBManager.getInstance().updateBombTime(groupId, roomId, chatId, chat.req_no, chat.getBombTime());
                            if (!skipStatusUpdate) {
                                chat.setBombStatus(4);
                                DBManager.getInstance().updateBombStatus(chat, isMine);
                            }
                        }
                    }
                    // For type 5 file chats, the sender keeps the local thumbnail and path of the
                    // pending copy; once the chat is neither pending nor already stored, the path
                    // comes from the database instead.
                    if (chat.msg.getMsgType() == 5) {
                        if (chat.msg.file != null) {
                            if (isMine) {
                                chat.msg.file.localThumbUri = getSendingThumbUri(chat.req_no);
                                if (isExsitSendingMessage(chat.req_no)) {
                                    _File file = chat.msg.file;
                                    String sendingFilePath = getSendingFilePath(chat.req_no);
                                    if (TextUtils.isEmpty(sendingFilePath)) {
                                        sendingFilePath = "";
                                    }
                                    file.path = sendingFilePath;
                                } else if (!isExistMsg(chat._id)) {
                                    String chatMessageFileLocalPath = DBManager.getInstance().getChatMessageFileLocalPath(chat.group_id, chat.room_id, chat._id);
                                    chat.msg.file.path = chatMessageFileLocalPath;
                                }
                            }
                            // For files that are not images, a file with a download id above -1 is
                            // tracked in downloadingFiles, and any tracked download gives the chat
                            // its download id and byte count and links that id to this chat.
                            if (!FileUtil.isImageFile(chat.msg.file.name)) {
                                String id = chat.msg.file.getId();
                                if (chat.msg.file.down_id > -1 && !isDownloadingFile(id)) {
                                    this.downloadingFiles.put(id, chat.msg.file);
                                }
                                _File downloadingFile = getDownloadingFile(id);
                                if (downloadingFile != null) {
                                    chat.msg.file.down_id = downloadingFile.down_id;
                                    chat.msg.file.downBytes = FileDownloader.getDownBytes(id);
                                    this.downloadFileChatIds.put(Long.valueOf(downloadingFile.down_id), chat._id);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(chat.preview_url)) {
                        UrlPreview urlPreview = DBManager.getInstance().getUrlPreview(chat.preview_url);
                        if (urlPreview != null) {
                            chat.setUrlPreview(chat.preview_url, urlPreview);
                        }
                    }
                }
                // A confirmed own chat replaces its pending copy: the compression file path is
                // carried over and the request number is removed from sendingMessages, so
                // getChatMessages does not list the chat twice.
                if (isMine && this.sendingMessages.containsKey(Long.valueOf(chat.req_no))) {
                    Chat sending = (Chat) this.sendingMessages.get(Long.valueOf(chat.req_no));
                    chat.setCompressionFilePath(sending != null ? sending.getCompressionFilePath() : "");
                    this.sendingMessages.remove(Long.valueOf(chat.req_no));
                }
                // put replaces any chat already stored under this id.
                this.chatMessages.put(chat._id, chat);
            }
        } else if (-1 == state) {
            return;
        } else {
            if (chat.msg.getMsgType() == 5 && chat.msg.file != null) {
                FileUtil.isImageFile(chat.msg.file.name);
            }
            // Pending bombs take their content from the BCMessages entry found by request number
            // with an empty chat id, and are then registered there again.
            if (chat.isBombType()) {
                sendingBomb = BCMessages.find(chat.room_id, "", chat.req_no);
                if (sendingBomb != null) {
                    chat.msg = sendingBomb.msg;
                }
            }
            this.sendingMessages.put(Long.valueOf(chat.req_no), chat);
            if (chat.isBombType()) {
                BCMessages.add(chat.room_id, chat);
            }
        }
    }

    /**
     * Applies setChatMessage to each chat in list order; a null or empty list does nothing.
     */
    public void setChatMessages(List<Chat> list, boolean skipStatusUpdate) {
        if (list != null && !list.isEmpty()) {
            for (Chat chatMessage : list) {
                setChatMessage(chatMessage, skipStatusUpdate);
            }
        }
    }

    /**
     * A null room clears the room state instead of storing it.
     */
    public void setChatroom(Chatroom chatroom) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            if (chatroom != null) {
                roomState.setRoomInfo(chatroom);
            } else {
                roomState.reset();
            }
        }
    }

    public void setChatroomId(String roomId) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setRoomId(roomId);
        }
    }

    public void setChatroomName(String name) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setRoomName(name);
        }
    }

    public void setDoNotPushNotiTalk(boolean doNotPush) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setDoNotPush(doNotPush);
        }
    }

    /**
     * Applies setFailMessage to each chat in order.
     */
    public void setFailChatMessages(List<Chat> list) {
        if (list != null && !list.isEmpty()) {
            for (Chat failMessage : list) {
                setFailMessage(failMessage);
            }
        }
    }

    /**
     * Moves a chat from pending to failed. A failed bomb whose content is gone from BCMessages is
     * deleted from the database and not tracked; otherwise its content is restored, its state
     * becomes -1, and any entry with the same request number is replaced.
     */
    public void setFailMessage(Chat chat) {
        if (this.sendingMessages.containsKey(Long.valueOf(chat.req_no))) {
            this.sendingMessages.remove(Long.valueOf(chat.req_no));
        }
        if (chat.isBombType()) {
            Chat bombChat = BCMessages.find(chat.room_id, "", chat.req_no);
            if (bombChat == null) {
                DBManager.getInstance().deleteChatMessage(chat.group_id, chat.room_id, chat.req_no, "");
                return;
            }
            chat.msg = bombChat.msg;
        }
        chat.state = -1;
        this.failMessages.put(Long.valueOf(chat.req_no), chat);
    }

    /**
     * Ignored in noti rooms, whose group getGroup takes from the room creator.
     */
    public void setGroupId(String groupId) {
        if (this.groupState != null) {
            RoomState roomState = this.roomState;
            if (roomState != null ? !roomState.isNotiRoom() : true) {
                this.groupState.setGroupId(groupId);
            }
        }
    }

    public void setGroupName(String groupName) {
        GroupState groupState = this.groupState;
        if (groupState != null) {
            groupState.setGroupNameValue(groupName);
        }
    }

    public void setLastChatId(String chatId) {
        if (chatId == null) {
            chatId = "";
        }
        this.lastChatId = chatId;
    }

    public void setPushAlert(boolean pushAlert) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setPushAlert(pushAlert);
        }
    }

    /**
     * Stores the date for the open group and room in memory and in the database; null is stored as
     * "".
     */
    public void setSyncDate(String date) {
        if (date == null) {
            date = "";
        }
        this.syncDate = date;
        DBManager.getInstance().insertChatSyncDate(getGroupId(), getChatroomId(), this.syncDate);
    }

    /**
     * Same for an explicit group and room; the in-memory value is overwritten even when they are
     * not the open ones.
     */
    public void setSyncDate(String groupId, String roomId, String date) {
        if (date == null) {
            date = "";
        }
        this.syncDate = date;
        DBManager.getInstance().insertChatSyncDate(groupId, roomId, this.syncDate);
    }

    public void setSystemMessageRead(boolean read) {
        this.systemMessageRead = read;
    }

    public void setSystemMessageReadPos(int pos) {
        this.systemMessageReadPos = pos;
    }

    /**
     * Each room's list is made on first use, and entries are never de-duplicated.
     */
    public synchronized void setTempJoinMsg(Chat chat) {
        List list = (List) this.tempJoinMsgs.get(chat.room_id);
        if (list == null) {
            list = new ArrayList();
            this.tempJoinMsgs.put(chat.room_id, list);
        }
        list.add(chat);
    }

    /**
     * Only chats already stored are changed; the message is cloned so the stored chat does not
     * share the update's message object, and if cloning fails the old message stays.
     */
    public void updateChat(UpdateChat updateChat) {
        if (this.chatMessages.containsKey(updateChat.id)) {
            Chat chatMessage = getChatMessage(updateChat.id);
            chatMessage.un_read = updateChat.un_read;
            chatMessage.state = 1;
            if (updateChat.msg != null) {
                try {
                    chatMessage.msg = updateChat.msg.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateMemberIds(List<String> memberIds) {
        RoomState roomState = this.roomState;
        if (roomState != null) {
            roomState.setMemberIds(memberIds);
        }
    }

    /**
     * Stores a confirmed chat that is not type 4 only if its id is not stored yet, so this path
     * never overwrites a chat already handled by setChatMessage.
     */
    public void updateSendingChatMessage(Chat chat, boolean skipStatusUpdate) {
        if (1 == chat.state && chat.msg.getMsgType() != 4 && !this.chatMessages.containsKey(chat._id)) {
            setChatMessage(chat, skipStatusUpdate);
        }
    }

    /**
     * Also sets state 1; an unknown chat id is ignored.
     */
    public void updateUnRead(String chatId, int unRead) {
        if (this.chatMessages.containsKey(chatId)) {
            Chat chatMessage = getChatMessage(chatId);
            chatMessage.un_read = unRead;
            chatMessage.state = 1;
        }
    }

    /**
     * Marks a stored chat as withdrawn and confirmed; unknown ids are ignored.
     */
    public void updateWithdraw(String chatId) {
        if (this.chatMessages.containsKey(chatId)) {
            Chat chatMessage = getChatMessage(chatId);
            chatMessage.msg.withdraw = true;
            chatMessage.state = 1;
        }
    }

    /**
     * Group-wide settings for the open room: id, name, shown-org policy and three UI flags, all
     * loaded by setGroupId.
     */
    class GroupState {
        /**
         * 3 is the value used for the main group and before any group is loaded;
         * isBtnAddMemeberEnabled treats only 0 as disabling.
         */
        private int userPolicy = 3;
        private String groupId = "";
        private String groupName = "";
        private Ui ui = new Ui();

        public GroupState() {
        }

        /**
         * No profile for ids that Group.isB2C accepts, for groups missing from GroupDB, or for
         * groups without UI settings.
         */
        private boolean hasProfile() {
            Group group = getGroup(getGroupId());
            if (Group.isB2C(getGroupId()) || group == null || group.ui == null || !group.ui.isUseProfile()) {
                return false;
            }
            return true;
        }

        public void reset() {
            this.groupId = "";
            this.groupName = "";
            this.userPolicy = 3;
            setUiFlags(false, false, false);
        }

        public Group getGroup(String groupId) {
            return GroupDB.getInstance().get(groupId);
        }

        public String getGroupId() {
            return this.groupId;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public int getUserPolicy() {
            return this.userPolicy;
        }

        /**
         * An empty id becomes the main-group id, so the stored id is never empty after this call.
         * The main group gets all flags off and policy 3; any other group takes its name and flags
         * from GroupDB and its policy from the database, and when that group has no UI settings
         * the flags keep their earlier values.
         */
        public void setGroupId(String groupId) {
            if (TextUtils.isEmpty(groupId)) {
                groupId = "000000010000010001000000";
            }
            this.groupId = groupId;
            this.groupName = "";
            int shownOrg = 3;
            if (isMainGroupId()) {
                setUiFlags(false, false, false);
            } else {
                Group group = getGroup(groupId);
                if (group != null) {
                    this.groupName = group.getName();
                    if (group.ui != null) {
                        Ui ui = group.ui;
                        setUiFlags(ui.show_chat_read_member, ui.disable_boom_chat, group.ui.disable_live_chat);
                    }
                }
                shownOrg = DBManager.getInstance().getShownOrg(groupId);
            }
            setUserPolicy(shownOrg);
        }

        public boolean isDisableBoomChat() {
            Ui ui = this.ui;
            return ui != null ? ui.disable_boom_chat : false;
        }

        public boolean isDisableLiveChat() {
            Ui ui = this.ui;
            return ui != null ? ui.disable_live_chat : false;
        }

        public boolean isMainGroupId() {
            return TextUtils.isEmpty(this.groupId) || "000000010000010001000000".equals(this.groupId);
        }

        public boolean isShowChatReadMember() {
            Ui ui = this.ui;
            return ui != null ? ui.show_chat_read_member : false;
        }

        /**
         * Sets the id directly, without the main-group default or the GroupDB load that setGroupId
         * does.
         */
        public void setGroupIdValue(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupNameValue(String groupName) {
            this.groupName = groupName;
        }

        public void setUiFlags(boolean showChatReadMember, boolean disableBoomChat, boolean disableLiveChat) {
            Ui ui = this.ui;
            if (ui != null) {
                ui.show_chat_read_member = showChatReadMember;
                ui.disable_boom_chat = disableBoomChat;
                ui.disable_live_chat = disableLiveChat;
            }
        }

        public void setUserPolicy(int userPolicy) {
            this.userPolicy = userPolicy;
        }

        /**
         * After release the ui object is gone: the flag getters return false and setUiFlags does
         * nothing.
         */
        public void release() {
            reset();
            this.ui = null;
        }
    }

    /**
     * Room-level state: id, type, members, push and bomb settings. When a Chatroom is loaded, the
     * bomb flag, category, name, creator and do-not-push setting are read from it, and the local
     * fields are used only when there is none.
     */
    class RoomState {
        private String category = "";
        private boolean bombFlag = false;
        private String roomId = "";
        private String roomCode = "";
        private String roomAlias = "";
        private boolean party = false;
        private boolean pushAlert = true;
        private Chatroom room = null;
        private String type = "";
        private List<String> memberIds = new CopyOnWriteArrayList();

        public RoomState() {
        }

        public void setRoom(Chatroom chatroom) {
            this.room = chatroom;
        }

        public void setDoNotPush(boolean doNotPush) {
            Chatroom chatroom = this.room;
            if (chatroom != null) {
                chatroom.setDoNotPushNotiTalk(doNotPush);
            }
        }

        /**
         * Replaces the members and then adds the user's own account id when it is missing, so the
         * count always includes the user. Example: [a, b] for user c becomes [a, b, c], a count of
         * 3, which the fallbacks elsewhere read as a party.
         */
        public void setMemberIds(List<String> list) {
            clearMemberIds();
            if (this.memberIds != null) {
                if (list != null && !list.isEmpty()) {
                    this.memberIds.addAll(list);
                }
                if (!this.memberIds.contains(ChatDataManager.this.getAccountId())) {
                    this.memberIds.add(ChatDataManager.this.getAccountId());
                }
            }
        }

        public void setPushAlert(boolean pushAlert) {
            this.pushAlert = pushAlert;
        }

        /**
         * Also publishes the id to App as the active room.
         */
        public void setRoomId(String roomId) {
            this.roomId = roomId;
            App.setActiveRoomID(roomId);
        }

        public void setRoomName(String name) {
            Chatroom chatroom = this.room;
            if (chatroom != null) {
                chatroom.name = name;
            }
        }

        public void reset() {
            clearRoom();
        }

        public void addMemberIds(List<String> list) {
            if (this.memberIds != null && list != null && !list.isEmpty()) {
                for (String memberId : list) {
                    if (!this.memberIds.contains(memberId)) {
                        this.memberIds.add(memberId);
                    }
                }
            }
        }

        public boolean isBombFlag() {
            Chatroom chatroom = this.room;
            return chatroom != null ? chatroom.bombFlag : this.bombFlag;
        }

        /**
         * Members are kept, so the party flag is recomputed from the current count (more than 2)
         * instead of being cleared.
         */
        public void clearRoom() {
            this.room = null;
            this.roomId = "";
            this.roomCode = "";
            this.roomAlias = "";
            this.pushAlert = true;
            this.party = getMemberCount() > 2;
            this.bombFlag = false;
            App.setActiveRoomID("");
        }

        public void clearMemberIds() {
            List<String> list = this.memberIds;
            if (list != null) {
                list.clear();
            }
        }

        public String getCategory() {
            Chatroom chatroom = this.room;
            return chatroom != null ? chatroom.category : this.category;
        }

        public Chatroom getRoom() {
            return this.room;
        }

        public String getCreatorId() {
            String creatorId = "";
            Chatroom chatroom = this.room;
            if (chatroom != null) {
                creatorId = chatroom.creator_id;
            }
            return creatorId;
        }

        public String getRoomCode() {
            return this.roomCode;
        }

        /**
         * 0 only when the list is null.
         */
        public int getMemberCount() {
            List<String> list = this.memberIds;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        public List<String> getMemberIdList() {
            List<String> arrayList = new ArrayList();
            for (String memberId : this.memberIds) {
                arrayList.add(memberId);
            }
            return arrayList;
        }

        public String getRoomId() {
            return this.roomId;
        }

        /**
         * "" when no room is loaded or the room has no name.
         */
        public String getRoomName() {
            Chatroom chatroom = this.room;
            return (chatroom == null || chatroom.name == null) ? "" : this.room.name;
        }

        public String getRoomAlias() {
            return this.roomAlias;
        }

        /**
         * Clears the room fields and sets the members first. With an empty room id, party is
         * simply a member count above 2. Otherwise the room is loaded from the database and its
         * type, party, push, category and bomb settings win; when no member list was given,
         * members come from the room (members for a party, one2one_members otherwise). If no room
         * is found, party falls back to the member count.
         */
        public void initRoomData(String groupId, String roomId, List<String> list, String roomType) {
            setRoomId(roomId);
            this.room = null;
            this.roomCode = "";
            this.roomAlias = "";
            this.category = "";
            this.type = roomType;
            boolean party = false;
            this.party = false;
            this.pushAlert = true;
            this.bombFlag = false;
            setMemberIds(list);
            if (isRoomIdEmpty()) {
                if (getMemberCount() > 2) {
                    party = true;
                }
                this.party = party;
                return;
            }
            Chatroom loaded = DBManager.getInstance().getChatroom(groupId, roomId);
            this.room = loaded;
            if (loaded != null) {
                this.type = loaded.type;
                this.party = loaded.party;
                this.pushAlert = loaded.isPushAlert();
                this.category = this.room.category;
                this.bombFlag = this.room.isBomb();
                if (list == null) {
                    if (this.party) {
                        list = this.room.members;
                    } else {
                        list = this.room.one2one_members;
                    }
                    setMemberIds(list);
                    return;
                }
                return;
            }
            if (getMemberCount() > 2) {
                party = true;
            }
            this.party = party;
        }

        /**
         * Restores the given values without a Chatroom, so the room-backed getters fall back to
         * the local fields or defaults.
         */
        public void restoreRoom(String roomId, boolean party, boolean pushAlert, List<String> list, String category) {
            this.roomCode = "";
            this.roomAlias = "";
            this.party = party;
            this.pushAlert = pushAlert;
            this.category = category;
            setRoomId(roomId);
            setMemberIds(list);
            this.room = null;
        }

        /**
         * Takes id, type, party, push, category, members (the party list or the one-to-one list)
         * and bomb flag from the room; the bomb flag goes through setBombFlagValue, which also
         * updates the database. A null room leaves the type unchanged and sets party from the
         * member count.
         */
        public void setRoomInfo(Chatroom chatroom) {
            this.roomCode = "";
            this.roomAlias = "";
            this.category = "";
            boolean party = false;
            this.party = false;
            this.pushAlert = true;
            this.room = chatroom;
            if (chatroom != null) {
                setRoomId(chatroom._id);
                this.type = chatroom.type;
                this.party = chatroom.party;
                this.pushAlert = chatroom.isPushAlert();
                this.category = chatroom.category;
                List members = chatroom.one2one_members;
                if (chatroom.party) {
                    members = chatroom.members;
                }
                setMemberIds(members);
                setBombFlagValue(chatroom.bombFlag);
                return;
            }
            if (getMemberCount() > 2) {
                party = true;
            }
            this.party = party;
        }

        public boolean isDoNotPush() {
            Chatroom chatroom = this.room;
            return chatroom != null ? chatroom.isDoNotPushNotiTalk() : false;
        }

        public boolean isRoomIdEmpty() {
            return TextUtils.isEmpty(this.roomId);
        }

        /**
         * A null id never matches.
         */
        public boolean isRoomId(String roomId) {
            String current = this.roomId;
            return current != null && current.equals(roomId);
        }

        public boolean isMoreMenuVisible() {
            boolean visible = true;
            if (isNotiRoom()) {
                if (!isNotiRoom() || Chatroom.SYS_CREATOR_ID.equals(this.room != null ? this.room.creator_id : "")) {
                    visible = false;
                }
            }
            return visible;
        }

        /**
         * Noti rooms are those whose category Chatroom.isCategoryMsg accepts.
         */
        public boolean isNotiRoom() {
            return Chatroom.isCategoryMsg(getCategory());
        }

        public boolean isParty() {
            return this.party;
        }

        public boolean isPushAlert() {
            return this.pushAlert;
        }

        /**
         * Scans from the end so that removing an index does not skip the next element; every copy
         * of the id is removed.
         */
        public void removeMemberId(String memberId) {
            if (!TextUtils.isEmpty(memberId) && this.memberIds != null && !this.memberIds.isEmpty()) {
                for (int size = this.memberIds.size() - 1; size >= 0; size--) {
                    String id = (String) this.memberIds.get(size);
                    if (id.equals(memberId)) {
                        this.memberIds.remove(size);
                    }
                }
            }
        }

        /**
         * With a loaded room, the flag goes to the room object, its database row and, for
         * main-group rooms, the matching entry in the shared room list; without a room, only the
         * local field changes.
         */
        public void setBombFlagValue(boolean bombFlag) {
            Chatroom chatroom = this.room;
            if (chatroom != null) {
                chatroom.bombFlag = bombFlag;
                DBManager dbManager = DBManager.getInstance();
                dbManager.updateChatroomBombFlag(this.room.group_id, this.room._id, bombFlag, true);
                if (ChatDataManager.this.isMainGroup(this.room.group_id)) {
                    Chatroom listed = Chatrooms.findChatroom(this.room._id);
                    if (listed != null) {
                        listed.bombFlag = bombFlag;
                        return;
                    }
                    return;
                }
                return;
            }
            this.bombFlag = bombFlag;
        }
    }
}
