/*
 * Scheduled on a background thread by DepartmentNameSyncListener, and only after an ok, non-empty
 * response. It takes the last Data element and opens one transaction. Inside it, it optionally
 * clears the group's stored names and inserts the new rows with their sync time. It then reports
 * the Data object once the transaction has ended.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

/** Writes the synced department-name list into the local DB, then reports the result. */
class DepartmentNameDbWriter implements Runnable {
    final DepartmentNameSyncListener listener;
    final List lists;
    final boolean ok;
    final String message;

    DepartmentNameDbWriter(DepartmentNameSyncListener listener, List lists, boolean ok, String message) {
        this.listener = listener;
        this.lists = lists;
        this.ok = ok;
        this.message = message;
    }

    @Override
    public void run() {
        Api.DepartmentNameLists.Data data = null;
        // DepartmentNameSyncListener rejects empty lists, so data is set here unless the last
        // element itself is null.
        for (int i = 0; i < lists.size(); i++) {
            data = (Api.DepartmentNameLists.Data) lists.get(i);
        }

        try {
            DBManager.getInstance().beginTransaction();

            if (listener.clearFirst) {
                DBManager.getInstance().deletedDepartmentName(listener.groupId);
            }

            DBManager.getInstance().insertDepartmentNames(listener.groupId, "", data.rows, data.sync_dt, false);

            // Reached only if the delete and the insert both return without throwing;
            // endTransaction in the finally block runs either way.
            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            DBManager.getInstance().endTransaction();
        }

        if (listener.resultCallback != null) {
            listener.resultCallback.onDone(listener.apiClient.toResultCode(ok), data, message);
        }
    }
}
