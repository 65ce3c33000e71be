package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

/**
 * After a successful notice sync, reloads the list and hides progress only once the reload
 * finishes. A failed sync hides progress immediately.
 */
class OrgImportantBoardListActivity$ItemMenuClickListener$SyncNoticeCallback$RefreshAfterSyncCallback implements Callbacks.Callback2 {
    final OrgImportantBoardListActivity$ItemMenuClickListener$SyncNoticeCallback syncNoticeCallback;

    OrgImportantBoardListActivity$ItemMenuClickListener$SyncNoticeCallback$RefreshAfterSyncCallback(OrgImportantBoardListActivity$ItemMenuClickListener$SyncNoticeCallback syncNoticeCallback) {
        this.syncNoticeCallback = syncNoticeCallback;
    }

    @Override
    public void onDone(int err, Object object) {
        if (err == 0) {
            syncNoticeCallback.menuListener.activity.refreshList(new OrgImportantBoardListActivity$ItemMenuClickListener$SyncNoticeCallback$RefreshAfterSyncCallback$HideProgressCallback(this));
        } else {
            syncNoticeCallback.menuListener.activity.hideProgress(syncNoticeCallback.progressId);
        }
    }
}
