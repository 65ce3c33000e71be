/*
 * Stores every timeline reply in a successful response on a background thread, each in its own
 * database transaction, and reports each one to the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplyInsertTask implements Runnable {
    final TimelineReplyCommentModifyListener listener;
    final List results;
    final boolean success;

    TimelineReplyInsertTask(TimelineReplyCommentModifyListener listener, List results, boolean success) {
        this.listener = listener;
        this.results = results;
        this.success = success;
    }

    @Override
    public void run() {
        // Unlike NoticeInsertTask and OicallLogInsertTask, every element is processed. Results [a,
        // b] give two inserts and two callback calls, and an empty list makes no callback at all.
        for (int i = 0; i < results.size(); i++) {
            TimelineReply retVal = (TimelineReply) results.get(i);
            if (retVal != null) {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertTimelineReply(retVal, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
            }
            // A null element skips the insert but is still reported to the callback.
            if (listener.callback != null) {
                listener.callback.onDone(listener.apiClient.toResultCode(success), retVal, "");
            }
        }
    }
}
