package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyRetryCallback implements Callbacks.Callback3 {
    final TimelineReplyListener listener;

    TimelineReplyRetryCallback(TimelineReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        // After a successful re-auth the reply is posted again with the same text, emoticon, maps,
        // file paths and content type. A failed re-auth passes its status to the caller.
        if (statusCode == 0) {
            listener.apiClient.replyTimelineComment(listener.reqNo, listener.commentId, listener.text, listener.emoticon, listener.maps, listener.resizedPath, listener.thumbPath, listener.contentType, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
