/*
 * Handles the response to a timeline reply comment modify. Success hands the results to a
 * TimelineReplyInsertTask on a background thread. An invalid-token error re-authenticates through
 * TimelineReplyCommentModifyReAuthCallback, which resends the stored comment id, text and
 * emoticon. Other errors reach the callback as code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineReplyCommentModifyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String commentId;
    final String text;
    final String emoticon;

    TimelineReplyCommentModifyListener(ApiClient apiClient, Callbacks.Callback3 callback, String commentId, String text, String emoticon) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.commentId = commentId;
        this.text = text;
        this.emoticon = emoticon;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            // On success the callback is run from the insert task, once per result, not from this
            // method.
            ThreadUtil.runOnBackgroundThread(new TimelineReplyInsertTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new TimelineReplyCommentModifyReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
