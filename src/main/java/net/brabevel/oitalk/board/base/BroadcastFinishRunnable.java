/*
 * Runs on the UI thread after a save that may have sent broadcasts. It hides that save's progress
 * indicator, then either closes the screen or lets the user retry.
 */
package net.brabevel.oitalk.board.base;

import android.app.Activity;

import net.brabevel.common.util.Callbacks;

class BroadcastFinishRunnable implements Runnable {
    final BroadcastFinishCallback callback;
    final int result;

    BroadcastFinishRunnable(BroadcastFinishCallback broadcastFinishCallback, int result) {
        this.callback = broadcastFinishCallback;
        this.result = result;
    }

    @Override
    public void run() {
        BroadcastFinishCallback broadcastFinishCallback = this.callback;
        // The progress is hidden first so that it is gone in both outcomes.
        broadcastFinishCallback.activity.hideProgress(broadcastFinishCallback.progressId);
        // 0 closes with RESULT_OK. Other statuses re-enable the save button for another try.
        if (this.result == Callbacks.SUCCESS) {
            this.callback.activity.setResult(Activity.RESULT_OK);
            this.callback.activity.finish();
            return;
        }
        this.callback.saveButton.setEnabled(true);
    }
}
