/*
 * Completes re-authentication for OidriverCallLogListener. Code 0 requests the call log again with
 * the stored tranId and callback; any other code is forwarded to that callback with the re-auth
 * arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OidriverCallLogReAuthCallback implements Callbacks.Callback3 {
    final OidriverCallLogListener listener;

    OidriverCallLogReAuthCallback(OidriverCallLogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.getOidriverCallLog(listener.tranId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
