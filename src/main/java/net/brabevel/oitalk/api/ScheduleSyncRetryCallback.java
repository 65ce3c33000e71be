/*
 * Completes re-authentication for ScheduleSyncListener: a code of 0 calls syncSchedule again with
 * the saved groupId, partyId, lastSyncDt and callback, and any other code goes unchanged to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleSyncRetryCallback implements Callbacks.Callback3 {
    ScheduleSyncListener listener;
    ScheduleSyncRetryCallback(ScheduleSyncListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            listener.apiClient.syncSchedule(listener.groupId, listener.partyId, listener.lastSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
