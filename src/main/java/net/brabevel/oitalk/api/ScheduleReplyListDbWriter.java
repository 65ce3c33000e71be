/*
 * Background task that stores each ScheduleReply from a response in the local database, each in
 * its own transaction, and reports each one to the callback as it goes.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.database.DBManager;

class ScheduleReplyListDbWriter implements Runnable {
    final ScheduleReplyListener listener;
    final List lists;
    final boolean ok;

    ScheduleReplyListDbWriter(ScheduleReplyListener listener, List lists, boolean ok) {
        this.listener = listener;
        this.lists = lists;
        this.ok = ok;
    }

    @Override
    public void run() {
        ScheduleReply reply = null;
        for (int i = 0; i < lists.size(); i++) {
            reply = (ScheduleReply) lists.get(i);
            // A null element skips the insert but is still reported below, with null as the
            // result.
            if (reply != null) {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertScheduleReply(reply, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
            }
            // The callback is inside the loop, so it fires once per element and never for an empty
            // list.
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(listener.apiClient.toResultCode(ok), reply, "");
            }
        }
    }
}
