package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Listener for a notice-reply file upload. It holds every upload argument so noticeReplyFileAdd
 * can be sent again unchanged after reauth.
 */
class NoticeReplyFileUpload implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String noticeId;
    final String replyId;
    final String userId;
    final String fileName;
    final String mediaId;
    final String mediaPath;
    final Callbacks.Callback3 callback;
    final String extra;

    NoticeReplyFileUpload(ApiClient apiClient, String noticeId, String replyId, String userId, String fileName, String mediaId, String mediaPath, Callbacks.Callback3 callback, String extra) {
        this.apiClient = apiClient;
        this.noticeId = noticeId;
        this.replyId = replyId;
        this.userId = userId;
        this.fileName = fileName;
        this.mediaId = mediaId;
        this.mediaPath = mediaPath;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // Saving the result and deleting the media run on a background thread, and the
            // caller's callback is invoked from that task.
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
