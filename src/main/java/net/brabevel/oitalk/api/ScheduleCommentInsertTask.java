/*
 * Saves the comments of a schedule comment reply on a background thread inside one transaction,
 * then calls back with the reply object.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.database.DBManager;

class ScheduleCommentInsertTask implements Runnable {
    ScheduleCommentReplyResponse response;
    List items;
    boolean success;

    ScheduleCommentInsertTask(ScheduleCommentReplyResponse response, List items, boolean success) {
        this.response = response;
        this.items = items;
        this.success = success;
    }


    @Override
    public void run() {
        // Only the last item is kept; an empty list skips the database and calls back with null.
        ScheduleReply result = null;
        for (int i = 0; i < items.size(); i++) {
            result = (ScheduleReply) items.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                // A reply with null comments still commits an empty transaction.
                if (result.comments != null) {
                    for (int i = 0; i < result.comments.size(); i++) {
                        Comment comment = result.comments.get(i);
                        // Null or empty reply and comment ids are stored as empty strings, so each
                        // row gets a non-null id value; the group, party and schedule ids come
                        // from the reply.
                        DBManager.getInstance().insertScheduleComment(comment, result.group_id, result.party_id, result.schedule_id, TextUtils.isEmpty(result._id) ? "" : result._id, TextUtils.isEmpty(comment._id) ? "" : comment._id);
                    }
                }
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }

        }
        if (response.callback != null) {
            response.callback.onDone(response.apiClient.toResultCode(success), result, "");
        }
    }
}
