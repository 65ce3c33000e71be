/*
 * Handles the response of the putOidriverCallers request. On success, the last returned row
 * becomes the current MyAccount state and is written to the database before the callback runs. An
 * invalid-token error triggers re-authentication with ReAuthOidriverCallersCallback, which repeats
 * the request with the stored accountId, area, delStart and start. Other failures reach the
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.database.DBManager;

class OidriverCallersListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callback3 callback;
    final String accountId;
    final String area;
    final Boolean delStart;
    final Start start;
    OidriverCallersListener(ApiClient apiClient, Callback3 callback, String accountId, String area, Boolean delStart, Start start)
    {
        this.apiClient = apiClient;
        this.callback = callback;
        this.accountId = accountId;
        this.area = area;
        this.delStart = delStart;
        this.start = start;
    }

    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {
            Api.OidriverInfoResult.Data data  = null;
            for (int i = 0; i < list.size(); i++)
                data = (Api.OidriverInfoResult.Data)list.get(i);

            if (data != null) {
                // The in-memory account is set before the database insert, and a null data skips
                // both steps.
                MyAccount.getInstance().set(data.row);
                DBManager.getInstance().insertAccount(data.row, true);
            }

            if (callback != null)
                callback.onDone(0, null, null);
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                // 토큰 오류가 나면 토큰 갱신 후 다시 요청
                apiClient.doReAuth(new ReAuthOidriverCallersCallback(OidriverCallersListener.this));
            }
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
