package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

/**
 * Handles the notice modify response. It keeps all request fields so the re-auth path can resend
 * the same edit.
 */
class NoticeModifyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String accountId;
    final String noticeId;
    final Content content;
    final boolean isPublic;
    final boolean isUrgent;
    final List attachments;

    NoticeModifyListener(ApiClient apiClient, String accountId, Callbacks.Callback3 callback,
                         String noticeId, Content content, boolean isPublic, boolean isUrgent, List attachments) {
        this.apiClient = apiClient;
        this.accountId = accountId;
        this.callback = callback;
        this.noticeId = noticeId;
        this.content = content;
        this.isPublic = isPublic;
        this.isUrgent = isUrgent;
        this.attachments = attachments;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        // Success hands off to NoticeInsertTask on a background thread, which saves the notice and
        // then calls the callback; nothing is reported from here.
        if (success) {
            ThreadUtil.runOnBackgroundThread(new NoticeInsertTask(this, results, success));
        } else {
            // An invalid token triggers re-auth and a retry instead of an error.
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
