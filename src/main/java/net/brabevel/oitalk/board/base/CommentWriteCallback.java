/*
 * Receives the result of ReplyActivity.createThumbnail while a comment is sent. On success data
 * and data2 are the resized image and thumbnail paths, posted with the stored text and emoticon
 * through postComment and a CommentPostCallback that reads this object's fields. The original
 * attached path goes along only when the activity's isAttachLargeFile is set. On failure it closes
 * the progress, shows the write-failure box and sets the retry fields.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;

class CommentWriteCallback implements Callbacks.Callback3 {
    final ReplyActivity activity;
    final String text;
    final String emoticonUrl;
    final String attachedPath;
    final int progressId;
    final Callbacks.Callback3 callback;

    CommentWriteCallback(ReplyActivity activity, String text, String emoticonUrl, String attachedPath, int progressId, Callbacks.Callback3 callback) {
        this.activity = activity;
        this.text = text;
        this.emoticonUrl = emoticonUrl;
        this.attachedPath = attachedPath;
        this.progressId = progressId;
        this.callback = callback;
    }

    @Override
    public void onDone(int result, Object data, Object data2) {
        if (result == Callbacks.SUCCESS) {
            String resPath = (String) data;
            String thumbPath = (String) data2;

            activity.postComment(activity.commentStartTime, activity.boardType, activity.replyId, text,
                    emoticonUrl, null, resPath,
                    thumbPath, activity.isAttachLargeFile ? attachedPath : "", new CommentPostCallback(this));
        } else {
            activity.hideProgress(progressId);
            activity.showErrorBox(activity.getString(R.string.label_fail_comment_write));
            activity.lastFailedTime = activity.commentStartTime;
            activity.canRetryWrite = false;
        }
    }
}
