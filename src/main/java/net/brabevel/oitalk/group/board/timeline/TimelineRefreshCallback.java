package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

/**
 * After timelines reload, redraws the parent list. In plus groups it then fetches unknown creators
 * and redraws again.
 */
class TimelineRefreshCallback implements Callback0 {
    final BoardRefreshCallback outer;

    TimelineRefreshCallback(BoardRefreshCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        outer.initCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
        if (outer.initCallback.boardListCallback.refreshListener.fragment.isPlus()) {
            outer.initCallback.boardListCallback.refreshListener.fragment.doCheckUnknownIds(outer.initCallback.boardListCallback.groupId, new ParentRefreshCallback(this));
        }
    }
}
