/*
 * Handles the response to a single schedule file delete. Success and ordinary failures report
 * toResultCode of the flag, the response code and the message to resultCallback. An invalid-token
 * code starts reauthentication with ScheduleFileDeleteRetryCallback, which repeats the delete for
 * fileId.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ScheduleFileDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String fileId;

    ScheduleFileDeleteListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String fileId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.fileId = fileId;
    }

    /**
     * The result list is not read on any path.
     */
    @Override
    public void onDone(boolean r, List<?> result, int res, String res_msg) {
        if (r) {
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(r), res, res_msg);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new ScheduleFileDeleteRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(r), res, res_msg);
                }
            }
        }
    }
}
