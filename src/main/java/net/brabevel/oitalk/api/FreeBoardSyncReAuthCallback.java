/*
 * Code 0 after re-authentication repeats syncFreeBoard with the listener's group id, party id,
 * timeline sync date and callback, so the caller receives the retry's result; a nonzero code goes
 * to the callback as is.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardSyncReAuthCallback implements Callbacks.Callback3 {
    FreeBoardSyncListener context;

    FreeBoardSyncReAuthCallback(FreeBoardSyncListener context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.syncFreeBoard(context.groupId, context.partyId, context.timelineSyncDt, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
