package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticesRetryCallback implements Callbacks.Callback3 {
    final NoticeMapAddListener listener;

    NoticesRetryCallback(NoticeMapAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int statusCode, Object _object, Object message) {
        // Status 0 means re-auth succeeded, so noticeMapAdd is sent again with the same notice,
        // center, zoom, map type and place search.
        if (statusCode == 0) {
            listener.apiClient.noticeMapAdd(listener.noticeId, listener.center, listener.zoom, listener.mapType, listener.placeSearch, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(statusCode, _object, message);
        }
    }
}
