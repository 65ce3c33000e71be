/*
 * Handles the call usage history response: on success the callback gets the last
 * Api.oiCallLogReceiver.Data in the list, an invalid-token error re-authenticates and resends
 * through OiCallUsageHistoryReAuthCallback, and other errors give the callback the boxed error
 * code.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for the call usage history request. accountId and phone are kept for the retry
 * after re-auth.
 */
class OiCallUsageHistoryListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String accountId;
    final String phone;

    OiCallUsageHistoryListener(ApiClient apiClient, Callbacks.Callback3 callback, String accountId, String phone) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.accountId = accountId;
        this.phone = phone;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String message) {
        if (success) {
            // After the loop this holds the last list element, or null when the list is empty.
            Object dataObj = null;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.oiCallLogReceiver.Data) it.next();
            }
            if (this.callback != null) {
                Callbacks.Callback3 callback3 = this.callback;
                int resultCode = this.apiClient.toResultCode(success);
                if (!success) {
                    dataObj = Integer.valueOf(errorCode);
                }
                // On success the server's message is forwarded here, not an empty string as in the
                // other listeners.
                callback3.onDone(resultCode, dataObj, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new OiCallUsageHistoryReAuthCallback(this));
        } else if (this.callback != null) {
            // The error code is boxed into the data argument and the message is forwarded as
            // received.
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), message);
        }
    }
}
