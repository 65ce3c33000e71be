/*
 * Calls getMessage again for the stored messageId once re-authentication returns result code 0.
 * For any other code, the callback, when set, receives the code, value and extra unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class MessageRetry implements Callbacks.Callback3 {
    final MessageListener listener;

    MessageRetry(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.getMessage(listener.messageId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
