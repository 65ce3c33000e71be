/*
 * Handles a schedule fetch result. Success hands the results to GetScheduleSaveTask on a
 * background thread, which writes them and then notifies the caller. An invalid token starts
 * re-auth, and ScheduleRetryCallback repeats getSchedule with the same ids and prevUpdateDt. Other
 * errors go straight to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.database.DBManager;

class GetScheduleListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * Update date the caller already holds. The save task compares it with the server's date to
     * decide whether to drop the stored replies.
     */
    final String prevUpdateDt;
    final String groupId;
    final String partyId;
    final String scheduleId;
    final Callbacks.Callback3 callback;

    GetScheduleListener(ApiClient apiClient, String prevUpdateDt, String groupId, String partyId, String scheduleId, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.prevUpdateDt = prevUpdateDt;
        this.groupId = groupId;
        this.partyId = partyId;
        this.scheduleId = scheduleId;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            ThreadUtil.runOnBackgroundThread(new GetScheduleSaveTask(this, results, isSuccess));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ScheduleRetryCallback(this));
        } else {
            // Error code -32 also removes the local schedule and its party news before the error
            // is reported.
            if(-32 == errorCode) {
                DBManager.getInstance().deleteSchedule(groupId, partyId, scheduleId, false);
                // 해당(파티)뉴스를 삭제한다.
                DBManager.getInstance().deletePartyNews(groupId, partyId, scheduleId);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
