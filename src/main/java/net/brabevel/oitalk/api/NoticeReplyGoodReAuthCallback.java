/*
 * Code 0 after re-authentication calls noticeReplyGoodPrecess again with the listener's reply id
 * and callback; a nonzero code is passed to the callback unchanged, together with both results.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyGoodReAuthCallback implements Callbacks.Callback3 {
    NoticeReplyGoodListener context;

    NoticeReplyGoodReAuthCallback(NoticeReplyGoodListener context) {
        this.context = context;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            context.client.noticeReplyGoodPrecess(context.replyId, context.callback);
        } else {
            if (context.callback != null) {
                context.callback.onDone(code, result1, result2);
            }
        }
    }
}
