/*
 * Runs after Boards.init finishes: it reloads timeline rows from the DB into Timelines from the
 * first load (empty reg_dt), passing the fresh Boards ids and the keyword captured at refresh
 * start, then continues in TimelineRefreshCallback.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.oitalk.group.board.timeline.data.Boards;

class BoardRefreshCallback implements Callback0 {
    final BoardInitCallback initCallback;

    BoardRefreshCallback(BoardInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onDone() {
        initCallback.boardListCallback.refreshListener.fragment.loadTimelines(initCallback.boardListCallback.groupId, Boards.getIds(), initCallback.boardListCallback.keyword, "", new TimelineRefreshCallback(this));
    }
}
