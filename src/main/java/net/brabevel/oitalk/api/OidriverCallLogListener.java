/*
 * Handles the response to an oidriver call log request for a tranId. On success it reports only
 * the row of the last result, or null, without touching the database. An invalid-token error
 * re-authenticates through OidriverCallLogReAuthCallback, which retries with the same tranId;
 * other errors are reported as code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class OidriverCallLogListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String tranId;

    OidriverCallLogListener(ApiClient apiClient, Callbacks.Callback3 callback, String tranId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.tranId = tranId;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            Api.OidriverCallLogInfo.Data ret = null;
            for (int i = 0; i < results.size(); i++) {
                ret = (Api.OidriverCallLogInfo.Data) results.get(i);
            }
            if (callback != null) {
                // For results [a, b], b.row is reported; an empty list gives null.
                callback.onDone(apiClient.toResultCode(success), ret != null ? ret.row : null, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new OidriverCallLogReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
