package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyMapAddReAuthCallback implements Callbacks.Callback3 {
    final NoticeReplyMapAddListener listener;

    NoticeReplyMapAddReAuthCallback(NoticeReplyMapAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On success the reply is sent again with the stored group, account, category, url and
        // contents. On failure the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.noticeReplyMapAdd(listener.groupId, listener.accountId, listener.category, listener.url, listener.contents, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
