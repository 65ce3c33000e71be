/*
 * Resumes a commit after reauthentication. A tokenRefreshCount of 0 repeats the saved commitFiles
 * call with the original callback. Any other count marks the chat message failed in the database
 * and reports FAIL with the Result from the original invalid-token error.
 */
package net.brabevel.oitalk.chat.api;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;

class CommitRetryCallback implements Callbacks.Callback1 {
    final CommitErrorListener listener;
    final Result result;

    CommitRetryCallback(CommitErrorListener listener, Result result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onDone(int tokenRefreshCount) {
        if (tokenRefreshCount == 0) {
            listener.photos.commitFiles(listener.groupId, listener.roomId, listener.chatId, listener.reqNo, listener.ids, listener.responseCallback);
        }
        else {
            DBManager.getInstance().updateChatMessageFail(listener.groupId, listener.roomId, listener.reqNo);

            if (listener.responseCallback != null) {
                listener.responseCallback.onDone(Callbacks.FAIL, result);
            }
        }
    }
}
