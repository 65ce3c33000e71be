/*
 * Last step of the reload chain: once unknown ids are checked, redraws the all-timelines adapter
 * if that list fragment still exists.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

class NotifyAdapterCallback implements Callbacks.Callback0 {
    final CheckUnknownIdsCallback checkUnknownIds;

    NotifyAdapterCallback(CheckUnknownIdsCallback checkUnknownIds) {
        this.checkUnknownIds = checkUnknownIds;
    }

    @Override
    public void onDone() {
        if (checkUnknownIds.refresh.boardSync.fragment.allListFragment != null) {
            checkUnknownIds.refresh.boardSync.fragment.allListFragment.notifyAdapter();
        }
    }
}
