/*
 * Handles the server reply to a chat notice deletion. Results are ignored, and the outcome goes to
 * the caller's Callback3. An invalid-token error instead starts re-authentication with a
 * ChatNoticeDeleteRetryCallback, which reads this listener's fields to repeat the delete.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ChatNoticeDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String chatroomId;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            if (callback == null) {
                return;
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ChatNoticeDeleteRetryCallback(this));
                return;
            }
            if (callback == null) {
                return;
            }
        }
        // Success and non-token failures share this call, so on success the errorCode and
        // errorMessage are forwarded exactly as received.
        callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
    }

    ChatNoticeDeleteListener(ApiClient apiClient, Callbacks.Callback3 callback, String chatroomId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.chatroomId = chatroomId;
    }
}
