/*
 * Completes re-authentication for a NoticeGoodAddListener. Code 0 calls noticeGoodPrecess again
 * with that listener's notice id and callback; any other code is passed to the callback with the
 * re-auth arguments as they are.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeGoodPrecessReAuthCallback implements Callbacks.Callback3 {
    final NoticeGoodAddListener listener;

    NoticeGoodPrecessReAuthCallback(NoticeGoodAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.noticeGoodPrecess(listener.noticeId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
