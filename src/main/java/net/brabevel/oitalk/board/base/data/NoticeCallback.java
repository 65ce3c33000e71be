/*
 * Receives the result of a notice fetch for one article. On success, a result code of 0 with
 * non-null data hands the work to NoticeDoneRunnable on a background thread. On failure it reports
 * straight to the model's listener. data1Object carries the payload on success and an optional
 * integer count on failure. data2Object is the clear-replies flag on success.
 */
package net.brabevel.oitalk.board.base.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.Api;

// ---------- class: NoticeCallback ----------
class NoticeCallback implements Callbacks.Callback3 {
    // ---------- internal vars. ----------
    final ArticleDetailModel model;
    final String groupId;
    final String boardId;
    final String articleId;

    // ---------- constructor & destructor ----------
    NoticeCallback(ArticleDetailModel model, String groupId, String boardId, String articleId) {
        this.model = model;
        this.groupId = groupId;
        this.boardId = boardId;
        this.articleId = articleId;
    }

    // ---------- implement Callback3 ----------
    @Override
    public void onDone(int resultCode, Object data1Object, Object data2Object) {
        boolean success = (resultCode == 0);

        if (success) {
            Api.NoticeGet.Data data = (Api.NoticeGet.Data)data1Object;
            // Unboxed, so on success data2Object must be a Boolean.
            boolean clear = ((Boolean) data2Object);

            // Null data on success sends no syncDone at all for this request.
            if (data != null) {
                ThreadUtil.runOnBackgroundThread(new NoticeDoneRunnable(this, data, clear, resultCode));
            }
        } else {
            int count = 0;

            if (data1Object != null) {
                // On failure a non-null data1Object must be an Integer, and it is reported as the
                // count.
                count = (int)data1Object;
            }

            if (model.listener != null) {
                // resultCode is nonzero in this branch, so the success argument is false.
                model.listener.syncDone((resultCode == 0), count, false);
            }
        }
    }
}
