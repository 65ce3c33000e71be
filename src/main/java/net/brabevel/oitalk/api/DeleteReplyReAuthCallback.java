/*
 * Completes re-authentication for DeleteReplyListener. Code 0 calls deleteReply again with the
 * stored reply id and callback; any other code goes straight to the callback with the re-auth
 * arguments as they are.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteReplyReAuthCallback implements Callbacks.Callback3 {
    final DeleteReplyListener listener;

    DeleteReplyReAuthCallback(DeleteReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.deleteReply(listener.replyId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
