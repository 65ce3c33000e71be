/*
 * Receives the result of deleting several files from a notice. A success carries no payload, so
 * the callback gets the result code with the received error code and message. On an invalid-token
 * error, doReAuth gets a NoticeFilesRetryCallback that wraps this listener. Other errors go to the
 * callback the same way a success does.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class NoticeFilesDeleteListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    String noticeId;
    List fileList;
    NoticeFilesDeleteListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId, List fileList) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
        this.fileList = fileList;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {

        if (success) {
            if (callback != null) {
                // seq is not read. The success call passes errCode and errMessage in the same
                // positions as the failure call below.
                callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
            }
        } else {
            // An invalid token means re-authenticate, then retry with the same noticeId and
            // fileList.
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new NoticeFilesRetryCallback(NoticeFilesDeleteListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
