/*
 * Runs once the holiday tables sync, then starts the schedule sync for the saved group and sync
 * date, with SyncDoneCallback handling completion.
 */
package net.brabevel.oitalk.group.board.schedule.data;

import net.brabevel.common.util.Callbacks;

class SyncStarter implements Callbacks.Callback0 {
    final ScheduleModel model;
    final String groupId;
    final String syncDt;

    SyncStarter(ScheduleModel model, String groupId, String syncDt) {
        this.model = model;
        this.groupId = groupId;
        this.syncDt = syncDt;
    }

    @Override
    public void onDone() {
        model.syncSchedules(groupId, "", syncDt, new SyncDoneCallback(this));
    }
}
