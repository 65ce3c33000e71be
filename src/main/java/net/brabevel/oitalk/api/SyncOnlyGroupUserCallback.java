package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class SyncOnlyGroupUserCallback implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String groupId;
    final ApiClient outer;
    SyncOnlyGroupUserCallback(ApiClient $outer, Callbacks.Callback3 $callback, String $group_id){
        outer = $outer;
        callback = $callback;
        groupId = $group_id;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            // The result code and message travel with the task, so it can report them after
            // storing on the background thread.
            ThreadUtil.runOnBackgroundThread(new SyncOnlyGroupUserStoreTask(this, $items, $response, $result, $message));
        } else {
            // An invalid token leads to re-authentication and a retry rather than an error to the
            // caller.
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new SyncOnlyGroupUserRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
