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
        // groupId to multipartFiledName in order and the same caller callback.
        if (r == 0) {
            listener.apiClient.timelineCommentFileAdd(
                listener.groupId,
                listener.partyId,
                listener.timelineId,
                listener.replyId,
                listener.commentId,
                listener.orgPath,
                listener.thumbPath,
                listener.multipartFiledName,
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
