/*
 * Continues a reply-file delete after re-authentication. Result code 0 calls replyFileDelete again
 * with the stored targetId, replyKey and callback, and any other code goes unchanged to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryFileDelete implements Callbacks.Callback3 {

    final DeleteReplyCommentFileListener listener;

    ReAuthRetryFileDelete(DeleteReplyCommentFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            this.listener.apiClient.replyFileDelete(this.listener.targetId, this.listener.replyKey, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }
    }
}
