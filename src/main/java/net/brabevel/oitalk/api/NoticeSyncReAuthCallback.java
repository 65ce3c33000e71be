package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeSyncReAuthCallback implements Callbacks.Callback3 {
    final NoticeSyncListener listener;

    NoticeSyncReAuthCallback(NoticeSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On re-auth success the sync is requested again for the same syncDt and messageSyncDt
        // range.
        // Otherwise the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.syncNotice(listener.groupId, listener.partyId, listener.syncDt, listener.messageSyncDt, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
