/*
 * Continues an account-state check after re-authentication. Result code 0 resends
 * doCheckAccountState with the stored number and callback, and any other code is passed unchanged
 * to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryAccountState implements Callbacks.Callback3 {

    final AccountStateListener listener;

    ReAuthRetryAccountState(AccountStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            this.listener.apiClient.doCheckAccountState(this.listener.mobiE164, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }
    }
}
