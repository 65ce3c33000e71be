/*
 * Ends a schedule sync: it reports the status and added count to the listener, then clears the
 * in-progress flag and sets the next sync to one minute after the stored time.
 */
package net.brabevel.oitalk.group.board.schedule.data;

import net.brabevel.common.util.Callbacks;

class SyncDoneCallback implements Callbacks.Callback2 {
    final SyncStarter starter;

    SyncDoneCallback(SyncStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onDone(int status, Object data) {
        boolean done = status == 0;
        // Only a successful status carries an int count in data.
        int add_count = (!done || data == null) ? 0 : (int)data;
        if (starter.model.listener != null) {
            starter.model.listener.syncDone(status, add_count);
        }

        starter.model.setSyncDone(true);
        starter.model.nextSyncTime = starter.model.getNextSyncTime(starter.groupId);
    }
}
