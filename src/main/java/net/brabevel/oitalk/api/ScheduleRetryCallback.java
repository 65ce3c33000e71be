/*
 * Follows the re-auth for a schedule fetch. Status 0 calls getSchedule again with the stored
 * group, party and schedule ids and the same prevUpdateDt. Other statuses are forwarded to the
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleRetryCallback implements Callbacks.Callback3 {
    final GetScheduleListener listener;

    ScheduleRetryCallback(GetScheduleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            listener.apiClient.getSchedule(listener.groupId, listener.partyId, listener.scheduleId, listener.prevUpdateDt, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
