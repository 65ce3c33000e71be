/*
 * Second step of a swipe refresh when the group has boards: after the parent refresh reports back,
 * it rebuilds the shared Boards store for the captured group, user and admin flag, then continues
 * in BoardRefreshCallback.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.oitalk.group.board.timeline.data.Boards;

class BoardInitCallback implements Callback2 {
    final RefreshBoardListCallback boardListCallback;

    BoardInitCallback(RefreshBoardListCallback boardListCallback) {
        this.boardListCallback = boardListCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        // result and object are ignored, so Boards.init runs whether or not the parent refresh
        // succeeded.
        Boards.init(boardListCallback.groupId, boardListCallback.userId, boardListCallback.admin, new BoardRefreshCallback(this));
    }
}
