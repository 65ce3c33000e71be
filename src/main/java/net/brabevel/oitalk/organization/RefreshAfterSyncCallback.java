/*
 * Follows the notice sync: on success it refreshes the list and hides the progress only after that
 * refresh finishes; on any nonzero error it hides the progress at once.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class RefreshAfterSyncCallback implements Callbacks.Callback2 {
    final SyncNoticeCallback syncNoticeCallback;

    RefreshAfterSyncCallback(SyncNoticeCallback syncNoticeCallback) {
        this.syncNoticeCallback = syncNoticeCallback;
    }

    @Override
    public void onDone(int err, Object object) {
        if (err == 0) {
            syncNoticeCallback.menuListener.activity.refreshList(new HideProgressCallback(this));
        } else {
            syncNoticeCallback.menuListener.activity.hideProgress(syncNoticeCallback.progressId);
        }
    }
}
