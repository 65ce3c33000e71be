/*
 * After doReAuth, a result code of 0 repeats FreeBoardReplyGoodPrecess for the stored idx with the
 * same caller callback; any other code, with its two values, goes unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyGoodReAuthCallback implements Callbacks.Callback3 {
    FreeBoardReplyGoodListener response;

    FreeBoardReplyGoodReAuthCallback(FreeBoardReplyGoodListener response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.FreeBoardReplyGoodPrecess(response.idx, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
