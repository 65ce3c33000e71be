/*
 * UI-thread step of the explicit-argument updateList: it fills and redraws the adapter, hides the
 * captured progress dialog, marks the fragment loaded, and only then runs the caller's callback,
 * so that callback sees the new rows. Unlike ListUpdateRunnable it does not end a swipe refresh.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

class ListUpdateWithCallbackRunnable implements Runnable {
    final ListUpdateWithCallback updateCallback;
    final Object resultData;
    final Object listData;

    ListUpdateWithCallbackRunnable(ListUpdateWithCallback updateCallback, Object resultData, Object listData) {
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

        updateCallback.fragment.hideProgress(updateCallback.progressId);

        updateCallback.fragment.dataLoaded = true;

        // The callback runs on the UI thread, after dataLoaded is set.
        if (updateCallback.callback != null) {
            updateCallback.callback.onDone();
        }
    }
}
