/*
 * Handles the response to a badge request. On success it reports straight to the caller's
 * Callback3. An invalid-token failure re-authenticates and then issues a fresh getBadges call, and
 * any other failure passes the server code and message on.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.account.MyAccount;

class BadgesResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String TopicGroupId;
    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            // On success the second and third callback arguments are empty strings, not the code
            // and message.
            if (callback != null) callback.onDone(client.toResultCode(success), "", "");
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new Callbacks.Callback3() {
                    @Override
                    public void onDone(int result, Object object1, Object object2) {
                        // A result of 0 from doReAuth counts as success; the retry asks for the
                        // badges of the current MyAccount id, with null as the second argument and
                        // the same callback.
                        if (result == 0) {
                            client.getBadges(MyAccount.getInstance().getId(), null, callback);
                        } else {
                            if (callback != null) callback.onDone(result, object1, object2);
                        }
                    }
                });
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }

    BadgesResponseListener(ApiClient client, Callbacks.Callback3 cb, String TopicGroupId)
    {
        this.client = client;
        this.callback = cb;
        this.TopicGroupId = TopicGroupId;
    }
}
