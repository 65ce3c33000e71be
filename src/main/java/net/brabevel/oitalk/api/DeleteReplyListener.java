/*
 * Handles the response to deleting a reply. On success it notifies the callback and then deletes
 * the reply row locally. An invalid-token error re-authenticates through
 * DeleteReplyReAuthCallback, which retries with the stored reply id; other errors are reported to
 * the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String replyId;

    DeleteReplyListener(ApiClient apiClient, Callbacks.Callback3 callback, String replyId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.replyId = replyId;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            if (callback != null) {
                // On success the callback still receives errorCode and error as its second and
                // third arguments, not a result object. The local delete runs only after this call
                // returns.
                callback.onDone(apiClient.toResultCode(success), errorCode, error);
            }
            //also remove this reply from DB
            DBManager.getInstance().deleteReply(replyId, false);
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new DeleteReplyReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
