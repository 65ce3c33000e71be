/*
 * Runs on the UI thread once a file is attached. It hides the attach progress, switches the attach
 * area from its empty or placeholder state to the preview image, and clears any selected emoticon.
 */
package net.brabevel.oitalk.board.base;

import android.view.View;

class ResetAttachViewsRunnable implements Runnable {
    final AttachFileCallback callback;

    ResetAttachViewsRunnable(AttachFileCallback attachFileCallback) {
        this.callback = attachFileCallback;
    }

    @Override
    public void run() {
        AttachFileCallback attachFileCallback = this.callback;
        attachFileCallback.activity.hideProgress(attachFileCallback.progressId);
        this.callback.activity.attachContainer.setVisibility(View.VISIBLE);
        this.callback.activity.attachPreviewLayout.setVisibility(View.VISIBLE);
        this.callback.activity.emptyAttachView.setVisibility(View.GONE);
        this.callback.activity.previewPlaceholderView.setVisibility(View.GONE);
        this.callback.activity.previewImageView.setVisibility(View.VISIBLE);
        this.callback.activity.selectedEmoticon = "";
    }
}
