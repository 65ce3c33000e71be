/*
 * Completes the re-auth started by GroupInfoResponseListener. Code 0 calls syncGetGroup again with
 * the stored groupId, withUsage and resultCallback; any other code and its two arguments go
 * unchanged to resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupSyncRetryCallback implements Callbacks.Callback3 {


    final GroupInfoResponseListener parent;

    GroupSyncRetryCallback(GroupInfoResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.syncGetGroup(parent.groupId, parent.withUsage, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
