/*
 * Carries the result of updateList(int) off the background query thread to the UI thread as a
 * ListUpdateRunnable, together with the group id, role flags and progress id captured when the
 * update was requested. Only object (the important count) and object1 (the rows) are used.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback3;

class ListUpdateCallback implements Callback3 {
    final TimelineAllListFragment fragment;
    final String groupId;
    final boolean admin;
    final boolean departmentAdamin;
    final boolean notUseOpenArticle;
    final int progressId;

    ListUpdateCallback(TimelineAllListFragment fragment, String groupId, boolean admin, boolean departmentAdamin, boolean notUseOpenArticle, int progressId) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.admin = admin;
        this.departmentAdamin = departmentAdamin;
        this.notUseOpenArticle = notUseOpenArticle;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result, Object object, Object object1) {
        fragment.runOnUiThread(new ListUpdateRunnable(this, object, object1));
    }
}
