/*
 * Handles the response of a contact sync request. A success hands the returned list to
 * AccountContactsRunnable on a background thread. An invalid-token error starts re-authentication
 * with ReAuthSyncContactCallback, which reads the stored fields to send the sync again. Any other
 * failure goes straight to the callback with the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.ThreadUtil;

class AccountContactSyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * Passed on to the runnable, where true deletes the local and account contacts before the new
     * ones are inserted.
     */
    final boolean clearExisting;
    final Callback3 callback;
    final String groupId;
    final Map contacts;
    final String syncDt;

    AccountContactSyncListener(ApiClient apiClient, boolean clearExisting, Callback3 callback, String groupId, Map contacts, String syncDt)
    {
        this.apiClient = apiClient;
        this.clearExisting = clearExisting;
        this.callback = callback;
        this.groupId = groupId;
        this.contacts = contacts;
        this.syncDt = syncDt;
    }

    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new AccountContactsRunnable(this, list, success));
        }
        else if (ApiErrorCode.isErrInvalidToken(errorCode))
            // 토큰 갱신하고, 다시 콜 하기
            apiClient.doReAuth(new ReAuthSyncContactCallback(AccountContactSyncListener.this));
        else if (callback != null)
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
    }
}
