/*
 * Turns the notice reply lookup into a callback on the delivering thread, with no database work.
 * Success reports the last item as an Api.NoticeReplyGet, token errors go through
 * NoticeReplyGetReAuthCallback, and other failures report the int error code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class NoticeReplyGetResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    String replyId;
    Callbacks.Callback3 callback;


    NoticeReplyGetResponse(ApiClient apiClient, Callbacks.Callback3 callback, String replyId) {

        this.apiClient = apiClient;
        this.replyId = replyId;
        this.callback = callback;
    }


    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        if (success) {
            // The loop keeps only the last item; an empty list reports null, and a null list
            // throws NullPointerException from items.size().
            Api.NoticeReplyGet result = null;
            for (int i = 0; i < items.size(); i++) {
                result = (Api.NoticeReplyGet) items.get(i);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), result, "");
            }
        } else {
            // Token errors re-authenticate, then retry with the same replyId.
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new NoticeReplyGetReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
