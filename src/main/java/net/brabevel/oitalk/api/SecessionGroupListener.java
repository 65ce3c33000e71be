/*
 * Handles the response to leaving a group: failures are settled here, with an invalid-token error
 * starting SecessionGroupReAuthCallback and any other error reported with resultCode, while
 * success hands off to SecessionGroupTask.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * 비동기 처리: background runnable 로 DB 업데이트 후 callback 호출.
 */
class SecessionGroupListener implements ApiClient.OnResponseListener {

    SecessionGroupListener(ApiClient apiClient, String groupId, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.callback = callback;
    }
    final ApiClient apiClient;
    final String groupId;
    final Callbacks.Callback3 callback;



    @Override
    public void onDone(boolean success, List list, final int resultCode, final String message) {
        // Each failure branch returns, so only a successful response reaches the background task,
        // and a failure with a null callback is dropped without a report.
        if (!success) {
            if (ApiErrorCode.isErrInvalidToken(resultCode)) {
                apiClient.doReAuth(new SecessionGroupReAuthCallback(this));
                return;
            } else if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), resultCode, message);
                return;
            } else {
                return;
            }
        }

        ThreadUtil.runOnBackgroundThread(new SecessionGroupTask(this, success, resultCode, message));
    }
}
