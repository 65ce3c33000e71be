/*
 * Handles the response to a chatroom-members request: on success it reports the last Account in
 * the response list, on an invalid token it re-authenticates through ChatroomMembersRetry, and on
 * any other failure it reports the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Account;

class ChatroomMembersListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    /**
     * roomId is read only by ChatroomMembersRetry, which needs it to resend the request.
     */
    final String roomId;

    ChatroomMembersListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String roomId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.roomId = roomId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            Account result = null;
            // Each element overwrites result, so only the last Account is reported, and an empty
            // list reports null.
            for (int i = 0; i < lists.size(); i++) {
                result = (Account) lists.get(i);
            }
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(ok), (!ok) ? errorCode : result, message);
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ChatroomMembersRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
