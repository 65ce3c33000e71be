package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

/**
 * UI thread part of updateList(int). A null count becomes 0. It replaces the adapter items, ends
 * swipe refresh and hides the progress. dataLoaded is set even when the adapter is gone.
 */
class ListUpdateRunnable implements Runnable {
    final ListUpdateCallback outer;
    final Object resultData;
    final Object listData;

    ListUpdateRunnable(ListUpdateCallback outer, Object resultData, Object listData) {
        this.outer = outer;
        this.resultData = resultData;
        this.listData = listData;
    }

    @Override
    public void run() {
        final int totalCount = resultData != null ? (int) resultData : 0;
        final List items = listData != null ? (List) listData : null;
        if (outer.fragment.getAdapter() != null) {
            outer.fragment.getAdapter().setItems(items, Boards.getMap(), totalCount, outer.groupId, outer.admin, outer.departmentAdamin, outer.notUseOpenArticle);
            outer.fragment.getAdapter().notifyDataSetChanged();
        }
        outer.fragment.swipeRefreshDone();
        outer.fragment.hideProgress(outer.progressId);

        outer.fragment.dataLoaded = true;
    }
}
