/*
 * Handles the response to a schedule reply comment modify. Success passes the results to a
 * ScheduleReplyListWriter on a background thread. An invalid-token error re-authenticates through
 * ReplyCommentModifyReAuthCallback, which resends the stored comment id, text and emoticon. Other
 * errors are reported to the callback as code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ReplyCommentModifyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String commentId;
    final String text;
    final String emoticon;

    ReplyCommentModifyListener(ApiClient apiClient, Callbacks.Callback3 callback, String commentId, String text, String emoticon) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.commentId = commentId;
        this.text = text;
        this.emoticon = emoticon;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            // No callback is made here on success; the listener itself is handed to the writer
            // along with the results.
            ThreadUtil.runOnBackgroundThread(new ScheduleReplyListWriter(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ReplyCommentModifyReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
