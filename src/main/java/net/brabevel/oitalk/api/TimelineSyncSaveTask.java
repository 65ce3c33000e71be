/*
 * Writes a synced batch of timelines for one group and party in a single transaction, clearing the
 * old timelines first when asked. It then returns the data to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class TimelineSyncSaveTask implements Runnable {

    final TimelineSyncListener listener;
    final List _results;
    final boolean isSuccess;

    TimelineSyncSaveTask(TimelineSyncListener listener, List results, boolean isSuccess) {
        this.listener = listener;
        this._results = results;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // Only the first result is read, so the list needs at least one element and that element
        // must not be null.
        Api.FreeBoardSync.Data data = (Api.FreeBoardSync.Data) _results.get(0);

        try {
            DBManager.getInstance().beginTransaction();

            if(data.reset_sync || listener.reset) {
                DBManager.getInstance().deleteTimelines(listener.groupId, listener.partyId);
            }

            // Runs in the same transaction as the delete, so a reset and the new timelines with
            // their sync_dt are committed together.
            DBManager.getInstance().insertTimelines(listener.groupId, listener.partyId, data.timelines, data.sync_dt, false);
            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            DBManager.getInstance().endTransaction();
        }

        if (null != listener.callback) {
            listener.callback.onDone(listener.apiClient.toResultCode(isSuccess), data, "");
        }
    }
}
