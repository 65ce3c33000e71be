/*
 * Used as the doReAuth callback for ReauthRetryListener, which holds one notice fileId. It reads
 * that fileId and the original callback from the listener, so deleteNoticeFile is repeated for the
 * same file and the error reaches the same caller.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeFileReauthCallback implements Callbacks.Callback3 {
    ReauthRetryListener listener;
    NoticeFileReauthCallback(ReauthRetryListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            // 재인증 성공하면 Api 재호출.
            listener.apiClient.deleteNoticeFile(listener.fileId, listener.callback);
        } else {
            // 재인증 실패하면 그대로 응답 전달
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
