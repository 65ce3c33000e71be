/*
 * Finish callback for a schedule save. It posts the status to the UI thread, where
 * ScheduleFinishRunnable may broadcast a schedule update before closing.
 */
package net.brabevel.oitalk.board.base;

import android.widget.FrameLayout;

import net.brabevel.common.util.Callbacks;

class ScheduleFinishCallback implements Callbacks.Callback1 {
    final BaseEditBoardActivity activity;
    final FrameLayout saveButton;
    final int progressId;

    ScheduleFinishCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId, FrameLayout saveButton) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
        this.saveButton = saveButton;
    }

    @Override
    public void onDone(int i) {
        this.activity.runOnUiThread(new ScheduleFinishRunnable(this, i));
    }
}
