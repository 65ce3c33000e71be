/*
 * Reports the end of a timeline file upload. On failure it shows an error built from the save's
 * errorText, otherwise it broadcasts the timeline update. In both cases it forwards the status to
 * the finish callback.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Timeline;

class TimelineUploadCallback implements Callbacks.Callback2 {
    final TimelineSaveCallback saveCallback;
    /**
     * The timeline from the save step supplies the _id for the broadcast. The upload result is not
     * used for it.
     */
    final Timeline timeline;

    TimelineUploadCallback(TimelineSaveCallback timelineSaveCallback, Timeline timeline) {
        this.saveCallback = timelineSaveCallback;
        this.timeline = timeline;
    }

    @Override
    public void onDone(int i, Object obj) {
        if (i == Callbacks.FAIL) {
            TimelineSaveCallback timelineSaveCallback = this.saveCallback;
            timelineSaveCallback.activity.showErrorBox(timelineSaveCallback.activity.getErrorMessage(timelineSaveCallback.errorText, obj != null ? ((Integer) obj).intValue() : 0));
        } else {
            this.saveCallback.activity.sendUpdateBroadcast(this.timeline._id, "net.brabevel.oitalk.update_timeline");
        }
        Callbacks.Callback1 callback1 = this.saveCallback.callback;
        if (callback1 != null) {
            callback1.onDone(i);
        }
    }
}
