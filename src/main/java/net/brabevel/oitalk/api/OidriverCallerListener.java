/*
 * Handles the Oidriver caller response. On success, the raw list goes to OidriverCallerDbTask on a
 * background thread, which stores it and calls back. An invalid-token error re-authenticates with
 * an OidriverRetryCallback, which repeats getOidrivers. Other errors go straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class OidriverCallerListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;

    OidriverCallerListener(ApiClient apiClient, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {

        if (success) {
            // For a success, the callback is called from the background task after the database
            // write.
            ThreadUtil.runOnBackgroundThread(new OidriverCallerDbTask(this, seq, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new OidriverRetryCallback(OidriverCallerListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
