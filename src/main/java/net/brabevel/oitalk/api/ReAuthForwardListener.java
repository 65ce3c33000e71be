package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Reports the response to the callback; on an invalid token it re-authenticates first.
 */
class ReAuthForwardListener implements ApiClient.OnResponseListener {
    /**
     * The callback receives isImportant as the result and an empty string as the error, not the response
     * list.
     */
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final boolean isImportant;
    final String noticeId;

    ReAuthForwardListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, boolean isImportant, String noticeId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.isImportant = isImportant;
        this.noticeId = noticeId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(ok), isImportant, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // This listener is handed to the re-auth callback, so its fields carry the original
            // request into whatever follows re-auth.
            apiClient.doReAuth(new ReAuthNoticeImportantCallback(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
