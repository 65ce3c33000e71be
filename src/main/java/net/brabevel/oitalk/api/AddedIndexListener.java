/*
 * Handles the response to a request tied to a notice id. On success it reports the last AddedIndex
 * in the results. An invalid-token error starts re-authentication with AddedIndexReAuthCallback,
 * which reads this listener's fields to retry. Any other error reports the code, error code and
 * message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AddedIndex;

class AddedIndexListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String noticeId;

    AddedIndexListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        if (success) {
            AddedIndex retVal = null;
            // Only the last element is kept: for results [a, b], retVal ends as b. An empty list
            // leaves it null, and null is still reported to the callback.
            for (int i = 0; i < results.size(); i++) {
                retVal = (AddedIndex) results.get(i);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), retVal, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new AddedIndexReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
