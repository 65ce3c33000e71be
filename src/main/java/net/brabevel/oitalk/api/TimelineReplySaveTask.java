/*
 * Saves the comments returned for a timeline reply under the reply's group, party and timeline ids
 * in one transaction. It then hands the reply to the caller.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplySaveTask implements Runnable {

    final TimelineReplyListener listener;
    final List _results;
    final boolean isSuccess;

    TimelineReplySaveTask(TimelineReplyListener listener, List results, boolean isSuccess) {
        this.listener = listener;
        this._results = results;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        TimelineReply data = null;
        // Only the last element is kept. An empty list means no writes and a null reply in the
        // callback.
        for (int i = 0; i < _results.size(); i++) data = (TimelineReply) _results.get(i);

        if (null != data) {
            try {
                DBManager.getInstance().beginTransaction();

                // A reply without a comment list still commits an empty transaction and reports
                // its result normally.
                if(null != data.comments) {
                    Comment comment;
                    for (int i = 0; i < data.comments.size(); i++) {
                        comment = data.comments.get(i);
                        // A null or empty reply id or comment id is passed as an empty string, so
                        // the insert never receives null for either id.
                        DBManager.getInstance().insertTimelineComment(comment,
                                                                      data.group_id,
                                                                      data.party_id,
                                                                      data.timeline_id,
                                                                      TextUtils.isEmpty(data._id) ? "" : data._id,
                                                                      TextUtils.isEmpty(comment._id) ? "" : comment._id);
                    }

                }

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        if (null != listener.callback) {
            // The callback runs after the transaction has closed, on the thread that ran this
            // task.
            listener.callback.onDone(listener.apiClient.toResultCode(isSuccess), data, "");
        }
    }
}
