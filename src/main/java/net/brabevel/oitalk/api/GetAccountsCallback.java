/*
 * Receives the outcome of an account lookup through GetAccount.Callback events. A completed send
 * unpacks the account list and asks for a profile update when the list is empty or absent, then
 * passes it with code 0. An invalid-token error re-authenticates through GetAccountsRetryCallback;
 * other errors and cancellation reach the caller with code -1.
 */
package net.brabevel.oitalk.api;

import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;

class GetAccountsCallback implements GetAccount.Callback {

    final Callbacks.Callback3 callback;
    final List accountIds;
    final List requestedAccountIds;
    final ApiClient apiClient;
    GetAccountsCallback(ApiClient apiClient, Callbacks.Callback3 callback, List accountIds, List requestedAccountIds){
        this.apiClient = apiClient;
        this.callback = callback;
        this.accountIds = accountIds;
        this.requestedAccountIds = requestedAccountIds;
    }

    @Override
    public void onSendProgress(float progress) {

    }

    @Override
    public void onSendCanceled() {
        if (callback != null) {
            callback.onDone(-1, -1, "");
        }
    }

    @Override
    public void onSendComplete(Result result) {
        // A null result skips the broadcast check, and the caller receives code 0 with a null
        // list.
        Api.AccountInfos accountInfos = (Api.AccountInfos) result;
        List accountList = null;
        if(accountInfos != null){
            Api.AccountInfos.Data data = accountInfos.data;
            accountList = data != null ? data.accounts : null;

            // no accounts returned: ask the profile to refresh
            List<Account> accounts;
            // Without a context no broadcast is sent, and the empty case reaches the caller only
            // through the callback.
            if((data == null || (accounts = data.accounts) == null || accounts.isEmpty()) && apiClient.context != null){
                apiClient.context.sendBroadcast(new Intent("net.brabevel.oitalk.update_profile"));
            }
        }


        if (callback != null) {
            callback.onDone(0, accountList, null);
        }
    }
    @Override
    public void onSendError(int errorCode, String errorMsg) {
        if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new GetAccountsRetryCallback( this));
        } else {

            if (callback != null) {
                callback.onDone(-1, errorCode, errorMsg);
            }

            try {
                // Code -3 on a request for exactly one id stores that id as an unknown account;
                // lookups of two or more ids store nothing. Exceptions are only printed, since the
                // caller was already notified.
                if (errorCode == -3 && requestedAccountIds.size() == 1) {
                    DBManager.getInstance().insertUnknownAccount((String) requestedAccountIds.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
