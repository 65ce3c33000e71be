package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for notice sync. forceReset makes the task clear stored notices even when the
 * response does not set reset_sync.
 */
class NoticeSyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String accountId;
    final String fromId;
    final String toId;
    final boolean forceReset;

    NoticeSyncListener(ApiClient apiClient, boolean z, String str, String str2, Callbacks.Callback3 callback3, String str3, String str4) {
        this.apiClient = apiClient;
        this.forceReset = z;
        this.groupId = str;
        this.accountId = str2;
        this.callback = callback3;
        this.fromId = str3;
        this.toId = str4;
    }

    @Override
    public void onDone(boolean z, final List list, final int i, final String str) {
        if (z) {
            // Parsing and DB writes both run on a background thread, so the callback also fires
            // there.
            ThreadUtil.runOnBackgroundThread(new NoticeSyncTask(this, list, z));
        } else if (ApiErrorCode.isErrInvalidToken(i)) {
            this.apiClient.doReAuth(new NoticeSyncReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(z), Integer.valueOf(i), str);
        }
    }
}
