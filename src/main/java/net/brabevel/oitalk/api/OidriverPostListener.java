/*
 * Handles the server reply to postOidriverRequest for an area and Start. Success passes the last
 * OidriverCallLogInfo row to the caller with no database write. An invalid-token error
 * re-authenticates through OidriverPostRetryCallback, which reuses area and start to post again.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Start;

class OidriverPostListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String area;
    final Start start;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Api.OidriverCallLogInfo.Data responsePayload = null;
            // Keeps the last element only, so an empty list gives the caller an empty string
            // instead of a row.
            for (int i = 0; i < results.size(); i++) {
                responsePayload = (Api.OidriverCallLogInfo.Data) results.get(i);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), responsePayload != null ? responsePayload.row : "", "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new OidriverPostRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    OidriverPostListener(ApiClient apiClient, Callbacks.Callback3 callback, String area, Start start) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.area = area;
        this.start = start;
    }
}
