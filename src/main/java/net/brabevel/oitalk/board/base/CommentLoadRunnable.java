package net.brabevel.oitalk.board.base;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

/**
 * Fills the edit form from editComment. Runs on the UI thread and is posted by
 * CommentLoadCallback.
 */
class CommentLoadRunnable implements Runnable {
    final CommentLoadCallback activity;

    CommentLoadRunnable(CommentLoadCallback commentLoadCallback) {
        this.activity = commentLoadCallback;
    }

    @Override
    public void run() {
        CommentLoadCallback commentLoadCallback = this.activity;
        // The progress is hidden before the null check, so it closes even when no comment was
        // loaded.
        commentLoadCallback.activity.hideProgress(commentLoadCallback.progressId);
        if (this.activity.activity.editComment != null) {
            Comment comment = this.activity.activity.editComment;
            BaseEditBoardActivity baseEditBoardActivity = this.activity.activity;
            String str = "";
            if (comment != null) {
                str = comment.text;
            }
            baseEditBoardActivity.setContentText(str);
            List<_File> list = comment.files;
            // A comment with no files shows its emoticon if it has one. Otherwise it shows the
            // empty attach placeholder.
            if (list == null || list.isEmpty()) {
                if (TextUtils.isEmpty(comment.emoticon)) {
                    this.activity.activity.attachContainer.setVisibility(0);
                    this.activity.activity.emptyAttachView.setVisibility(0);
                } else {
                    this.activity.activity.showEmoticon(comment.emoticon, Emoticons.getEmoticonPath(comment.emoticon, true), true);
                }
            } else {
                this.activity.activity.previewPlaceholderView.setVisibility(8);
                this.activity.activity.previewImageView.setVisibility(0);
                // Every file becomes an attachment. Each pass loads into the same
                // previewImageView, so the preview ends on the last file's thumbnail.
                for (_File file : comment.files) {
                    FileListModel model = this.activity.activity.toFileListModel(file, false);
                    this.activity.activity.addAttachment(model);
                    if (model.isLocal()) {
                        baseEditBoardActivity = this.activity.activity;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("file://");
                        stringBuilder.append(model.getThumbPath());
                        baseEditBoardActivity.loadPreviewImage(stringBuilder.toString(), this.activity.activity.previewImageView);
                    } else {
                        baseEditBoardActivity = this.activity.activity;
                        baseEditBoardActivity.loadPreviewImage(model.getThumbPath(), this.activity.activity.previewImageView);
                    }
                }
                this.activity.activity.attachContainer.setVisibility(0);
                this.activity.activity.attachPreviewLayout.setVisibility(0);
                this.activity.activity.previewPlaceholderView.setVisibility(8);
                this.activity.activity.previewImageView.setVisibility(0);
                // The total file size is reset to 0 for files that came with an existing comment.
                this.activity.activity.setTotalFileSize(0);
                this.activity.activity.setHasAttachments(true);
            }
        }
        // Runs whether or not a comment was loaded, so the layout always reflects the final state.
        this.activity.activity.updateLayout();
    }
}
