/*
 * After re-auth, a result of 0 sends the keep-alive again through putAccountKeepAlive with the
 * stored accountId and the original callback, and any other result goes to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AccountKeepAliveReAuthCallback implements Callbacks.Callback3 {
    final AccountKeepAliveListener listener;

    AccountKeepAliveReAuthCallback(AccountKeepAliveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        if (result == 0) {
            listener.apiClient.putAccountKeepAlive(listener.accountId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
