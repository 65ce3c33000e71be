/*
 * Fills the edit screen from a loaded reply on the UI thread, in the same way comments are filled.
 * It sets the text, then shows either the files as one preview image, the emoticon, or an empty
 * attach view. The progress is hidden first, and updateLayout runs at the end even when no reply
 * was loaded.
 */
package net.brabevel.oitalk.board.base;

import android.text.TextUtils;
import android.view.View;

import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

class ReplyLoadRunnable implements Runnable {
    final ReplyLoadCallback callback;

    ReplyLoadRunnable(ReplyLoadCallback replyLoadCallback) {
        this.callback = replyLoadCallback;
    }

    @Override
    public void run() {
        ReplyLoadCallback replyLoadCallback = this.callback;
        replyLoadCallback.activity.hideProgress(replyLoadCallback.progressId);
        if (this.callback.activity.editReply != null) {
            _Reply reply = this.callback.activity.editReply;
            BaseEditBoardActivity baseEditBoardActivity = this.callback.activity;
            String text = "";
            if (reply != null) {
                text = reply.text;
            }
            baseEditBoardActivity.setContentText(text);
            // Without files, an emoticon takes priority over the empty attach placeholder.
            if (reply.files == null || reply.files.isEmpty()) {
                if (TextUtils.isEmpty(reply.emoticon)) {
                    this.callback.activity.attachContainer.setVisibility(View.VISIBLE);
                    this.callback.activity.emptyAttachView.setVisibility(View.VISIBLE);
                } else {
                    this.callback.activity.showEmoticon(reply.emoticon, Emoticons.getEmoticonPath(reply.emoticon, true), true);
                }
            } else {
                this.callback.activity.previewPlaceholderView.setVisibility(View.GONE);
                this.callback.activity.previewImageView.setVisibility(View.VISIBLE);
                // Each file becomes an attachment and is loaded into the one shared
                // previewImageView.
                for (_File file : reply.files) {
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
                // The total file size is set to 0 rather than summed from the files, yet
                // hasAttachments is set to true.
                this.callback.activity.setTotalFileSize(0);
                this.callback.activity.setHasAttachments(true);
            }
        }
        this.callback.activity.updateLayout();
    }
}
