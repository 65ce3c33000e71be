/*
 * Background step of a successful group-user sync: it takes the last GroupUser from the response,
 * inserts it into the database and then reports it to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;

class SyncOnlyGroupUserStoreTask implements Runnable {

    final List list;
    final boolean success;
    final int errorCode;
    final String message;
    final SyncOnlyGroupUserCallback listener;
    SyncOnlyGroupUserStoreTask(SyncOnlyGroupUserCallback listener, List list, boolean success, int errorCode, String message){
        this.listener = listener;
        this.list = list;
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
    }

        @Override
        public void run() {
            GroupUser groupUser = null;
            Object result = null;
            // With an empty list both groupUser and result stay null, and null is passed to
            // insertGroupUser.
            for (int i = 0; i < list.size(); i++) {
                groupUser = (GroupUser) list.get(i);
                result = groupUser;
            }
            DBManager.getInstance().insertGroupUser(groupUser, false, false);
            if (listener.callback != null) {
                // The listener creates this task only in its success branch, so the second
                // argument is the group user.
                listener.callback.onDone(listener.apiClient.toResultCode(success), !success ? errorCode : result, message);
            }
        }
}
