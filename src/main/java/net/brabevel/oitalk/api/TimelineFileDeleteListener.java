/*
 * Handles the response to deleting a timeline file. On success, and on any failure other than a
 * token error, the callback gets the result code, status and message. A token error instead starts
 * re-authentication with a TimelineFileDeleteRetry, which repeats the delete for the stored
 * fileId.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineFileDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String fileId;
    final Callbacks.Callback3 callback;

    TimelineFileDeleteListener(ApiClient apiClient, Callbacks.Callback3 callback, String fileId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.fileId = fileId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            if (callback != null)
                callback.onDone(apiClient.toResultCode(success), status, statusMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new TimelineFileDeleteRetry(this));
            } else {
                if (callback != null)
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
            }
        }

    }
}
