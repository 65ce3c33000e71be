/*
 * Receives the board-init result, updates the all-timelines list with the captured settings, and
 * queues DeleteTimelinesTask through ThreadUtil.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class RefreshCallback implements Callbacks.Callback2 {
    final BoardSyncCallback boardSync;

    RefreshCallback(BoardSyncCallback boardSync) {
        this.boardSync = boardSync;
    }

    @Override
    public void onDone(int result, Object object) {
        // A null object leaves the id list null, and that null is passed straight to updateList.
        List listData = null;
        if (object != null) {
            listData = (List)object;
        }
        boardSync.fragment.updateList(-1, boardSync.groupId, boardSync.keyword, listData, boardSync.admin, boardSync.departmentAdmin, boardSync.notUseOpenArticle, new CheckUnknownIdsCallback(this));
        // Queued right after updateList returns, not from its completion callback.
        ThreadUtil.runOnBackgroundThread(new DeleteTimelinesTask(this));
    }
}
