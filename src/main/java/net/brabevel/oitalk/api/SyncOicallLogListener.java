/*
 * Handles one page of an oicall log sync for a mobile value. Success hands the results to an
 * OicallLogInsertTask on a background thread, which stores them and reports to the callback. The
 * date range, page, page size and onlySucc flag are kept so SyncOicallLogReAuthCallback can
 * request the same page after an invalid-token error. Other errors go to the callback directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncOicallLogListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * Also read by OicallLogInsertTask as the key the fetched logs are stored under.
     */
    final String mobile;
    final Callbacks.Callback3 callback;

    final String startDate;
    final String endDate;
    final int page;
    final int pageSize;
    final boolean onlySucc;

    SyncOicallLogListener(ApiClient apiClient, String mobile, Callbacks.Callback3 callback,
                          String startDate, String endDate, int page, int pageSize, boolean onlySucc) {
        this.apiClient = apiClient;
        this.mobile = mobile;
        this.callback = callback;
        this.startDate = startDate;
        this.endDate = endDate;
        this.page = page;
        this.pageSize = pageSize;
        this.onlySucc = onlySucc;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new OicallLogInsertTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new SyncOicallLogReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
