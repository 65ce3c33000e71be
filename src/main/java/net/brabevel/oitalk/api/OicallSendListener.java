package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response listener for an oicall send. An invalid-token error triggers re-authentication and a
 * retry through OicallSendRetryCallback. The error is not reported to the caller.
 */
class OicallSendListener implements ApiClient.OnResponseListener {

    final String secondValue;
    final String firstValue;
    final String thirdValue;
    final Callbacks.Callback3 callback;
    final ApiClient outer;
    OicallSendListener(ApiClient $outer, Callbacks.Callback3 $callback, String $first, String $second, String $third){
        outer = $outer;
        callback = $callback;
        firstValue = $first;
        secondValue = $second;
        thirdValue = $third;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            if (callback != null) {
                // On success the caller gets empty strings in both payload slots, not the response
                // items.
                callback.onDone(outer.toResultCode($response), "", "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new OicallSendRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
