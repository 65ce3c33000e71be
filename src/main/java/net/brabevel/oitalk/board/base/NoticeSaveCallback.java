/*
 * Handles the result of saving a notice and, when the caller flagged files, starts their upload
 * before reporting to the finish callback. NoticeUploadCallback reads this object's errorText and
 * callback to report the upload outcome.
 */
package net.brabevel.oitalk.board.base;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Notice;

class NoticeSaveCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final List files;
    final Callbacks.Callback1 callback;
    final String text;
    /**
     * Set by the caller. The files list itself is not checked, so an empty list with hasFiles true
     * still starts an upload.
     */
    final boolean hasFiles;
    final String title;
    final String errorText;

    NoticeSaveCallback(BaseEditBoardActivity baseEditBoardActivity, boolean hasFiles, String title, String text, List files, String errorText, Callbacks.Callback1 callback) {
        this.activity = baseEditBoardActivity;
        this.hasFiles = hasFiles;
        this.title = title;
        this.text = text;
        this.files = files;
        this.errorText = errorText;
        this.callback = callback;
    }

    /**
     * Status 0 means the notice is saved. With files, the upload takes over and
     * NoticeUploadCallback reports to callback. Without files, or with a null notice, callback
     * gets 0.
     */
    @Override
    public void onDone(int i, Object obj) {
        if (i == Callbacks.SUCCESS) {
            // Called for every successful save, before any upload starts.
            this.activity.onBoardSaved();
            Notice notice;
            if (this.hasFiles) {
                if (obj != null) {
                    notice = (Notice) obj;
                } else {
                    notice = null;
                }
                if (notice != null) {
                    // The upload is addressed by the saved notice's _id.
                    this.activity.uploadNoticeFiles(this.title, this.text, notice._id, this.files, false, new NoticeUploadCallback(this));
                    return;
                } else if (this.callback == null) {
                    return;
                }
            } else if (this.callback == null) {
                return;
            }
            this.callback.onDone(Callbacks.SUCCESS);
        } else {
            // On failure, obj carries an Integer error code, 0 when null. The callback gets FAIL
            // whatever status arrived.
            this.activity.showErrorBox(this.activity.getErrorMessage(this.errorText, obj != null ? ((Integer) obj).intValue() : 0));
            Callbacks.Callback1 callback1 = this.callback;
            if (callback1 != null) {
                callback1.onDone(Callbacks.FAIL);
            }
        }
    }
}
