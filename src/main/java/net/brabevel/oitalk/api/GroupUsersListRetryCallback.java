/*
 * After re-auth, status 0 repeats getGroupUsers with the stored group id, user ids and callback.
 * Any other status is reported to the callback as -1, together with the re-auth's object and
 * message.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupUsersListRetryCallback implements Callbacks.Callback3 {
    final GetGroupUsersListener listener;

    GroupUsersListRetryCallback(GetGroupUsersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        if (statusCode == 0) {
            listener.apiClient.getGroupUsers(listener.groupId, listener.userIds, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(-1, _object, message);
        }
    }
}
