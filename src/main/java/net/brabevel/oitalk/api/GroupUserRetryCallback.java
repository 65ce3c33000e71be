package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupUserRetryCallback implements Callbacks.Callback3 {
    GroupUserListener listener;
    GroupUserRetryCallback(GroupUserListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        if (errCode == 0) {
            // An errCode of 0 means re-authentication succeeded, and the saved groupId and
            // withExtendCar repeat the request. Otherwise the re-auth result reaches the caller.
            listener.apiClient.getGroupUser(listener.groupId, listener.withExtendCar, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);

            }
        }
    }
}
