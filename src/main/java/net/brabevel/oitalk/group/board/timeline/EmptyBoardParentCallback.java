/*
 * Last step of the empty-board refresh path: after unknown creators have been looked up, it asks
 * the parent fragment to rebuild its list with no progress id.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

class EmptyBoardParentCallback implements Callback0 {
    final EmptyBoardTimelineCallback timelineCallback;

    EmptyBoardParentCallback(EmptyBoardTimelineCallback timelineCallback) {
        this.timelineCallback = timelineCallback;
    }

    @Override
    public void onDone() {
        timelineCallback.refreshCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
    }
}
