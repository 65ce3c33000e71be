/*
 * Handles the result of saving a schedule. On success it calls onBoardSaved and either uploads the
 * attached files or reports success right away. On failure it shows an error and reports FAIL.
 * ScheduleUploadCallback later reads errorText and callback from this object.
 */
package net.brabevel.oitalk.board.base;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Schedule;

class ScheduleSaveCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final List files;
    final Callbacks.Callback1 callback;
    final String title;
    final String text;
    final String errorText;

    ScheduleSaveCallback(BaseEditBoardActivity baseEditBoardActivity, List files, String title, String text, String errorText, Callbacks.Callback1 callback) {
        this.activity = baseEditBoardActivity;
        this.files = files;
        this.title = title;
        this.text = text;
        this.errorText = errorText;
        this.callback = callback;
    }

    /**
     * Only Callbacks.SUCCESS counts as success. Every other value, not only FAIL, goes to the
     * error branch.
     */
    @Override
    public void onDone(int i, Object obj) {
        if (i == Callbacks.SUCCESS) {
            this.activity.onBoardSaved();
            List list = this.files;
            Callbacks.Callback1 callback1;
            // Unlike notices, the upload decision comes from the files list itself: a null or
            // empty list means no upload.
            if (list == null || list.isEmpty()) {
                callback1 = this.callback;
                if (callback1 == null) {
                    return;
                }
            } else {
                // With files and a non-null schedule, the upload reports through
                // ScheduleUploadCallback and this method returns. A null result still reports
                // 0.
                Board board = (Schedule) obj;
                if (board != null) {
                    // The upload is addressed by the new schedule's _id.
                    this.activity.uploadScheduleFiles(this.title, this.text, board._id, this.files, false, new ScheduleUploadCallback(this));
                    return;
                } else {
                    callback1 = this.callback;
                    if (callback1 == null) {
                        return;
                    }
                }
            }
            callback1.onDone(Callbacks.SUCCESS);
        } else {
            // obj is read as an Integer error code, 0 when null, and the callback always receives
            // FAIL here.
            this.activity.showErrorBox(this.activity.getErrorMessage(this.errorText, obj != null ? ((Integer) obj).intValue() : 0));
            Callbacks.Callback1 callback13 = this.callback;
            if (callback13 != null) {
                callback13.onDone(Callbacks.FAIL);
            }
        }
    }
}
