/*
 * Runs after re-auth for ReplyFileResponseListener. Code 0 repeats freeBoardReplyFileAdd with the
 * stored timeline, board, parent and reply ids, local path, file name and upload description;
 * other codes and arguments are forwarded unchanged to resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReplyFileRetryCallback implements Callbacks.Callback3 {

    final ReplyFileResponseListener parent;

    ReplyFileRetryCallback(ReplyFileResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.freeBoardReplyFileAdd(parent.timelineId, parent.boardId, parent.parentId, parent.replyId, parent.localPath, parent.fileName, parent.description, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
