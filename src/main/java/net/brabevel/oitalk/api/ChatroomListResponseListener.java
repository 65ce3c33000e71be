/*
 * Receives the chatroom list response. Success hands the results to a ChatroomSaveTask on a
 * background thread. An invalid-token error runs doReAuth with a ChatroomSyncRetryCallback that
 * repeats the sync, and any other error goes straight to resultCallback. Both helpers read the
 * fields below through their parent reference.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ChatroomListResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    /**
     * Read by ChatroomSaveTask: when true, the group's stored chatrooms and last chat ids are
     * deleted before the new list is inserted.
     */
    final boolean clearExisting;
    final String groupId;
    final Callbacks.Callback3 resultCallback;
    final String syncDate;

    ChatroomListResponseListener(ApiClient apiClient, boolean clearExisting, String groupId, Callbacks.Callback3 resultCallback, String syncDate) {
        this.apiClient = apiClient;
        this.clearExisting = clearExisting;
        this.groupId = groupId;
        this.resultCallback = resultCallback;
        this.syncDate = syncDate;
    }


    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new ChatroomSaveTask(this, results, resultSuccess, description));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ChatroomSyncRetryCallback(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }
    }

}
