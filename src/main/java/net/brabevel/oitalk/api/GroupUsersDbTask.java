/*
 * Runs on a background thread for GroupUsersListener to store one page of group users. It first
 * reports the page's count. Then, in one transaction, it may clear the group's users, inserts the
 * returned users and the departments to show, and finally passes the data to the callback.
 * groupId, reset, overwrite and both callbacks are read from the listener.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class GroupUsersDbTask implements Runnable {
    GroupUsersListener listener;
    Api.GroupUsers.Data usersData;
    boolean success;
    GroupUsersDbTask(GroupUsersListener listener, Api.GroupUsers.Data data, boolean success) {
        this.listener = listener;
        this.usersData = data;
        this.success = success;
    }

    @Override
    public void run() {
        // The count callback fires before any database work. It receives 0 when usersData is null.
        if (listener.countCallback != null) {
            int count = 0;
            if (usersData != null) count = usersData.count;
            listener.countCallback.onDone(count);
        }

        // A null usersData skips the database work; the callback still fires below.
        if (usersData != null) try {
            DBManager.getInstance().beginTransaction();

            // Either the server's reset_sync flag or the caller's reset flag clears the group's
            // users first, so the inserted page replaces them instead of being merged with them.
            if (usersData.reset_sync || listener.reset) {
                // 리셋 싱크일때는 그룹 유저 삭제
                DBManager.getInstance().deleteGroupUsers(listener.groupId);
            }

            DBManager.getInstance().insertGroupUsers(listener.groupId, "",
                    usersData.group_users, listener.overwrite, false);

            DBManager.getInstance().insertGroupShowDepartments(listener.groupId, usersData.show_department_ids);

            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            // endTransaction in finally stays paired with beginTransaction even when an insert
            // throws. The exception then leaves run, so the callback below is not reached.
            DBManager.getInstance().endTransaction();
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), usersData, "");
        }
    }
}
