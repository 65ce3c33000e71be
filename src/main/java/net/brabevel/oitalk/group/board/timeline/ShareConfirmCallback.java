/*
 * Handles the server's answer after the user confirmed sharing an unopened timeline. On result 0
 * with a parent it syncs timelines from the date read before the share request and continues in
 * ShareConfirmSyncCallback; on any other result, or without a parent, it only hides the progress
 * dialog.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;

class ShareConfirmCallback implements Callback1 {
    final ShareConfirmDialogListener dialogListener;
    final String syncDate;
    final int progressId;

    ShareConfirmCallback(ShareConfirmDialogListener dialogListener, String syncDate, int progressId) {
        this.dialogListener = dialogListener;
        this.syncDate = syncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result) {
        if (result == 0) {
            if (dialogListener.fragment.getParent() != null) {
                dialogListener.fragment.getParent().doSyncTimelines(dialogListener.groupId, null, syncDate, new ShareConfirmSyncCallback(this));
            }
            else {
                dialogListener.fragment.hideProgress(progressId);
            }
        }
        else {
            dialogListener.fragment.hideProgress(progressId);
        }
    }
}
