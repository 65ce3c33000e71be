/*
 * Handles the choice in a post's row menu by clearing the post's important mark. It picks the
 * notice or timeline request from the activity's board type and passes the progress id down the
 * callback chain, which hides the progress later.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.dialog.ListDlg;

class ItemMenuClickListener implements ListDlg.OnItemClickListener {
    final OrgImportantBoardListActivity activity;
    final Board board;
    final String groupId;

    ItemMenuClickListener(OrgImportantBoardListActivity activity, Board board, String groupId) {
        this.activity = activity;
        this.board = board;
        this.groupId = groupId;
    }

    @Override
    public void onItemClick(int position) {
        // The position is ignored because showItemMenu offers one entry, so any click unmarks the
        // post.
        final int progressId = activity.showProgress();
        if (activity.isNoticeBoard()) {
            activity.setNoticeImportant(board._id, false, new SyncNoticeCallback(this, progressId));
        } else if (activity.isTimelineBoard()) {
            final String groupSyncDate = activity.getGroupSyncDate(groupId);
            activity.setTimelineImportant(board._id, false, new SyncTimelineCallback(this, groupSyncDate, progressId));
        }
    }
}
