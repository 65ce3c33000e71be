/*
 * Runs after re-auth for ChatroomPropertyListener: a result code of 0 resends getChatroomProperty
 * with the stored room, key and original callback, and any other code is passed to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatroomPropertyRetry implements Callbacks.Callback3 {
    final ChatroomPropertyListener listener;

    ChatroomPropertyRetry(ChatroomPropertyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.getChatroomProperty(listener.roomId, listener.propertyKey, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
