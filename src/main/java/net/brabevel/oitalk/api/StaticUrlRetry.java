/*
 * After re-authentication, a result code of 0 posts the static-URL request again with the stored
 * center, zoom and callback. Other codes are forwarded to the callback when it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class StaticUrlRetry implements Callbacks.Callback3 {
    final StaticUrlListener listener;

    StaticUrlRetry(StaticUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.postGoogleMapsStaticUrl(listener.center, listener.zoom, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
