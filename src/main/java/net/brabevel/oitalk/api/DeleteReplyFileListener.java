/*
 * Handles the server response to a reply-file delete. On success it removes the local row from the
 * notice, schedule or timeline reply table chosen by replyType, then reports to the caller. On an
 * invalid-token error it re-authenticates, and DeleteReplyFileRetryCallback resends the request
 * using the fields kept here.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteReplyFileListener implements ApiClient.OnResponseListener {

    /**
     * Only 0, 1 and 2 select a table; any other value deletes nothing locally but still reports
     * the success to the callback.
     */
    final int replyType;
    final String fileId;
    final Callbacks.Callback3 callback;
    /**
     * Not read in this class; kept for the retry, which resends with the same type.
     */
    final String type;
    final ApiClient apiClient;
    DeleteReplyFileListener(ApiClient apiClient, int replyType, String fileId, Callbacks.Callback3 callback, String type){
        this.apiClient = apiClient;
        this.replyType = replyType;
        this.fileId = fileId;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            // 0: notice, 1: schedule, 2: timeline
            if (replyType == 0) {
                DBManager.getInstance().deleteNoticeReplyFile(fileId);
            } else if (replyType == 1) {
                DBManager.getInstance().deleteScheduleReplyFile(fileId);
            } else if (replyType == 2) {
                DBManager.getInstance().deleteTimelineReplyFile(fileId);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), errorCode, message);
            }
        } else {
            // The caller gets nothing at this point; it hears from the retry callback instead.
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new DeleteReplyFileRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
