/*
 * Refresh path taken when the group has no boards: after the parent refresh, it loads timeline
 * rows from the DB for a first load, with a null board id list and the captured keyword.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

class EmptyBoardRefreshCallback implements Callback2 {
    final RefreshBoardListCallback boardListCallback;

    EmptyBoardRefreshCallback(RefreshBoardListCallback boardListCallback) {
        this.boardListCallback = boardListCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        // result and object are ignored.
        boardListCallback.refreshListener.fragment.loadTimelines(boardListCallback.groupId, null, boardListCallback.keyword, "", new EmptyBoardTimelineCallback(this));
    }
}
