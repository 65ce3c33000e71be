package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback1 for the timeline important mutation. On success, triggers a
 * sync to refresh important-flag state; on failure, dismisses the
 * progress handle. */
class TimelineImportantToggleCallback implements Callbacks.Callback1 {
    final TimelineListActivity activity;
    final String groupId;
    final String groupSyncDate;
    final int progress;

    TimelineImportantToggleCallback(TimelineListActivity activity, String groupId,
                            String groupSyncDate, int progress) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupSyncDate = groupSyncDate;
        this.progress = progress;
    }

    @Override
    public void onDone(int errorCode) {
        // Only 0 counts as success; any other code just hides the progress, and no sync is
        // attempted.
        if (errorCode == 0) {
            activity.syncTimeline2(groupId, "", groupSyncDate, new ImportantRefreshCallback(this));
        } else {
            activity.hideProgress(progress);
        }
    }
}
