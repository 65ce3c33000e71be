/*
 * After doReAuth, a result code of 0 resends replyScheduleComment with every stored field in the
 * original order (reqNo, commentId, text, emoticon, maps, resizedPath, thumbPath, contentType) and
 * the caller's callback; other codes go unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleCommentReplyReAuthCallback implements Callbacks.Callback3 {
    ScheduleCommentReplyResponse response;

    ScheduleCommentReplyReAuthCallback(ScheduleCommentReplyResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.replyScheduleComment(response.reqNo, response.commentId, response.text, response.emoticon, response.maps, response.resizedPath, response.thumbPath, response.contentType, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
