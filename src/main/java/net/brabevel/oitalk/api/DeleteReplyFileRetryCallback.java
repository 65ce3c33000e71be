/*
 * Runs after re-authentication. Code 0 resends the reply-file delete with the listener's saved
 * type, file id and callback, and any other code passes the re-auth result straight to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteReplyFileRetryCallback implements Callbacks.Callback3 {

    final DeleteReplyFileListener listener;
    DeleteReplyFileRetryCallback(DeleteReplyFileListener listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.replyFileDelete(listener.type, listener.fileId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
