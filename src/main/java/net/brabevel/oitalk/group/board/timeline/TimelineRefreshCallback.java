/*
 * Runs after the refresh path with boards has loaded rows into Timelines. It has the parent
 * rebuild its list, then, only when isPlus() is true, fetches creators missing from the group user
 * cache, and ParentRefreshCallback updates the parent a second time. If group user sync is not
 * done, no second update happens.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;

class TimelineRefreshCallback implements Callback0 {
    final BoardRefreshCallback refreshCallback;

    TimelineRefreshCallback(BoardRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onDone() {
        refreshCallback.initCallback.boardListCallback.refreshListener.fragment.getParent().updateList(-1);
        if (refreshCallback.initCallback.boardListCallback.refreshListener.fragment.isPlus()) {
            refreshCallback.initCallback.boardListCallback.refreshListener.fragment.doCheckUnknownIds(refreshCallback.initCallback.boardListCallback.groupId, new ParentRefreshCallback(this));
        }
    }
}
