/*
 * Routes the server reply to a chat room rename. Success and ordinary failures go to the caller's
 * callback. An invalid-token error starts re-authentication, and its ChatRoomRenameRetryCallback
 * reads roomId and roomName from here to send the rename again.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ChatRoomRenameListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String roomId;
    final String roomName;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            if (callback != null) {
                // Results are not read, and the payload and description are empty strings, so on
                // success the caller sees only the result code.
                callback.onDone(apiClient.toResultCode(success), "", "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ChatRoomRenameRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    ChatRoomRenameListener(ApiClient apiClient, Callbacks.Callback3 callback, String roomId, String roomName) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.roomId = roomId;
        this.roomName = roomName;
    }
}
