/*
 * Handles the response of updateGroupUser when it is called with a departs list. Success hands the
 * results to GroupUserUpdateTask for storage and the callback. An invalid-token error
 * re-authenticates and resends through ReAuthRetryGroupUserUpdate, and any other failure goes
 * straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for the group-user update that takes a users list. It keeps groupId, departs and
 * regNo for the retry.
 */
class GroupUserUpdateListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final List departs;
    final String regNo;

    GroupUserUpdateListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, List departs, String regNo) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.departs = departs;
        this.regNo = regNo;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            // The callback is not called here on success; GroupUserUpdateTask calls it after the
            // database write.
            ThreadUtil.runOnBackgroundThread(new GroupUserUpdateTask(this, results, success, code, message));
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetryGroupUserUpdate(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }
    }
}
