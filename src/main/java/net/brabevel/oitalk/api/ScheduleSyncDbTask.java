/*
 * Background task that stores a schedule sync result for the group and party held by
 * ScheduleSyncListener, then passes the payload to that listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class ScheduleSyncDbTask implements Runnable {
    ScheduleSyncListener listener;
    List seq;
    boolean success;
    ScheduleSyncDbTask(ScheduleSyncListener listener, List seq, boolean success) {
        this.listener = listener;
        this.seq = seq;
        this.success = success;
    }

    @Override
    public void run() {

        Api.ScheduleSync.Data payload = null;

        // Only the last element of seq is used. If there is none, no schedules change and the
        // callback receives null.
        for (int i = 0; i < seq.size(); i++) {
            payload = ((Api.ScheduleSync.Data) seq.get(i));
        }

        if (payload != null) {
            // A reset from the server or from the caller deletes the stored schedules first, so
            // the inserted list replaces them rather than being added to them.
            if (payload.reset_sync || listener.reset) {
                // 리셋 싱크일때는 일정 삭제
                DBManager.getInstance().deleteSchedules(listener.groupId, listener.partyId);
            }

            DBManager.getInstance().insertSchedules(listener.groupId, listener.partyId,
                    payload.schedules, payload.sync_dt, true);
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), payload, "");
        }
    }
}
