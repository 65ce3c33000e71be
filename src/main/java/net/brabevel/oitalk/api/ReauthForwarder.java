/*
 * Success and failures other than an invalid token both report toResultCode with the response code
 * and msg. The response items are never read, so the caller gets no data beyond the outcome.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Listener that, on an invalid-token failure, reauthenticates and then calls transeLateLeader again with
 * the same partyUserId and callback instead of reporting the failure.
 */
class ReauthForwarder implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String partyUserId;

    ReauthForwarder(ApiClient apiClient, Callbacks.Callback3 callback, String partyUserId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.partyUserId = partyUserId;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), code, msg);
            }
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            // The continuation is an anonymous inner class, not a separate class like the other
            // reauth handlers, and it reads partyUserId and callback from the enclosing instance.
            apiClient.doReAuth(new Callbacks.Callback3() {
                    @Override
                    public void onDone(int code, Object arg1, Object arg2) {
                        if (code == 0) {
                            // This local shadows the field and holds the same object, taken from
                            // the enclosing ReauthForwarder.
                            ApiClient apiClient = ReauthForwarder.this.apiClient;
                            apiClient.transeLateLeader(partyUserId, callback);
                            return;
                        }
                        if (callback != null) {
                            callback.onDone(code, arg1, arg2);
                        }
                    }
            });
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
