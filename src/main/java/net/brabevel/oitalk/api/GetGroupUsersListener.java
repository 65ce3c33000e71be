/*
 * Receives the group-user request's outcome through four callbacks. Completion passes the
 * group_users list to the caller with status 0. An invalid-token error starts re-auth through
 * GroupUsersListRetryCallback, other errors report -1 with the code and text, and cancellation
 * reports -1, -1 and an empty message. Progress updates are ignored.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Result;

class GetGroupUsersListener implements GetGroupUser.Callback {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final List userIds;

    GetGroupUsersListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, List userIds) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.userIds = userIds;
    }

    @Override
    public void onSendProgress(float v) {

    }

    @Override
    public void onSendComplete(Result result) {
        List<GroupUser> user_infos = null;
        Api.GroupUsers resultJen = (Api.GroupUsers) result;
        // A null result or missing data still gives status 0, with a null list rather than an
        // error.
        if (null != resultJen && resultJen.data != null) {
            user_infos = resultJen.data.group_users;
        }
        if (callback != null) {
            callback.onDone(0, user_infos, null);
        }
    }

    @Override
    public void onSendError(int errorCode, String err) {
        if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new GroupUsersListRetryCallback(this));
        } else {

            if (callback != null) {
                callback.onDone(-1, errorCode, err);
            }
        }
    }

    @Override
    public void onSendCanceled() {
        if (callback != null) {
            callback.onDone(-1, -1, "");
        }
    }
}
