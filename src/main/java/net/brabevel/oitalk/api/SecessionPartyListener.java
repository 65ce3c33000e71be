/*
 * Handles the response to leaving a party. Success schedules DeletePartyTask, which removes the
 * party locally and then notifies the caller. An invalid-token error re-authenticates and resends
 * through ReAuthRetrySecession, and any other failure goes straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SecessionPartyListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final String partyId;
    final String userId;
    final Callbacks.Callback3 callback;
    /**
     * reason is not read when the response is handled; it is kept for the resend.
     */
    final String reason;

    SecessionPartyListener(ApiClient apiClient, String partyId, String userId, Callbacks.Callback3 callback, String reason) {
        this.apiClient = apiClient;
        this.partyId = partyId;
        this.userId = userId;
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new DeletePartyTask(this, success, code, message));
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetrySecession(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }

    }
}
