package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

/**
 * Empty-board chain: redraws the parent list once unknown creators are fetched.
 */
class EmptyBoardParentCallback implements Callback0 {
    final EmptyBoardTimelineCallback outer;

    EmptyBoardParentCallback(EmptyBoardTimelineCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        outer.refreshCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
    }
}
