/*
 * Routes taps on timeline rows from TimelineListAdapter to the fragment's screens and dialogs.
 * Detail taps open the article view, item and reply taps open the same view in reply mode, file
 * taps first check for a local copy and continue in FileDownloadCallback, and the more button
 * opens the role-based menu from showMoreMenu.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.board.OnItemClickListener;

class ItemClickListener implements OnItemClickListener {
    final TimelineAllListFragment fragment;

    ItemClickListener(TimelineAllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickBoardDetail(String boardId) {
        fragment.openTimelineDetail(fragment.getGroupId(), boardId);
    }

    @Override
    public void onClickFileDownload(_File file) {
        CommonUtil.onCheckExistDownloadedFile(file, new FileDownloadCallback(this, file));
    }

    @Override
    public void onClickImportantBoardList() {
        // The fixed tab type 1 goes to the important list screen as its board_type extra.
        fragment.openImportantBoardList(fragment.getGroupId(), 1);
    }

    /**
     * Uses the fragment's group id, whereas onClickReply uses the group id the row supplies.
     */
    @Override
    public void onClickItem(Timeline item) {
        fragment.openTimelineReply(fragment.getGroupId(), item._id);
    }

    /**
     * Map taps are ignored here.
     */
    @Override
    public void onClickMap(_Map map) {

    }

    @Override
    public void onClickMore(Board item) {
        // The more menu reads Timeline fields such as creator_id and opened, so plain Board rows
        // get no menu.
        if (!(item instanceof Timeline)) {
            return;
        }

        Timeline timeline = (Timeline) item;
        fragment.showMoreMenu(timeline);
     }

    @Override
    public void onClickReply(String groupId, String boardId) {
        fragment.openTimelineReply(groupId, boardId);
    }

    @Override
    public void onShare(Timeline item) {
        // Passes the timeline as the shared item with the type "t"; the other two arguments are
        // null.
        CommonUtil.showShareListDlg(fragment.getLifecycleActivity(), null, item, null, "t");
    }

    @Override
    public void onShowProfile(String groupId, String party_id, String account_id, String name, boolean is_deleted) {
        // Deleted members get a message with the group name, or an empty name when the fragment
        // has no group, instead of a profile screen.
        if(!is_deleted) {
            fragment.openUserProfile(groupId, party_id, account_id, name);
        }
        else {
            // 참여자에서 삭제된 그룹대원입니다.
            fragment.showGroupUserDeletedMessage(fragment.getGroup() != null ? fragment.getGroup().getName(): "");
        }
    }
}
