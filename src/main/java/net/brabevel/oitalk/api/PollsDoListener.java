/*
 * Handles the response to submitting poll choices. Success gives the callback code 0 with the last
 * list element's result_code and next_polls. An invalid token re-authenticates, and
 * PollsDoReAuthCallback repeats putPollsDo with the saved poll id and items. Other errors reach
 * the callback through toResultCode.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class PollsDoListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String pollId;
    List items;

    PollsDoListener(ApiClient client, Callbacks.Callback3 callback, String pollId, List items) {
        this.client = client;
        this.callback = callback;
        this.pollId = pollId;
        this.items = items;
    }

    @Override
    public void onDone(final boolean success, List<?> list, int error, String message) {
        if (success) {
            Api.DoPollResult.Data d = null;
            for (int i = 0; i < list.size(); ++i)
                d = (Api.DoPollResult.Data) list.get(i);
            // Unlike the other branches, the code here is the literal 0 rather than
            // toResultCode(success).
            if (callback != null)
                callback.onDone(0, d.result_code, d.next_polls);
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new PollsDoReAuthCallback(this));

                return;
            } else {
                if (callback != null) {
                    callback.onDone(client.toResultCode(success), error, message);
                }
            }
        }
    }
}
