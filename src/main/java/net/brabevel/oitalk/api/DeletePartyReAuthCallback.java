package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeletePartyReAuthCallback implements Callbacks.Callback3 {
    DeletePartyResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        // After a successful re-authentication, the delete is re-sent with the same groupId, userId and
        // callback.
        if (result == 0) {
            cb.client.deleteParty(cb.groupId, cb.userId, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    DeletePartyReAuthCallback(DeletePartyResponseListener cb)
    {
        this.cb = cb;
    }
}
