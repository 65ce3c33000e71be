package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class BadgesReAuthCallback implements Callbacks.Callback3 {
    final GetBadgesListener listener;

    BadgesReAuthCallback(GetBadgesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On re-auth success getBadges is repeated with the same accountId and oidriverCallerId.
        // Otherwise the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.getBadges(listener.accountId, listener.oidriverCallerId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
