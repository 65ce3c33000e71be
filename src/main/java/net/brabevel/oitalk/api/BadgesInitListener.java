/*
 * Turns the initBadges response into a Callback3 call: success reports empty strings, an invalid
 * token starts re-authentication and a resend, and other failures report the status and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Listener for initBadges. It keeps the account id so BadgesInitReAuthCallback can resend the
 * same request after re-authentication.
 */
class BadgesInitListener implements ApiClient.OnResponseListener {
    final ApiClient client;
    final Callbacks.Callback3 callback;
    final String accountId;

    BadgesInitListener(ApiClient client, Callbacks.Callback3 callback, String accountId) {
        this.client = client;
        this.callback = callback;
        this.accountId = accountId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            if (callback != null) {
                // Success carries no data, only the result code.
                callback.onDone(client.toResultCode(success), "", "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(status)) {
            // Nothing is reported now; the outcome arrives later through BadgesInitReAuthCallback.
            client.doReAuth(new BadgesInitReAuthCallback(this));
        } else if (callback != null) {
            callback.onDone(client.toResultCode(success), status, statusMessage);
        }
    }
}
