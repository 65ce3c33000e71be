package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

/**
 * With no boards, timelines load with a null board filter instead of re-initialising the board
 * store.
 */
class EmptyBoardRefreshCallback implements Callback2 {
    final RefreshBoardListCallback outer;

    EmptyBoardRefreshCallback(RefreshBoardListCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone(int result, Object object) {
        outer.refreshListener.fragment.loadTimelines(outer.groupId, null, outer.keyword, "", new EmptyBoardTimelineCallback(this));
    }
}
