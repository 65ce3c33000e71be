/*
 * Handles the result of saving a timeline post. On success it calls onBoardSaved, then either
 * uploads the files through TimelineUploadCallback or broadcasts the update and reports success.
 * On failure it shows an error and reports FAIL.
 */
package net.brabevel.oitalk.board.base;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Timeline;

class TimelineSaveCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final List files;
    final Callbacks.Callback1 callback;
    final String title;
    final String text;
    final String errorText;

    TimelineSaveCallback(BaseEditBoardActivity baseEditBoardActivity, List files, String title, String text, String errorText, Callbacks.Callback1 callback) {
        this.activity = baseEditBoardActivity;
        this.files = files;
        this.title = title;
        this.text = text;
        this.errorText = errorText;
        this.callback = callback;
    }

    @Override
    public void onDone(int i, Object obj) {
        // Any status other than SUCCESS is treated as a failure.
        if (i == Callbacks.SUCCESS) {
            this.activity.onBoardSaved();
            // The saved timeline supplies the _id used for both the upload and the update
            // broadcast. It may be null.
            Timeline timeline = (Timeline) obj;
            List list = this.files;
            Callbacks.Callback1 callback1;
            if (list == null || list.isEmpty()) {
                // Without files, the timeline update broadcast goes out here. With files,
                // TimelineUploadCallback sends it after the upload instead.
                if (timeline != null) {
                    this.activity.sendUpdateBroadcast(timeline._id, "net.brabevel.oitalk.update_timeline");
                }
                callback1 = this.callback;
                if (callback1 == null) {
                    return;
                }
            } else if (timeline != null) {
                this.activity.uploadTimelineFiles(this.title, this.text, timeline._id, this.files, false, new TimelineUploadCallback(this, timeline));
                return;
            } else {
                callback1 = this.callback;
                if (callback1 == null) {
                    return;
                }
            }
            callback1.onDone(Callbacks.SUCCESS);
        } else {
            // obj carries an Integer error code, 0 when null. The callback receives FAIL whatever
            // the incoming status.
            this.activity.showErrorBox(this.activity.getErrorMessage(this.errorText, obj != null ? ((Integer) obj).intValue() : 0));
            Callbacks.Callback1 callback1 = this.callback;
            if (callback1 != null) {
                callback1.onDone(Callbacks.FAIL);
            }
        }
    }
}
