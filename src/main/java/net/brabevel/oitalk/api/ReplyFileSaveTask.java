/*
 * Writes the uploaded reply file record in a single database transaction, keyed by the parent
 * listener's timeline, board, parent and reply ids; it reports nothing back.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;

class ReplyFileSaveTask implements Runnable {

    final ReplyFileResponseListener parent;
    final _File replyFile;

    ReplyFileSaveTask(ReplyFileResponseListener parent, _File replyFile) {
        this.parent = parent;
        this.replyFile = replyFile;
    }

    @Override
    public void run() {
        try {
            DBManager.getInstance().beginTransaction();

            DBManager.getInstance().insertTimelineReplyFile(replyFile, parent.timelineId, parent.boardId, parent.parentId, parent.replyId);

            // Reached only if the insert returns; the finally block still ends the transaction
            // when the insert throws.
            DBManager.getInstance().setTransactionSuccessful();

        } finally {
            DBManager.getInstance().endTransaction();
        }

    }

}
