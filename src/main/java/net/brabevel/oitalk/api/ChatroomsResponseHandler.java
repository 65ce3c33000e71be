/*
 * Handles a chatroom response. A failure with an invalid-token code starts doReAuth with
 * ChatroomPropRetryCallback, and any other failure reports the error code and text. A success
 * reports the last Chatroom in the item list.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Chatroom;

class ChatroomsResponseHandler implements ApiClient.OnResponseListener
{
    final ApiClient apiClient;
    final Callbacks.Callback3 done;
    /**
     * id and token are held for ChatroomPropRetryCallback, which receives this handler when
     * reauthentication runs.
     */
    final String id;
    final String token;

    ChatroomsResponseHandler(ApiClient apiClient, Callbacks.Callback3 done, String id, String token)
    {
        this.apiClient = apiClient;
        this.done = done;
        this.id = id;
        this.token = token;
    }

    @Override
    public void onDone(boolean succeeded, List<?> items, int err, String errText)
    {
        if (!succeeded)
        {
            if (ApiErrorCode.isErrInvalidToken(err))
                this.apiClient.doReAuth(new ChatroomPropRetryCallback(this));
            else if (this.done != null)
                this.done.onDone(apiClient.toResultCode(succeeded), err, errText);
        }
        else
        {
            Chatroom obj = null;
            // A null list counts as empty, so done then receives a null Chatroom.
            int iCount = (items == null ? 0 : items.size());

            for (int i = 0; i < iCount; ++i)
            {
                obj = (Chatroom)items.get(i);
            }

            // The success path passes errText through as the text, where the other handlers'
            // success paths pass an empty string.
            if (this.done != null)
                this.done.onDone(apiClient.toResultCode(succeeded), obj, errText);
        }
    }
}
