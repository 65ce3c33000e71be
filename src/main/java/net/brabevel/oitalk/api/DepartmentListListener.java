/*
 * Handles the response of a department list request. Only a successful response with at least one
 * item is stored, by DepartmentSyncRunnable on a background thread. An invalid-token error starts
 * re-authentication through ReAuthDepartmentSyncCallback, which resends the request with groupId
 * and time.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.ThreadUtil;

class DepartmentListListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final boolean clearExisting;
    final String groupId;
    final Callback3 callback;
    final String time;

    DepartmentListListener(ApiClient apiClient, boolean clearExisting, String groupId, Callback3 callback, String time){
        this.apiClient = apiClient;
        this.clearExisting = clearExisting;
        this.groupId = groupId;
        this.callback = callback;
        this.time = time;
    }

    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        // A success with an empty list falls into the else branch. Its error code is checked for
        // an invalid token; otherwise the callback gets the result code, error code and message.
        if (success && list.size() > 0)
            ThreadUtil.runOnBackgroundThread(new DepartmentSyncRunnable(this, list, success, errorMessage));
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)){
                apiClient.doReAuth(new ReAuthDepartmentSyncCallback(DepartmentListListener.this));
            }
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
