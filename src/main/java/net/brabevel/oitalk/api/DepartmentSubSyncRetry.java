/*
 * After re-auth, a result code of 0 resends SyncDepartmentListSub with the stored groupId,
 * groupuserId and callback; any other code reaches the callback unchanged, if one is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DepartmentSubSyncRetry implements Callbacks.Callback3 {
    final DepartmentSubListener listener;

    DepartmentSubSyncRetry(DepartmentSubListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.SyncDepartmentListSub(listener.groupId, listener.groupuserId, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
