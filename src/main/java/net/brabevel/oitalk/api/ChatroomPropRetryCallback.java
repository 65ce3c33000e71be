/*
 * After re-auth, status 0 repeats getChatroomPropMulti with the handler's id, token and done
 * callback. Any other status, object and message go to done unchanged when done is not null.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatroomPropRetryCallback implements Callbacks.Callback3 {
    final ChatroomsResponseHandler handler;

    ChatroomPropRetryCallback(ChatroomsResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            handler.apiClient.getChatroomPropMulti(handler.id, handler.token, handler.done);
        } else if (handler.done != null) {
            handler.done.onDone(statusCode, _object, message);
        }
    }
}
