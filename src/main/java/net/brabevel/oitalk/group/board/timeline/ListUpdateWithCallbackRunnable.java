package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

/**
 * UI thread part of the overload with a callback. It hides the progress but leaves swipe refresh
 * alone. The caller's callback runs last, after dataLoaded is set.
 */
class ListUpdateWithCallbackRunnable implements Runnable {
    final ListUpdateWithCallback outer;
    final Object resultData;
    final Object listData;

    ListUpdateWithCallbackRunnable(ListUpdateWithCallback outer, Object resultData, Object listData) {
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

        outer.fragment.hideProgress(outer.progressId);

        outer.fragment.dataLoaded = true;

        if (outer.callback != null) {
            outer.callback.onDone();
        }
    }
}
