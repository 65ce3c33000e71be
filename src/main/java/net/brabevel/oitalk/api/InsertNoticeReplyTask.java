/*
 * Stores the notice reply returned by a successful NoticeRepliesListener request and hands it back
 * to the caller. The last reply in the results is inserted inside a database transaction. The
 * callback then receives the result code and the reply object itself, or null when the response
 * was empty.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.database.DBManager;

class InsertNoticeReplyTask implements Runnable {

    final NoticeRepliesListener listener;
    final List results;
    final boolean success;

    InsertNoticeReplyTask(NoticeRepliesListener listener, List results, boolean success) {
        this.listener = listener;
        this.results = results;
        this.success = success;
    }

    @Override
    public void run() {
        NoticeReply reply = null;

        int i;
        for (i = 0; i < this.results.size(); ++i) {
            reply = (NoticeReply) this.results.get(i);
        }

        if (reply != null) {
            try {
                // setTransactionSuccessful is reached only if the insert returns normally, while
                // endTransaction in the finally block runs in either case.
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertNoticeReply(reply, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }

        }

        Callbacks.Callback3 callback = this.listener.callback;
        if (callback != null) {
            callback.onDone(this.listener.apiClient.toResultCode(this.success), reply, "");
        }

    }
}
