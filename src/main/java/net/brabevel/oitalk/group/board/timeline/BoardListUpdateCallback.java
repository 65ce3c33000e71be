/*
 * Receives the background query result from updateList() and moves it to the UI thread as a
 * BoardListUpdateRunnable. It carries the group id and role flags captured when the query started,
 * so the adapter gets the values from that moment.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback3;

class BoardListUpdateCallback implements Callback3 {
    final TimelineAllListFragment fragment;
    final String groupId;
    final boolean admin;
    final boolean departmentAdamin;
    final boolean notUseOpenArticle;

    BoardListUpdateCallback(TimelineAllListFragment fragment, String groupId, boolean admin, boolean departmentAdamin, boolean notUseOpenArticle) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.admin = admin;
        this.departmentAdamin = departmentAdamin;
        this.notUseOpenArticle = notUseOpenArticle;
    }

    @Override
    public void onDone(int result, Object object, Object object1) {
        // Called on the background thread of queryTimelinesInBackground; result is ignored, object
        // is the important-timeline count and object1 is the row list.
        fragment.runOnUiThread(new BoardListUpdateRunnable(this, object, object1));
    }
}
