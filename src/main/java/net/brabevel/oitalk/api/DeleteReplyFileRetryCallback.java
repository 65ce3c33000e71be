package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteReplyFileRetryCallback implements Callbacks.Callback3 {

    final DeleteReplyFileListener outer;
    DeleteReplyFileRetryCallback(DeleteReplyFileListener $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // Re-authentication success repeats replyFileDelete with the same reply and file ids.
        // Failures pass through unchanged.
        if ($result == 0) {
            outer.outer.replyFileDelete(outer.replyId, outer.fileId, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
