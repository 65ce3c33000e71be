package net.brabevel.oitalk.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.database.DBManager;

/**
 * Process-wide static cache of chatrooms keyed by _id, shared by every caller.
 */
public class Chatrooms {

    private static ConcurrentHashMap<String, Chatroom> chatroomsById = new ConcurrentHashMap<>();

    /**
     * Orders rooms newest first. The key is the last chat's reg_dt, or else the room's reg_dt, or
     * else "". Dates are compared as strings, so the order is chronological only if all dates
     * share one fixed-width format. Rooms with no date sort last.
     */
    private static final Comparator<Chatroom> recencyComparator = new Comparator<Chatroom>() {
        @Override
        public int compare(Chatroom lhs, Chatroom rhs) {
            String lhsDate = !TextUtils.isEmpty(lhs.reg_dt) ? lhs.reg_dt : "";
            String rhsDate = !TextUtils.isEmpty(rhs.reg_dt) ? rhs.reg_dt : "";

            LastChat lastLhsChat = lhs.last_chat;
            LastChat lastRhsChat = rhs.last_chat;

            lhsDate = (lastLhsChat != null && !TextUtils.isEmpty(lastLhsChat.reg_dt) ? lhs.last_chat.reg_dt : lhsDate);
            rhsDate = (lastRhsChat != null && !TextUtils.isEmpty(lastRhsChat.reg_dt) ? rhs.last_chat.reg_dt : rhsDate);

            return rhsDate.compareToIgnoreCase(lhsDate);
        }
    };

    /**
     * The callback runs on the background thread, not the UI thread.
     */
    public static void init(final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                loadChatrooms(callback);
            }
        });
    }
    /**
     * Reads the database on the calling thread.
     */
    public static void loadChatrooms(Callbacks.Callback0 callback) {
        List<Chatroom> list = DBManager.getInstance().getChatrooms("000000010000010001000000");
        addChatrooms(list);

        if(callback != null) {
            callback.onDone();
        }
    }
    public static void clears() {
        if(chatroomsById != null) {
            chatroomsById.clear();
        }
    }

    public static void uninit() {
        clears();
    }
    /**
     * Rooms with a different non-null group_id are ignored; a null group_id is accepted.
     */
    public static void addChatroom(Chatroom chatroom) {
        if(chatroom == null) return;
        if(chatroom.group_id != null && !chatroom.group_id.equals("000000010000010001000000")) return;

        Chatroom old = findChatroom(chatroom._id);
        if (old != null) {
            // Bomb and do-not-push flags stay with the cached room rather than the incoming copy.
            chatroom.bombFlag = old.isBomb();
            chatroom.setDoNotPushNotiTalk(old.isDoNotPushNotiTalk());
            String delLastChatId = DBManager.getInstance().getDelLastChatId(chatroom.group_id, chatroom._id);
            if (chatroom.last_chat != null && old.last_chat != null) {
                String newReg = !TextUtils.isEmpty(chatroom.last_chat.reg_dt) ? chatroom.last_chat.reg_dt : chatroom.reg_dt;
                String oldReg = !TextUtils.isEmpty(old.last_chat.reg_dt) ? old.last_chat.reg_dt : old.reg_dt;
                // The incoming last chat is older than the cached one. The cached preview is kept
                // if the incoming one has no id or is the deleted last chat.
                if (newReg.compareTo(oldReg) < 0) {
                    if (chatroom.last_chat.id == null || (chatroom.last_chat.id != null && chatroom.last_chat.id.equals(delLastChatId))) {
                        chatroom.last_chat = old.last_chat;
                    }
                } else {
                    // An incoming last chat that is new by id but has no emoticon, text or file id
                    // does not replace the cached preview.
                    if ((chatroom.last_chat.id != null && (chatroom.last_chat.id == null || !chatroom.last_chat.id.equals(delLastChatId)))
                            && TextUtils.isEmpty(chatroom.last_chat.msg.emoticon)
                            && TextUtils.isEmpty(chatroom.last_chat.msg.txt)
                            && (chatroom.last_chat.msg.file == null || TextUtils.isEmpty(chatroom.last_chat.msg.file._id))
                            && !chatroom.last_chat.id.equals(old.last_chat.id)) {
                        chatroom.last_chat = old.last_chat;
                    } else if (chatroom.last_chat.id == null || (chatroom.last_chat.id != null && chatroom.last_chat.id.equals(delLastChatId))) {
                        chatroom.last_chat = old.last_chat;
                    }
                }
            }
        }
        // Replaces any earlier entry with the same _id.
        chatroomsById.put(chatroom._id, chatroom);
    }
    public static void addChatrooms(List<Chatroom> chatrooms) {
        if (chatrooms != null && !chatrooms.isEmpty()) {
            for (Chatroom chatroom : chatrooms) {
                addChatroom(chatroom);
            }
        }
    }
    public static void removeChatroom(Chatroom chatroom) {
        if(chatroom == null) return;

        if(chatroomsById.containsKey(chatroom._id)) {
            chatroomsById.remove(chatroom._id);
        }
    }
    public static void removeChatroom(String chatroomId) {
        removeChatroom(findChatroom(chatroomId));
    }
    /**
     * Edits the cached object in place and does nothing if the room, last chat or message is
     * absent. The list is not re-sorted.
     */
    public static void updateLastChatMsg(String chatroomId, String lastChatId, String txt, String emoticon, String regDt) {
        Chatroom chatroom = Chatrooms.findChatroom(chatroomId);
        if(chatroom == null) return;
        LastChat lastChat = chatroom.last_chat;
        if(lastChat == null) return;
        ChatMessage message = lastChat.msg;
        if(message == null) return;
        lastChat.id = lastChatId;
        message.txt = txt;
        message.emoticon = emoticon;
        lastChat.reg_dt = regDt;
    }
    /**
     * Copies only the message and date; the cached last chat id is left unchanged.
     */
    public static void updateLastChatMsg(String chatroomId, LastChat lastChat) {
        Chatroom chatroom = Chatrooms.findChatroom(chatroomId);
        if(chatroom == null) return;
        chatroom.last_chat.msg = lastChat.msg;
        chatroom.last_chat.reg_dt = lastChat.reg_dt;
    }
    public static void updatePushAlert(String chatroomId, boolean isPushAlert) {
        Chatroom chatroom = findChatroom(chatroomId);
        if(chatroom == null) return;
        chatroom.setPushAlert(isPushAlert);
    }
    public static void updateDoNotPushNotiTalk(String chatroomId, boolean isDoNotPushNotiTalk) {
        Chatroom chatroom = findChatroom(chatroomId);
        if(chatroom == null) return;
        chatroom.setDoNotPushNotiTalk(isDoNotPushNotiTalk);
    }
    public static Chatroom findChatroom(String chatroomId) {
        // The empty check also guards ConcurrentHashMap.get, which rejects a null key.
        return chatroomsById.isEmpty() || TextUtils.isEmpty(chatroomId) ? null : chatroomsById.get(chatroomId);
    }
    /**
     * Returns a new sorted list. Rooms stored with a null group_id are kept in the map but left
     * out here.
     */
    public static List<Chatroom> getChatrooms() {
        List<Chatroom> list = new ArrayList<>();
        if(chatroomsById.isEmpty()) return list;

        try{
            for(String key : chatroomsById.keySet()) {
                Chatroom room = chatroomsById.get(key);
                if(room != null) {
                    if("000000010000010001000000".equals(room.group_id)) {
                        list.add(room);
                    }
                }
            }

            sort(list);
        }catch(Exception e) {
            e.printStackTrace();
        }

        return list;
    }
    public static int getCount() {
        // Counts every stored room, including those getChatrooms filters out.
        return chatroomsById.size();
    }

    /**
     * Returns the live map, so changes made through it alter the cache.
     */
    public static Map<String, Chatroom> getDatas() {
        return chatroomsById;
    }

    public static void sort(List<Chatroom> list) {
        if(list.isEmpty()) return;
        Collections.sort(list, recencyComparator);
    }

    /**
     * Sums over the filtered list only; zero or negative unread values add nothing.
     */
    public static int getUnreadCounts() {
        int counts = 0;

        List<Chatroom> list = Chatrooms.getChatrooms();
        if (list != null && !list.isEmpty()) {
            for (Chatroom cr : list) {
                if (cr.unread > 0) {
                    counts += cr.unread;
                }
            }
        }

        return counts;
    }

    public static boolean isEmpty() {
        return chatroomsById.isEmpty();
    }
}
