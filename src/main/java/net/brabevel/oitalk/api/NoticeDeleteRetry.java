/*
 * Repeats deleteNotice with the stored group, party and notice ids after re-authentication returns
 * result code 0. Otherwise the callback, if any, gets the result code, value and extra as
 * received.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeDeleteRetry implements Callbacks.Callback3 {
    final NoticeDeleteListener listener;

    NoticeDeleteRetry(NoticeDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.deleteNotice(listener.groupId, listener.partyId, listener.noticeId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
