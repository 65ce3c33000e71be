/*
 * Stores a loaded reply on the activity and lets ReplyLoadRunnable fill the views on the UI
 * thread.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model._Reply;

class ReplyLoadCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final int progressId;

    ReplyLoadCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int i, Object obj) {
        // The status is not checked. A null result leaves editReply null, so the runnable fills
        // nothing.
        this.activity.editReply = (_Reply) obj;
        this.activity.runOnUiThread(new ReplyLoadRunnable(this));
    }
}
