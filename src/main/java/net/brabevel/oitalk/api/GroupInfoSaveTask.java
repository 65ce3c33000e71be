/*
 * Stores the last GetGroupInfo Data of a successful response in one database transaction, then
 * notifies the parent listener's resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class GroupInfoSaveTask implements Runnable {

    final GroupInfoResponseListener parent;
    final List results;
    final boolean resultSuccess;

    GroupInfoSaveTask(GroupInfoResponseListener parent, List results, boolean resultSuccess) {
        this.parent = parent;
        this.results = results;
        this.resultSuccess = resultSuccess;
    }

    @Override
    public void run() {

        Api.GetGroupInfo.Data data = null;

        for (int i = 0; i < results.size(); i++) {
            data = (Api.GetGroupInfo.Data) results.get(i);
        }

        // A null result skips all writes but still reaches the callback below with null data.
        if (data != null) {

            try {
                DBManager.getInstance().beginTransaction();

                DBManager.getInstance().insertGroup(data.group, false, false);
                DBManager.getInstance().insertGroupUser(data.group_user, false, false);
                // Uses the groupId the request was made with, not a value read from the response.
                DBManager.getInstance().updateGroupGroupUser(parent.groupId, data.group_user);
                DBManager.getInstance().insertUsage(parent.groupId, data.usage, false);


                // Reached only when all four writes have returned; the finally block then ends the
                // transaction whether or not this line ran.
                DBManager.getInstance().setTransactionSuccessful();

            } finally {
                DBManager.getInstance().endTransaction();

            }
        }




        if (parent.resultCallback != null)
            parent.resultCallback.onDone(parent.apiClient.toResultCode(resultSuccess), data, "");

    }

}
