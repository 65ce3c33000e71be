/*
 * Passes a group info result from a GroupInfoFetchListener to that listener's callback, without
 * writing to the database.
 */
package net.brabevel.oitalk.api;

import java.util.List;

class GroupInfoDispatchTask implements Runnable {

    final GroupInfoFetchListener parent;
    final List results;
    final boolean resultSuccess;

    GroupInfoDispatchTask(GroupInfoFetchListener parent, List results, boolean resultSuccess) {
        this.parent = parent;
        this.results = results;
        this.resultSuccess = resultSuccess;
    }

    @Override
    public void run() {

        Api.GetGroupInfo.Data data = null;

        // Only the last element of results is kept; an empty list sends null data with the
        // converted success code.
        for (int i = 0; i < results.size(); i++) {
            data = (Api.GetGroupInfo.Data) results.get(i);
        }

        if (parent.callback != null)
            parent.callback.onDone(parent.apiClient.toResultCode(resultSuccess), data, "");

    }

}
