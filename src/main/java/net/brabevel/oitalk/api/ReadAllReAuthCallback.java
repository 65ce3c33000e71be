/*
 * A re-auth result of 0 calls updateReadAll again for the stored chatroomId with the original
 * callback, and any other result is forwarded to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReadAllReAuthCallback implements Callbacks.Callback3 {
    final ReadAllListener listener;

    ReadAllReAuthCallback(ReadAllListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        if (result == 0) {
            listener.apiClient.updateReadAll(listener.chatroomId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
