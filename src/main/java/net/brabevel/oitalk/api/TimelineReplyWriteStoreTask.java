/*
 * Stores the reply from a successful timeline reply write in one transaction, on the thread the
 * listener starts. It reports nothing to the caller, which the listener has already notified.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplyWriteStoreTask implements Runnable {

    final TimelineReply reply;
    final TimelineReplyWriteListener listener;
    TimelineReplyWriteStoreTask(TimelineReplyWriteListener listener, TimelineReply reply){
        this.listener = listener;
        this.reply = reply;
    }

            @Override
            public void run() {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertTimelineReply(reply, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
            }
}
