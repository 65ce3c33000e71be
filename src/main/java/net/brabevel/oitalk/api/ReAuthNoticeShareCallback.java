/*
 * Runs after re-authentication for a notice share. Result 0 resends noticeShare with the stored
 * noticeId, shareFlag and callback; any other result is forwarded unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthNoticeShareCallback implements Callback3 {
    final NoticeShareListener listener;
    ReAuthNoticeShareCallback(NoticeShareListener listener){
        this.listener = listener;
    }
    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.noticeShare(listener.noticeId, listener.shareFlag, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
