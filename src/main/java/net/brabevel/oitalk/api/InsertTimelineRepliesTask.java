/*
 * Writes the replies in a synced TimelineReplySync.Data to the local database inside one
 * transaction. TimelineReplySyncListener starts it on a new thread after it has notified its
 * caller.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

class InsertTimelineRepliesTask implements Runnable {

    final TimelineReplySyncListener listener;
    final Api.TimelineReplySync.Data data;

    InsertTimelineRepliesTask(TimelineReplySyncListener listener, Api.TimelineReplySync.Data data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            DBManager.getInstance().beginTransaction();
            // The whole timeline_replys list is inserted under the single transaction begun above.
            DBManager.getInstance().insertTimelineReplys(this.data.timeline_replys, false);
            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            DBManager.getInstance().endTransaction();
        }
    }
}
