/*
 * Launches the chat intent held by a MultiShareCallback from that callback's activity, then
 * finishes the activity so the share picker closes.
 */
package net.brabevel.oitalk.chat.share;

import net.brabevel.common.util.Callbacks;

class StartChatCallback implements Callbacks.Callback0 {
    final MultiShareCallback multiShareCallback;

    StartChatCallback(MultiShareCallback multiShareCallback) {
        this.multiShareCallback = multiShareCallback;
    }

    @Override
    public void onDone() {
        multiShareCallback.activity.startActivity(multiShareCallback.intent);
        multiShareCallback.activity.finish();
    }
}
