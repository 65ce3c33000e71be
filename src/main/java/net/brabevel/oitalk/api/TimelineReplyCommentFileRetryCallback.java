package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyCommentFileRetryCallback implements Callbacks.Callback3 {
    final TimelineReplyCommentFileListener listener;

    TimelineReplyCommentFileRetryCallback(TimelineReplyCommentFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int r, Object result, Object result_msg) {
        // Zero means reauthentication succeeded. The timeline upload is then issued again with
        // text1 to text8 in order and the same caller callback.
        if (r == 0) {
            listener.apiClient.timelineCommentFileAdd(
                listener.text1,
                listener.text2,
                listener.text3,
                listener.text4,
                listener.text5,
                listener.text6,
                listener.text7,
                listener.text8,
                listener.resultCallback
            );
        } else {
            // Other codes reach the caller unchanged.
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(r, result, result_msg);
            }
        }
    }
}
