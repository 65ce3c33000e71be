/*
 * Continues a cleansing request once re-authentication finishes, using the request values stored
 * in its CleansingListener.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryCleansing implements Callbacks.Callback3 {

    final CleansingListener listener;

    ReAuthRetryCleansing(CleansingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        // Code 0 resends doCleansing with the stored authCode and callback.
        if (resultCode == 0) {
            this.listener.apiClient.doCleansing(this.listener.email, this.listener.mobiPhone, this.listener.authCode, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
