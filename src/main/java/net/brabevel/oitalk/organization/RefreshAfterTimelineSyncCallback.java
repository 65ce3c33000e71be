package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

/**
 * After a successful timeline sync, broadcasts "net.brabevel.oitalk.update_timeline" with the post
 * id, then reloads the list. Progress is hidden after the reload, or at once if the sync fails.
 */
class RefreshAfterTimelineSyncCallback implements Callbacks.Callback2 {
    final SyncTimelineCallback syncTimelineCallback;

    RefreshAfterTimelineSyncCallback(SyncTimelineCallback syncTimelineCallback) {
        this.syncTimelineCallback = syncTimelineCallback;
    }

    @Override
    public void onDone(int err, Object object) {
        if (err == 0) {
            syncTimelineCallback.menuListener.activity.broadcastUpdate(syncTimelineCallback.menuListener.board._id, "net.brabevel.oitalk.update_timeline");
            syncTimelineCallback.menuListener.activity.refreshList(new HideTimelineProgressCallback(this));
        } else {
            syncTimelineCallback.menuListener.activity.hideProgress(syncTimelineCallback.progressId);
        }
    }
}
