package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class InvitationDeleteRetryCallback implements Callbacks.Callback3 {
    final InvitationDeleteListener listener;

    InvitationDeleteRetryCallback(InvitationDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        // Zero from reauthentication repeats the delete with groupId, partyId and the same
        // callback.
        // Other codes pass through.
        if (res == 0) {
            listener.apiClient.deleteInvitations(listener.groupId, listener.partyId, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
