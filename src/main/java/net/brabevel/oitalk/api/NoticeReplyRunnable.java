/*
 * Saves each reply from a modify response to the database on a background thread and hands it to
 * the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.database.DBManager;

class NoticeReplyRunnable implements Runnable {
    final NoticeReplyModifyListener listener;
    final List list;
    final boolean success;
    NoticeReplyRunnable(NoticeReplyModifyListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        for (int i = 0; i < list.size(); i++) {
            NoticeReply reply = (NoticeReply)list.get(i);
            if (reply != null)
            {
                try {
                    // Each reply gets its own transaction, so a failure on a later item does not
                    // roll back replies already committed.
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertNoticeReply(reply, false);
                    DBManager.getInstance().setTransactionSuccessful();
                }
                finally {
                    DBManager.getInstance().endTransaction();
                }
            }

            // 해당 reply 를 담아서 넘기자.
            if (listener.callback != null){
                listener.callback.onDone(listener.apiClient.toResultCode(success), reply, "");
            }
        }
    }
}
