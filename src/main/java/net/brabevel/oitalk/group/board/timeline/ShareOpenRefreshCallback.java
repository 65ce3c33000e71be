package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback2 for {@link TimelineListActivity#syncTimeline2} on the
 * {@link ShareOpenCallback} path — refreshes the list after sync. */
class ShareOpenRefreshCallback implements Callbacks.Callback2 {
    final ShareOpenCallback parent;
    ShareOpenRefreshCallback(ShareOpenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        // Refreshes even if the sync failed, passing the handle so the progress is dismissed.
        parent.activity.refreshTimelineList(parent.progress);
    }
}
