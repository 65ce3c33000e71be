package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.OicallLog;

class OicallLogListener implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String callId;
    final ApiClient outer;
    OicallLogListener(ApiClient $outer, Callbacks.Callback3 $callback, String $call_id){
        outer = $outer;
        callback = $callback;
        callId = $call_id;
    }
    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            OicallLog $item = null;
            for (int i = 0; i < $items.size(); i++) {
                // Only the last log entry is kept. An empty list reports null.
                $item = (OicallLog) $items.get(i);
            }

            if (callback != null) {
                // Success is reported as a literal 0 rather than through toResultCode, and nothing
                // is stored locally.
                callback.onDone(0, $item, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {

                outer.doReAuth(new OicallLogRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
