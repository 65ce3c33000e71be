/*
 * Background task queued by OidriverCallerListener. It takes the payload from the response list,
 * stores its caller row and area data in one transaction, and then passes the payload to the
 * listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class OidriverCallerDbTask implements Runnable {
    OidriverCallerListener listener;
    List seq;
    boolean success;
    OidriverCallerDbTask(OidriverCallerListener listener, List seq, boolean success) {
        this.listener = listener;
        this.seq = seq;
        this.success = success;
    }

    @Override
    public void run() {
        Api.OidriverCallerInfo.Data payload = null;
        // Only the last element of seq is kept. An empty seq or a null last element skips the
        // database work and sends null to the callback.
        for (int i = 0; i < seq.size(); i++) {
            payload = ((Api.OidriverCallerInfo.Data) seq.get(i));
        }

        if (payload != null) {
            try {
                DBManager.getInstance().beginTransaction();

                DBManager.getInstance().insertOidriverCaller(payload.row, false);
                DBManager.getInstance().insertOidriverArea(payload.oidriver_area, false);

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // endTransaction in finally stays paired with beginTransaction even when an insert
                // throws. The exception then also skips the callback.
                DBManager.getInstance().endTransaction();
            }
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), payload, "");
        }
    }
}
