/*
 * After re-authentication, a result code of 0 fetches the replies again for the stored id with the
 * same callback. Any other code is forwarded to that callback if it is not null.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyRetry implements Callbacks.Callback3 {
    final FreeBoardReplyListener listener;

    FreeBoardReplyRetry(FreeBoardReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.getFreeBoardReply(listener.id, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
