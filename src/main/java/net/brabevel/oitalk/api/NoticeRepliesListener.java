/*
 * Handles the response to posting a notice reply. Success passes the results to
 * InsertNoticeReplyTask, which stores the reply and then calls the callback. An invalid-token
 * error re-authenticates and resends through ReAuthRetryNoticeReplies, and any other failure
 * reports the code and message to the callback directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class NoticeRepliesListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * reqNo through fileName mirror the noticeReplies arguments one for one, so the retry can send
     * an identical request.
     */
    final long reqNo;
    final String noticeId;
    final String text;
    final String emoticon;
    final List maps;
    final String mediaPath;
    final String thumbPath;
    final String fileName;

    NoticeRepliesListener(ApiClient apiClient, Callbacks.Callback3 callback, long reqNo, String noticeId, String text, String emoticon, List maps, String mediaPath, String thumbPath, String fileName) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.reqNo = reqNo;
        this.noticeId = noticeId;
        this.text = text;
        this.emoticon = emoticon;
        this.maps = maps;
        this.mediaPath = mediaPath;
        this.thumbPath = thumbPath;
        this.fileName = fileName;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new InsertNoticeReplyTask(this, results, success));
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetryNoticeReplies(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }

    }
}
