/*
 * Continuation given to doReAuth: a reauth code of 0 calls getPartysInfo again with the same
 * partyIds and callback, and any other code is forwarded to the callback with its arguments.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class PartysReauthCallback implements Callbacks.Callback3 {
    final PartysListCallback owner;

    PartysReauthCallback(PartysListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.getPartysInfo(owner.partyIds, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
