/*
 * Receives the reply to a timeline modification. Success moves the work to a background thread,
 * where TimelineSaveTask stores the returned Timeline and notifies the caller. An invalid-token
 * error re-authenticates through TimelineModifyRetryCallback using the stored title, content,
 * flags and maps. Other failures notify the caller directly on the calling thread.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

class TimelineModifyCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String timelineId;
    final Callbacks.Callback3 callback;
    final String title;
    final Content content;
    final boolean important;
    final boolean opened;
    final List maps;

    TimelineModifyCallback(ApiClient apiClient, String timelineId, Callbacks.Callback3 callback, String title, Content content, boolean important, boolean opened, List maps) {
        this.apiClient = apiClient;
        this.timelineId = timelineId;
        this.callback = callback;
        this.title = title;
        this.content = content;
        this.important = important;
        this.opened = opened;
        this.maps = maps;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            // Because of this hand-off, a success reaches the caller from the background thread,
            // after the database write.
            ThreadUtil.runOnBackgroundThread(new TimelineSaveTask(this, results, success));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new TimelineModifyRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
