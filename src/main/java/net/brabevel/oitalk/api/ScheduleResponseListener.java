/*
 * Handles the response to a schedule modification. The request fields are kept so that
 * ScheduleModifyRetryCallback can resend the same change after an invalid-token error triggers
 * doReAuth. Success moves saving to a ScheduleSaveTask on a background thread, and other errors go
 * straight to resultCallback with the error code and description.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

class ScheduleResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    /**
     * ScheduleSaveTask also uses this as the schedule id for its goods rows, in place of the id in
     * the response.
     */
    final String scheduleId;
    final Callbacks.Callback3 resultCallback;
    final String title;
    final Content content;
    final boolean important;
    final boolean priority;
    final String startDate;
    final String endDate;
    final List maps;


    ScheduleResponseListener(ApiClient apiClient, String scheduleId, Callbacks.Callback3 resultCallback, String title, Content content, boolean important, boolean priority, String startDate, String endDate, List maps) {
        this.apiClient = apiClient;
        this.scheduleId = scheduleId;
        this.resultCallback = resultCallback;
        this.title = title;
        this.content = content;
        this.important = important;
        this.priority = priority;
        this.startDate = startDate;
        this.endDate = endDate;
        this.maps = maps;
    }

    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        if (resultSuccess) {
            // The save task invokes the callback after its transaction; nothing is reported from
            // here.
            ThreadUtil.runOnBackgroundThread(new ScheduleSaveTask(this, results, resultSuccess));

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ScheduleModifyRetryCallback(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }

    }
}
