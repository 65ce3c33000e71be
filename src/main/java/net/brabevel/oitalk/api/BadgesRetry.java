/*
 * Continues a setBadges request after re-authentication. A result code of 0 sends the request
 * again with the ids and callback held by the listener. Any other code goes to that callback
 * unchanged, if one is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class BadgesRetry implements Callbacks.Callback3 {
    final BadgesListener listener;

    BadgesRetry(BadgesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.setBadges(listener.userId, listener.groupId, listener.partyId, listener.badgeId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
