/*
 * Runs once the empty-board reload is in Timelines. It first has the parent rebuild its list,
 * then, only when isPlus() is true, looks up creators missing from the group user cache, which
 * leads to a second parent update through EmptyBoardParentCallback.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

class EmptyBoardTimelineCallback implements Callback0 {
    final EmptyBoardRefreshCallback refreshCallback;

    EmptyBoardTimelineCallback(EmptyBoardRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onDone() {
        refreshCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
        // When group user sync is not done, doCheckUnknownIds returns without calling back, so the
        // second update does not happen.
        if (refreshCallback.boardListCallback.refreshListener.fragment.isPlus()) {
            refreshCallback.boardListCallback.refreshListener.fragment.doCheckUnknownIds(refreshCallback.boardListCallback.groupId, new EmptyBoardParentCallback(this));
        }
    }
}
