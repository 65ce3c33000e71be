/*
 * Writes a fetched chat message response to the local database off the calling thread. It keeps
 * the last list entry and may first clear the room's stored messages and notification rows. It
 * then syncs that entry through DBManager, may add notification rows, and reports to the caller's
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.NotiTalkDB;

class ChatMessagesSaveTask implements Runnable {
    final ChatMessagesListener listener;
    final List list;
    final boolean success;
    final int code;
    final String message;

    ChatMessagesSaveTask(ChatMessagesListener listener, List list, boolean success, int code, String message) {
        this.listener = listener;
        this.list = list;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // only the last entry of the response is synced
        Api.ChatInfos.Data result = null;
        // Each element is cast in turn, so each must be an Api.ChatInfos.Data and list must be
        // non-null. For three entries, result ends as index 2; an empty list leaves it null.
        for (int i = 0; i < list.size(); ++i) {
            result = (Api.ChatInfos.Data) list.get(i);
        }
        // An empty list skips every database step, including the clearing, but the callback below
        // still runs.
        if (result != null) {
            if (listener.clearExisting) {
                DBManager.getInstance().deleteChatMessageAll(listener.groupId, listener.roomId);
                if (listener.updateNoti) {
                    NotiTalkDB.getInstance().delete(listener.groupId, listener.roomId);
                }
            }
            DBManager.getInstance().syncChatMessages(listener.groupId, listener.roomId, result);
            // Notification rows are added only when updateNoti is set and GroupDB accepts creatorId.
            if (listener.updateNoti && GroupDB.getInstance().isNorOrApt(listener.creatorId)) {
                NotiTalkDB.getInstance().adds(listener.groupId, listener.roomId, "", result);
            }
        }
        if (listener.resultCallback != null) {
            // ChatMessagesListener creates this task only with success true, so from there the
            // second argument is result, which may be null.
            listener.resultCallback.onDone(listener.apiClient.toResultCode(success), !success ? code : result, message);
        }
    }
}
