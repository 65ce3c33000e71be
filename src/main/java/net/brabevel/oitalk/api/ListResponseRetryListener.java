/*
 * Holds a reply request's arguments so the helpers built in onDone can read them through this
 * listener. Success hands the results to a NoticeReplySaver on a background thread. An
 * invalid-token error starts re-auth with a NoticeCommentReplyRetry, and other errors go to
 * resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ListResponseRetryListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;

    /**
     * None of these fields is read in this class; they are carried for the helper objects
     * constructed in onDone.
     */
    final long reqNo;
    final String replyId;
    final String text;
    final String emoticon;
    final List maps;
    final String originalFile;
    final String thumbnailFile;
    final String fileName;

    ListResponseRetryListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, long reqNo, String replyId, String text, String emoticon, List maps, String originalFile, String thumbnailFile, String fileName) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.reqNo = reqNo;
        this.replyId = replyId;
        this.text = text;
        this.emoticon = emoticon;
        this.maps = maps;
        this.originalFile = originalFile;
        this.thumbnailFile = thumbnailFile;
        this.fileName = fileName;
    }


    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, final String description) {
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new NoticeReplySaver(this, results, resultSuccess));

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new NoticeCommentReplyRetry(this));
            } else {
                // The failure path passes the error code and description in place of any results.
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }
    }

}
