/*
 * Handles the schedule sync response for one group and party. On success, ScheduleSyncDbTask is
 * queued on a background thread to apply the data and call back. On an invalid-token error,
 * doReAuth gets a ScheduleSyncRetryCallback, which repeats syncSchedule with the saved groupId,
 * partyId and lastSyncDt. Other errors go to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ScheduleSyncListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    /**
     * reset is read only by ScheduleSyncDbTask. The retry's syncSchedule call takes no reset
     * argument.
     */
    boolean reset;
    String groupId;
    String partyId;
    Callbacks.Callback3 callback;
    /**
     * lastSyncDt is not used here. It is kept so the retry passes the same value to syncSchedule.
     */
    String lastSyncDt;
    ScheduleSyncListener(ApiClient apiClient, boolean reset, String groupId, String partyId, Callbacks.Callback3 callback, String lastSyncDt) {
        this.apiClient = apiClient;
        this.reset = reset;
        this.groupId = groupId;
        this.partyId = partyId;
        this.callback = callback;
        this.lastSyncDt = lastSyncDt;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new ScheduleSyncDbTask(this, seq, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new ScheduleSyncRetryCallback(ScheduleSyncListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
