package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthNoticeImportantCallback implements Callback3 {
    final ReAuthForwardListener listener;
    ReAuthNoticeImportantCallback(ReAuthForwardListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0){
            // Result 0 resends the notice important request with the saved notice id and isImportant.
            // Other results are forwarded.
            listener.apiClient.noticeImportant(listener.noticeId, listener.isImportant, listener.resultCallback);
        }
        else if (listener.resultCallback != null)
            listener.resultCallback.onDone(result, obj1, obj2);
    }
}
