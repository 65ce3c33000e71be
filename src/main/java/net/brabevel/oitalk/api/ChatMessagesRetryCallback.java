/*
 * Resumes a chat message fetch after reauthentication. A zero code reissues getChatMessages with
 * the stored listener's fields and the caller's callback; any other code goes to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatMessagesRetryCallback implements Callbacks.Callback3 {
    final ChatMessagesListener listener;

    ChatMessagesRetryCallback(ChatMessagesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int r, Object result, Object result_msg) {
        if (r == 0) {
            // The argument order follows getChatMessages, not the field order: lastId and syncDt
            // come before updateNoti and creatorId.
            listener.apiClient.getChatMessages(listener.groupId,
                listener.roomId,
                listener.lastId,
                listener.syncDt,
                listener.updateNoti,
                listener.creatorId,
                listener.resultCallback
            );
        } else {
            // The reauthentication values are forwarded, so the caller sees the reauth failure
            // rather than the original token error.
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(r, result, result_msg);
            }
        }
    }
}
