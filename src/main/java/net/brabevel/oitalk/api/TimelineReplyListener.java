package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Handles the response to posting a timeline reply. Every posted field is kept so the post can be
 * sent again after re-auth.
 */
class TimelineReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final long groupId;
    final String partyId;
    final String timelineId;
    final String content;
    final List photos;
    final String tag;
    final String attachment;
    final String replyTo;

    TimelineReplyListener(ApiClient apiClient, Callbacks.Callback3 callback, long groupId, String partyId, String timelineId, String content, List photos, String tag, String attachment, String replyTo) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineId = timelineId;
        this.content = content;
        this.photos = photos;
        this.tag = tag;
        this.attachment = attachment;
        this.replyTo = replyTo;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            // The callback is invoked by TimelineReplySaveTask on a background thread once the
            // comments are stored.
            ThreadUtil.runOnBackgroundThread(new TimelineReplySaveTask(this, results, isSuccess));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // Re-auth runs first, and the post itself is repeated only if it succeeds.
            apiClient.doReAuth(new TimelineReplyRetryCallback(this));
        } else {
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }

}
