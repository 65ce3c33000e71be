package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupOpenRetryCallback implements Callbacks.Callback3 {
    GroupOpenListener listener;
    GroupOpenRetryCallback(GroupOpenListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        // An errCode of 0 means re-authentication succeeded, so groupOpen is repeated with the
        // saved arguments. Any other code goes straight to the caller with the re-auth message.
        if (errCode == 0) {
            listener.apiClient.groupOpen(listener.groupId, listener.accountId, listener.memo, listener.certi, listener.certi2, listener.certi3, listener.groupSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
