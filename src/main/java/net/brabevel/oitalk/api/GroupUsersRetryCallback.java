/*
 * Completes re-authentication for GroupUsersListener: a code of 0 calls SyncGroupUser again with
 * the saved groupId, time, offset, limit, overwrite and both callbacks, so the same page is
 * requested. Any other code goes unchanged to callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupUsersRetryCallback implements Callbacks.Callback3 {
    GroupUsersListener listener;
    GroupUsersRetryCallback(GroupUsersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            listener.apiClient.SyncGroupUser(listener.groupId, listener.time, listener.offset, listener.limit, listener.overwrite, listener.countCallback, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
