package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.TimelineReply;

class TimelineReplyWriteListener implements ApiClient.OnResponseListener {

    final String firstText;
    final String secondText;
    final List items;
    final Callbacks.Callback3 callback;
    final ApiClient outer;
    TimelineReplyWriteListener(ApiClient $outer, Callbacks.Callback3 $callback, String $first, String $second, List $items){
        outer = $outer;
        callback = $callback;
        firstText = $first;
        secondText = $second;
        items = $items;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            TimelineReply $item = null;
            for (int i = 0; i < $items.size(); i++) {
                $item = (TimelineReply) $items.get(i);
                // The callback fires once per returned reply, so a response with several items
                // notifies the caller several times.
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $item, "");
                }
            }

            // Only the last reply is stored, on a new thread, after the callbacks have run. With
            // an empty list the task receives null.
            new Thread(new TimelineReplyWriteStoreTask( this, $item)).start();
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new TimelineReplyWriteRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
