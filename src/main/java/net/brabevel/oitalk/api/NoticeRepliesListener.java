package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for the notice reply request. It keeps all request arguments so the call can be
 * resent after re-authentication.
 */
class NoticeRepliesListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final long noticeId;
    final String lastId;
    final String keyword;
    final String writerId;
    final List attachments;
    final String replyText;
    final String replyTo;
    final String replyMode;

    NoticeRepliesListener(ApiClient apiClient, Callbacks.Callback3 callback, long noticeId, String lastId, String keyword, String writerId, List attachments, String replyText, String replyTo, String replyMode) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
        this.lastId = lastId;
        this.keyword = keyword;
        this.writerId = writerId;
        this.attachments = attachments;
        this.replyText = replyText;
        this.replyTo = replyTo;
        this.replyMode = replyMode;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            // On success the reply is stored off the calling thread. The callback is answered from
            // there with the reply instead of the code and message.
            ThreadUtil.runOnBackgroundThread(new InsertNoticeReplyTask(this, results, success));
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            // With an expired token the request is retried after re-authentication, and the retry
            // answers the callback.
            this.apiClient.doReAuth(new ReAuthRetryNoticeReplies(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }

    }
}
