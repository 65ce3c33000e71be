/*
 * Saves the uploaded timeline reply comment file on a background thread. The last _File in the
 * response is inserted with groupId, partyId, timelineId, replyId and commentId inside one
 * DBManager transaction. Then orgPath and thumbPath go to MediaStoreUtil.deletes, and the caller's
 * callback receives toResultCode of success, the file and an empty message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

class TimelineReplyCommentFileSaveTask implements Runnable {
    final TimelineReplyCommentFileListener listener;
    final List list;
    final boolean success;

    TimelineReplyCommentFileSaveTask(TimelineReplyCommentFileListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        // only the last file of the response is kept
        _File result = null;
        // Every element is cast to _File. For a list of two files, result ends as the second; an
        // empty list leaves it null and skips the insert.
        for (int i = 0; i < list.size(); i++) {
            result = (_File) list.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertTimelineReplyCommentFile(result, listener.groupId,
                    listener.partyId,
                    listener.timelineId,
                    listener.replyId,
                    listener.commentId
                    );
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        MediaStoreUtil.deletes(
            App.context(),
            new String[]{listener.orgPath, listener.thumbPath}
        );
        if (listener.resultCallback != null) {
            listener.resultCallback.onDone(listener.apiClient.toResultCode(success), result, "");
        }
    }
}
