/*
 * Runs after re-authentication for a contact sync. Result 0 calls syncContact again with the
 * stored groupId, contacts, syncDt, clearExisting flag and callback; other results are forwarded
 * unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthSyncContactCallback implements Callback3 {
    final AccountContactSyncListener listener;
    ReAuthSyncContactCallback(AccountContactSyncListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.syncContact(listener.groupId, listener.contacts, listener.syncDt, listener.clearExisting, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
