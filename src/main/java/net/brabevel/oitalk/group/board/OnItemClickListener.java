package net.brabevel.oitalk.group.board;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;

/**
 * Events raised from timeline rows, passing the timeline, board, attachment, map or ids the row
 * holds.
 */
public interface OnItemClickListener {
    void onClickItem(Timeline timeline);
    void onClickReply(String timelineId, String replyId);
    void onClickMore(Board board);
    void onShare(Timeline timeline);
    void onClickFileDownload(_File file);
    void onClickMap(_Map map);
    void onShowProfile(String fullPathName, String userId, String userImage, String name, boolean bSelf);
    void onClickImportantBoardList();
    void onClickBoardDetail(String boardId);
}
