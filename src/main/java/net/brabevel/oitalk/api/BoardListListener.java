/*
 * Handles the response to a board-list request for one group. A successful list goes to a
 * BoardListSaver through ThreadUtil.runOnBackgroundThread; the saver stores the list and then
 * calls back. A token error starts re-authentication with a BoardListRetry. Other failures go
 * straight to the optional callback with the status and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class BoardListListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final String boardSyncDt;
    final Callbacks.Callback3 callback;

    BoardListListener(ApiClient apiClient, String groupId, String boardSyncDt, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.boardSyncDt = boardSyncDt;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new BoardListSaver(this, list, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new BoardListRetry(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
                }
            }
        }
    }
}
