/*
 * Hides the progress by the progressId that SyncNoticeCallback holds, once the list refresh
 * started by RefreshAfterSyncCallback reports done.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class HideProgressCallback implements Callbacks.Callback0 {
    final RefreshAfterSyncCallback refreshAfterSyncCallback;

    HideProgressCallback(RefreshAfterSyncCallback refreshAfterSyncCallback) {
        this.refreshAfterSyncCallback = refreshAfterSyncCallback;
    }

    @Override
    public void onDone() {
        refreshAfterSyncCallback.syncNoticeCallback.menuListener.activity.hideProgress(refreshAfterSyncCallback.syncNoticeCallback.progressId);
    }
}
