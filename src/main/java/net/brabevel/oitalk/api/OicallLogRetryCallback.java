/*
 * After re-authentication, code 0 calls requestOiCall again with the saved phone number and
 * callback. Any other code hands the re-auth result to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OicallLogRetryCallback implements Callbacks.Callback3 {

    final OicallLogListener listener;
    OicallLogRetryCallback(OicallLogListener listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.requestOiCall(listener.phoneNumber, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
