/*
 * Receives the group-open response and keeps the request's arguments so the request can be
 * repeated. On success, GroupOpenDbTask stores the data on a background thread and then calls the
 * callback. On an invalid-token error, doReAuth gets a GroupOpenRetryCallback, which calls
 * groupOpen again with these saved values. Other errors go straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class GroupOpenListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    /**
     * reset is read by GroupOpenDbTask. The retry's groupOpen call takes no reset argument.
     */
    boolean reset;
    String groupId;
    Callbacks.Callback3 callback;
    String accountId;
    String memo;
    String certi;
    String certi2;
    String certi3;
    String groupSyncDt;
    GroupOpenListener(ApiClient apiClient, boolean reset, String groupId, Callbacks.Callback3 callback, String accountId, String memo, String certi, String certi2, String certi3, String groupSyncDt) {
        this.apiClient = apiClient;
        this.reset = reset;
        this.groupId = groupId;
        this.callback = callback;
        this.accountId = accountId;
        this.memo = memo;
        this.certi = certi;
        this.certi2 = certi2;
        this.certi3 = certi3;
        this.groupSyncDt = groupSyncDt;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {
        if (success) {
            // On success the callback is called from the background task after the database write,
            // not from this thread.
            ThreadUtil.runOnBackgroundThread(new GroupOpenDbTask(this, seq, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new GroupOpenRetryCallback(GroupOpenListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
