package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback2 for {@link TimelineListActivity#syncTimeline2} on the
 * share-sync path — refreshes the list after sync. */
class ShareSyncRefreshCallback implements Callbacks.Callback2 {
    final TimelineShareCallback parent;
    ShareSyncRefreshCallback(TimelineShareCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        // The sync outcome is ignored; the refresh always runs and releases the held progress
        // handle.
        parent.activity.refreshTimelineList(parent.progress);
    }
}
