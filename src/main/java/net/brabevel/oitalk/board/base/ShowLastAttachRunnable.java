/*
 * Shows the thumbnail of the attachment at getLastAttachmentIndex in the preview image, then
 * schedules a scroll to the bottom.
 */
package net.brabevel.oitalk.board.base;

class ShowLastAttachRunnable implements Runnable {
    final AttachFileCallback callback;

    ShowLastAttachRunnable(AttachFileCallback attachFileCallback) {
        this.callback = attachFileCallback;
    }

    @Override
    public void run() {
        BaseEditBoardActivity baseEditBoardActivity;
        StringBuilder stringBuilder;
        int index = this.callback.activity.getLastAttachmentIndex();
        if (this.callback.activity.getAttachment(index).isLocal()) {
            baseEditBoardActivity = this.callback.activity;
            stringBuilder = new StringBuilder();
            stringBuilder.append("file://");
            stringBuilder.append(this.callback.activity.getAttachment(index).getThumbPath());
            baseEditBoardActivity.loadPreviewImage(stringBuilder.toString(), this.callback.activity.previewImageView);
        } else {
            baseEditBoardActivity = this.callback.activity;
            baseEditBoardActivity.loadPreviewImage(baseEditBoardActivity.getAttachment(index).getThumbPath(), this.callback.activity.previewImageView);
        }
        if (this.callback.activity.scrollView != null) {
            // The scroll is posted 100 ms later instead of running now, and it is skipped when
            // there is no scroll view.
            this.callback.activity.scrollView.postDelayed(new ScrollToBottomRunnable(this), 100);
        }
    }
}
