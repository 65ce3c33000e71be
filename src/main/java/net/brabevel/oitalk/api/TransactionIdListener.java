/*
 * Handles the result of fiodTransactionSend. Success passes the first result, read as a String id,
 * to the caller. An invalid token starts re-auth, and TransactionSendRetryCallback sends again for
 * the same group and party; other failures pass the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TransactionIdListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String partyId;

    TransactionIdListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String partyId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            // Only the first element is read here, unlike the listeners that keep the last one, so
            // the result list must not be empty.
            String transactionId = (String) results.get(0);
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), transactionId, "");
            }
        }
        else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TransactionSendRetryCallback(this));
        }
        else {
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
