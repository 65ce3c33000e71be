/*
 * Stores a synced sender list for a group on a background thread, then reports the payload to the
 * caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class GroupSendersSaveTask implements Runnable {
    GroupSendersSyncResponse response;
    List items;
    boolean success;

    GroupSendersSaveTask(GroupSendersSyncResponse response, List items, boolean success) {
        this.response = response;
        this.items = items;
        this.success = success;
    }


    @Override
    public void run() {
        // Only the last item survives the loop; an empty list leaves result null, which skips the
        // database work but still calls back with null.
        Api.GetGroupSenders.Data result = null;
        for (int i = 0; i < items.size(); i++) {
            result = (Api.GetGroupSenders.Data) items.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                // With clearFirst set, the group's existing senders are deleted inside the same
                // transaction as the insert, so both are committed together.
                if (response.clearFirst) {
                    DBManager.getInstance().deleteGroupDataSenders(response.groupId);
                }
                DBManager.getInstance().insertGroupSenderData(response.groupId, null, result.sync_dt, result.senders, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // If the delete or insert throws, the transaction still ends here, the exception
                // propagates, and the callback below is never reached.
                DBManager.getInstance().endTransaction();
            }
        }
        if (response.callback != null) {
            response.callback.onDone(response.apiClient.toResultCode(success), result, "");
        }
    }
}
