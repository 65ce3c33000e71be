/*
 * Handles the TimelineGoodCancel response, keeping the four request ids so an invalid-token
 * failure can be re-authenticated and repeated through TimelineGoodCancelReAuthCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineGoodCancelResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String groupId;
    String partyId;
    String timelineId;
    String accountId;

    TimelineGoodCancelResponseListener (ApiClient client, Callbacks.Callback3 cb, String groupId, String partyId, String timelineId, String accountId)
    {
        this.client = client;
        this.callback = cb;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineId = timelineId;
        this.accountId = accountId;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            // Success and a non-token failure produce the same call shape, toResultCode plus the
            // server's code and message, so callers can tell them apart only by the result code.
            if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new TimelineGoodCancelReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
