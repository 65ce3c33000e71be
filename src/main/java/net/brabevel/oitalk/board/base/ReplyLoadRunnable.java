package net.brabevel.oitalk.board.base;

import android.text.TextUtils;

import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

/**
 * Fills the edit form from editReply. Runs on the UI thread and is posted by ReplyLoadCallback.
 */
class ReplyLoadRunnable implements Runnable {
    final ReplyLoadCallback activity;

    ReplyLoadRunnable(ReplyLoadCallback replyLoadCallback) {
        this.activity = replyLoadCallback;
    }

    @Override
    public void run() {
        ReplyLoadCallback replyLoadCallback = this.activity;
        // The progress is hidden before the null check, so it closes even when no reply was
        // loaded.
        replyLoadCallback.activity.hideProgress(replyLoadCallback.progressId);
        if (this.activity.activity.editReply != null) {
            _Reply reply = this.activity.activity.editReply;
            BaseEditBoardActivity baseEditBoardActivity = this.activity.activity;
            String str = "";
            if (reply != null) {
                str = reply.text;
            }
            baseEditBoardActivity.setContentText(str);
            // A reply with no files shows its emoticon if it has one. Otherwise it shows the empty
            // attach placeholder.
            if (reply.files == null || reply.files.isEmpty()) {
                if (TextUtils.isEmpty(reply.emoticon)) {
                    this.activity.activity.attachContainer.setVisibility(0);
                    this.activity.activity.emptyAttachView.setVisibility(0);
                } else {
                    this.activity.activity.showEmoticon(reply.emoticon, Emoticons.getEmoticonPath(reply.emoticon, true), true);
                }
            } else {
                this.activity.activity.previewPlaceholderView.setVisibility(8);
                this.activity.activity.previewImageView.setVisibility(0);
                // Every file becomes an attachment. Each pass loads into the same
                // previewImageView, so the preview ends on the last file's thumbnail.
                for (_File file : reply.files) {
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
                // The total file size is reset to 0 for files that came with an existing reply.
                this.activity.activity.setTotalFileSize(0);
                this.activity.activity.setHasAttachments(true);
            }
        }
        // Runs whether or not a reply was loaded, so the layout always reflects the final state.
        this.activity.activity.updateLayout();
    }
}
