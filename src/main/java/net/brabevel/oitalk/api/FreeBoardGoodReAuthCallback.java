package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Paired with FreeBoardGoodListener. Code 0 re-sends FreeBoardGoodPrecess with its four saved
 * arguments and callback. Other codes go to that callback unchanged.
 */
class FreeBoardGoodReAuthCallback implements Callbacks.Callback3 {
    FreeBoardGoodListener context;

    FreeBoardGoodReAuthCallback(FreeBoardGoodListener context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.FreeBoardGoodPrecess(context.groupId, context.partyId, context.idx, context.timelineMeId, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
