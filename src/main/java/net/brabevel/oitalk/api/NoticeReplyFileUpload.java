/*
 * Handles the server's reply to a notice-reply file upload. Success queues a NoticeReplyFileSave
 * through ThreadUtil.runOnBackgroundThread, which stores the result and removes the local files.
 * An invalid token starts doReAuth with a NoticeReplyFileReauth, which sends the upload again with
 * the same fields. Any other failure reports toResultCode, the code and msg to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class NoticeReplyFileUpload implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final String partyId;
    final String noticeId;
    final String commentId;
    /**
     * Local paths of the original file and its thumbnail. They are kept for a resend and deleted
     * by NoticeReplyFileSave after success, but left in place on failure.
     */
    final String orgFilePath;
    final String thumFilePath;
    final Callbacks.Callback3 callback;
    /**
     * Comes last in this constructor, while noticeReplyFileAdd takes it just before the callback.
     */
    final String filename;

    NoticeReplyFileUpload(ApiClient apiClient, String groupId, String partyId, String noticeId, String commentId, String orgFilePath, String thumFilePath, Callbacks.Callback3 callback, String filename) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.partyId = partyId;
        this.noticeId = noticeId;
        this.commentId = commentId;
        this.orgFilePath = orgFilePath;
        this.thumFilePath = thumFilePath;
        this.callback = callback;
        this.filename = filename;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new NoticeReplyFileSave(this, items, success));
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new NoticeReplyFileReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
