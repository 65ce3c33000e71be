/*
 * Continues a notice reply post after re-authentication. Result code 0 calls noticeReplies again
 * with every stored request value, from reqNo through fileName, and the original callback; any
 * other code reaches that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Callback handed to doReAuth by NoticeRepliesListener.
 */
class ReAuthRetryNoticeReplies implements Callbacks.Callback3 {

    final NoticeRepliesListener listener;

    ReAuthRetryNoticeReplies(NoticeRepliesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            // The same reqNo is passed again, so the resent request carries the number the first
            // one had.
            this.listener.apiClient
                    .noticeReplies(this.listener.reqNo, this.listener.noticeId, this.listener.text, this.listener.emoticon, this.listener.maps, this.listener.mediaPath,
                            this.listener.thumbPath, this.listener.fileName, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
