/*
 * Timeline counterpart of HideProgressCallback: when the refresh started through
 * RefreshAfterTimelineSyncCallback is done, it hides the progress by SyncTimelineCallback's
 * progressId, through its menu listener's activity.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class HideTimelineProgressCallback implements Callbacks.Callback0 {
    final RefreshAfterTimelineSyncCallback refreshAfterTimelineSyncCallback;

    HideTimelineProgressCallback(RefreshAfterTimelineSyncCallback refreshAfterTimelineSyncCallback) {
        this.refreshAfterTimelineSyncCallback = refreshAfterTimelineSyncCallback;
    }

    @Override
    public void onDone() {
        refreshAfterTimelineSyncCallback.syncTimelineCallback.menuListener.activity.hideProgress(refreshAfterTimelineSyncCallback.syncTimelineCallback.progressId);
    }
}
