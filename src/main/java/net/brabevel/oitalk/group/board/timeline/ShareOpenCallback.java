package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback1 for the timeline share mutation that turns sharing off.
 * On success, triggers a sync to refresh share state; on failure,
 * dismisses the progress handle if one is held. */
class ShareOpenCallback implements Callbacks.Callback1 {
    final TimelineListActivity activity;
    final String groupId;
    final String groupSyncDate;
    final int progress;

    ShareOpenCallback(TimelineListActivity activity, String groupId,
                      String groupSyncDate, int progress) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupSyncDate = groupSyncDate;
        this.progress = progress;
    }

    @Override
    public void onDone(int errorCode) {
        if (errorCode == 0) {
            // Here the board id is passed as null, not the "" used by the other sync paths. A
            // progress of -1 means no handle is held.
            activity.syncTimeline2(groupId, null, groupSyncDate, new ShareOpenRefreshCallback(this));
        } else {
            if (progress != -1) {
                activity.hideProgress(progress);
            }
        }
    }
}
