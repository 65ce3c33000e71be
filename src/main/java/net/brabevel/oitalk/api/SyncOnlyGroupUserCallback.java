/*
 * Handles the response of syncOnlyGroupUser. On success, SyncOnlyGroupUserStoreTask stores and
 * reports the result list on a background thread. An invalid-token error re-authenticates and lets
 * SyncOnlyGroupUserRetryCallback repeat the call for the same userId, and other errors go to the
 * caller with code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncOnlyGroupUserCallback implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String userId;
    final ApiClient apiClient;
    SyncOnlyGroupUserCallback(ApiClient apiClient, Callbacks.Callback3 callback, String userId){
        this.apiClient = apiClient;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new SyncOnlyGroupUserStoreTask(this, results, success, errorCode, message));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new SyncOnlyGroupUserRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
