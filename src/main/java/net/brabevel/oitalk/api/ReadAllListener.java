/*
 * Routes the read-all response: success and failures other than an invalid token both go to the
 * callback, while an invalid-token error starts ReadAllReAuthCallback to retry updateReadAll.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for marking a chatroom as read. chatroomId is kept for the retry after re-auth.
 */
class ReadAllListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String chatroomId;

    ReadAllListener(ApiClient apiClient, Callbacks.Callback3 callback, String chatroomId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.chatroomId = chatroomId;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            if (this.callback != null) {
                // No data is read from the list; the success path passes errorCode, autoboxed, and
                // the error text as the second and third arguments, just as the failure path does.
                this.callback.onDone(this.apiClient.toResultCode(success), errorCode, error);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new ReadAllReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
