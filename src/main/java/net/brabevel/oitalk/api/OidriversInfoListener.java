/*
 * Handles the result of the mileage info request. Success saves the results on a background thread
 * through OidriversInfoSaveTask, which then calls back. An invalid token triggers re-auth with
 * OidriversInfoRetryCallback, and other errors report the code and message directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class OidriversInfoListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;

    OidriversInfoListener(ApiClient apiClient, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            ThreadUtil.runOnBackgroundThread(new OidriversInfoSaveTask(this, results, isSuccess));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new OidriversInfoRetryCallback(this));
        } else {
            if (null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
