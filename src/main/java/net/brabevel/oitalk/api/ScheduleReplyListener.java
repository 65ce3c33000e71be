/*
 * Handles a schedule reply response. Success passes the list to ScheduleReplyListDbWriter on a
 * background thread. An invalid token re-authenticates through ScheduleReplyModifyRetry, and other
 * failures report the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ScheduleReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String scheduleId;
    final String text;
    /**
     * None of scheduleId, text and emoticon is read on the success path.
     */
    final String emoticon;

    ScheduleReplyListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String scheduleId, String text, String emoticon) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.scheduleId = scheduleId;
        this.text = text;
        this.emoticon = emoticon;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            // Every success goes to the writer, including an empty list, which then stores nothing
            // and never calls the callback.
            ThreadUtil.runOnBackgroundThread(new ScheduleReplyListDbWriter(this, lists, ok));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // The retry resends the modify request with the same scheduleId, text and emoticon.
            apiClient.doReAuth(new ScheduleReplyModifyRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
