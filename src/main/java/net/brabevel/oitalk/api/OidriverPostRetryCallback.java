/*
 * Resumes postOidriverRequest after re-authentication using the listener's area, start and
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OidriverPostRetryCallback implements Callbacks.Callback3 {
    final OidriverPostListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 posts again; any other result is reported to the caller unchanged.
        if (resultCode == 0) {
            owner.apiClient.postOidriverRequest(owner.area, owner.start, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    OidriverPostRetryCallback(OidriverPostListener owner) {
        this.owner = owner;
    }
}
