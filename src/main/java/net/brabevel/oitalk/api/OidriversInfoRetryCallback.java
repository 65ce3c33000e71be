/*
 * On status 0 from re-auth, getOidriversInfo is called again with the same callback. Any other
 * status, object and message are forwarded unchanged to the callback when it is present.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OidriversInfoRetryCallback implements Callbacks.Callback3 {
    final OidriversInfoListener listener;

    OidriversInfoRetryCallback(OidriversInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            listener.apiClient.getOidriversInfo(listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
