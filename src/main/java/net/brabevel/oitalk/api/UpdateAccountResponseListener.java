/*
 * Handles the account-update response. Success passes the returned accounts to
 * UpdateAccountRunnable on a background thread for saving, an invalid-token failure
 * re-authenticates and repeats updateAccount, and other failures reach the callback with code and
 * message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Cert;

class UpdateAccountResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    /**
     * first, second and third are the name, profileImage and id arguments, in that order; the
     * retry passes them back in the same positions.
     */
    String first;
    String second;
    String third;
    Cert cert;
    UpdateAccountResponseListener(ApiClient client, Callbacks.Callback3 cb, String  name, String profileImage, String id, Cert cert)
    {
        this.client = client;
        this.callback = cb;
        this.first = name;
        this.second = profileImage;
        this.third = id;
        this.cert = cert;
    }
    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if(success) {
            ThreadUtil.runOnBackgroundThread(new UpdateAccountRunnable(this, list, success, code, errorMessage));
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new UpdateAccountReAuthCallback(this));
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
