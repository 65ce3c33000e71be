/*
 * Handles the response of requestOiCall for one phone number. Success gives the caller the last
 * OicallLog of the result list with code 0. An invalid-token error re-authenticates and lets
 * OicallLogRetryCallback repeat the request, and other errors are forwarded with the code and
 * message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.OicallLog;

class OicallLogListener implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String phoneNumber;
    final ApiClient apiClient;
    OicallLogListener(ApiClient apiClient, Callbacks.Callback3 callback, String phoneNumber){
        this.apiClient = apiClient;
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }
    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            OicallLog oicallLog = null;
            // Only the last element survives the loop; an empty list sends null with code 0.
            for (int i = 0; i < results.size(); i++) {
                oicallLog = (OicallLog) results.get(i);
            }

            if (callback != null) {
                callback.onDone(0, oicallLog, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {

                apiClient.doReAuth(new OicallLogRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
