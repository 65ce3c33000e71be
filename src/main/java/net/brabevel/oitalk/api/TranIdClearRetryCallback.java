package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TranIdClearRetryCallback implements Callbacks.Callback3 {
    final TranIdClearListener listener;

    TranIdClearRetryCallback(TranIdClearListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        // After a successful reauthentication, the end request is resent with groupId and tranId.
        // Other codes go to the caller.
        if (res == 0) {
            listener.apiClient.putEndTranId(listener.groupId, listener.tranId, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
