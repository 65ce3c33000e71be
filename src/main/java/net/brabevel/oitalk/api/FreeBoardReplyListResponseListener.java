package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * first, second and third are the original request arguments, stored only so an invalid-token
 * failure can be retried.
 */
class FreeBoardReplyListResponseListener implements  ApiClient.OnResponseListener  {
    ApiClient client;
    Callbacks.Callback3 callback;
    String first;
    String second;
    String third;

    FreeBoardReplyListResponseListener (ApiClient client, Callbacks.Callback3 cb, String first, String second, String third)
    {
        this.client = client;
        this.callback = cb;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            Api.FreeBoardReplyListGet.Data data = null;
            // Only the last list element is delivered. An empty list yields null data alongside a
            // success result code.
            for(int i = 0; i < list.size(); i++)
                data = (Api.FreeBoardReplyListGet.Data)list.get(i);
            // On success the second argument is the data object and the third is an empty string.
            if (callback != null) callback.onDone(client.toResultCode(success), data, "");
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new FreeBoardReplyListReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
