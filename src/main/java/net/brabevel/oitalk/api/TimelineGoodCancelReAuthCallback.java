/*
 * Continues TimelineGoodCancel after re-authentication: result 0 repeats it with the stored
 * groupId, partyId, timelineId and accountId and the same callback, and other results go to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineGoodCancelReAuthCallback implements Callbacks.Callback3 {
    TimelineGoodCancelResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.TimelineGoodCancel(cb.groupId, cb.partyId, cb.timelineId, cb.accountId, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    TimelineGoodCancelReAuthCallback(TimelineGoodCancelResponseListener cb)
    {
        this.cb = cb;
    }
}
