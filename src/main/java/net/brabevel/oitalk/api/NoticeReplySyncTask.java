/*
 * Writes the notice_replys of a successful sync response to the database through
 * DBManager.insertNoticeReply, doing nothing when the response list held no data.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

class NoticeReplySyncTask implements Runnable {
    final NoticeReplySyncListener listener;
    final Api.NoticeReplySync.Data data;

    NoticeReplySyncTask(NoticeReplySyncListener listener, Api.NoticeReplySync.Data data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        if (data == null) {
            return;
        }
        DBManager.getInstance().insertNoticeReply(data.notice_replys, true);
    }
}
