/*
 * Completes re-authentication for ReplyCommentModifyListener. Code 0 calls
 * scheduleReplyCommentModify again with the stored comment id, text, emoticon and callback; any
 * other code is forwarded to the callback with the re-auth arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReplyCommentModifyReAuthCallback implements Callbacks.Callback3 {
    final ReplyCommentModifyListener listener;

    ReplyCommentModifyReAuthCallback(ReplyCommentModifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.scheduleReplyCommentModify(listener.commentId, listener.text, listener.emoticon, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
