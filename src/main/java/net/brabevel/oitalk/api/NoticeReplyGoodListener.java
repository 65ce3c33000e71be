/*
 * Handles the response to a notice reply good request. Success sends the last list element, cast
 * to Api.NoticeReplyGood, to the callback with an empty message. An invalid token
 * re-authenticates, and NoticeReplyGoodReAuthCallback resends noticeReplyGoodPrecess with the
 * saved reply id. Other failures reach the callback with code, error and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class NoticeReplyGoodListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String replyId;

    NoticeReplyGoodListener(ApiClient client, Callbacks.Callback3 callback, String replyId) {
        this.client = client;
        this.callback = callback;
        this.replyId = replyId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int error, String message) {
        if (success) {
            Api.NoticeReplyGood d = null;
            // An empty list gives the callback null.
            for (int i = 0; i < list.size(); ++i)
                d = (Api.NoticeReplyGood) list.get(i);
            if (callback != null)
                callback.onDone(client.toResultCode(success), d, "");
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new NoticeReplyGoodReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);

            }
        }
    }
}
