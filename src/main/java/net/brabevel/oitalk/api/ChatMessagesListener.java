package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Handles a chat message fetch. Success is stored by ChatMessagesSaveTask on a background thread,
 * and an invalid token leads to reauthentication and a new fetch.
 */
class ChatMessagesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final boolean clearExisting;
    final String text1, text2;
    final boolean updateNoti;
    final String text3;
    final Callbacks.Callback3 resultCallback;
    final String text4, text5;
    /**
     * clearExisting decides whether stored messages are deleted before syncing. updateNoti decides
     * whether notification rows are changed as well.
     */
    ChatMessagesListener(ApiClient apiClient,
                         boolean clearExisting,
                         String text1,
                         String text2,
                         boolean updateNoti,
                         String text3,
                         Callbacks.Callback3 resultCallback,
                         String text4,
                         String text5
                         ) {
        this.apiClient = apiClient;
        this.clearExisting = clearExisting;
        this.text1 = text1;
        this.text2 = text2;
        this.updateNoti = updateNoti;
        this.text3 = text3;
        this.resultCallback = resultCallback;
        this.text4 = text4;
        this.text5 = text5;
    }

    @Override
    public void onDone(boolean flag, List<?> list, int res, String message) {
        if (flag) {
            // The code and message go with the task so the callback can report them after the
            // database work.
            ThreadUtil.runOnBackgroundThread(new ChatMessagesSaveTask(this, list, flag, res, message));
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new ChatMessagesRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, message);
                }
            }
        }
    }
}
