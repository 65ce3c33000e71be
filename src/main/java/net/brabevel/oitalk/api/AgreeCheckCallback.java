/*
 * Handles the reply to an agreement check for one group. Success and ordinary failures both report
 * toResultCode with the raw code and msg, and an invalid token goes to AgreeCheckReauth.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class AgreeCheckCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Kept only so that AgreeCheckReauth can pass it to doAgreeCheck again.
     */
    final String groupId;

    AgreeCheckCallback(ApiClient apiClient, Callbacks.Callback3 callback, String groupId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        // The response items are ignored; only success, code and msg reach the caller.
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), code, msg);
            }
            return;
        }
        // An invalid token triggers reauth, and then the check for groupId is repeated.
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new AgreeCheckReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
