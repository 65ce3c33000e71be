/*
 * Handles the response to a notice modify. On success it hands the results to a NoticeInsertTask
 * on a background thread, which writes the notice and reports it. The fields keep every request
 * argument so NoticeModifyReAuthCallback can resend the same modify after an invalid-token error.
 * Other errors go straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

class NoticeModifyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String noticeId;
    final String title;
    final Content content;
    final boolean isOpened;
    final boolean isImportant;
    final List maps;

    NoticeModifyListener(ApiClient apiClient, String noticeId, Callbacks.Callback3 callback,
                         String title, Content content, boolean isOpened, boolean isImportant, List maps) {
        this.apiClient = apiClient;
        this.noticeId = noticeId;
        this.callback = callback;
        this.title = title;
        this.content = content;
        this.isOpened = isOpened;
        this.isImportant = isImportant;
        this.maps = maps;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            // On success the callback is invoked from the background task after the database
            // write, not on the thread that runs onDone.
            ThreadUtil.runOnBackgroundThread(new NoticeInsertTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new NoticeModifyReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
