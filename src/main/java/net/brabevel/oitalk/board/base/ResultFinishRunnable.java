/*
 * Runs on the UI thread with a save status. It first hides the progress identified by progressId,
 * then either finishes the activity with RESULT_OK or re-enables the save button.
 */
package net.brabevel.oitalk.board.base;

import android.app.Activity;

import net.brabevel.common.util.Callbacks;

class ResultFinishRunnable implements Runnable {
    final ResultFinishCallback callback;
    final int result;

    ResultFinishRunnable(ResultFinishCallback resultFinishCallback, int result) {
        this.callback = resultFinishCallback;
        this.result = result;
    }

    @Override
    public void run() {
        ResultFinishCallback resultFinishCallback = this.callback;
        resultFinishCallback.activity.hideProgress(resultFinishCallback.progressId);
        // 0 closes with RESULT_OK. Other statuses re-enable the save button for another try.
        if (this.result == Callbacks.SUCCESS) {
            // The result is set before finish so that the calling screen receives RESULT_OK.
            this.callback.activity.setResult(Activity.RESULT_OK);
            this.callback.activity.finish();
            return;
        }
        this.callback.saveButton.setEnabled(true);
    }
}
