/*
 * Handles the join-request group sync response. Success moves the work to
 * SyncGroupsRequestJoinRunnable on a background thread, which reports to the callback. An
 * invalid-token failure re-authenticates and calls syncGroupsRequestJoin again, and other failures
 * reach the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncGroupsRequestJoinCallback implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            // The callback is not called here on success; the runnable calls it after its database
            // step.
            ThreadUtil.runOnBackgroundThread(new SyncGroupsRequestJoinRunnable(this, list, success, code, errorMessage));
        } else {
            if(ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new SyncGroupsRequestJoinReAuthCallback(this));
            } else {
                if(callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }

    SyncGroupsRequestJoinCallback (ApiClient client, Callbacks.Callback3 cb)
    {
        this.client = client;
        this.callback = cb;
    }
}
