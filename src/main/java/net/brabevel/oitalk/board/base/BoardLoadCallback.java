/*
 * Stores the loaded board on the activity and hands the view filling to BoardLoadRunnable on the
 * UI thread.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Board;

class BoardLoadCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final int progressId;

    BoardLoadCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int i, Object obj) {
        // The status is not checked here. A null result leaves editBoard null, which the runnable
        // treats as nothing to show.
        this.activity.editBoard = (Board) obj;
        this.activity.runOnUiThread(new BoardLoadRunnable(this));
    }
}
