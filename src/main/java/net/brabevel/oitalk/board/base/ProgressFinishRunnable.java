package net.brabevel.oitalk.board.base;

import android.app.Activity;

import net.brabevel.common.util.Callbacks;

class ProgressFinishRunnable implements Runnable {
    final ProgressFinishCallback callback;
    final int result;

    ProgressFinishRunnable(ProgressFinishCallback progressFinishCallback, int result) {
        this.callback = progressFinishCallback;
        this.result = result;
    }

    @Override
    public void run() {
        ProgressFinishCallback progressFinishCallback = this.callback;
        progressFinishCallback.activity.hideProgress(progressFinishCallback.progressId);
        // 0 closes the screen with RESULT_OK. Any other status re-enables the save button so
        // the save can be tried again.
        if (this.result == Callbacks.SUCCESS) {
            this.callback.activity.setResult(Activity.RESULT_OK);
            this.callback.activity.finish();
            return;
        }
        this.callback.saveButton.setEnabled(true);
    }
}
