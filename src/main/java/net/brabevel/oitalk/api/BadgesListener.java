/*
 * Handles the server response to a setBadges request. On success, the optional callback receives
 * the result code and two empty strings. On a token error, ApiClient.doReAuth is called with a
 * BadgesRetry, which repeats the request from this object's stored ids. Any other failure passes
 * the status, boxed as the value, and the status message to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class BadgesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String userId;
    final String groupId;
    final String partyId;
    final String badgeId;
    /**
     * Optional callback; every branch checks it for null before calling it.
     */
    final Callbacks.Callback3 callback;

    BadgesListener(ApiClient apiClient, Callbacks.Callback3 callback, String userId, String groupId, String partyId, String badgeId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.userId = userId;
        this.groupId = groupId;
        this.partyId = partyId;
        this.badgeId = badgeId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), "", "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new BadgesRetry(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);

                }
            }
        }
    }
}
