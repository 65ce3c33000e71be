/*
 * Background step of a successful FreeBoardWrite: it stores the returned timeline in one
 * transaction, then reports it to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.database.DBManager;

class FreeBoardWriteStoreTask implements Runnable {

    final List items;
    final boolean success;
    final FreeBoardWriteListener listener;
    FreeBoardWriteStoreTask(FreeBoardWriteListener listener, List items, boolean success){
        this.listener = listener;
        this.items = items;
        this.success = success;
    }

        @Override
        public void run() {
            Timeline timeline = null;
            // Only the last element is kept; for a list [a, b] the stored and reported timeline is
            // b.
            for (int i = 0; i < items.size(); i++) {
                timeline = (Timeline) items.get(i);
            }

            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertTimeline(timeline, false, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // In finally so the transaction closes even if the insert throws; the exception
                // then skips the callback.
                DBManager.getInstance().endTransaction();
            }

            if (listener.callback != null) {
                listener.callback.onDone(listener.apiClient.toResultCode(success), timeline, "");
            }
        }
}
