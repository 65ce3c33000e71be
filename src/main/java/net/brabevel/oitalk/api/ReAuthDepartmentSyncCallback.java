/*
 * Runs after re-authentication for a department list request. Result 0 resends SyncDepartmentList
 * with the stored groupId, time and callback; any other result goes unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthDepartmentSyncCallback implements Callback3 {
    final DepartmentListListener listener;
    ReAuthDepartmentSyncCallback(DepartmentListListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.SyncDepartmentList(listener.groupId, listener.time, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
