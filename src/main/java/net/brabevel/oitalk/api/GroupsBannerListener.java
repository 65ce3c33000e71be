/*
 * Turns a groups response into the callback's three values: the result code, d.groups and
 * d.enabled_request_join_group_count. An invalid token re-authenticates, and
 * GroupsBannerReAuthCallback calls syncGroupsBanner again. Other errors go to the callback as
 * code, error and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class GroupsBannerListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;

    GroupsBannerListener(ApiClient client, Callbacks.Callback3 callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> list, int error, String message) {
        if (success) {
            Api.GroupsInfo.Data d = null;
            for (int i = 0; i < list.size(); ++i)
                d = (Api.GroupsInfo.Data) list.get(i);

            // success is always true in this branch, so the second value is d.groups; an empty
            // list gives null there and 0 as the third value.
            if (callback != null)
                callback.onDone(client.toResultCode(success)
                        , success ? d != null ? d.groups : null : error
                        , d != null ? d.enabled_request_join_group_count : 0
                );
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new GroupsBannerReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);
            }
        }
    }
}
