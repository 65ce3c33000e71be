/*
 * Applies a successful notice fetch to the model on a background thread. Unless the notice is a
 * phone-type notice opened with moveToParent set, it clears the replies if asked and reloads the
 * article and replies from the local DB. It then marks the notice read. syncDone finally reports
 * the phone flag so the listener can act on it.
 */
package net.brabevel.oitalk.board.base.data;

import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.database.DBManager;

// ---------- class: NoticeDoneRunnable ----------
class NoticeDoneRunnable implements Runnable {
    // ---------- internal vars. ----------
    final NoticeCallback callback;
    final Api.NoticeGet.Data data;
    final boolean clearExisting;
    final int resultCode;

    // ---------- constructor & destructor ----------
    NoticeDoneRunnable(NoticeCallback callback, Api.NoticeGet.Data data, boolean clearExisting, int resultCode) {
        this.callback = callback;
        this.data = data;
        this.clearExisting = clearExisting;
        this.resultCode = resultCode;
    }

    // ---------- implement Runnable ----------
    @Override
    public void run() {
        // With no listener nothing happens, not even the reload or the read mark.
        if (callback.model.listener == null) {
            return;
        }

        boolean isPhone = false;

        // The phone check applies only when moveToParent is set. For example, moveToParent true
        // with sec.type "phone" skips the reload and calls syncDone(true, 0, true).
        if (callback.model.moveToParent) {
            // A missing notice counts as not phone.
            String type = (data.notice != null) ? data.notice.sec.type : null;
            isPhone = (type != null) && type.equals("phone");
        }

        if (!isPhone) {
            if (clearExisting) {
                callback.model.clearReplies();
            }

            // board and category are reset together before the article is read again.
            if (callback.model.board != null) {
                callback.model.board = null;
                callback.model.category = null;
            }

            // Both the article and its replies are read from the local DB under TYPE_NOTICE. When
            // clearExisting is false, the replies are added to those the model already holds.
            callback.model.board = callback.model.getArticleFromDB(callback.groupId, callback.boardId, callback.articleId, ArticleDetailModel.TYPE_NOTICE);
            callback.model.addReplies(callback.model.getReplysFromLocalDB(ArticleDetailModel.TYPE_NOTICE, callback.articleId));

            // 읽음 확인
            DBManager.getInstance().updateNoticeRead(callback.groupId, callback.boardId, callback.articleId, true);
        }

        // The count is 0 on this path.
        callback.model.listener.syncDone((resultCode == 0), 0, isPhone);
    }
}
