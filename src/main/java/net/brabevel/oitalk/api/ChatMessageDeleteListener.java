/*
 * Handles the response to a chat-message delete request. On success, and on any failure other than
 * a token error, the callback gets the result code, status and status message. A token error
 * instead starts re-authentication with a ChatMessageDeleteRetry, which repeats the delete for the
 * stored messageId.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ChatMessageDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String messageId;
    final Callbacks.Callback3 callback;

    ChatMessageDeleteListener(ApiClient apiClient, Callbacks.Callback3 callback, String messageId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.messageId = messageId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            if (callback != null)
                callback.onDone(apiClient.toResultCode(success), status, statusMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new ChatMessageDeleteRetry(this));
            } else {
                if (callback != null)
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
            }
        }

    }
}
