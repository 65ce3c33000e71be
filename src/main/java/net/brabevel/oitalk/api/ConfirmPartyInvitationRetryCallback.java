/*
 * Resumes a party invitation confirmation after reauthentication. Code zero resends
 * sendConfirmPartyInvitation with the stored target, sender and invitation ids and the same caller
 * callback; any other code reaches that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ConfirmPartyInvitationRetryCallback implements Callbacks.Callback3 {
    final ReAuthConfirmPartyInvitationListener listener;

    ConfirmPartyInvitationRetryCallback(ReAuthConfirmPartyInvitationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        if (res == 0) {
            listener.apiClient.sendConfirmPartyInvitation(listener.targetUserId, listener.senderUserId, listener.invitationId, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
