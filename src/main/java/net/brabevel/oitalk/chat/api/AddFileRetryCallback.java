/*
 * Resumes a file add after reauthentication. A tokenRefreshCount of 0 replays the saved addFile
 * call with the original callback; any other count reports FAIL with the Result from the original
 * invalid-token error.
 */
package net.brabevel.oitalk.chat.api;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Result;

class AddFileRetryCallback implements Callbacks.Callback1 {
    final AddFileErrorListener     listener;
    final Result result;

    AddFileRetryCallback(AddFileErrorListener listener, Result result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onDone(int tokenRefreshCount) {
        if (tokenRefreshCount == 0) {
            listener.photos.addFile(listener.roomId, listener.chatId, listener.chatFile, listener.responseCallback);
        }
        else if (listener.responseCallback != null) {
            listener.responseCallback.onDone(Callbacks.FAIL, result);
        }
    }
}
