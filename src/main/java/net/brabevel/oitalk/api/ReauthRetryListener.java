/*
 * Handles the response of deleting one notice file. A success and a non-token error both send the
 * result code, error code and message to the callback, and seq is not used. An invalid-token error
 * calls doReAuth with a NoticeFileReauthCallback, which reads fileId and callback from this
 * listener to repeat deleteNoticeFile.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * 인증 재시도(api 재인증용)
 *
 */
class ReauthRetryListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    /**
     * fileId is not read in this class. It is kept only so NoticeFileReauthCallback can repeat the
     * deletion.
     */
    String fileId;
    ReauthRetryListener(ApiClient apiClient, Callbacks.Callback3 callback, String fileId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.fileId = fileId;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new NoticeFileReauthCallback(ReauthRetryListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
