/*
 * After doReAuth, result 0 repeats syncGroupUsers with the stored groupsId, syncUserDt and
 * syncUserDtCont and the same callback; any other result goes straight to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncGroupUsersReAuthCallback implements Callbacks.Callback3 {
    SyncGroupUsersCallback cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.syncGroupUsers(cb.first, cb.second, cb.third, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    SyncGroupUsersReAuthCallback(SyncGroupUsersCallback cb)
    {
        this.cb = cb;
    }
}
