/*
 * Keeps the inputs of a schedule comment reply request so that it can be resent, and routes the
 * server reply. Success passes the items to ScheduleCommentInsertTask on a background thread. An
 * invalid-token error retries after re-authentication via ScheduleCommentReplyReAuthCallback.
 * Other failures call back at once.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ScheduleCommentReplyResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    long reqNo;
    String commentId;
    String text;
    String emoticon;
    List maps;
    String resizedPath;
    String thumbPath;
    String contentType;


    ScheduleCommentReplyResponse(ApiClient apiClient, Callbacks.Callback3 callback, long reqNo, String commentId, String text, String emoticon, List maps, String resizedPath, String thumbPath, String contentType) {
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
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        // The callback's second argument depends on the path: on failure it is the int error code,
        // while the success path delivers a ScheduleReply, or null, from the task.
        if (success) {
            ThreadUtil.runOnBackgroundThread(new ScheduleCommentInsertTask(this, items, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new ScheduleCommentReplyReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
