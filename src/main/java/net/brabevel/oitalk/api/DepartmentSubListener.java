package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class DepartmentSubListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String deptId;
    final Callbacks.Callback3 resultCallback;
    final String extra;

    DepartmentSubListener(ApiClient apiClient, String deptId, Callbacks.Callback3 resultCallback, String extra) {
        this.apiClient = apiClient;
        this.deptId = deptId;
        this.resultCallback = resultCallback;
        this.extra = extra;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            // The DB write runs off the calling thread, and the writer reports the result.
            ThreadUtil.runOnBackgroundThread(new DepartmentSubDbWriter(this, lists, ok));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // The retry keeps deptId and extra so it can resend the sync.
            apiClient.doReAuth(new DepartmentSubSyncRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
