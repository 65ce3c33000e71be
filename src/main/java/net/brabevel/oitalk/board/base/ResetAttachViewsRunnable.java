package net.brabevel.oitalk.board.base;

class ResetAttachViewsRunnable implements Runnable {
    final AttachFileCallback callback;

    ResetAttachViewsRunnable(AttachFileCallback attachFileCallback) {
        this.callback = attachFileCallback;
    }

    @Override
    public void run() {
        AttachFileCallback attachFileCallback = this.callback;
        attachFileCallback.activity.hideProgress(attachFileCallback.progressId);
        this.callback.activity.attachContainer.setVisibility(0);
        this.callback.activity.attachPreviewLayout.setVisibility(0);
        this.callback.activity.emptyAttachView.setVisibility(8);
        this.callback.activity.previewPlaceholderView.setVisibility(8);
        this.callback.activity.previewImageView.setVisibility(0);
        // Adding a file clears any selected emoticon.
        this.callback.activity.selectedEmoticon = "";
    }
}
