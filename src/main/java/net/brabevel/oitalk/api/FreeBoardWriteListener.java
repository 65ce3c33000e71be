package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

/**
 * Keeps every argument of the FreeBoardWrite request. An invalid-token failure can then be retried
 * after re-authentication with the same content and items.
 */
class FreeBoardWriteListener implements ApiClient.OnResponseListener {

    final String firstText;
    final String secondText;
    final String thirdText;
    final boolean flag;
    final String fourthText;
    final Content content;
    final List items;
    final boolean firstFlag;
    final boolean secondFlag;
    final long number;
    final Callbacks.Callback3 callback;
    final ApiClient outer;
    FreeBoardWriteListener(ApiClient $outer, Callbacks.Callback3 $callback, String $first, String $second, String $third, boolean $flag, String $fourth, Content $content, List $items, boolean $firstFlag, boolean $secondFlag, long $number){
        outer = $outer;
        callback = $callback;
        firstText = $first;
        secondText = $second;
        thirdText = $third;
        this.flag = $flag;
        fourthText = $fourth;
        this.content = $content;
        this.items = $items;
        this.firstFlag = $firstFlag;
        this.secondFlag = $secondFlag;
        this.number = $number;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            // On success the Timeline is stored on a background thread. The caller is notified
            // from there, after storing.
            ThreadUtil.runOnBackgroundThread(new FreeBoardWriteStoreTask(this, $items, $response));
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new FreeBoardWriteRetryCallback( this));
            } else {
                // Other failures go straight to the caller with the server code and message.
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
