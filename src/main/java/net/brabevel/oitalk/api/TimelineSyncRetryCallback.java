/*
 * After re-auth, status 0 runs syncTimeline again with the stored group id, party id, previous
 * sync date and callback. Otherwise the re-auth status, object and message are forwarded unchanged
 * to the callback when it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineSyncRetryCallback implements Callbacks.Callback3 {
    final TimelineSyncListener listener;

    TimelineSyncRetryCallback(TimelineSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            listener.apiClient.syncTimeline(listener.groupId, listener.partyId, listener.prevSyncDt, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
