/*
 * Handles the server's answer to deleting a schedule reply. The local row for replyId is removed
 * only after the server reports success, so a failed request leaves the local copy in place. An
 * invalid token reauthenticates through DeleteScheduleReplyReauth, which sends the delete again.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteScheduleReplyCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String replyId;
    final Callbacks.Callback3 callback;

    DeleteScheduleReplyCallback(ApiClient apiClient, String replyId, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.replyId = replyId;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // Runs inside onDone before the callback, so when the caller hears of success the
            // local row is already gone.
            DBManager.getInstance().deleteScheduleReply(replyId, false);
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), code, msg);
            }
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new DeleteScheduleReplyReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
