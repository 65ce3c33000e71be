/*
 * After re-authentication, code 0 repeats syncOnlyGroupUser with the saved userId and callback.
 * Any other code forwards the re-auth result to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncOnlyGroupUserRetryCallback implements Callbacks.Callback3 {

    final SyncOnlyGroupUserCallback listener;
    SyncOnlyGroupUserRetryCallback(SyncOnlyGroupUserCallback listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.syncOnlyGroupUser(listener.userId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
