/*
 * Handles the email lookup response, keeping realName and mobiE164 so an invalid-token failure can
 * be retried through FindEmailReAuthCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class FindEmailCallback implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String realName;
    String mobiE164;

    FindEmailCallback(ApiClient client, Callbacks.Callback3 cb, String realName, String mobiE164)
    {
        this.client = client;
        this.callback = cb;
        this.realName = realName;
        this.mobiE164 = mobiE164;
    }
    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            Api.Emails.Data data = null;
            // Only the last element is kept; an empty list leaves data null, and the callback then
            // receives null.
            for(int i = 0; i < list.size(); i++)
                data = (Api.Emails.Data)list.get(i);
            // Inside this branch success is true, so the second argument is always data, never
            // code.
            if (callback != null) callback.onDone(client.toResultCode(success), !success ? code : data, errorMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new FindEmailReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
