/*
 * Reports the end of a schedule file upload. When it fails, it shows an error box built from the
 * schedule's errorText, and it forwards the status as is to the schedule's finish callback.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;

class ScheduleUploadCallback implements Callbacks.Callback2 {
    final ScheduleSaveCallback saveCallback;

    ScheduleUploadCallback(ScheduleSaveCallback scheduleSaveCallback) {
        this.saveCallback = scheduleSaveCallback;
    }

    @Override
    public void onDone(int i, Object obj) {
        if (i == Callbacks.FAIL) {
            ScheduleSaveCallback scheduleSaveCallback = this.saveCallback;
            // A null obj gives error code 0.
            scheduleSaveCallback.activity.showErrorBox(scheduleSaveCallback.activity.getErrorMessage(scheduleSaveCallback.errorText, obj != null ? ((Integer) obj).intValue() : 0));
        }
        Callbacks.Callback1 callback1 = this.saveCallback.callback;
        if (callback1 != null) {
            callback1.onDone(i);
        }
    }
}
