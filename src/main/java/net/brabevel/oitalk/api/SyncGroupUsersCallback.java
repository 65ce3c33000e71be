/*
 * Handles the group-user sync response. Success hands the last GroupUserInfos Data to the
 * callback, an invalid-token failure re-authenticates through SyncGroupUsersReAuthCallback and
 * repeats the sync, and other failures pass the code and message on.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class SyncGroupUsersCallback implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    /**
     * first, second and third hold groupsId, syncUserDt and syncUserDtCont, in that order, for the
     * retry.
     */
    String first;
    String second;
    String third;
    SyncGroupUsersCallback(ApiClient client, Callbacks.Callback3 cb, String groupsId, String syncUserDt, String syncUserDtCont)
    {
        this.client = client;
        this.callback = cb;
        this.first = groupsId;
        this.second = syncUserDt;
        this.third = syncUserDtCont;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            Api.GroupUserInfos.Data data = null;
            for (int i = 0; i < list.size(); i++)
                data = (Api.GroupUserInfos.Data) list.get(i);
            if (callback != null)
                callback.onDone(client.toResultCode(success), !success ? code : data, errorMessage);
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new SyncGroupUsersReAuthCallback(this));
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
