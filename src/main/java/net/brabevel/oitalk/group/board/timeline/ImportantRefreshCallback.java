package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback2 for {@link TimelineListActivity#syncTimeline2} on the
 * important-flag toggle path — refreshes the list after sync. */
class ImportantRefreshCallback implements Callbacks.Callback2 {
    final TimelineImportantToggleCallback parent;
    ImportantRefreshCallback(TimelineImportantToggleCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        // The sync result is ignored; the refresh runs and dismisses the progress in either case.
        parent.activity.refreshTimelineList(parent.progress);
    }
}
