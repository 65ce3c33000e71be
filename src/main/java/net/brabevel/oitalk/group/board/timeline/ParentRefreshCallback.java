/*
 * Last step of the refresh path with boards: after unknown creators have been fetched, asks the
 * parent fragment to rebuild its list again with no progress id.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

class ParentRefreshCallback implements Callback0 {
    final TimelineRefreshCallback timelineCallback;

    ParentRefreshCallback(TimelineRefreshCallback timelineCallback) {
        this.timelineCallback = timelineCallback;
    }

    @Override
    public void onDone() {
        timelineCallback.refreshCallback.initCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
    }
}
