/*
 * Code 0 after re-authentication repeats deleteChatroom with the listener's chatroom id and
 * callback, so the caller gets the retry's outcome; other codes go to the callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteChatroomReAuthCallback implements Callbacks.Callback3 {
    DeleteChatroomListener context;

    DeleteChatroomReAuthCallback(DeleteChatroomListener context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.deleteChatroom(context.chatroomId, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
