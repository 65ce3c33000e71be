package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for getBadges. accountId and kind are kept for the retry after re-auth.
 */
class GetBadgesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String accountId;
    final String kind;

    GetBadgesListener(ApiClient apiClient, Callbacks.Callback3 callback3, String str, String str2) {
        this.apiClient = apiClient;
        this.callback = callback3;
        this.accountId = str;
        this.kind = str2;
    }

    @Override
    public void onDone(boolean z, List list, int i, String str) {
        if (z) {
            // Success hands the list to a background task, so the callback runs off the calling
            // thread.
            ThreadUtil.runOnBackgroundThread(new BadgesTask(this, list, z));
        } else if (ApiErrorCode.isErrInvalidToken(i)) {
            this.apiClient.doReAuth(new BadgesReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(z), Integer.valueOf(i), str);
        }
    }
}
