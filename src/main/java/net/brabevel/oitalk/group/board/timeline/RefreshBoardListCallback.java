/*
 * Entry point of a swipe refresh once the parent returns the group's board list. It clears the
 * Timelines store, asks the parent to refresh, and picks the next step by whether any boards came
 * back: an empty or null list goes to EmptyBoardRefreshCallback, which loads rows without board
 * ids; otherwise BoardInitCallback rebuilds Boards first.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.oitalk.group.board.timeline.data.Timelines;

class RefreshBoardListCallback implements Callback2 {
    final RefreshListener refreshListener;
    /**
     * Group, user, admin flag and keyword are the values RefreshListener read when the swipe
     * began, and every later step of the chain uses them.
     */
    final String groupId;
    final String userId;
    final boolean admin;
    final String keyword;

    RefreshBoardListCallback(RefreshListener refreshListener, String groupId, String userId, boolean admin, String keyword) {
        this.refreshListener = refreshListener;
        this.groupId = groupId;
        this.userId = userId;
        this.admin = admin;
        this.keyword = keyword;
    }

    @Override
    public void onDone(int result, Object object) {
        // BoardList - TimelineList 순으로 데이터 갱신
        Timelines.clear();

        List<?> boards = object != null ? (List<?>) object : null;
        if (boards== null || boards.isEmpty()) {
            refreshListener.fragment.doRefresh(groupId, new EmptyBoardRefreshCallback(this));
        }
        else {
            refreshListener.fragment.doRefresh(groupId, new BoardInitCallback(this));
        }
    }
}
