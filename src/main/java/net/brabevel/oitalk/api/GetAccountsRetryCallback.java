/*
 * After re-authentication, code 0 repeats getAccounts with the saved accountIds and callback. Any
 * other code reaches the callback as -1 with the re-auth objects, matching the listener's own
 * error code.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GetAccountsRetryCallback implements Callbacks.Callback3 {

    final GetAccountsCallback listener;
    GetAccountsRetryCallback(GetAccountsCallback listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.getAccounts(listener.accountIds, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(-1, $object1, $object2);
            }
        }
    }
}
