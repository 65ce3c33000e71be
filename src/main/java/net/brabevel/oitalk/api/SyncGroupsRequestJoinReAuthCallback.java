/*
 * After doReAuth, result 0 calls syncGroupsRequestJoin again with the same callback, which needs
 * no stored arguments; any other result is passed to that callback as received.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncGroupsRequestJoinReAuthCallback implements Callbacks.Callback3 {
    SyncGroupsRequestJoinCallback cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.syncGroupsRequestJoin(cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    SyncGroupsRequestJoinReAuthCallback(SyncGroupsRequestJoinCallback cb)
    {
        this.cb = cb;
    }
}
