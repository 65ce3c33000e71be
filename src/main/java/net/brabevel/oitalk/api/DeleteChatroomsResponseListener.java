/*
 * Handles the chatroom-delete response, keeping the client, callback and request list so an
 * invalid-token failure can be re-authenticated and retried through DeleteChatroomsReAuthCallback.
 * Every other outcome goes to the callback with toResultCode, code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class DeleteChatroomsResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    /**
     * The list that was sent; onDone's list parameter shadows this field, and the retry reads the
     * field.
     */
    List list;
    DeleteChatroomsResponseListener (ApiClient client, Callbacks.Callback3 cb, List list)
    {
        this.client = client;
        this.callback = cb;
        this.list = list;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new DeleteChatroomsReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
