/*
 * Handles a timeline reply sync response. On success it takes the last TimelineReplySync.Data in
 * the results and passes it to the callback with the result code, then inserts its replies on a
 * separate thread. An invalid-token error leads to re-authentication and a retry, and other
 * failures report the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineReplySyncListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String timelineId;
    final String partyId;
    final String timelineReplySyncDt;

    TimelineReplySyncListener(ApiClient apiClient, Callbacks.Callback3 callback, String timelineId, String partyId, String timelineReplySyncDt) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.timelineId = timelineId;
        this.partyId = partyId;
        this.timelineReplySyncDt = timelineReplySyncDt;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            Api.TimelineReplySync.Data data = null;

            // With results [d1, d2], only d2 is passed on and stored.
            for (int i = 0; i < results.size(); ++i) {
                data = (Api.TimelineReplySync.Data) results.get(i);
            }

            if (this.callback != null) {
                // On success the second argument is the Data object rather than the response code,
                // and the message is empty.
                this.callback.onDone(this.apiClient.toResultCode(success), data, "");
            }

            // the replies are stored after the caller has been notified
            (new Thread(new InsertTimelineRepliesTask(this, data))).start();
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            // After re-authentication, getListNoticeReply is called with the stored timelineId,
            // partyId and timelineReplySyncDt.
            this.apiClient.doReAuth(new ReAuthRetryListNoticeReply(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }

    }
}
