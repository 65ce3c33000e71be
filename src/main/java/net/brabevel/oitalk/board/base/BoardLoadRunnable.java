/*
 * Fills the edit screen from a loaded board on the UI thread: the body text, the security and open
 * settings, and the attachments with their views. It then sets either the schedule dates and map
 * visibility or one view per map. The progress indicator is hidden and updateLayout runs whether
 * or not a board was loaded.
 */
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

class BoardLoadRunnable implements Runnable {
    final BoardLoadCallback callback;

    BoardLoadRunnable(BoardLoadCallback boardLoadCallback) {
        this.callback = boardLoadCallback;
    }

    @Override
    public void run() {
        BoardLoadCallback boardLoadCallback = this.callback;
        boardLoadCallback.activity.hideProgress(boardLoadCallback.progressId);
        if (this.callback.activity.editBoard != null) {
            View attachFileView;
            Board board = this.callback.activity.editBoard;
            BaseEditBoardActivity baseEditBoardActivity = this.callback.activity;
            Content content = board.content;
            // A board without content gets an empty body rather than null.
            baseEditBoardActivity.setContentText(content != null ? content.body : "");
            // The security layout is hidden only when the board already has a security setting
            // with a non-empty type.
            if (!(this.callback.activity.editBoard.sec == null || TextUtils.isEmpty(this.callback.activity.editBoard.sec.type))) {
                this.callback.activity.securityLayout.setVisibility(View.GONE);
            }
            this.callback.activity.openCheckBox.setChecked(this.callback.activity.editBoard.opened);
            if (board.files != null && !board.files.isEmpty()) {
                for (_File file : board.files) {
                    FileListModel model = this.callback.activity.toFileListModel(file, false);
                    this.callback.activity.addAttachment(model);
                    // Images, and videos that have a thumbnail, get an image view. Every other
                    // file, including a video with an empty thumbnail path, gets a plain file
                    // view.
                    if (FileUtil.isImageFile(model.getFileExtension()) || (FileUtil.isVideoFile(model.getFileExtension()) && !this.callback.activity.isEmptyText(model.getThumbPath()))) {
                        attachFileView = baseEditBoardActivity.getAttachImageView(model, baseEditBoardActivity.attachListLayout);
                    } else {
                        attachFileView = baseEditBoardActivity.getAttachFileView(model, baseEditBoardActivity.attachListLayout);
                    }
                    this.callback.activity.addAttachView(attachFileView);
                }
                // Size and attachment flag are computed once, after the loop, from the activity's
                // whole attachments list rather than only from this board's files.
                baseEditBoardActivity.setTotalFileSize(baseEditBoardActivity.getTotalFileSize(this.callback.activity.attachments));
                baseEditBoardActivity.setHasAttachments(baseEditBoardActivity.hasAttachments());
            }
            // A board type of 1 is handled as a schedule, so the board is cast to Schedule. Its
            // UTC start and end are converted to local time before display.
            if (this.callback.activity.getBoardType() == 1) {
                Schedule schedule = (Schedule) board;
                baseEditBoardActivity.setScheduleDates(DateUtil.convertUtcToLocalDateTime(schedule.start_dt), DateUtil.convertUtcToLocalDateTime(schedule.end_dt));
                if (this.callback.activity.allDayCheckBox != null) {
                    this.callback.activity.allDayCheckBox.setChecked(schedule.allday);
                }
                if (!(board.maps == null || board.maps.isEmpty())) {
                    this.callback.activity.mapList.addAll(board.maps);
                }
                // For schedules the maps are only shown or hidden through showMapLayout. Other
                // board types get one view per map through addMapViews.
                baseEditBoardActivity.showMapLayout(!baseEditBoardActivity.mapList.isEmpty());
            } else if (!(board.maps == null || board.maps.isEmpty())) {
                this.callback.activity.mapList.addAll(board.maps);
                baseEditBoardActivity.addMapViews(baseEditBoardActivity.mapList);
            }
        }
        this.callback.activity.updateLayout();
    }
}
