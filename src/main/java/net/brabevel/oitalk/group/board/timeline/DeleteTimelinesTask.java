/*
 * Background step of the reload chain: for non-admin users it deletes stored timelines of the
 * captured group, passing the current board ids; admins skip it.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.group.board.timeline.data.Boards;

class DeleteTimelinesTask implements Runnable {
    final RefreshCallback refresh;

    DeleteTimelinesTask(RefreshCallback refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (!refresh.boardSync.admin) {
            DBManager.getInstance().deleteTimelines(refresh.boardSync.groupId, "", Boards.getIds());
        }
    }
}
