/*
 * Dispatches the group sender sync reply three ways: success passes the items to
 * GroupSendersSaveTask on a background thread, an invalid-token error re-authenticates and retries
 * through GroupSendersSyncReAuthCallback, and any other failure calls back immediately with the
 * int error code in the second position.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Handles the group sender sync reply; the save task reads clearFirst, and the retry after
 * re-authentication reads stSyncDt.
 */
class GroupSendersSyncResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    boolean clearFirst;
    String groupId;
    String stSyncDt;
    Callbacks.Callback3 callback;


    /**
     * The argument order here (clearFirst, groupId, callback, stSyncDt) differs from the retry
     * call's (groupId, stSyncDt, callback), so check positions when adding parameters.
     */
    GroupSendersSyncResponse(ApiClient apiClient, boolean clearFirst, String groupId, Callbacks.Callback3 callback, String stSyncDt) {
        this.apiClient = apiClient;
        this.clearFirst = clearFirst;
        this.groupId = groupId;
        this.callback = callback;
        this.stSyncDt = stSyncDt;
    }

    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new GroupSendersSaveTask(this, items, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new GroupSendersSyncReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
