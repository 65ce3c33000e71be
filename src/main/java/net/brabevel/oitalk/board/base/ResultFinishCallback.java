/*
 * Finish callback for a save. It posts the status to the UI thread, where ResultFinishRunnable
 * hides the matching progress and either closes the screen or re-enables saving.
 */
package net.brabevel.oitalk.board.base;

import android.widget.FrameLayout;

import net.brabevel.common.util.Callbacks;

class ResultFinishCallback implements Callbacks.Callback1 {
    final BaseEditBoardActivity activity;
    final FrameLayout saveButton;
    final int progressId;

    ResultFinishCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId, FrameLayout saveButton) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
        this.saveButton = saveButton;
    }

    @Override
    public void onDone(int i) {
        this.activity.runOnUiThread(new ResultFinishRunnable(this, i));
    }
}
