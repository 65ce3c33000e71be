/*
 * Applies one query result to the adapter on the UI thread for the no-progress form of
 * updateList(). Unlike ListUpdateRunnable it leaves the swipe indicator and any progress dialog
 * alone. It marks the fragment loaded, which lets doSearch run.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

class BoardListUpdateRunnable implements Runnable {
    final BoardListUpdateCallback updateCallback;
    final Object resultData;
    final Object listData;

    BoardListUpdateRunnable(BoardListUpdateCallback updateCallback, Object resultData, Object listData) {
        this.updateCallback = updateCallback;
        this.resultData = resultData;
        this.listData = listData;
    }

    @Override
    public void run() {
        // A null count becomes 0 and a null list stays null; Boards.getMap() is read when this
        // runs, not when the query started.
        final int totalCount = resultData != null ? (int) resultData : 0;
        final List items = listData != null ? (List) listData : null;
        // When loadView has not built the adapter yet, the result is dropped but dataLoaded is
        // still set.
        if (updateCallback.fragment.getAdapter() != null) {
            updateCallback.fragment.getAdapter().setItems(items, Boards.getMap(), totalCount, updateCallback.groupId, updateCallback.admin, updateCallback.departmentAdamin, updateCallback.notUseOpenArticle);
            updateCallback.fragment.getAdapter().notifyDataSetChanged();
        }

        updateCallback.fragment.dataLoaded = true;
       }
}
