/*
 * Handles a timeline sync result. Success hands the results to TimelineSyncSaveTask on a
 * background thread. An invalid token starts re-auth, and TimelineSyncRetryCallback repeats
 * syncTimeline; other failures report the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineSyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * When true, the save task deletes this group and party's stored timelines before inserting,
     * even if the server did not set reset_sync.
     */
    final boolean reset;
    final String groupId;
    final String partyId;
    final Callbacks.Callback3 callback;
    final String prevSyncDt;

    TimelineSyncListener(ApiClient apiClient, boolean reset, String groupId, String partyId, Callbacks.Callback3 callback, String prevSyncDt) {
        this.apiClient = apiClient;
        this.reset = reset;
        this.groupId = groupId;
        this.partyId = partyId;
        this.callback = callback;
        this.prevSyncDt = prevSyncDt;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            ThreadUtil.runOnBackgroundThread(new TimelineSyncSaveTask(this, results, isSuccess));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TimelineSyncRetryCallback(this));
        } else {
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
