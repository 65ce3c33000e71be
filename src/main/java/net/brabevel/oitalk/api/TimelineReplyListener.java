/*
 * Handles the result of posting a reply to a timeline comment. Success stores the returned
 * comments on a background thread with TimelineReplySaveTask. An invalid token starts re-auth
 * through TimelineReplyRetryCallback, and other failures report the error code and message to the
 * caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * The fields from reqNo through contentType are not read in this class. They are kept so that
     * the retry after re-auth can send exactly the same reply again.
     */
    final long reqNo;
    final String commentId;
    final String text;
    final String emoticon;
    final List maps;
    final String resizedPath;
    final String thumbPath;
    final String contentType;

    TimelineReplyListener(ApiClient apiClient, Callbacks.Callback3 callback, long reqNo, String commentId, String text, String emoticon, List maps, String resizedPath, String thumbPath, String contentType) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.reqNo = reqNo;
        this.commentId = commentId;
        this.text = text;
        this.emoticon = emoticon;
        this.maps = maps;
        this.resizedPath = resizedPath;
        this.thumbPath = thumbPath;
        this.contentType = contentType;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            ThreadUtil.runOnBackgroundThread(new TimelineReplySaveTask(this, results, isSuccess));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TimelineReplyRetryCallback(this));
        } else {
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }

}
