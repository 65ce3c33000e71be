/*
 * Repeats the reply-add request once re-authentication reports result code 0, reusing the
 * listener's board id, content, attachments and callback. Any other code reaches that callback
 * exactly as it was received.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyAddRetry implements Callbacks.Callback3 {
    final FreeBoardReplyAddListener listener;

    FreeBoardReplyAddRetry(FreeBoardReplyAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.FreeBoardReplyAdd(listener.boardId, listener.content, listener.attachments, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
