/*
 * Forwards timeline row events from the adapter to the owning TimelineListActivity. Row taps and
 * reply buttons open the article detail screen, and the more button opens the action menu for
 * Timeline rows. Profile taps open a profile, or a message when the member was deleted. File
 * downloads first check for an existing download through CommonUtil, and FileCheckCallback returns
 * the result to the UI thread.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.board.OnItemClickListener;

/** OnItemClickListener implementation for the timeline RecyclerView
 * items. Dispatches card taps, file downloads, profile jumps,
 * sharing, and replies to {@link TimelineListActivity}. */
class TimelineItemClickListener implements OnItemClickListener {
    final TimelineListActivity activity;
    TimelineItemClickListener(TimelineListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickItem(Timeline timeline) {
        // A plain row tap goes through openReply, so the detail screen opens with the reply flag
        // set, unlike onClickBoardDetail.
        activity.openReply(activity.getGroupId(),
                timeline._id);
    }

    @Override
    public void onClickMore(Board board) {
        // Only Timeline rows get the action menu; any other Board type is ignored.
        if (board instanceof Timeline) {
            activity.showTimelineMenu((Timeline) board);
        }
    }

    @Override
    public void onShare(Timeline timeline) {
        CommonUtil.showShareListDlg(activity, null,
                timeline, null, "t");
    }

    @Override
    public void onClickFileDownload(_File file) {
        CommonUtil.onCheckExistDownloadedFile(file, new FileCheckCallback(this, file));
    }

    @Override
    public void onClickMap(_Map map) {
    }

    @Override
    public void onShowProfile(String groupId, String targetId,
                              String participateId, String name, boolean isDeleted) {
        // A deleted member gets a message naming the group instead of a profile screen; the name
        // is empty when the group is not loaded.
        if (!isDeleted) {
            activity.openUserProfile(groupId,
                    targetId, participateId, name);
        }
        else {
            // show message
            activity.showGroupUserDeleted(activity.getGroup() != null ? activity.getGroup().getName() : "");
        }
    }

    @Override
    public void onClickBoardDetail(String timelineId) {
        // 게시물 상세화면으로 이동
        activity.openArticleDetail(activity.getGroupId(), timelineId);
    }

    @Override
    public void onClickReply(String groupId, String timelineId) {
        activity.openReply(groupId, timelineId);
    }

    @Override
    public void onClickImportantBoardList() {
        // The board id is passed even when empty, so select_all in openImportantBoardList is false
        // and no board_id extra is written.
        activity.openImportantBoardList(activity.getGroupId(),
                1, activity.getBoardId(),
                activity.isGroupAdmin(), activity.searchKeyword);
    }
}
