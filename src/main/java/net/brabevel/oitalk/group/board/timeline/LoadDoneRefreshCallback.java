package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback0 for {@link TimelineListActivity#loadTimelines} — after the
 * timeline rows are merged, refreshes the list. */
class LoadDoneRefreshCallback implements Callbacks.Callback0 {
    final InitialLoadCallback parent;
    LoadDoneRefreshCallback(InitialLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone() {
        // Uses the progress handle taken in onCreate, so the first refresh dismisses it.
        parent.activity.refreshTimelineList(parent.progress);
    }
}
