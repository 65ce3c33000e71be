package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class UrlPreviewCallback implements Callbacks.Callback3 {
    final UrlPreviewRunnable activity;

    UrlPreviewCallback(UrlPreviewRunnable urlPreviewRunnable) {
        this.activity = urlPreviewRunnable;
    }

    @Override
    public void onDone(int i, Object obj, Object obj2) {
        // The preview counts as loaded on success and on failure alike.
        this.activity.activity.urlPreviewLoaded = true;
        // On any nonzero status, the cached preview for previewUrl is deleted and previewUrl is
        // cleared. showUrlPreview below then gets an empty URL.
        if (i != 0) {
            DBManager.getInstance().deleteUrlPreview(this.activity.activity.previewUrl);
            this.activity.activity.previewUrl = "";
            this.activity.activity.hasUrlPreview = false;
        }
        BaseEditBoardActivity baseEditBoardActivity = this.activity.activity;
        String str = baseEditBoardActivity.previewUrl;
        UrlPreviewRunnable urlPreviewRunnable = this.activity;
        baseEditBoardActivity.showUrlPreview(str, urlPreviewRunnable.view, urlPreviewRunnable.imageView, urlPreviewRunnable.titleView, urlPreviewRunnable.descriptionView, urlPreviewRunnable.linkView);
    }
}
