package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Runs after doReAuth. An errCode of 0 means re-authentication succeeded.
 */
class FreeBoardReplyGoodReAuthCallback implements Callbacks.Callback3 {
    FreeBoardReplyGoodListener listener;
    FreeBoardReplyGoodReAuthCallback(FreeBoardReplyGoodListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            // 재인증 성공하면 Api 재호출.
            listener.apiClient.deleteNoticeFile(listener.key, listener.callback);
        } else {
            // 재인증 실패하면 그대로 응답 전달
            if (listener.callback != null) {
                // The caller receives the re-auth result code, not the code from the original
                // request.
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
