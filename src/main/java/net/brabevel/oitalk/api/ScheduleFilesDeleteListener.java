/*
 * Handles the response to deleting a list of files from one schedule. Success and ordinary
 * failures report toResultCode of the flag, the code and the message to resultCallback. An
 * invalid-token code starts reauthentication with ScheduleFilesDeleteRetryCallback, which resends
 * the delete with scheduleId and fileList.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ScheduleFilesDeleteListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String scheduleId;
    /**
     * The same list reference goes to the retry, so changes made to it before then are sent with
     * the retry.
     */
    final List fileList;

    ScheduleFilesDeleteListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String scheduleId, List fileList) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.scheduleId = scheduleId;
        this.fileList = fileList;
    }

    @Override
    public void onDone(boolean flag, List<?> result, int res, String res_msg) {
        if (flag) {
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(flag), res, res_msg);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new ScheduleFilesDeleteRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, res_msg);
                }
            }
        }
    }
}
