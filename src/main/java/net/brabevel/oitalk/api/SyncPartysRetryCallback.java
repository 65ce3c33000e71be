/*
 * After re-authentication, code 0 calls syncPartys again with the saved group id, both sync dates
 * and callback. Any other code forwards the re-auth result to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncPartysRetryCallback implements Callbacks.Callback3 {

    final SyncPartysCallback listener;
    SyncPartysRetryCallback(SyncPartysCallback listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.syncPartys(listener.groupId, listener.stPartySyncDt, listener.stInvitationSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
