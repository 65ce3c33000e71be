package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncPartysCallback implements ApiClient.OnResponseListener {

    final String firstValue;
    final String secondValue;
    final String thirdValue;
    final Callbacks.Callback3 callback;
    final ApiClient outer;
    SyncPartysCallback(ApiClient $outer, Callbacks.Callback3 $callback, String $first, String $second, String $third){
        outer = $outer;
        callback = $callback;
        firstValue = $first;
        secondValue = $second;
        thirdValue = $third;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            // Storing happens on a background thread. The callback is called from that task after
            // the write, not here.
            ThreadUtil.runOnBackgroundThread(new SyncPartysStoreTask(this, $items, $response));
        } else {
            // An invalid token triggers re-authentication and a retry instead of an error report
            // to the caller.
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new SyncPartysRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
