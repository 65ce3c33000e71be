/*
 * Handles the response of a notice reply modify request. A success hands the returned replies to
 * NoticeReplyRunnable on a background thread, which stores them and reports each one to the
 * callback. An invalid-token error starts re-authentication with ReAuthNoticeReplyCallback. Any
 * other failure reaches the callback with its error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler that keeps noticeCommentId, text and emoticon so the modify request can be sent
 * again after re-authentication.
 */
class NoticeReplyModifyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callback3 callback;
    final String noticeCommentId;
    final String text;
    final String emoticon;

    NoticeReplyModifyListener(ApiClient apiClient, Callback3 callback, String noticeCommentId, String text, String emoticon) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeCommentId = noticeCommentId;
        this.text = text;
        this.emoticon = emoticon;
    }

    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {
            // The callback is not called here on success. NoticeReplyRunnable calls it once per
            // list item, so an empty list produces no callback at all.
            ThreadUtil.runOnBackgroundThread(new NoticeReplyRunnable(this, list, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)){
                apiClient.doReAuth(new ReAuthNoticeReplyCallback(NoticeReplyModifyListener.this));
            }
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
