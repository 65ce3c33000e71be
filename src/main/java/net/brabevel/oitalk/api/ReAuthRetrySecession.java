/*
 * Continues a party secession after re-authentication. Result code 0 calls secessionParty again
 * with the stored partyId, userId, reason and callback, and any other code is forwarded unchanged
 * to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetrySecession implements Callbacks.Callback3 {

    final SecessionPartyListener listener;

    ReAuthRetrySecession(SecessionPartyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            this.listener.apiClient.secessionParty(this.listener.partyId, this.listener.userId, this.listener.reason, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
