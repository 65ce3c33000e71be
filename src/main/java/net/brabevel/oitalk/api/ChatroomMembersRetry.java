/*
 * Runs as the doReAuth callback for ChatroomMembersListener. A result code of 0 resends
 * getChatroomMembers with the listener's roomId and original callback. Any other code goes to that
 * callback with its result and error unchanged, if a callback is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Fired after re-auth; fetches the chatroom members again if re-auth succeeded.
 */
class ChatroomMembersRetry implements Callbacks.Callback3 {
    final ChatroomMembersListener listener;

    ChatroomMembersRetry(ChatroomMembersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.getChatroomMembers(listener.roomId, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
