/*
 * Code 0 after re-authentication repeats putPollsDo with the same poll id, item list and callback;
 * any other code goes to the callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class PollsDoReAuthCallback implements Callbacks.Callback3 {
    PollsDoListener context;

    PollsDoReAuthCallback(PollsDoListener context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.putPollsDo(context.pollId, context.items, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
