/*
 * After re-auth, a result code of 0 resends deleteTimelineReply with the stored timelineId,
 * replyId and callback; any other code reaches the callback unchanged, if one is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyDeleteRetry implements Callbacks.Callback3 {
    final TimelineReplyDeleteListener listener;

    TimelineReplyDeleteRetry(TimelineReplyDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.deleteTimelineReply(listener.timelineId, listener.replyId, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
