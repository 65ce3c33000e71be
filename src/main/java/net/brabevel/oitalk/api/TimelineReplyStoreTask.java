/*
 * Stores a posted timeline reply as a background task. It takes the last result as the reply, then
 * inserts it and refreshes the timeline's reply count in one transaction. Finally it passes the
 * reply to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplyStoreTask implements Runnable {
    final TimelineRepliesCallback owner;
    final List results;
    final boolean success;

    @Override
    public void run() {
        TimelineReply reply = null;
        for (int i = 0; i < results.size(); i++) {
            reply = (TimelineReply) results.get(i);
        }
        if (reply != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertTimelineReply(reply, false);
                // The count is taken after the insert and within the same transaction, so the
                // stored total is read with the new reply in place.
                int replyCount = DBManager.getInstance().getNumReply(owner.timelineId);
                DBManager.getInstance().updateTimelineReplyNum(owner.timelineId, replyCount);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        // The caller is notified even when results were empty, with a null reply and the original
        // success code.
        if (owner.callback != null) {
            owner.callback.onDone(owner.apiClient.toResultCode(success), reply, "");
        }
    }

    TimelineReplyStoreTask(TimelineRepliesCallback owner, List results, boolean success) {
        this.owner = owner;
        this.results = results;
        this.success = success;
    }
}
