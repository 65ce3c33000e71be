/*
 * Runnable that stores the comments of a fetched notice reply and then reports the reply. Only the
 * last list element is used. Each of its comments is inserted, with the reply's group, party and
 * notice ids, inside one transaction. The result callback of the shared ListResponseRetryListener
 * then gets the reply, or null when the list was empty.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.database.DBManager;

class NoticeReplySaver implements Runnable {
    final ListResponseRetryListener listener;
    final List list;
    final boolean success;

    NoticeReplySaver(ListResponseRetryListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        NoticeReply reply = null;
        for (int i = 0; i < list.size(); i++) {
            reply = (NoticeReply) list.get(i);
        }
        if (reply != null) {
            try {
                DBManager.getInstance().beginTransaction();
                // A reply with null comments still begins and ends a transaction, with no inserts
                // in it.
                if (reply.comments != null) {
                    for (int j = 0; j < reply.comments.size(); j++) {
                        Comment comment = reply.comments.get(j);
                        // Null or empty reply and comment ids are passed on as empty strings.
                        DBManager.getInstance().insertNoticeComment(comment,
                                reply.group_id, reply.party_id, reply.notice_id,
                                TextUtils.isEmpty(reply._id) ? "" : reply._id,
                                TextUtils.isEmpty(comment._id) ? "" : comment._id);
                    }
                }

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        if (listener.resultCallback != null) {
            listener.resultCallback.onDone(listener.apiClient.toResultCode(success), reply, "");
        }
    }
}
