package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-auth, code 0 calls putOidriver again with the same fields and enabled flag; other codes
 * go to the callback unchanged.
 */
class OidriverInfoReAuthCallback implements Callbacks.Callback3 {
    final OidriverInfoListener listener;

    OidriverInfoReAuthCallback(OidriverInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.putOidriver(listener.accountId, listener.enabled, listener.number, listener.platNo, listener.force, listener.start, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
