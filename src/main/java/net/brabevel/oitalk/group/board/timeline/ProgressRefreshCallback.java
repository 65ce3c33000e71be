package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback2 for {@link TimelineListActivity#syncTimeline2} — after the
 * timeline sync completes, refreshes the list via
 * {@link TimelineListActivity#refreshTimelineList}, which then dismisses
 * the progress handle. */
class ProgressRefreshCallback implements Callbacks.Callback2 {
    final TimelineShareConfirmCallback parent;
    ProgressRefreshCallback(TimelineShareConfirmCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        parent.activity.refreshTimelineList(parent.progress);
    }
}
