package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-auth, code 0 resends the notice modify with the same content, flags and maps;
 * other codes pass to the callback as they are.
 */
class NoticeModifyReAuthCallback implements Callbacks.Callback3 {
    final NoticeModifyListener listener;

    NoticeModifyReAuthCallback(NoticeModifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.noticeModify(listener.noticeId, listener.title, listener.content, listener.isOpened, listener.isImportant, listener.maps, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
