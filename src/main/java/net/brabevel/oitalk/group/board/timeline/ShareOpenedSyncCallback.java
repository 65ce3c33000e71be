/*
 * After the sync, rebuilds the list with the saved progress id, so the dialog closes when
 * ListUpdateRunnable runs; the sync result is ignored.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

class ShareOpenedSyncCallback implements Callback2 {
    final ShareOpenedCallback shareCallback;

    ShareOpenedSyncCallback(ShareOpenedCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        shareCallback.listener.fragment.updateList(shareCallback.progressId);
    }
}
