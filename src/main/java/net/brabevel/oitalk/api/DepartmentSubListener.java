/*
 * Handles the sub-department sync response for a group. Any success, even an empty list, goes to
 * DepartmentSubDbWriter on a background thread. An invalid token triggers re-auth, and other
 * failures report the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class DepartmentSubListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final Callbacks.Callback3 resultCallback;
    /**
     * groupuserId is read only by the retry; the database writer uses groupId alone.
     */
    final String groupuserId;

    DepartmentSubListener(ApiClient apiClient, String groupId, Callbacks.Callback3 resultCallback, String groupuserId) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.resultCallback = resultCallback;
        this.groupuserId = groupuserId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            // Both the database write and the success callback happen in the background task, so
            // the success callback is not invoked from this method.
            ThreadUtil.runOnBackgroundThread(new DepartmentSubDbWriter(this, lists, ok));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // The retry keeps groupId and groupuserId so it can resend the sync.
            apiClient.doReAuth(new DepartmentSubSyncRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
