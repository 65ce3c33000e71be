package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplySyncReAuthCallback implements Callbacks.Callback3 {
    final NoticeReplySyncListener listener;

    NoticeReplySyncReAuthCallback(NoticeReplySyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On re-auth success the reply list is requested again with the same notice, party and
        // noticeReplySyncDt. Otherwise the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.getListNoticeReply(listener.noticeId, listener.partyId, listener.noticeReplySyncDt, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
