/*
 * Handles the account keep-alive response: success reports keep_alive_period from the last
 * Api.AccountKeepAlive.Data in the list, an invalid-token error re-authenticates through
 * AccountKeepAliveReAuthCallback, and other errors report the boxed error code with the error
 * text.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

class AccountKeepAliveListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Held for the resend that AccountKeepAliveReAuthCallback makes after re-auth.
     */
    final String accountId;

    AccountKeepAliveListener(ApiClient apiClient, Callbacks.Callback3 callback, String accountId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.accountId = accountId;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            Api.AccountKeepAlive.Data dataObj = null;
            // Only the last list element is kept, and an empty list leaves dataObj null, so the
            // callback then receives a null period with the success code.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.AccountKeepAlive.Data) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), dataObj != null ? dataObj.keep_alive_period : null, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new AccountKeepAliveReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
