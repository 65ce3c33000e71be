/*
 * Applies a successful schedule fetch on a background thread. It clears the replies if asked and
 * reloads the article and replies from the local DB under TYPE_SCHEDULE. It marks the schedule
 * read and can broadcast an update, then reports syncDone. Unlike the notice path, this work runs
 * even when there is no listener.
 */
package net.brabevel.oitalk.board.base.data;

import android.content.Intent;

import net.brabevel.oitalk.database.DBManager;

// ---------- class: ScheduleDoneRunnable ----------
class ScheduleDoneRunnable implements Runnable {
    // ---------- internal vars. ----------
    final ScheduleCallback callback;
    final boolean clearExisting;
    final int resultCode;

    // ---------- constructor & destructor ----------
    ScheduleDoneRunnable(ScheduleCallback callback, boolean clearExisting, int resultCode) {
        this.callback = callback;
        this.clearExisting = clearExisting;
        this.resultCode = resultCode;
    }

    // ---------- implement Runnable ----------
    @Override
    public void run() {
        // When clearExisting is false, the replies read from the DB are added to those already
        // held.
        if (clearExisting) {
            callback.model.clearReplies();
        }

        // Only board is reset here, and category is left as it was.
        if (callback.model.board != null) {
            callback.model.board = null;
        }

        callback.model.board = callback.model.getArticleFromDB(callback.groupId, callback.boardId, callback.articleId, ArticleDetailModel.TYPE_SCHEDULE);
        callback.model.addReplies(callback.model.getReplysFromLocalDB(ArticleDetailModel.TYPE_SCHEDULE, callback.articleId));

        // 읽음 확인
        DBManager.getInstance().updateScheduleRead(callback.groupId, callback.boardId, callback.articleId, true);

        // Broadcasts only when sendUpdate is set and the result code is 0, which is always so when
        // ScheduleCallback creates this runnable. Receivers get the group_id and article_id
        // extras. A failing sendBroadcast is printed and swallowed, so syncDone still runs.
        if (callback.sendUpdate && (resultCode == 0)) {
            try {
                Intent intent = new Intent("net.brabevel.oitalk.update_schedule");

                intent.putExtra("group_id", callback.groupId);
                intent.putExtra("article_id", callback.articleId);

                callback.model.context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback.model.listener != null) {
            // The count is always 0 on this path.
            callback.model.listener.syncDone((resultCode == 0), 0, false);
        }
    }
}
