/*
 * Handles the response to cancelling a good on a notice. On success it removes the local good
 * record for this notice and the current account. On an invalid token it re-authenticates through
 * NoticeGoodCancelRetry; otherwise it reports the error.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.database.DBManager;

class NoticeGoodCancelListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String noticeId;
    final Callbacks.Callback3 resultCallback;

    NoticeGoodCancelListener(ApiClient apiClient, String noticeId, Callbacks.Callback3 resultCallback) {
        this.apiClient = apiClient;
        this.noticeId = noticeId;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            // The existence check skips the delete when no local record is stored for this notice
            // and account.
            if (DBManager.getInstance().isExistNoticeGood(noticeId, App.getAccountId())) {
                DBManager.getInstance().deleteNoticeGood(noticeId, App.getAccountId());
            }
            if (resultCallback != null) {
                // Success passes errorCode and message rather than any data from the response
                // list.
                resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new NoticeGoodCancelRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
