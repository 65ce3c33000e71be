/*
 * After re-auth, a result code of 0 resends SyncDepartmentNameList with the stored groupId, time
 * and callback; any other code is passed to the callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DepartmentNameSyncRetry implements Callbacks.Callback3 {
    final DepartmentNameSyncListener listener;

    DepartmentNameSyncRetry(DepartmentNameSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.SyncDepartmentNameList(listener.groupId, listener.time, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
