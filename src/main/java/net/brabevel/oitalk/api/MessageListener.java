/*
 * Handles the response to fetching one message. A successful list goes to a MessageSaver run
 * through ThreadUtil.runOnBackgroundThread; the saver updates the database before calling back. A
 * token error starts re-authentication with a MessageRetry. Other failures report the status and
 * message to the optional callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class MessageListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String messageId;
    final Callbacks.Callback3 callback;

    MessageListener(ApiClient apiClient, Callbacks.Callback3 callback, String messageId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.messageId = messageId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new MessageSaver(this, list, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new MessageRetry(this));
            } else {
                if (callback != null)
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
            }
        }
    }
}
