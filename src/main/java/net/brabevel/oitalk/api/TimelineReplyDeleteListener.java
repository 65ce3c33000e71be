/*
 * Handles the response to deleting a timeline reply. On success it removes the reply from the
 * local database by replyId and then reports. On an invalid token it re-authenticates through
 * TimelineReplyDeleteRetry; otherwise it reports the error.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplyDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String replyId;
    final Callbacks.Callback3 resultCallback;
    /**
     * timelineId is not used here; the retry needs it together with replyId to resend the delete.
     */
    final String timelineId;

    TimelineReplyDeleteListener(ApiClient apiClient, String replyId, Callbacks.Callback3 resultCallback, String timelineId) {
        this.apiClient = apiClient;
        this.replyId = replyId;
        this.resultCallback = resultCallback;
        this.timelineId = timelineId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            // The local row is removed before the callback runs, so code reacting to the callback
            // no longer finds it.
            DBManager.getInstance().deleteTiemelineReply(replyId, false);
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TimelineReplyDeleteRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
