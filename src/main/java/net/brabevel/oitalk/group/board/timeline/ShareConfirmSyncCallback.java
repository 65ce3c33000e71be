package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

/**
 * Redraws the list and hides the progress after the sync that follows sharing.
 */
class ShareConfirmSyncCallback implements Callback2 {
    final ShareConfirmCallback outer;

    ShareConfirmSyncCallback(ShareConfirmCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone(int result, Object object) {
        outer.dialogListener.fragment.updateList(outer.progressId);
    }
}
