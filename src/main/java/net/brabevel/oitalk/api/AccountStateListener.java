/*
 * Handles the response of an account-state check. On success it reports whether the last returned
 * AccountState is joined. An invalid-token error re-authenticates and retries through
 * ReAuthRetryAccountState, and any other failure forwards the code and message to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AccountState;

class AccountStateListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Kept only so that ReAuthRetryAccountState can resend doCheckAccountState with the same
     * number.
     */
    final String mobiE164;

    AccountStateListener(ApiClient apiClient, Callbacks.Callback3 callback, String mobiE164) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.mobiE164 = mobiE164;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            AccountState state = null;

            // Each pass overwrites state, so only the last element survives; with results [a, b]
            // the state is b, and an empty list leaves it null.
            for (int i = 0; i < results.size(); ++i) {
                state = (AccountState) results.get(i);
            }

            if (this.callback != null) {
                // On success the second argument is state.joined, not the response code.
                // An empty result counts as not joined, as in ApiClient.checkAccountState.
                this.callback.onDone(this.apiClient.toResultCode(success), state != null && state.joined, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetryAccountState(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }
    }
}
