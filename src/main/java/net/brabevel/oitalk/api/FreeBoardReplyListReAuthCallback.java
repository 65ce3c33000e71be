/*
 * Continues the free-board reply list after re-authentication: result 0 re-requests with the
 * stored freeBoardId, groupId and syncDt, so the retry asks from the same sync point, and other
 * results reach the callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyListReAuthCallback implements Callbacks.Callback3 {
    FreeBoardReplyListResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.getFreeBoardReplyList(cb.freeBoardId, cb.groupId, cb.syncDt, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    FreeBoardReplyListReAuthCallback(FreeBoardReplyListResponseListener cb)
    {
        this.cb = cb;
    }
}
