/*
 * Stores a loaded comment on the activity and lets CommentLoadRunnable fill the views on the UI
 * thread.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Comment;

class CommentLoadCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final int progressId;

    CommentLoadCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int i, Object obj) {
        // No status check: a null result leaves editComment null, and the runnable then only hides
        // the progress and updates the layout.
        this.activity.editComment = (Comment) obj;
        this.activity.runOnUiThread(new CommentLoadRunnable(this));
    }
}
