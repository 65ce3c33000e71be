/*
 * Applies a successful timeline fetch on a background thread. It clears the replies if asked,
 * resets board and boardItem, reloads the article and replies under TYPE_TIMELINE, marks the
 * timeline entry read and reports syncDone.
 */
package net.brabevel.oitalk.board.base.data;

import net.brabevel.oitalk.database.DBManager;

// ---------- class: TimelineDoneRunnable ----------
class TimelineDoneRunnable implements Runnable {
    // ---------- internal vars. ----------
    final TimelineCallback callback;
    final boolean clearExisting;
    final int resultCode;

    // ---------- constructor & destructor ----------
    TimelineDoneRunnable(TimelineCallback callback, boolean clearExisting, int resultCode) {
        this.callback = callback;
        this.clearExisting = clearExisting;
        this.resultCode = resultCode;
    }

    // ---------- implement Runnable ----------
    @Override
    public void run() {
        if (clearExisting) {
            callback.model.clearReplies();
        }

        // boardItem is cleared only when a board was already loaded.
        if (callback.model.board != null) {
            callback.model.board = null;
            callback.model.boardItem = null;
        }

        callback.model.board = callback.model.getArticleFromDB(callback.groupId, callback.boardId, callback.articleId, ArticleDetailModel.TYPE_TIMELINE);
        callback.model.addReplies(callback.model.getReplysFromLocalDB(ArticleDetailModel.TYPE_TIMELINE, callback.articleId));

        // 읽음 확인
        DBManager.getInstance().updateTimelineRead(callback.groupId, callback.boardId, callback.articleId, true);

        // The reload and read mark happen whether or not there is a listener, and the count sent
        // is 0.
        if (callback.model.listener != null) {
            callback.model.listener.syncDone((resultCode == 0), 0, false);
        }
    }
}
