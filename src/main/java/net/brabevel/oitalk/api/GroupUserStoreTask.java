/*
 * Stores the group user returned by a successful UpdateGroupUserListener request, then notifies
 * that listener's callback. Only the last user in the response is used. It updates the group's
 * member row when its group_id matches the requested groupId, and it is always inserted as a group
 * user and passed to GroupUserManager.addGroupUser.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

class GroupUserStoreTask implements Runnable {

    final UpdateGroupUserListener listener;
    final List users;
    final boolean success;
    final int code;
    final String message;

    GroupUserStoreTask(UpdateGroupUserListener listener, List users, boolean success, int code, String message) {
        this.listener = listener;
        this.users = users;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // the last entry of the response is used
        GroupUser user = null;
        for (int i = 0; i < this.users.size(); ++i) {
            user = (GroupUser) this.users.get(i);
        }

        if (user != null) {
            // With groupId "g1" and user.group_id "g2" the in-group update is skipped, and the
            // user is only inserted and added.
            if (this.listener.groupId.equals(user.group_id)) {
                DBManager.getInstance().updateGroupUserInGroup(user);
            }

            DBManager.getInstance().insertGroupUser(user, false, true);
            GroupUserManager.addGroupUser(user);
        }

        // The callback runs even when the response held no user and nothing was stored.
        Callbacks.Callback3 callback = this.listener.callback;
        if (callback != null) {
            callback.onDone(this.listener.apiClient.toResultCode(this.success), this.code, this.message);
        }
    }
}
