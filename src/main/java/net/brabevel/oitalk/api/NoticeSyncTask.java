/*
 * Stores a notice sync response, then reports it: the last Api.NoticeSync.Data in the list is
 * written inside one transaction, and the callback gets that data, or null if the list was empty.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class NoticeSyncTask implements Runnable {
    final NoticeSyncListener listener;
    final List list;
    final boolean success;

    NoticeSyncTask(NoticeSyncListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        Api.NoticeSync.Data data = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            data = (Api.NoticeSync.Data) it.next();
        }
        if (data != null) {
            try {
                DBManager.getInstance().beginTransaction();
                // Either the server's reset_sync or the listener's forceReset clears the group's
                // notices first, so the inserts replace the stored notices rather than add to
                // them.
                if (data.reset_sync || listener.forceReset) {
                    DBManager.getInstance().deleteNotices(listener.groupId, listener.partyId);
                }
                DBManager.getInstance().insertMessages(listener.groupId, listener.partyId, data.messages, data.sync_dt, false);
                DBManager.getInstance().insertNotices(listener.groupId, listener.partyId, data.notices, data.sync_dt, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // endTransaction is reached even when a delete or insert throws, and in that case
                // setTransactionSuccessful has been skipped.
                DBManager.getInstance().endTransaction();
            }
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
        }
    }
}
