package net.brabevel.oitalk.board.base;

class ResetAttachViewsRunnable implements Runnable {
    final AttachFileCallback activity;

    ResetAttachViewsRunnable(AttachFileCallback attachFileCallback) {
        this.activity = attachFileCallback;
    }

    @Override
    public void run() {
        AttachFileCallback attachFileCallback = this.activity;
        attachFileCallback.activity.hideProgress(attachFileCallback.progressId);
        this.activity.activity.attachContainer.setVisibility(0);
        this.activity.activity.attachPreviewLayout.setVisibility(0);
        this.activity.activity.emptyAttachView.setVisibility(8);
        this.activity.activity.previewPlaceholderView.setVisibility(8);
        this.activity.activity.previewImageView.setVisibility(0);
        // Adding a file clears any selected emoticon.
        this.activity.activity.selectedEmoticon = "";
    }
}
