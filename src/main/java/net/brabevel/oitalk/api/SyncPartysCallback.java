/*
 * Handles the response of syncPartys. Success hands the results to SyncPartysStoreTask on a
 * background thread, which stores the parties, updates the sync dates and then calls back. An
 * invalid-token error re-authenticates and lets SyncPartysRetryCallback resend with the same group
 * id and sync dates. Other errors reach the caller with code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncPartysCallback implements ApiClient.OnResponseListener {

    final String groupId;
    final String stPartySyncDt;
    final String stInvitationSyncDt;
    final Callbacks.Callback3 callback;
    final ApiClient apiClient;
    SyncPartysCallback(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String stPartySyncDt, String stInvitationSyncDt){
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.stPartySyncDt = stPartySyncDt;
        this.stInvitationSyncDt = stInvitationSyncDt;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new SyncPartysStoreTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new SyncPartysRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
