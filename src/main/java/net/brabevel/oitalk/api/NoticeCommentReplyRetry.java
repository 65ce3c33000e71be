/*
 * Resumes a notice-comment reply after re-authentication, reading every request argument from the
 * shared ListResponseRetryListener. A result code of 0 calls replyNoticeComment again with the
 * request number, reply id, text, emoticon, maps and files. Any other code goes to the result
 * callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeCommentReplyRetry implements Callbacks.Callback3 {
    final ListResponseRetryListener listener;

    NoticeCommentReplyRetry(ListResponseRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.replyNoticeComment(
                    listener.reqNo, listener.replyId, listener.text,
                    listener.emoticon, listener.maps,
                    listener.originalFile, listener.thumbnailFile, listener.fileName, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(resultCode, value, extra);
            }
        }
    }
}
