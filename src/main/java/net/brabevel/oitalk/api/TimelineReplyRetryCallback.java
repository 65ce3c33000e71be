package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyRetryCallback implements Callbacks.Callback3 {
    final TimelineReplyListener listener;

    TimelineReplyRetryCallback(TimelineReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        // After a successful re-auth the reply is posted again with the same content, photos, tag,
        // attachment and replyTo. A failed re-auth passes its status to the caller.
        if (statusCode == 0) {
            listener.apiClient.replyTimelineComment(listener.groupId, listener.partyId, listener.timelineId, listener.content, listener.photos, listener.tag, listener.attachment, listener.replyTo, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
