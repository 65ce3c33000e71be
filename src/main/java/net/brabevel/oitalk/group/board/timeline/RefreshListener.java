/*
 * Starts a pull-to-refresh for the timeline tab: it resets endless paging, turns off the parent's
 * tabs, and requests the board list with a RefreshBoardListCallback holding the current group,
 * user, admin flag and keyword. The tabs are turned back on in swipeRefreshDone.
 */
package net.brabevel.oitalk.group.board.timeline;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TimelineAllListFragment fragment;

    RefreshListener(TimelineAllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Resets paging so the reloaded list can page again from its start.
        if (fragment.recyclerView != null) {
            fragment.recyclerView.initEndlessRecyclerOnScroll();
        }

        if (fragment.getParent() != null) {
            fragment.getParent().setEnableTabs(false);
            String groupId = fragment.getGroupId();
            String userId = fragment.getGroupUserId();
            boolean admin = fragment.isAdmin();
            String keyword = fragment.getParent().getKeyword();
            fragment.getParent().doGetBoardList(groupId, new RefreshBoardListCallback(this, groupId, userId, admin, keyword));
        }
        else {
            // Without a parent there is nothing to reload, so the indicator stops at once.
            fragment.swipeRefreshDone();
        }
    }
}
