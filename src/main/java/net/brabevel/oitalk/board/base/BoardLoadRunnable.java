package net.brabevel.oitalk.board.base;

import android.text.TextUtils;
import android.view.View;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model._File;

/**
 * Fills the edit form from editBoard on the UI thread. The progress is hidden even if nothing was
 * loaded.
 */
class BoardLoadRunnable implements Runnable {
    final BoardLoadCallback activity;

    BoardLoadRunnable(BoardLoadCallback boardLoadCallback) {
        this.activity = boardLoadCallback;
    }

    @Override
    public void run() {
        BoardLoadCallback boardLoadCallback = this.activity;
        boardLoadCallback.activity.hideProgress(boardLoadCallback.progressId);
        if (this.activity.activity.editBoard != null) {
            View attachFileView;
            Board board = this.activity.activity.editBoard;
            BaseEditBoardActivity baseEditBoardActivity = this.activity.activity;
            Content content = board.content;
            // A board without content starts with empty text.
            baseEditBoardActivity.setContentText(content != null ? content.body : "");
            // When the board has a sec type set, the security options are hidden.
            if (!(this.activity.activity.editBoard.sec == null || TextUtils.isEmpty(this.activity.activity.editBoard.sec.type))) {
                this.activity.activity.securityLayout.setVisibility(8);
            }
            this.activity.activity.openCheckBox.setChecked(this.activity.activity.editBoard.opened);
            if (board.files != null && !board.files.isEmpty()) {
                for (_File file : board.files) {
                    FileListModel model = this.activity.activity.toFileListModel(file, false);
                    this.activity.activity.addAttachment(model);
                    // Images, and videos that have a thumbnail, get an image tile. Every other
                    // file gets a file row.
                    if (FileUtil.isImageFile(model.getFileExtension()) || (FileUtil.isVideoFile(model.getFileExtension()) && !this.activity.activity.isEmptyText(model.getThumbPath()))) {
                        baseEditBoardActivity = this.activity.activity;
                        attachFileView = baseEditBoardActivity.getAttachImageView(model, baseEditBoardActivity.attachListLayout);
                    } else {
                        baseEditBoardActivity = this.activity.activity;
                        attachFileView = baseEditBoardActivity.getAttachFileView(model, baseEditBoardActivity.attachListLayout);
                    }
                    this.activity.activity.addAttachView(attachFileView);
                }
                baseEditBoardActivity = this.activity.activity;
                // Unlike comments and replies, the total size is computed from the loaded
                // attachments.
                baseEditBoardActivity.setTotalFileSize(baseEditBoardActivity.getTotalFileSize(this.activity.activity.attachments));
                baseEditBoardActivity = this.activity.activity;
                baseEditBoardActivity.setHasAttachments(baseEditBoardActivity.hasAttachments());
            }
            // Type 1 is cast to Schedule, so editBoard must be one. Its UTC start and end are
            // shown in local time.
            if (this.activity.activity.getBoardType() == 1) {
                baseEditBoardActivity = this.activity.activity;
                Schedule schedule = (Schedule) board;
                baseEditBoardActivity.setScheduleDates(DateUtil.convertUtcToLocalDateTime(schedule.start_dt), DateUtil.convertUtcToLocalDateTime(schedule.end_dt));
                if (this.activity.activity.allDayCheckBox != null) {
                    this.activity.activity.allDayCheckBox.setChecked(schedule.allday);
                }
                if (!(board.maps == null || board.maps.isEmpty())) {
                    // Loaded maps are appended to mapList, not put in its place.
                    this.activity.activity.mapList.addAll(board.maps);
                }
                baseEditBoardActivity = this.activity.activity;
                // The map layout is shown only when mapList holds at least one map.
                baseEditBoardActivity.showMapLayout(!baseEditBoardActivity.mapList.isEmpty());
            } else if (!(board.maps == null || board.maps.isEmpty())) {
                this.activity.activity.mapList.addAll(board.maps);
                baseEditBoardActivity = this.activity.activity;
                baseEditBoardActivity.addMapViews(baseEditBoardActivity.mapList);
            }
        }
        // Runs whether or not a board was loaded, so the layout always reflects the final state.
        this.activity.activity.updateLayout();
    }
}
