package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

/**
 * UI thread part of updateList(): replaces the items and sets dataLoaded. It leaves swipe refresh
 * and progress dialogs as they are.
 */
class BoardListUpdateRunnable implements Runnable {
    final BoardListUpdateCallback outer;
    final Object resultData;
    final Object listData;

    BoardListUpdateRunnable(BoardListUpdateCallback outer, Object resultData, Object listData) {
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

        outer.fragment.dataLoaded = true;
       }
}
