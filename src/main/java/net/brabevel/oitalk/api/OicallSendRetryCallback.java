/*
 * Resumes an oicall send after reauthentication. Code zero calls oicallSender again with the
 * listener's groupId, userId, phoneNumberE164 and callback; any other code is forwarded to that
 * callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OicallSendRetryCallback implements Callbacks.Callback3 {
    final OicallSendListener listener;
    OicallSendRetryCallback(OicallSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int r, Object r1, Object r2) {
        if (r == 0) {
            listener.apiClient.oicallSender(listener.groupId,
                listener.userId,
                listener.phoneNumberE164,
                listener.callback
            );
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(r, r1, r2);
            }
        }
    }
}
