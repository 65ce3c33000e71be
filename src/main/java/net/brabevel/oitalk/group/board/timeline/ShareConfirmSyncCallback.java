/*
 * After the sync that follows a confirmed share, rebuilds the list with the saved progress id, so
 * ListUpdateRunnable closes that dialog once rows are shown; the sync result is ignored.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

class ShareConfirmSyncCallback implements Callback2 {
    final ShareConfirmCallback shareCallback;

    ShareConfirmSyncCallback(ShareConfirmCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        shareCallback.dialogListener.fragment.updateList(shareCallback.progressId);
    }
}
