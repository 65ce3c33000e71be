package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.oitalk.group.board.timeline.data.Boards;

/**
 * After boards are initialised, reloads timelines for the new board ids with the keyword captured
 * at refresh start.
 */
class BoardRefreshCallback implements Callback0 {
    final BoardInitCallback outer;

    BoardRefreshCallback(BoardInitCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        outer.boardListCallback.refreshListener.fragment.loadTimelines(outer.boardListCallback.groupId, Boards.getIds(), outer.boardListCallback.keyword, "", new TimelineRefreshCallback(this));
    }
}
