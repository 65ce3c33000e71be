package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.database.DBManager;

/**
 * Runs off the calling thread to store a party sync response, then notifies the callback.
 */
class SyncPartysStoreTask implements Runnable {

    final List list;
    final boolean success;
    final SyncPartysCallback outer;
    SyncPartysStoreTask(SyncPartysCallback $outer, List list, boolean success){
        outer = $outer;
        this.list = list;
        this.success = success;
    }

        @Override
        public void run() {
            Api.PartyInfos.Data $item = null;
            // Only the last list element is used. An empty list leaves $item null, which skips the
            // store and the sync dates, and the callback receives null.
            for (int i = 0; i < list.size(); i++) {
                $item = (Api.PartyInfos.Data) list.get(i);
            }

            if ($item != null) {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertPartys($item.partys, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
                // Both sync dates take the same sync_dt. They are set only if the inserts did not
                // throw.
                SyncDate.setPartySyncDate(outer.outer.nonEmpty($item.sync_dt));
                SyncDate.setInvitationSyncDate(outer.outer.nonEmpty($item.sync_dt));
            }

            if (outer.callback != null) {
                outer.callback.onDone(outer.outer.toResultCode(success), $item, "");
            }
        }
}
