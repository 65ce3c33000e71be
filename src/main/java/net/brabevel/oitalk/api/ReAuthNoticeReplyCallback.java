/*
 * Runs after re-authentication for a notice reply modify. Result 0 resends noticeReplyModify with
 * the stored comment id, text, emoticon and callback; any other result goes unchanged to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthNoticeReplyCallback implements Callback3 {
    final NoticeReplyModifyListener listener;
    ReAuthNoticeReplyCallback(NoticeReplyModifyListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.noticeReplyModify(listener.noticeCommentId, listener.text, listener.emoticon, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
