/*
 * Background task for a response held by a ReplyFileAddListener. It stores the last returned file
 * record under the listener's group, schedule, reply and file name. It then calls
 * MediaStoreUtil.deletes with the listener's path and type, and reports the file record.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

class ScheduleReplyFileSaver implements Runnable {
    final ReplyFileAddListener listener;
    final List lists;
    final boolean ok;

    ScheduleReplyFileSaver(ReplyFileAddListener listener, List lists, boolean ok) {
        this.listener = listener;
        this.lists = lists;
        this.ok = ok;
    }

    @Override
    public void run() {
        _File result = null;
        // Only the last element is kept; an empty list leaves result null, so nothing is inserted
        // and null is reported.
        for (int i = 0; i < lists.size(); i++) {
            result = (_File) lists.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertScheduleReplyFile(result, listener.groupId, listener.scheduleId, listener.replyId, listener.fileName);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        // Runs whether or not a file record came back, and always before the callback.
        MediaStoreUtil.deletes(App.context(), new String[]{listener.filePath, listener.fileType});
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(ok), result, "");
        }
    }
}
