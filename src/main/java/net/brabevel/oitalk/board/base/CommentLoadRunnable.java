/*
 * Fills the edit screen from a loaded comment on the UI thread. It sets the text, then shows
 * either the files as a single preview image, the emoticon, or an empty attach view. The progress
 * indicator is hidden first, and updateLayout runs last in every case.
 */
package net.brabevel.oitalk.board.base;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

class CommentLoadRunnable implements Runnable {
    final CommentLoadCallback callback;

    CommentLoadRunnable(CommentLoadCallback commentLoadCallback) {
        this.callback = commentLoadCallback;
    }

    @Override
    public void run() {
        CommentLoadCallback commentLoadCallback = this.callback;
        commentLoadCallback.activity.hideProgress(commentLoadCallback.progressId);
        if (this.callback.activity.editComment != null) {
            Comment comment = this.callback.activity.editComment;
            BaseEditBoardActivity baseEditBoardActivity = this.callback.activity;
            String text = "";
            if (comment != null) {
                text = comment.text;
            }
            baseEditBoardActivity.setContentText(text);
            List<_File> list = comment.files;
            // A comment with no files shows its emoticon if it has one, and otherwise the empty
            // attach placeholder.
            if (list == null || list.isEmpty()) {
                if (TextUtils.isEmpty(comment.emoticon)) {
                    this.callback.activity.attachContainer.setVisibility(View.VISIBLE);
                    this.callback.activity.emptyAttachView.setVisibility(View.VISIBLE);
                } else {
                    this.callback.activity.showEmoticon(comment.emoticon, Emoticons.getEmoticonPath(comment.emoticon, true), true);
                }
            } else {
                this.callback.activity.previewPlaceholderView.setVisibility(View.GONE);
                this.callback.activity.previewImageView.setVisibility(View.VISIBLE);
                // Every file is added as an attachment and loaded into the same previewImageView,
                // so one preview area serves all the files.
                for (_File file : comment.files) {
                    FileListModel model = this.callback.activity.toFileListModel(file, false);
                    this.callback.activity.addAttachment(model);
                    if (model.isLocal()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("file://");
                        stringBuilder.append(model.getThumbPath());
                        baseEditBoardActivity.loadPreviewImage(stringBuilder.toString(), this.callback.activity.previewImageView);
                    } else {
                        baseEditBoardActivity.loadPreviewImage(model.getThumbPath(), this.callback.activity.previewImageView);
                    }
                }
                this.callback.activity.attachContainer.setVisibility(View.VISIBLE);
                this.callback.activity.attachPreviewLayout.setVisibility(View.VISIBLE);
                this.callback.activity.previewPlaceholderView.setVisibility(View.GONE);
                this.callback.activity.previewImageView.setVisibility(View.VISIBLE);
                // The total size is set to 0 here rather than summed from the files, while
                // hasAttachments is still set to true.
                this.callback.activity.setTotalFileSize(0);
                this.callback.activity.setHasAttachments(true);
            }
        }
        this.callback.activity.updateLayout();
    }
}
