package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Resends the schedule comment reply with all stored arguments when re-authentication gives 0; any
 * other code reaches the caller unchanged.
 */
class ScheduleCommentReplyReAuthCallback implements Callbacks.Callback3 {
    ScheduleCommentReplyResponse response;

    ScheduleCommentReplyReAuthCallback(ScheduleCommentReplyResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.replyScheduleComment(response.timelineId, response.text, response.userId, response.parentId, response.files, response.thumbUrl, response.fileUrl, response.commentId, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
