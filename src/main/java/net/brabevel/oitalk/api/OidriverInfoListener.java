/*
 * Routes the putOidriver response. Success goes to an OidriverInfoSaveTask on a background thread,
 * which updates the account and, depending on enabled, clears cached data. An invalid-token error
 * starts re-authentication with OidriverInfoReAuthCallback. Other errors reach the callback as
 * code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Start;

/**
 * Handles the putOidriver response. It keeps the request fields, including enabled, so a re-auth
 * can resend the same update.
 */
class OidriverInfoListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * Boxed, so it can be null; it is passed back as it is when the update is resent.
     */
    final Boolean force;
    final Start start;
    final String number;
    final String platNo;
    final String accountId;
    final boolean enabled;
    final Callbacks.Callback3 callback;

    OidriverInfoListener(ApiClient apiClient, boolean enabled, Callbacks.Callback3 callback, String accountId, String number, String platNo, Boolean force, Start start) {
        this.apiClient = apiClient;
        this.enabled = enabled;
        this.callback = callback;

        this.accountId = accountId;
        this.number = number;
        this.platNo = platNo;
        this.force = force;
        this.start = start;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            // On success the callback is invoked from the save task after the account is stored,
            // not from this method.
            ThreadUtil.runOnBackgroundThread(new OidriverInfoSaveTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new OidriverInfoReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
