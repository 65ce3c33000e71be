package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyWriteRetryCallback implements Callbacks.Callback3 {

    final TimelineReplyWriteListener listener;
    TimelineReplyWriteRetryCallback(TimelineReplyWriteListener listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        // After re-authentication succeeds, the reply write is resent with the same texts, maps
        // and callback. Failures pass through.
        if (resultCode == 0) {
            listener.apiClient.timelineReplyWrite(listener.timelineId, listener.reply, listener.maps, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
