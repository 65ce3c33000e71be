/*
 * Handles the server's answer to deleting timeline files. Success and ordinary failures go to
 * resultCallback if it is set. An invalid token starts re-authentication, and
 * TimelineFilesDeleteRetryCallback then reads timelineId, files and resultCallback to resend the
 * delete.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineFilesDeleteListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String timelineId;
    /**
     * Used only when TimelineFilesDeleteRetryCallback passes it back for the resend.
     */
    final List files;

    TimelineFilesDeleteListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String timelineId, List files) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.timelineId = timelineId;
        this.files = files;
    }

    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        // Success stores nothing. The callback gets the success code with errorCode and
        // description, the same argument shape as a failure.
        if (resultSuccess) {
            if (resultCallback != null)
                resultCallback.onDone(apiClient.toResultCode(true), errorCode, description);
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                // Nothing is reported here. The retry callback either resends the delete or
                // forwards the failed re-auth result.
                apiClient.doReAuth(new TimelineFilesDeleteRetryCallback(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);

            }
        }
    }

}
