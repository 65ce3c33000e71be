/*
 * Once the sync after a non-admin author's unshare finishes, rebuilds the list with the saved
 * progress id, which ListUpdateRunnable then hides; the result is ignored.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

class ShareSyncCallback implements Callback2 {
    final ShareToggleCallback toggleCallback;

    ShareSyncCallback(ShareToggleCallback toggleCallback) {
        this.toggleCallback = toggleCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        toggleCallback.listener.fragment.updateList(toggleCallback.progressId);
    }
}
