/*
 * Runs after the share-on request confirmed in showShareConfirmPopup. On success it syncs the
 * group's timelines from the stored sync date with an empty board id, and ProgressRefreshCallback
 * then refreshes the list, which hides the progress handle. On any non-zero result it hides the
 * handle directly.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback1 for the timeline share mutation. On success, triggers a
 * sync; on failure, dismisses the progress handle. */
class TimelineShareConfirmCallback implements Callbacks.Callback1 {
    final TimelineListActivity activity;
    final String groupId;
    final String groupSyncDate;
    final int progress;

    TimelineShareConfirmCallback(TimelineListActivity activity, String groupId,
                         String groupSyncDate, int progress) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupSyncDate = groupSyncDate;
        this.progress = progress;
    }

    @Override
    public void onDone(int errorCode) {
        if (errorCode == 0) {
            activity.syncTimeline2(groupId, "", groupSyncDate, new ProgressRefreshCallback(this));
        } else {
            activity.hideProgress(progress);
        }
    }
}
