/*
 * Finishes a comment send after the server answers, reaching everything through the
 * CommentWriteCallback that created it: its ReplyActivity, progress id and the caller's callback.
 * A failure closes the progress, shows the write-failure box and keeps the attempt's start time
 * for the next send; success clears the retry flag and passes the reply on.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._Reply;

class CommentPostCallback implements Callbacks.Callback2 {
    final CommentWriteCallback writeCallback;

    CommentPostCallback(CommentWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    @Override
    public void onDone(int res, Object data) {
        if (res != Callbacks.SUCCESS) {
            writeCallback.activity.hideProgress(writeCallback.progressId);
            writeCallback.activity.showErrorBox(writeCallback.activity.getString(R.string.label_fail_comment_write));
            writeCallback.activity.lastFailedTime = writeCallback.activity.commentStartTime;
            writeCallback.activity.canRetryWrite = false;
            return;
        }

        // data stays null when the server returns no body, so the caller's callback can be given a
        // null reply.
        _Reply reply = null;
        if (data != null) {
            reply = (_Reply) data;
        }

        writeCallback.activity.hideProgress(writeCallback.progressId);
        writeCallback.activity.canRetryWrite = true;
        if (writeCallback.callback != null) {
            writeCallback.callback.onDone(res, reply, null);
        }
    }
}
