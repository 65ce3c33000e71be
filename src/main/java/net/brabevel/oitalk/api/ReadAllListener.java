package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for marking a group as read. groupId is kept for the retry after re-auth.
 */
class ReadAllListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;

    ReadAllListener(ApiClient apiClient, Callbacks.Callback3 callback3, String str) {
        this.apiClient = apiClient;
        this.callback = callback3;
        this.groupId = str;
    }

    @Override
    public void onDone(boolean z, List list, int i, String str) {
        if (z) {
            if (this.callback != null) {
                // Success passes the raw result code as the second argument, not a data object.
                this.callback.onDone(this.apiClient.toResultCode(z), i, str);
            }
        } else if (ApiErrorCode.isErrInvalidToken(i)) {
            this.apiClient.doReAuth(new ReadAllReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(z), Integer.valueOf(i), str);
        }
    }
}
