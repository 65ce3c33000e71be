/*
 * Completes re-authentication for OidriverCallerListener: a code of 0 calls getOidrivers again
 * with only the original callback, and any other code is passed unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OidriverRetryCallback implements Callbacks.Callback3 {
    OidriverCallerListener listener;
    OidriverRetryCallback(OidriverCallerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            listener.apiClient.getOidrivers(listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);

            }
        }
    }
}
