/*
 * Receives the group info response. Success passes the results and flag to a GroupInfoDispatchTask
 * run through ThreadUtil.runOnBackgroundThread. An invalid-token error starts re-authentication
 * with a GroupRetryCallback built on this listener, and other failures go straight to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class GroupInfoFetchListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            // On success the caller is not notified from this method.
            ThreadUtil.runOnBackgroundThread(new GroupInfoDispatchTask(this, results, success));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new GroupRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    GroupInfoFetchListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
    }
}
