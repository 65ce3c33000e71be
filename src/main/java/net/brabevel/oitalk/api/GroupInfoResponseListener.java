/*
 * Routes a group info response. Success is stored by a GroupInfoSaveTask on a background thread.
 * An invalid-token error runs doReAuth with a GroupSyncRetryCallback, and other errors go directly
 * to resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Handles the group info response. groupId and withUsage are kept so syncGetGroup can be repeated
 * once re-auth succeeds.
 */
class GroupInfoResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;

    final String groupId;
    final boolean withUsage;


    GroupInfoResponseListener(ApiClient apiClient, String groupId, Callbacks.Callback3 resultCallback, boolean withUsage) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.resultCallback = resultCallback;
        this.withUsage = withUsage;
    }


    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, final String description) {
        // resultSuccess is passed along so the save task can turn it into the result code it
        // reports after the database writes.
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new GroupInfoSaveTask(this, results, resultSuccess));

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new GroupSyncRetryCallback(this));

            } else {
                // Here the callback receives the error code and the server description instead of
                // a Data object.
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }
    }

}
