/*
 * Handles the response of an Oicall send request, without reading the result list. Success reports
 * only the result code with two empty strings. An invalid-token error hands this listener to
 * OicallSendRetryCallback through doReAuth, and other errors forward the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class OicallSendListener implements ApiClient.OnResponseListener {

    /**
     * groupId, userId and phoneNumberE164 are not read here; they stay on the listener passed to
     * the retry callback.
     */
    final String userId;
    final String groupId;
    final String phoneNumberE164;
    final Callbacks.Callback3 callback;
    final ApiClient apiClient;
    OicallSendListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String userId, String phoneNumberE164){
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.userId = userId;
        this.phoneNumberE164 = phoneNumberE164;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), "", "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new OicallSendRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
