/*
 * Holds a process-wide static cache of chat messages per group, with two indexes. One index is
 * keyed by server message id; the other is keyed by request number and holds messages whose _id is
 * still empty. add files a message by whether it has an _id and, once it does, drops its
 * request-number entry, so a message moves from the second index to the first. find and isExist
 * pick the index the same way. The remove methods drop a group's entry once its map is empty.
 * Callers on any thread share the same ConcurrentHashMap instances.
 */
package net.brabevel.oitalk.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Chat;

public class BCMessages {
    /**
     * Group id to (message _id to message); only messages with a non-empty _id are stored here.
     */
    private static Map<String, ConcurrentHashMap<String, Chat>> messagesById = new ConcurrentHashMap();
    /**
     * Group id to (req_no to message); holds messages added while their _id was empty.
     */
    private static Map<String, ConcurrentHashMap<Long, Chat>> messagesByReqNo = new ConcurrentHashMap();

    public static void add(String group_id, Chat msg) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(msg._id)) {
            ((ConcurrentMap<String, ConcurrentHashMap<Long, Chat>>) messagesByReqNo).putIfAbsent(group_id, new ConcurrentHashMap<Long, Chat>());
            ConcurrentHashMap<Long, Chat> msgList = messagesByReqNo.get(group_id);
            if (msgList != null) {
                msgList.put(Long.valueOf(msg.req_no), msg);
                return;
            }
            return;
        }
        if (!messagesById.containsKey(group_id)) {
            messagesById.put(group_id, new ConcurrentHashMap());
        }
        ConcurrentHashMap<String, Chat> msgList2 = messagesById.get(group_id);
        if (msgList2 != null) {
            msgList2.put(msg._id, msg);
        }
        // Moves the message out of the pending index. For example, req_no 42 added first with an
        // empty _id and later with _id set ends up only in messagesById.
        remove(group_id, msg.req_no);
    }

    public static void clear() {
        if (messagesById != null) {
            messagesById.clear();
        }
        if (messagesByReqNo != null) {
            messagesByReqNo.clear();
        }
    }

    /**
     * Looks up by req_no when _id is empty, otherwise by _id. Returns null for an empty group id
     * or when the chosen index has no map for the group.
     */
    public static Chat find(String group_id, String _id, long req_no) {
        if (TextUtils.isEmpty(group_id)) {
            return null;
        }
        Chat chat = null;
        if (TextUtils.isEmpty(_id)) {
            ConcurrentMap<Long, Chat> msgList = null;
            if (!messagesByReqNo.isEmpty()) {
                msgList = messagesByReqNo.get(group_id);
            }
            return (msgList == null || msgList.isEmpty()) ? null : msgList.get(Long.valueOf(req_no));
        }

        ConcurrentMap<String, Chat> msgList2 = null;
        if (!messagesById.isEmpty()) {
            msgList2 = messagesById.get(group_id);
        }
        if (msgList2 != null && !msgList2.isEmpty()) {
            chat = msgList2.get(_id);
        }
        return chat;
    }

    /**
     * Returns only entries from the id index whose isImg() is true, so pending messages are never
     * included. The order follows the map's key iteration, not send order.
     */
    public static List<Chat> getImagesWithVideos(String roomId) {
            ConcurrentHashMap<String, Chat> msgList = messagesById.get(roomId);
            List<Chat> images = new ArrayList<>();

            if (msgList != null && !msgList.isEmpty()) {
                for (String key : msgList.keySet()) {
                    Chat chat = msgList.get(key);
                    if (chat != null && chat.isImg()) {
                        images.add(chat);
                    }
                }
            }

            return images;
        }

    /**
     * True when either index holds at least one message for the group.
     */
    public static boolean isExist(String group_id) {
        if (Utils.isEmpty(group_id)) {
            return false;
        }
        if (messagesById.get(group_id) == null || messagesById.get(group_id).isEmpty()) {
            return messagesByReqNo.get(group_id) != null && !messagesByReqNo.get(group_id).isEmpty();
        }
        return true;
    }

    /**
     * Chooses the index as find does: by req_no when _id is empty, otherwise by _id.
     */
    public static boolean isExist(String group_id, String _id, long req_no) {
        ConcurrentMap<Long, Chat> msgList;
        if (TextUtils.isEmpty(group_id)) {
            return false;
        }
        if (TextUtils.isEmpty(_id)) {
            if (messagesByReqNo.isEmpty()) {
                msgList = null;
            } else {
                msgList = messagesByReqNo.get(group_id);
            }
            if (msgList == null || msgList.isEmpty()) {
                return false;
            }
            return msgList.containsKey(Long.valueOf(req_no));
        }
        ConcurrentMap<String, Chat> msgList2 = null;
        if (!messagesById.isEmpty()) {
            msgList2 = messagesById.get(group_id);
        }
        if (msgList2 == null || msgList2.isEmpty()) {
            return false;
        }
        return msgList2.containsKey(_id);
    }

    public static void remove(String group_id, long req_no) {
        if (messagesByReqNo.isEmpty()) {
            return;
        }
        ConcurrentHashMap<Long, Chat> msgList = messagesByReqNo.get(group_id);
        if (msgList != null && msgList.containsKey(Long.valueOf(req_no))) {
            msgList.remove(Long.valueOf(req_no));
        }
        // Removing the emptied group entry keeps isExist(group_id) accurate once the group's last
        // pending message is gone.
        if (msgList == null || msgList.isEmpty()) {
            messagesByReqNo.remove(group_id);
        }
    }

    public static void remove(String group_id, String _id) {
        if (messagesById.isEmpty()) {
            return;
        }
        ConcurrentHashMap<String, Chat> msgList = messagesById.get(group_id);
        if (msgList != null && msgList.containsKey(_id)) {
            msgList.remove(_id);
        }
        if (msgList == null || msgList.isEmpty()) {
            messagesById.remove(group_id);
        }
    }

    /**
     * Changes only a message found in the id index. A message that exists only under its req_no is
     * left unchanged.
     */
    public static void resetBombTime(String group_id, String _id, long bombCountDown, int status) {
        if (TextUtils.isEmpty(group_id)) {
            return;
        }
        ConcurrentMap<String, Chat> msgList = null;
        if (!messagesById.isEmpty()) {
            msgList = messagesById.get(group_id);
        }
        if (msgList != null && !msgList.isEmpty()) {
            Chat msg = msgList.get(_id);
            if (msg != null) {
                msg.setBombTime(bombCountDown);
                msg.setBombCountdown(status);
            }
        }
    }
}
