/*
 * Background step of a successful party sync: it inserts the response's parties in one
 * transaction, records the new sync dates and then reports the data to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.database.DBManager;

class SyncPartysStoreTask implements Runnable {

    final List list;
    final boolean success;
    final SyncPartysCallback listener;
    SyncPartysStoreTask(SyncPartysCallback listener, List list, boolean success){
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

        @Override
        public void run() {
            Api.PartyInfos.Data data = null;
            // Only the last list element is used. An empty list leaves data null, which skips the
            // store and the sync dates, and the callback receives null.
            for (int i = 0; i < list.size(); i++) {
                data = (Api.PartyInfos.Data) list.get(i);
            }

            if (data != null) {
                // endTransaction sits in finally so the transaction closes even if insertPartys
                // throws; the sync dates and the callback are then skipped.
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertPartys(data.partys, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
                // Both the party and the invitation sync dates come from the same data.sync_dt,
                // and are set only after the insert has returned.
                SyncDate.setPartySyncDate(listener.apiClient.nonEmpty(data.sync_dt));
                SyncDate.setInvitationSyncDate(listener.apiClient.nonEmpty(data.sync_dt));
            }

            if (listener.callback != null) {
                listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
            }
        }
}
