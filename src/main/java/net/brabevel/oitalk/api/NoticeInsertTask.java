/*
 * Runs the success path of NoticeModifyListener on a background thread. It takes the last Notice
 * in the results, stores it and its goods in one database transaction, and then reports it to the
 * listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.database.DBManager;

class NoticeInsertTask implements Runnable {
    final NoticeModifyListener listener;
    final List results;
    final boolean success;

    NoticeInsertTask(NoticeModifyListener listener, List results, boolean success) {
        this.listener = listener;
        this.results = results;
        this.success = success;
    }

    @Override
    public void run() {
        Notice retVal = null;
        // Only the last element is kept. An empty list leaves retVal null, which skips the
        // database write and reports null.
        for (int i = 0; i < results.size(); i++) {
            retVal = (Notice) results.get(i);
        }
        if (retVal != null) {
            try {
                // endTransaction sits in the finally block. If either insert throws,
                // setTransactionSuccessful is skipped, but the transaction is still ended.
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertNotice(retVal, false, false);
                // Goods are stored with the notice's group and party ids and with the listener's
                // notice id, not an id read from retVal.
                DBManager.getInstance().insertNoticeGoods(retVal.good, retVal.group_id, retVal.party_id, listener.noticeId, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), retVal, "");
        }
    }
}
