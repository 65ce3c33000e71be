/*
 * Handles the server reply to an exchange post. On success it stores the last returned
 * ExchangeInfo row in the local database inside a transaction, then passes that row to the caller.
 * An invalid-token error instead starts re-authentication through ExchangeRetryCallback, which
 * reuses exchangeType and bank; these are kept here only for that retry.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.database.DBManager;

class ExchangeListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final int exchangeType;
    final Bank bank;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Api.ExchangeInfo.Data responsePayload = null;
            // Keeps only the last element of results. An empty list leaves null, which skips the
            // database write and gives the caller an empty-string payload.
            for (int i = 0; i < results.size(); i++) {
                responsePayload = (Api.ExchangeInfo.Data) results.get(i);
            }
            if (responsePayload != null) {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertExchange(responsePayload.row, false);
                    // Reached only if the insert returns normally, so an exception leaves the
                    // transaction unmarked while the finally block still ends it.
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), responsePayload != null ? responsePayload.row : "", "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ExchangeRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    ExchangeListener(ApiClient apiClient, Callbacks.Callback3 callback, int exchangeType, Bank bank) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.exchangeType = exchangeType;
        this.bank = bank;
    }
}
