/*
 * Handles the response to a party invitation confirmation. Success and ordinary failures go to
 * resultCallback with the code toResultCode gives for the flag, plus the response code and
 * message. An invalid-token code starts reauthentication through
 * ConfirmPartyInvitationRetryCallback, which resends the confirmation from targetUserId,
 * senderUserId and invitationId.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ReAuthConfirmPartyInvitationListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    /**
     * These three ids are held only for the retry; the response handling here never reads them.
     */
    final String targetUserId, senderUserId, invitationId;

    ReAuthConfirmPartyInvitationListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String targetUserId, String senderUserId, String invitationId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.targetUserId = targetUserId;
        this.senderUserId = senderUserId;
        this.invitationId = invitationId;
    }

    @Override
    public void onDone(boolean r, List<?> result, int res, String res_msg) {
        if (r) {
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(r), res, res_msg);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new ConfirmPartyInvitationRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(r), res, res_msg);
                }
            }
        }
    }
}
