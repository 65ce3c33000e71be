package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Paired with AddedIndexListener2. Code 0 re-sends FreeBoardGoodPrecess with its four saved
 * arguments and callback. Other codes go to that callback unchanged.
 */
class FreeBoardGoodReAuthCallback implements Callbacks.Callback3 {
    AddedIndexListener2 context;

    FreeBoardGoodReAuthCallback(AddedIndexListener2 context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.FreeBoardGoodPrecess(context.arg1, context.arg2, context.arg3, context.arg4, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
