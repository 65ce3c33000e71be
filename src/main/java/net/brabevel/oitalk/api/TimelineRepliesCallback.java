/*
 * Receives the reply to posting a timeline reply, which may carry a message, emoticon, maps and
 * file paths. Success hands the results to TimelineReplyStoreTask on a background thread, which
 * stores the reply and notifies the caller. An invalid-token error re-authenticates with
 * TimelineRepliesRetryCallback, which reads these fields to post again. Other failures notify the
 * caller here.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineRepliesCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String timelineId;
    final Callbacks.Callback3 callback;
    final long reqNo;
    final String message;
    final String emoticon;
    final List maps;
    final String orgPath;
    final String thumbPath;
    final String multipartFiledName;

    TimelineRepliesCallback(ApiClient apiClient, String timelineId, Callbacks.Callback3 callback,
                            long reqNo, String message, String emoticon, List maps, String orgPath, String thumbPath, String multipartFiledName) {
        this.apiClient = apiClient;
        this.timelineId = timelineId;
        this.callback = callback;
        this.reqNo = reqNo;
        this.message = message;
        this.emoticon = emoticon;
        this.maps = maps;
        this.orgPath = orgPath;
        this.thumbPath = thumbPath;
        this.multipartFiledName = multipartFiledName;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            // The caller's success callback therefore runs on the background thread, and only
            // after the reply count is updated.
            ThreadUtil.runOnBackgroundThread(new TimelineReplyStoreTask(this, results, success));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TimelineRepliesRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
