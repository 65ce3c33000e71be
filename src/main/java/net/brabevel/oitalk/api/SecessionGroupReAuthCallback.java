/*
 * After re-auth, a result of 0 calls secessionGroup again with the stored groupId and callback,
 * and a non-zero result is reported to that callback as given.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SecessionGroupReAuthCallback implements Callbacks.Callback3 {
    final SecessionGroupListener listener;

    SecessionGroupReAuthCallback(SecessionGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        if (result == 0) {
            listener.apiClient.secessionGroup(listener.groupId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
