/*
 * Handles the response to marking a timeline item as important or not. On success, the callback
 * receives the requested flag as its value; this echoes what was asked, not anything read from the
 * response list. A token error re-authenticates with a TimelineImportantRetry. Other failures
 * report the status and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineImportantListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String timelineId;
    final boolean important;
    final Callbacks.Callback3 callback;

    TimelineImportantListener(ApiClient apiClient, Callbacks.Callback3 callback, boolean important, String timelineId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.important = important;
        this.timelineId = timelineId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), important, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new TimelineImportantRetry(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
                }
            }
        }
    }
}
