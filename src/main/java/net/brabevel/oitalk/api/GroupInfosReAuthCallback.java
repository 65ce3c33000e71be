/*
 * On a re-auth result of 0, syncGroupsSub is called again on listener.instance with its
 * stGroupSyncDt, stInvitationSyncDt and callback, and a non-zero result is passed to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupInfosReAuthCallback implements Callbacks.Callback3 {
    final BackgroundDoneListener listener;

    GroupInfosReAuthCallback(BackgroundDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        if (result == 0) {
            listener.instance.syncGroupsSub(listener.stGroupSyncDt, listener.stInvitationSyncDt, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
