package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

/**
 * Empty-board chain: redraws the parent list after the reload. In plus groups it then fetches
 * unknown creators and redraws again.
 */
class EmptyBoardTimelineCallback implements Callback0 {
    final EmptyBoardRefreshCallback outer;

    EmptyBoardTimelineCallback(EmptyBoardRefreshCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        outer.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
        if (outer.boardListCallback.refreshListener.fragment.isPlus()) {
            outer.boardListCallback.refreshListener.fragment.doCheckUnknownIds(outer.boardListCallback.groupId, new EmptyBoardParentCallback(this));
        }
    }
}
