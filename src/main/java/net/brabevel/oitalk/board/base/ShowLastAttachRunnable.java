package net.brabevel.oitalk.board.base;

class ShowLastAttachRunnable implements Runnable {
    final AttachFileCallback activity;

    ShowLastAttachRunnable(AttachFileCallback attachFileCallback) {
        this.activity = attachFileCallback;
    }

    @Override
    public void run() {
        BaseEditBoardActivity baseEditBoardActivity;
        StringBuilder stringBuilder;
        // Requires at least one attachment. AttachFileCallback adds one before posting this
        // runnable.
        int index = this.activity.activity.getLastAttachmentIndex();
        if (this.activity.activity.getAttachment(index).isLocal()) {
            baseEditBoardActivity = this.activity.activity;
            stringBuilder = new StringBuilder();
            stringBuilder.append("file://");
            stringBuilder.append(this.activity.activity.getAttachment(index).getThumbPath());
            baseEditBoardActivity.loadPreviewImage(stringBuilder.toString(), this.activity.activity.previewImageView);
        } else {
            baseEditBoardActivity = this.activity.activity;
            baseEditBoardActivity.loadPreviewImage(baseEditBoardActivity.getAttachment(index).getThumbPath(), this.activity.activity.previewImageView);
        }
        if (this.activity.activity.scrollView != null) {
            // The scroll is posted 100 ms later instead of run at once, so layout can first take
            // in the new preview.
            this.activity.activity.scrollView.postDelayed(new ScrollToBottomRunnable(this), 100);
        }
    }
}
