package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

/**
 * Handles a reply-file delete response and removes the matching local file record.
 */
class DeleteReplyFileListener implements ApiClient.OnResponseListener {

    final int replyType;
    final String fileId;
    final Callbacks.Callback3 callback;
    final String replyId;
    final ApiClient outer;
    DeleteReplyFileListener(ApiClient $outer, int $reply_type, String $file_id, Callbacks.Callback3 $callback, String $reply_id){
        outer = $outer;
        replyType = $reply_type;
        fileId = $file_id;
        callback = $callback;
        replyId = $reply_id;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            // 0: notice, 1: schedule, 2: timeline
            if (replyType == 0) {
                // The local delete runs on the thread that delivered the response, before the
                // caller is notified.
                DBManager.getInstance().deleteNoticeReplyFile(fileId);
            } else if (replyType == 1) {
                DBManager.getInstance().deleteScheduleReplyFile(fileId);
            } else if (replyType == 2) {
                DBManager.getInstance().deleteTimelineReplyFile(fileId);
            }
            // A replyType other than 0, 1 or 2 deletes nothing locally but still reports the
            // success.
            if (callback != null) {
                callback.onDone(outer.toResultCode($response), $result, $message);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new DeleteReplyFileRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
