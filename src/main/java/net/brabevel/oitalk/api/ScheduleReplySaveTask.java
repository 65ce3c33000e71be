/*
 * Stores the reply returned by a successful post in the local database inside a transaction and
 * then hands it to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.database.DBManager;

class ScheduleReplySaveTask implements Runnable {
    final ScheduleRepliesCallback owner;
    final List items;
    final boolean success;

    ScheduleReplySaveTask(ScheduleRepliesCallback owner, List items, boolean success) {
        this.owner = owner;
        this.items = items;
        this.success = success;
    }

    @Override
    public void run() {
        // Only the last item is kept, so an empty list means nothing is inserted and the callback
        // gets null as arg1.
        ScheduleReply reply = null;
        for (int i = 0; i < items.size(); i++) {
            reply = (ScheduleReply) items.get(i);
        }
        if (reply != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertScheduleReply(reply, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // endTransaction sits in finally so the transaction closes even if
                // insertScheduleReply throws; in that case the callback below is not reached.
                DBManager.getInstance().endTransaction();
            }
        }
        if (owner.callback != null) {
            owner.callback.onDone(owner.apiClient.toResultCode(success), reply, "");
        }
    }
}
