/*
 * Result carrier for the updateList form that takes explicit arguments. It holds the caller's
 * group id, role flags, progress id and a follow-up Callback0, and forwards the background query
 * result to the UI thread as a ListUpdateWithCallbackRunnable, which runs the follow-up after the
 * list is updated.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.common.util.Callbacks.Callback3;

class ListUpdateWithCallback implements Callback3 {
    final TimelineAllListFragment fragment;
    final String groupId;
    final boolean admin;
    final boolean departmentAdamin;
    final boolean notUseOpenArticle;
    final int progressId;
    /**
     * May be null, in which case nothing runs after the update.
     */
    final Callback0 callback;

    ListUpdateWithCallback(TimelineAllListFragment fragment, String groupId, boolean admin, boolean departmentAdamin, boolean notUseOpenArticle, int progressId, Callback0 callback) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.admin = admin;
        this.departmentAdamin = departmentAdamin;
        this.notUseOpenArticle = notUseOpenArticle;
        this.progressId = progressId;
        this.callback = callback;
    }

    @Override
    public void onDone(int result, Object object, Object object1) {
        fragment.runOnUiThread(new ListUpdateWithCallbackRunnable(this, object, object1));
    }
}
