/*
 * Handles the response to a chat message fetch for one group and room. A successful response goes
 * to ChatMessagesSaveTask on a background thread, which stores it and reports to the caller. An
 * invalid-token code starts reauthentication with ChatMessagesRetryCallback, which repeats the
 * fetch from the fields kept here. Any other failure goes straight to resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ChatMessagesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final boolean clearExisting;
    final String groupId, roomId;
    final boolean updateNoti;
    final String creatorId;
    final Callbacks.Callback3 resultCallback;
    /**
     * lastId and syncDt are not read while handling the response; they are kept so the retry can
     * send the same fetch again.
     */
    final String lastId, syncDt;
    ChatMessagesListener(ApiClient apiClient,
                         boolean clearExisting,
                         String groupId,
                         String roomId,
                         boolean updateNoti,
                         String creatorId,
                         Callbacks.Callback3 resultCallback,
                         String lastId,
                         String syncDt
                         ) {
        this.apiClient = apiClient;
        this.clearExisting = clearExisting;
        this.groupId = groupId;
        this.roomId = roomId;
        this.updateNoti = updateNoti;
        this.creatorId = creatorId;
        this.resultCallback = resultCallback;
        this.lastId = lastId;
        this.syncDt = syncDt;
    }

    @Override
    public void onDone(boolean flag, List<?> list, int res, String message) {
        if (flag) {
            ThreadUtil.runOnBackgroundThread(new ChatMessagesSaveTask(this, list, flag, res, message));
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                // No caller callback fires on this path; the retry callback reports once
                // reauthentication ends.
                apiClient.doReAuth(new ChatMessagesRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, message);
                }
            }
        }
    }
}
