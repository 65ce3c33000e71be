/*
 * Handles the department-name sync response for one group. A failed or empty response either
 * re-authenticates on an invalid token or reports the error. A non-empty success hands the list to
 * DepartmentNameDbWriter on a background thread.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class DepartmentNameSyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * When true, the writer deletes the group's existing names before inserting, so the sync
     * replaces the stored set rather than adding to it.
     */
    final boolean clearFirst;
    final String groupId;
    final Callbacks.Callback3 resultCallback;
    /**
     * time is read only by DepartmentNameSyncRetry to resend the sync.
     */
    final String time;

    DepartmentNameSyncListener(ApiClient apiClient, boolean clearFirst, String groupId, Callbacks.Callback3 resultCallback, String time) {
        this.apiClient = apiClient;
        this.clearFirst = clearFirst;
        this.groupId = groupId;
        this.resultCallback = resultCallback;
        this.time = time;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        // An ok response with an empty list also takes this branch, so the callback can receive
        // the success result code together with errorCode.
        if (!ok || lists.size() <= 0) {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new DepartmentNameSyncRetry(this));
            } else if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
            }
        } else {
            ThreadUtil.runOnBackgroundThread(new DepartmentNameDbWriter(this, lists, ok, message));
        }
    }
}
