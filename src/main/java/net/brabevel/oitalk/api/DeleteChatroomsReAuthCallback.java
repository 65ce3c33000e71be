/*
 * Continues a chatroom delete after re-authentication: result 0 re-sends deleteChatrooms with the
 * listener's stored list and callback, and any other result hands doReAuth's values to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteChatroomsReAuthCallback implements Callbacks.Callback3 {
    DeleteChatroomsResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.deleteChatrooms(cb.list, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    DeleteChatroomsReAuthCallback(DeleteChatroomsResponseListener cb)
    {
        this.cb = cb;
    }
}
