/*
 * After doReAuth, result 0 repeats updateAccount with the stored name, profile image, id and Cert
 * and the same callback; any other result is handed to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class UpdateAccountReAuthCallback implements Callbacks.Callback3 {
    UpdateAccountResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.updateAccount(cb.first, cb.second, cb.third, cb.cert, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    UpdateAccountReAuthCallback(UpdateAccountResponseListener cb)
    {
        this.cb = cb;
    }
}
