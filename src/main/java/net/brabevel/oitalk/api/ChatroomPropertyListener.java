/*
 * Handles the response to a chatroom-property request for one room and key: success reports the
 * last Chatroom in the list, an invalid token triggers re-auth through ChatroomPropertyRetry, and
 * other failures report the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Chatroom;

class ChatroomPropertyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String roomId;
    /**
     * roomId and propertyKey are read only by ChatroomPropertyRetry when it resends the request.
     */
    final String propertyKey;

    ChatroomPropertyListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String roomId, String propertyKey) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.roomId = roomId;
        this.propertyKey = propertyKey;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            Chatroom result = null;
            for (int i = 0; i < lists.size(); i++) {
                result = (Chatroom) lists.get(i);
            }
            if (resultCallback != null) {
                // ok is true on this branch, so the second argument is always the Chatroom, or
                // null when the list is empty.
                resultCallback.onDone(apiClient.toResultCode(ok), (!ok) ? errorCode : result, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ChatroomPropertyRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
