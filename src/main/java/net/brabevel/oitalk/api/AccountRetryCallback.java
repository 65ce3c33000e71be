/*
 * After re-auth, status 0 calls getAccount again with the stored target id and the caller's
 * callback. Any other status is forwarded unchanged to that callback when it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AccountRetryCallback implements Callbacks.Callback3 {
    final AccountListener listener;

    AccountRetryCallback(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            listener.apiClient.getAccount(listener.targetAccountId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
