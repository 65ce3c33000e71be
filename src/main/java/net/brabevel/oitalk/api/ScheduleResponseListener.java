package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

/**
 * Handles the scheduleModify response and keeps every argument of that call for a retry after
 * re-authentication.
 */
class ScheduleResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final String groupId;
    final Callbacks.Callback3 resultCallback;
    final String partyId;
    final Content content;
    final boolean notify;
    final boolean sms;
    final String title;
    final String description;
    final List members;


    ScheduleResponseListener(ApiClient apiClient, String groupId, Callbacks.Callback3 resultCallback, String partyId, Content content, boolean notify, boolean sms, String title, String description, List members) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.resultCallback = resultCallback;
        this.partyId = partyId;
        this.content = content;
        this.notify = notify;
        this.sms = sms;
        this.title = title;
        this.description = description;
        this.members = members;
    }

    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new ScheduleSaveTask(this, results, resultSuccess));

        } else {
            // Only an invalid token leads to re-auth. Any other error reaches the callback with
            // errorCode and description, and nothing is written.
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ScheduleModifyRetryCallback(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }

    }
}
