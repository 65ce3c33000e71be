/*
 * Handles the response to cancelling a good on a schedule, and changes no local data. Success and
 * non-token failures both report errorCode and message, differing only in the result code. An
 * invalid token triggers re-auth through ScheduleGoodCancelRetry.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ScheduleGoodCancelListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    /**
     * scheduleId is kept only so the retry can resend the cancel.
     */
    final String scheduleId;

    ScheduleGoodCancelListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String scheduleId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ScheduleGoodCancelRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
