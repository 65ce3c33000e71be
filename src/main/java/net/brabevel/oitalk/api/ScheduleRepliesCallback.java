/*
 * Handles the reply to posting a schedule reply. Its fields keep every request argument so that
 * ScheduleRepliesReauth can call scheduleReplies again after an invalid-token reauth. Success
 * queues a ScheduleReplySaveTask through ThreadUtil.runOnBackgroundThread, which stores the
 * returned reply and then reports. Other failures report the code and msg directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ScheduleRepliesCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Request number passed back to scheduleReplies on a resend; this class does not read it
     * otherwise.
     */
    final long reqNo;
    final String cardId;
    final String text;
    final String emoticon;
    /**
     * Passed on as a raw List on a resend, and its element type is not checked here.
     */
    final List maps;
    final String resizedPath;
    final String thumbPath;
    final String contentType;

    ScheduleRepliesCallback(ApiClient apiClient, Callbacks.Callback3 callback, long reqNo, String cardId, String text, String emoticon, List maps, String resizedPath, String thumbPath, String contentType) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.reqNo = reqNo;
        this.cardId = cardId;
        this.text = text;
        this.emoticon = emoticon;
        this.maps = maps;
        this.resizedPath = resizedPath;
        this.thumbPath = thumbPath;
        this.contentType = contentType;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new ScheduleReplySaveTask(this, items, success));
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new ScheduleRepliesReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
