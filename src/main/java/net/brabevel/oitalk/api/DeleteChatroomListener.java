/*
 * Reports the result of a chatroom delete request. Success and ordinary failures both call the
 * callback with the result code, error and message. An invalid-token error instead
 * re-authenticates, and DeleteChatroomReAuthCallback repeats deleteChatroom with the saved
 * chatroom id.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class DeleteChatroomListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String chatroomId;

    DeleteChatroomListener(ApiClient client, Callbacks.Callback3 callback, String chatroomId) {
        this.client = client;
        this.callback = callback;
        this.chatroomId = chatroomId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int error, String message) {
        if (success) {
            // Even on success, the response's error and message are passed through rather than a
            // result object.
            if (callback != null)
                callback.onDone(client.toResultCode(success), error, message);
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new DeleteChatroomReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);
            }
        }
    }
}
