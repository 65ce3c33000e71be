package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-authentication, code 0 calls initBadges again with accountId and the callback. A nonzero
 * code goes to that callback.
 */
class BadgesInitReAuthCallback implements Callbacks.Callback3 {
    BadgesInitListener listener;

    BadgesInitReAuthCallback(BadgesInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            listener.client.initBadges(listener.accountId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(code, result1, result2);
            }
        }
    }
}
