/*
 * Applies one query result for updateList(int) on the UI thread: it fills and redraws the adapter,
 * ends any swipe refresh and turns the parent's tabs back on, hides the captured progress dialog
 * and marks the fragment loaded. Delete, share and important-toggle chains close their progress
 * dialog here.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

class ListUpdateRunnable implements Runnable {
    final ListUpdateCallback updateCallback;
    final Object resultData;
    final Object listData;

    ListUpdateRunnable(ListUpdateCallback updateCallback, Object resultData, Object listData) {
        this.updateCallback = updateCallback;
        this.resultData = resultData;
        this.listData = listData;
    }

    @Override
    public void run() {
        // A null count becomes 0 and a null list stays null.
        final int totalCount = resultData != null ? (int) resultData : 0;
        final List items = listData != null ? (List) listData : null;
        if (updateCallback.fragment.getAdapter() != null) {
            updateCallback.fragment.getAdapter().setItems(items, Boards.getMap(), totalCount, updateCallback.groupId, updateCallback.admin, updateCallback.departmentAdamin, updateCallback.notUseOpenArticle);
            updateCallback.fragment.getAdapter().notifyDataSetChanged();
        }
        // These run even when the adapter is missing, so a missing adapter never leaves the
        // indicator or the dialog up.
        updateCallback.fragment.swipeRefreshDone();
        updateCallback.fragment.hideProgress(updateCallback.progressId);

        updateCallback.fragment.dataLoaded = true;
    }
}
