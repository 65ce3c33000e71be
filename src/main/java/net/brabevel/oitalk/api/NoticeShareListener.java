/*
 * Handles the response of a notice share request. A success reports the requested shareFlag to the
 * callback instead of any response data. An invalid-token error starts re-authentication with
 * ReAuthNoticeShareCallback, which resends the request with noticeId and shareFlag. Other failures
 * pass the error code and message on.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;

class NoticeShareListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callback3 callback;
    final boolean shareFlag;
    final String noticeId;
    NoticeShareListener(ApiClient apiClient, Callback3 callback, boolean shareFlag, String noticeId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.shareFlag = shareFlag;
        this.noticeId = noticeId;
    }
    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {
            if (callback != null)
                callback.onDone(apiClient.toResultCode(success), shareFlag, "");
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode))
                apiClient.doReAuth(new ReAuthNoticeShareCallback(NoticeShareListener.this));
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
