/*
 * Handles the response of a doCleansing request. Success and ordinary failures both reach the
 * callback with the result code, response code and message, while an invalid-token error triggers
 * re-authentication and a resend through ReAuthRetryCleansing.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class CleansingListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String email;
    final String mobiPhone;
    /**
     * email, mobiPhone and authCode are kept only so that the retry can resend the same request.
     */
    final String authCode;

    CleansingListener(ApiClient apiClient, Callbacks.Callback3 callback, String email, String mobiPhone, String authCode) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.email = email;
        this.mobiPhone = mobiPhone;
        this.authCode = authCode;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), code, message);
            }

        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetryCleansing(this));
        } else {
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), code, message);
            }

        }
    }
}
