/*
 * Code 0 after re-authentication calls deletePartyUser again with the same party id, user list and
 * callback; any other code is passed to the callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeletePartyUsersReAuthCallback implements Callbacks.Callback3 {
    DeletePartyUsersListener listener;

    DeletePartyUsersReAuthCallback(DeletePartyUsersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            listener.client.deletePartyUser(listener.partyId, listener.partyUsers, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(code, result1, result2);
            }
        }
    }
}
