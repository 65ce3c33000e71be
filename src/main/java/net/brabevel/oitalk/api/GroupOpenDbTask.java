/*
 * Runs on a background thread to store a group-open result: the group, its user and the sync date
 * are written in one transaction, then the callback is called. groupId, reset, apiClient and
 * callback are all read from the GroupOpenListener that queued it.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class GroupOpenDbTask implements Runnable {
    GroupOpenListener listener;
    List seq;
    boolean success;
    GroupOpenDbTask(GroupOpenListener listener, List seq, boolean success) {
        this.listener = listener;
        this.seq = seq;
        this.success = success;
    }

    @Override
    public void run() {
        Api.GroupOpenInfos.Data payload = null;

        // Only the last element of seq is kept. An empty seq leaves payload null, which skips the
        // database work and sends null to the callback.
        for (int i = 0; i < seq.size(); i++) {
            payload = ((Api.GroupOpenInfos.Data) seq.get(i));
        }

        if (payload != null) {
            try {
                DBManager.getInstance().beginTransaction();

                // With reset set, the group's existing users are deleted inside the same
                // transaction, before the new group user is inserted.
                if (listener.reset) {
                    DBManager.getInstance().deleteGroupUsers(listener.groupId);
                }
                DBManager.getInstance().insertGroup(payload.group, false, false);
                DBManager.getInstance().insertGroupUser(payload.group_user, false, false);
                DBManager.getInstance().insertGroupPartySyncDate(listener.groupId, "","","","","", "","","",payload.sync_dt);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // The finally block keeps endTransaction paired with beginTransaction even when an
                // insert throws. In that case the exception also skips the callback below.
                DBManager.getInstance().endTransaction();
            }
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), payload, "");
        }
    }
}
