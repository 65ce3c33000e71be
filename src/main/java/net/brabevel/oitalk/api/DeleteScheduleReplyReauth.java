/*
 * Continuation given to doReAuth: a reauth code of 0 calls deleteScheduleReply again for the same
 * replyId and callback, and any other code is forwarded to the callback with its arguments.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteScheduleReplyReauth implements Callbacks.Callback3 {
    final DeleteScheduleReplyCallback owner;

    DeleteScheduleReplyReauth(DeleteScheduleReplyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.deleteScheduleReply(owner.replyId, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
