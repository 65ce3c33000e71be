/*
 * Starts fetching a link preview for one URL and keeps the views that UrlPreviewCallback fills
 * once the result arrives.
 */
package net.brabevel.oitalk.board.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class UrlPreviewRunnable implements Runnable {
    final BaseEditBoardActivity activity;
    final TextView titleView;
    final ImageView imageView;
    final String url;
    final TextView descriptionView;
    /**
     * Container view for the whole preview. It is passed to showUrlPreview together with the image
     * and text views.
     */
    final View view;
    final TextView linkView;

    UrlPreviewRunnable(BaseEditBoardActivity baseEditBoardActivity, String url, View view, ImageView imageView, TextView titleView, TextView descriptionView, TextView linkView) {
        this.activity = baseEditBoardActivity;
        this.url = url;
        this.view = view;
        this.imageView = imageView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.linkView = linkView;
    }

    @Override
    public void run() {
        // The fetch uses this runnable's url, while the callback displays the activity's
        // previewUrl.
        this.activity.fetchUrlPreview(this.url, new UrlPreviewCallback(this));
    }
}
