/*
 * Carries a group's board and search settings, captured once when a reload starts, to the point
 * where the board fetch and timeline sync finish. When that step reports success it starts board
 * initialisation and hands itself to a RefreshCallback, so every later step in the chain reads the
 * same captured values.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

class BoardSyncCallback implements Callbacks.Callback1 {
    final TimelineMainFragment fragment;
    final String groupId;
    final String groupUserId;
    final boolean admin;
    final String keyword;
    final boolean departmentAdmin;
    final boolean notUseOpenArticle;

    BoardSyncCallback(TimelineMainFragment fragment,
                      String groupId,
                      String groupUserId,
                      boolean admin,
                      String keyword,
                      boolean departmentAdmin,
                      boolean notUseOpenArticle) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.groupUserId = groupUserId;
        this.admin = admin;
        this.keyword = keyword;
        this.departmentAdmin = departmentAdmin;
        this.notUseOpenArticle = notUseOpenArticle;
    }

    @Override
    public void onDone(int result) {
        // Any nonzero result stops the chain here, so boards are not re-initialised after a failed
        // fetch or sync.
        if (result == 0) {
            fragment.initBoards(groupId, groupUserId, admin, keyword, new RefreshCallback(this));
        }
    }
}
