/*
 * Receives the result of preparing a picked file and, on success, records it as an attachment and
 * refreshes the attach preview. The first UI runnable resets the attach views. The attachment is
 * added next, and only then is ShowLastAttachRunnable queued, since it reads the last attachment.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;

class AttachFileCallback implements Callbacks.Callback4 {
    final BaseEditBoardActivity activity;
    final String name;
    final boolean keepOriginal;
    final int progressId;

    AttachFileCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId, String name, boolean keepOriginal) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
        this.name = name;
        this.keepOriginal = keepOriginal;
    }

    @Override
    public void onDone(int i, Object obj, Object obj2, Object obj3) {
        // Any other status, or a null thumbnail path, leaves the attachment list and the views
        // untouched.
        if (i == Callbacks.SUCCESS && obj2 != null) {
            this.activity.runOnUiThread(new ResetAttachViewsRunnable(this));
            String sourcePath = (String) obj;
            String thumbPath = (String) obj2;
            this.activity.isEmptyText(thumbPath);
            this.activity.addAttachment(this.activity.createFileListModel(this.name, sourcePath, thumbPath, this.keepOriginal));
            this.activity.runOnUiThread(new ShowLastAttachRunnable(this));
        }
    }
}
