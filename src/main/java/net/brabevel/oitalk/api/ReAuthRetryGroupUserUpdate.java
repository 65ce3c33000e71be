/*
 * Re-authentication callback for GroupUserUpdateListener. The resent request reuses the original
 * callback, so the caller still receives its result on the same object.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryGroupUserUpdate implements Callbacks.Callback3 {

    final GroupUserUpdateListener listener;

    ReAuthRetryGroupUserUpdate(GroupUserUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        // Code 0 resends updateGroupUser with groupId, departs and regNo. Other codes are
        // forwarded.
        if (resultCode == 0) {
            this.listener.apiClient.updateGroupUser(this.listener.groupId, this.listener.departs, this.listener.regNo, this.listener.callback);
        } else if (this.listener.callback != null) {
            // The result and extra objects come straight from doReAuth, so here the caller sees
            // the re-authentication outcome rather than an update result.
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
