/*
 * Handles the response of timelineReplyWrite. On success each reply in the result list is reported
 * to the caller, and a new thread stores the last one through TimelineReplyWriteStoreTask. An
 * invalid-token error re-authenticates through TimelineReplyWriteRetryCallback, and other errors
 * are forwarded with code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.TimelineReply;

class TimelineReplyWriteListener implements ApiClient.OnResponseListener {

    final String timelineId;
    final String reply;
    final List maps;
    final Callbacks.Callback3 callback;
    final ApiClient apiClient;
    TimelineReplyWriteListener(ApiClient apiClient, Callbacks.Callback3 callback, String timelineId, String reply, List maps){
        this.apiClient = apiClient;
        this.callback = callback;
        this.timelineId = timelineId;
        this.reply = reply;
        this.maps = maps;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            TimelineReply timelineReply = null;
            for (int i = 0; i < results.size(); i++) {
                timelineReply = (TimelineReply) results.get(i);
                // The callback runs once per element, so two replies notify the caller twice. An
                // empty list notifies no one, yet the store task still starts with a null reply.
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), timelineReply, "");
                }
            }

            new Thread(new TimelineReplyWriteStoreTask( this, timelineReply)).start();
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new TimelineReplyWriteRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
