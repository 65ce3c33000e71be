/*
 * Completes re-authentication for InvitationsListener. Code 0 requests the invitations again with
 * the stored invitationSyncDt and callback; other codes go to the callback with the re-auth
 * arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class InvitationsReAuthCallback implements Callbacks.Callback3 {
    final InvitationsListener listener;

    InvitationsReAuthCallback(InvitationsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.getInvitations(listener.invitationSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
