/*
 * Handles the response to deleting a reply's attached comment file. On success it removes the
 * local record from the notice, schedule or timeline reply table chosen by replyType, then reaches
 * the shared callback call. An invalid-token error re-authenticates and retries through
 * ReAuthRetryFileDelete without notifying the caller yet.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteReplyCommentFileListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final int replyType;
    final String commentFileId;
    final Callbacks.Callback3 callback;
    /**
     * targetId and replyKey identify the file for the resend, while commentFileId is the key for
     * the local delete; the three are held separately.
     */
    final String targetId;
    final String replyKey;

    DeleteReplyCommentFileListener(ApiClient apiClient, int replyType, String commentFileId, Callbacks.Callback3 callback, String targetId, String replyKey) {
        this.apiClient = apiClient;
        this.replyType = replyType;
        this.commentFileId = commentFileId;
        this.callback = callback;
        this.targetId = targetId;
        this.replyKey = replyKey;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            // 0: notice, 1: schedule, 2: timeline
            if (this.replyType == 0) {
                DBManager.getInstance().deleteNoticeReplyCommentFile(this.commentFileId);
            } else if (this.replyType == 1) {
                DBManager.getInstance().deleteScheduleReplyCommentFile(this.commentFileId);
            } else if (this.replyType == 2) {
                DBManager.getInstance().deleteTimelineReplyCommentFile(this.commentFileId);
            }

            // A replyType outside 0 to 2 skips the local delete but still reaches the callback
            // below.
            if (this.callback == null) {
                return;
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                this.apiClient.doReAuth(new ReAuthRetryFileDelete(this));
                return;
            }

            if (this.callback == null) {
                return;
            }
        }

        // Reached on success and on non-token failures alike, so the callback gets the same
        // (resultCode, code, message) shape in both cases.
        this.callback.onDone(this.apiClient.toResultCode(success), code, message);
    }
}
