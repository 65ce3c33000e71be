/*
 * Receives the outcome of fetching a link preview and shows it in the views held by
 * UrlPreviewRunnable. A failed fetch drops the cached preview and clears the activity's preview
 * state before display.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class UrlPreviewCallback implements Callbacks.Callback3 {
    final UrlPreviewRunnable previewRunnable;

    UrlPreviewCallback(UrlPreviewRunnable urlPreviewRunnable) {
        this.previewRunnable = urlPreviewRunnable;
    }

    @Override
    public void onDone(int i, Object obj, Object obj2) {
        this.previewRunnable.activity.urlPreviewLoaded = true;
        if (i != Callbacks.SUCCESS) {
            // The cache entry is deleted before previewUrl is cleared, because the deletion is
            // keyed by that URL.
            DBManager.getInstance().deleteUrlPreview(this.previewRunnable.activity.previewUrl);
            this.previewRunnable.activity.previewUrl = "";
            this.previewRunnable.activity.hasUrlPreview = false;
        }
        BaseEditBoardActivity baseEditBoardActivity = this.previewRunnable.activity;
        UrlPreviewRunnable urlPreviewRunnable = this.previewRunnable;
        // After a failure, showUrlPreview receives an empty URL.
        baseEditBoardActivity.showUrlPreview(baseEditBoardActivity.previewUrl, urlPreviewRunnable.view, urlPreviewRunnable.imageView, urlPreviewRunnable.titleView, urlPreviewRunnable.descriptionView, urlPreviewRunnable.linkView);
    }
}
