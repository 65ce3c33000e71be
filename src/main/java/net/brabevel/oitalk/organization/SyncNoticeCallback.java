/*
 * Runs after the request that unmarks a notice. On success it resyncs notices for the menu's
 * group, using the stored notice sync date as both the sync and last-sync date, and hands the
 * result to RefreshAfterSyncCallback. On any non-zero code it hides the progress.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class SyncNoticeCallback implements Callbacks.Callback1 {
    final ItemMenuClickListener menuListener;
    final int progressId;

    SyncNoticeCallback(ItemMenuClickListener menuListener, int progressId) {
        this.menuListener = menuListener;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int err) {
        if (err == 0) {
            final String groupSyncDate = menuListener.activity.getGroupSyncDate(menuListener.activity.groupId);
            menuListener.activity.syncNotice2(menuListener.groupId, "", groupSyncDate, groupSyncDate, new RefreshAfterSyncCallback(this));
        } else {
            menuListener.activity.hideProgress(progressId);
        }
    }
}
