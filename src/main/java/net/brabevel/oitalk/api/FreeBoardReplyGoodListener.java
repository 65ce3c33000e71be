/*
 * Handles the response of the free-board reply good request and gives the payload to the caller's
 * callback on success. On an invalid-token error, doReAuth gets a FreeBoardReplyGoodReAuthCallback
 * that wraps this listener. Other failures send the result code, error code and message to the
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * 자유게시판 댓글 좋아요 API
 *
 */
class FreeBoardReplyGoodListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    String idx;
    FreeBoardReplyGoodListener(ApiClient apiClient, Callbacks.Callback3 callback, String idx) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.idx = idx;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {
        if (success) {
            Api.FreeBoardReplyGood payload = null;

            // The loop keeps only the last element of seq, so earlier elements are dropped. An
            // empty seq leaves payload null, and the callback receives that null.
            for (int i = 0; i < seq.size(); i++) {
                payload = ((Api.FreeBoardReplyGood) seq.get(i));
            }

            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), payload, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 만료
                apiClient.doReAuth(new FreeBoardReplyGoodReAuthCallback(FreeBoardReplyGoodListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
