/*
 * Runs after the request that unmarks a timeline post. On success it resyncs the group's timeline
 * from the sync date stored at construction, with a null board id, and chains into
 * RefreshAfterTimelineSyncCallback. On error it hides the progress at once.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class SyncTimelineCallback implements Callbacks.Callback1 {
    final ItemMenuClickListener menuListener;
    /**
     * Read when the menu entry was clicked, before the unmark request was sent.
     */
    final String groupSyncDate;
    final int progressId;

    SyncTimelineCallback(ItemMenuClickListener menuListener, String groupSyncDate, int progressId) {
        this.menuListener = menuListener;
        this.groupSyncDate = groupSyncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int err) {
        if (err == 0) {
            menuListener.activity.syncTimeline3(menuListener.groupId, null, groupSyncDate, new RefreshAfterTimelineSyncCallback(this));
        } else {
            menuListener.activity.hideProgress(progressId);
        }
    }
}
