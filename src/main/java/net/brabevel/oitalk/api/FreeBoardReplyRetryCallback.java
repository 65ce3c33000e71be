/*
 * After re-authentication, either resends the free board reply map add with the listener's stored
 * values or reports the failed result to the caller.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyRetryCallback implements Callbacks.Callback3 {
    final FreeBoardReplyMapAddCallback owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // A result of 0 triggers the resend and passes the same callback along, so the caller is
        // not notified from this branch.
        if (resultCode == 0) {
            owner.apiClient.freeBoardReplyMapAdd(owner.freeBoardReplyId, owner.center, owner.zoom,
                    owner.mapType, owner.placeSearch, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    FreeBoardReplyRetryCallback(FreeBoardReplyMapAddCallback owner) {
        this.owner = owner;
    }
}
