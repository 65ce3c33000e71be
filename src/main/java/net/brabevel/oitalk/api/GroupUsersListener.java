/*
 * Handles the group-user sync response. If the list is not empty and its first element is not
 * null, GroupUsersDbTask stores it on a background thread and calls countCallback and callback. An
 * empty list or a null first element sends null to callback directly. An invalid-token error
 * re-authenticates through GroupUsersRetryCallback, and other errors reach callback with the code
 * and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Every SyncGroupUser argument is kept, including time, offset and limit, so
 * GroupUsersRetryCallback can request the same page after re-authentication.
 */
class GroupUsersListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    /**
     * countCallback gets the page's user count from GroupUsersDbTask before the users are stored.
     */
    Callbacks.Callback1 countCallback;
    /**
     * reset is read only by GroupUsersDbTask. The retry's SyncGroupUser call takes no reset
     * argument.
     */
    boolean reset;
    String groupId;
    boolean overwrite;
    String time;
    int offset;
    int limit;

    GroupUsersListener(ApiClient apiClient, Callbacks.Callback3 callback, Callbacks.Callback1 countCallback, boolean reset, String groupId, boolean overwrite, String time, int offset, int limit) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.countCallback = countCallback;
        this.reset = reset;
        this.groupId = groupId;
        this.overwrite = overwrite;
        this.time = time;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {
        if (success) {
            // Only seq.get(0) is read, and any later elements are ignored. On the empty and null
            // paths countCallback is never called; only callback receives null.
            if (seq.size() > 0) {
                Api.GroupUsers.Data payload = (Api.GroupUsers.Data) seq.get(0);
                if (payload != null) {
                    // The database write and the success callback both run on the background
                    // thread, not on the thread that called onDone.
                    ThreadUtil.runOnBackgroundThread(new GroupUsersDbTask(GroupUsersListener.this, payload, success));
                } else {
                    if (callback != null) {
                        callback.onDone(apiClient.toResultCode(success), null, "");
                    }
                }

            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), null, "");
                }
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new GroupUsersRetryCallback(GroupUsersListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
