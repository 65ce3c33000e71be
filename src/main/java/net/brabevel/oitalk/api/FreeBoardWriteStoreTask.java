package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.database.DBManager;

class FreeBoardWriteStoreTask implements Runnable {

    final List items;
    final boolean success;
    final FreeBoardWriteListener outer;
    FreeBoardWriteStoreTask(FreeBoardWriteListener $outer, List $items, boolean $response){
        outer = $outer;
        items = $items;
        success = $response;
    }

        @Override
        public void run() {
            Timeline $item = null;
            // Only the last Timeline in the list is stored and returned. With an empty list, null
            // is passed to insertTimeline.
            for (int i = 0; i < items.size(); i++) {
                $item = (Timeline) items.get(i);
            }

            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertTimeline($item, false, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }

            // The callback fires only after the transaction ends. If insertTimeline throws, it is
            // never called.
            if (outer.callback != null) {
                outer.callback.onDone(outer.outer.toResultCode(success), $item, "");
            }
        }
}
