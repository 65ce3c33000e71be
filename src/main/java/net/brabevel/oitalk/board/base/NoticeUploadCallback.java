/*
 * Reports the end of a notice file upload. On failure it shows an error box built from the
 * notice's errorText, and it forwards the status unchanged to the notice's finish callback.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;

class NoticeUploadCallback implements Callbacks.Callback2 {
    final NoticeSaveCallback saveCallback;

    NoticeUploadCallback(NoticeSaveCallback noticeSaveCallback) {
        this.saveCallback = noticeSaveCallback;
    }

    @Override
    public void onDone(int i, Object obj) {
        if (i == Callbacks.FAIL) {
            NoticeSaveCallback noticeSaveCallback = this.saveCallback;
            noticeSaveCallback.activity.showErrorBox(noticeSaveCallback.activity.getErrorMessage(noticeSaveCallback.errorText, obj != null ? ((Integer) obj).intValue() : 0));
        }
        // Non-FAIL statuses are forwarded without any message.
        Callbacks.Callback1 callback1 = this.saveCallback.callback;
        if (callback1 != null) {
            callback1.onDone(i);
        }
    }
}
