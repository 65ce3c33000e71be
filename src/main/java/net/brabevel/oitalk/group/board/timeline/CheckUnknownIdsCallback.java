/*
 * After the list update, asks the all-timelines list to check unknown ids for the captured group,
 * then notifies its adapter through NotifyAdapterCallback; skipped if that list is gone.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

class CheckUnknownIdsCallback implements Callbacks.Callback0 {
    final RefreshCallback refresh;

    CheckUnknownIdsCallback(RefreshCallback refresh) {
        this.refresh = refresh;
    }

    @Override
    public void onDone() {
        if (refresh.boardSync.fragment.allListFragment != null) {
            refresh.boardSync.fragment.allListFragment.doCheckUnknownIds(refresh.boardSync.groupId, new NotifyAdapterCallback(this));
        }
    }
}
