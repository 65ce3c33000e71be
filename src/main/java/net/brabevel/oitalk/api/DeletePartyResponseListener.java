/*
 * Handles the party-delete response. Success hands the local removal and the callback to
 * DeletePartyRunnable on a background thread, an invalid-token failure goes through doReAuth and
 * DeletePartyReAuthCallback, and other failures reach the callback directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Keeps groupId and userId so that a retry after token expiry can repeat exactly the same delete.
 */
class DeletePartyResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    String groupId;
    String userId;
    Callbacks.Callback3 callback;

    DeletePartyResponseListener(ApiClient client, String groupId, String userId, Callbacks.Callback3 cb)
    {
        this.client = client;
        this.groupId = groupId;
        this.userId = userId;
        this.callback = cb;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if(success) {
            // The callback is not called here on success; DeletePartyRunnable calls it after the
            // database delete, so the caller hears of success only once the local deletion has
            // run.
            ThreadUtil.runOnBackgroundThread(new DeletePartyRunnable(this, success, code, errorMessage));
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new DeletePartyReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
