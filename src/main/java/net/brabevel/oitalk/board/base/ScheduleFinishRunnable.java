/*
 * Hides the save's progress on the UI thread. On success, for board type 1, it broadcasts a
 * schedule change and then closes with RESULT_OK. Otherwise it re-enables the save button.
 */
package net.brabevel.oitalk.board.base;

import android.app.Activity;
import android.content.Intent;

import net.brabevel.common.util.Callbacks;

class ScheduleFinishRunnable implements Runnable {
    final ScheduleFinishCallback callback;
    final int result;

    ScheduleFinishRunnable(ScheduleFinishCallback scheduleFinishCallback, int result) {
        this.callback = scheduleFinishCallback;
        this.result = result;
    }

    @Override
    public void run() {
        ScheduleFinishCallback scheduleFinishCallback = this.callback;
        scheduleFinishCallback.activity.hideProgress(scheduleFinishCallback.progressId);
        if (this.result == Callbacks.SUCCESS) {
            // Other board types close without any broadcast.
            if (this.callback.activity.getBoardType() == 1) {
                Intent intent = new Intent("net.brabevel.oitalk.update_schedule");
                intent.putExtra("group_id", this.callback.activity.groupId);
                intent.putExtra("party_id", this.callback.activity.partyId);
                // The article id is sent as an empty string, so the broadcast names the group and
                // party but no article.
                intent.putExtra("article_id", "");
                this.callback.activity.sendBroadcast(intent);
            }
            // 0 closes with RESULT_OK. Other statuses re-enable the save button for another
            // try.
            this.callback.activity.setResult(Activity.RESULT_OK);
            this.callback.activity.finish();
            return;
        }
        this.callback.saveButton.setEnabled(true);
    }
}
