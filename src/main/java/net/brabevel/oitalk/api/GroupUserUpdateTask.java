/*
 * Runs after a successful GroupUserUpdateListener response. It takes the last GroupUser in the
 * results, updates its database row, passes it to GroupUserManager.addGroupUser, and then reports
 * the stored success, code and message to the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

class GroupUserUpdateTask implements Runnable {

    final GroupUserUpdateListener listener;
    final List users;
    final boolean success;
    final int code;
    final String message;

    GroupUserUpdateTask(GroupUserUpdateListener listener, List users, boolean success, int code, String message) {
        this.listener = listener;
        this.users = users;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        GroupUser user = null;

        // Each pass overwrites user, so only the final element is kept; an empty list leaves user
        // null and skips both writes.
        for (int i = 0; i < this.users.size(); ++i) {
            user = (GroupUser) this.users.get(i);
        }

        if (user != null) {
            DBManager.getInstance().updateGroupUser(user, true);
            GroupUserManager.addGroupUser(user);
        }

        Callbacks.Callback3 callback = this.listener.callback;
        if (callback != null) {
            callback.onDone(this.listener.apiClient.toResultCode(this.success), this.code, this.message);
        }
    }
}
