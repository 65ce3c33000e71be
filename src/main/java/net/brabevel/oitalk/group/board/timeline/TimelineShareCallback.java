package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback1 for the timeline share mutation. On success, triggers a
 * sync; on failure, dismisses the progress handle if one is held. */
class TimelineShareCallback implements Callbacks.Callback1 {
    final TimelineListActivity activity;
    final String groupId;
    final String groupSyncDate;
    final int progress;

    TimelineShareCallback(TimelineListActivity activity, String groupId,
                      String groupSyncDate, int progress) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupSyncDate = groupSyncDate;
        this.progress = progress;
    }

    @Override
    public void onDone(int errorCode) {
        if (errorCode == 0) {
            // Syncs with a null board id like ShareOpenCallback. On failure, the progress is
            // hidden only when one is held, that is, when it is not -1.
            activity.syncTimeline2(groupId, null, groupSyncDate, new ShareSyncRefreshCallback(this));
        } else {
            if (progress != -1) {
                activity.hideProgress(progress);
            }
        }
    }
}
