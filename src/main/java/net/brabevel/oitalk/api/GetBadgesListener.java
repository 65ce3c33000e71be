/*
 * Dispatches a getBadges response: success moves the list to BadgesTask on a background thread, an
 * invalid-token error starts re-auth through BadgesReAuthCallback, and other errors go straight to
 * the callback with the boxed error code and error text.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for getBadges. accountId and oidriverCallerId are kept for the retry after
 * re-auth.
 */
class GetBadgesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String accountId;
    final String oidriverCallerId;

    GetBadgesListener(ApiClient apiClient, Callbacks.Callback3 callback, String accountId, String oidriverCallerId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.accountId = accountId;
        this.oidriverCallerId = oidriverCallerId;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            // The callback on success is invoked from BadgesTask, not from here, so it runs after
            // onDone has handed the work off.
            ThreadUtil.runOnBackgroundThread(new BadgesTask(this, list, success));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new BadgesReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
