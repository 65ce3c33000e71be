/*
 * Receives the result of a schedule fetch for one article. On success with non-null data it starts
 * ScheduleDoneRunnable on a background thread, which rebuilds the state from the local DB and may
 * broadcast an update. On failure it calls the listener directly with the optional integer count
 * from data1Object. data2Object is the clear-replies flag on success.
 */
package net.brabevel.oitalk.board.base.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.Api;

// ---------- class: ScheduleCallback ----------
class ScheduleCallback implements Callbacks.Callback3 {
    // ---------- internal vars. ----------
    final ArticleDetailModel model;
    /**
     * When true, a successful reload ends with an update_schedule broadcast.
     */
    final boolean sendUpdate;
    final String groupId;
    final String boardId;
    final String articleId;

    // ---------- constructor & destructor ----------
    ScheduleCallback(ArticleDetailModel model, String groupId, String boardId, String articleId, boolean sendUpdate) {
        this.model = model;
        this.groupId = groupId;
        this.boardId = boardId;
        this.articleId = articleId;
        this.sendUpdate = sendUpdate;
    }

    // ---------- implement Callback3 ----------
    @Override
    public void onDone(int resultCode, Object data1Object, Object data2Object) {
        boolean success = (resultCode == 0);

        if (success) {
            Api.getSchedule.Data data = (Api.getSchedule.Data)data1Object;
            // Unboxed, so on success data2Object must be a Boolean.
            boolean clear = ((Boolean) data2Object);

            if (data != null) {
                // The payload is only checked for null and is not passed on. The runnable reads
                // everything back from the local DB.
                ThreadUtil.runOnBackgroundThread(new ScheduleDoneRunnable(this, clear, resultCode));
            }
        } else {
            int count = 0;

            if (data1Object != null) {
                count = (int)data1Object;
            }

            if (model.listener != null) {
                // resultCode is nonzero here, so success is reported as false.
                model.listener.syncDone((resultCode == 0), count, false);
            }
        }
    }
}
