package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Listener for a schedule reply request. It keeps every request field so scheduleReplies can be
 * called again unchanged after an invalid-token reauth.
 */
class ScheduleRepliesCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final long scheduleId;
    final String userId;
    final String subject;
    final String place;
    final List members;
    final String startDate;
    final String endDate;
    final String memo;

    ScheduleRepliesCallback(ApiClient apiClient, Callbacks.Callback3 callback, long scheduleId, String userId, String subject, String place, List members, String startDate, String endDate, String memo) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.scheduleId = scheduleId;
        this.userId = userId;
        this.subject = subject;
        this.place = place;
        this.members = members;
        this.startDate = startDate;
        this.endDate = endDate;
        this.memo = memo;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // The database write happens on a background thread, and the callback is invoked from
            // that task with the saved reply.
            ThreadUtil.runOnBackgroundThread(new ScheduleReplySaveTask(this, items, success));
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new ScheduleRepliesReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
