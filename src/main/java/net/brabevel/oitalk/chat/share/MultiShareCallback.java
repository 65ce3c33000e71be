/*
 * Runs once collectMultiImagePaths has filled the shared bundle: it closes the progress indicator
 * and hands hideProgress a StartChatCallback that launches the prepared chat intent.
 */
package net.brabevel.oitalk.chat.share;

import android.content.Intent;

import net.brabevel.common.util.Callbacks;

class MultiShareCallback implements Callbacks.Callback0 {
    final SharedListActivity activity;
    final int progressId;
    final Intent intent;

    MultiShareCallback(SharedListActivity activity, int progressId, Intent intent) {
        this.activity = activity;
        this.progressId = progressId;
        this.intent = intent;
    }

    @Override
    public void onDone() {
        activity.hideProgress(progressId, new StartChatCallback(this));
    }
}
