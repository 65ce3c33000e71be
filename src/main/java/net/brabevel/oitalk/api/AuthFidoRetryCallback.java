/*
 * Completes re-authentication for AuthFidoListener: a code of 0 calls authFido again with the
 * listener's original callback, and any other code is passed unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AuthFidoRetryCallback implements Callbacks.Callback3 {
    AuthFidoListener listener;

    AuthFidoRetryCallback(AuthFidoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            listener.apiClient.authFido(listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
