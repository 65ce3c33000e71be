package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TranIdClearRetryCallback implements Callbacks.Callback3 {
    final TranIdClearListener listener;

    TranIdClearRetryCallback(TranIdClearListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        // After a successful reauthentication, the end request is resent with text1 and text2.
        // Other codes go to the caller.
        if (res == 0) {
            listener.apiClient.putEndTranId(listener.text1, listener.text2, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
