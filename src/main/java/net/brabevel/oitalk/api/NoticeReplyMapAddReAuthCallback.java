package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyMapAddReAuthCallback implements Callbacks.Callback3 {
    final NoticeReplyMapAddListener listener;

    NoticeReplyMapAddReAuthCallback(NoticeReplyMapAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On success the map is sent again with the stored comment id, center, zoom, map type and
        // place search. On failure the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.noticeReplyMapAdd(listener.commentId, listener.center, listener.zoom, listener.mapType, listener.placeSearch, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
