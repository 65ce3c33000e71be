/*
 * Handles the single group-user response. On success it takes the returned GroupUser, stores it
 * through DBManager and gives it to the callback. On an invalid-token error, doReAuth gets a
 * GroupUserRetryCallback, which repeats getGroupUser with groupId and withExtendCar. Other
 * failures reach the callback with the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;

class GroupUserListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    String groupId;
    /**
     * withExtendCar is not read here. It is kept so GroupUserRetryCallback can repeat getGroupUser.
     */
    boolean withExtendCar;
    GroupUserListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, boolean withExtendCar) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.withExtendCar = withExtendCar;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {

        if (success) {
            GroupUser payload = null;
            // The loop leaves payload as the last element of seq; earlier elements are dropped.
            for (int i = 0; i < seq.size(); i++) {
                payload = ((GroupUser) seq.get(i));
            }

            // Unlike the group-open and sync listeners, this write runs synchronously on the
            // thread that called onDone, before the callback fires.
            DBManager.getInstance().insertGroupUser(payload, false, true);

            if (callback != null) {
                // success is always true in this branch, so the second argument is payload.
                callback.onDone(apiClient.toResultCode(success), success?payload:errCode, errMessage);
            }

        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new GroupUserRetryCallback(GroupUserListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
