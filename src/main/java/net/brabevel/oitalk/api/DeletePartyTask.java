/*
 * Runs after a successful secession response: it deletes the party for the listener's partyId and
 * userId from the local database, then reports the stored success flag, code and message to the
 * listener's callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeletePartyTask implements Runnable {

    final SecessionPartyListener listener;
    final boolean success;
    final int code;
    final String message;

    DeletePartyTask(SecessionPartyListener listener, boolean success, int code, String message) {
        this.listener = listener;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // The delete runs before the callback, so the caller is notified only after the local
        // party is gone.
        DBManager.getInstance().deleteParty(this.listener.partyId, this.listener.userId, true);
        Callbacks.Callback3 callback = this.listener.callback;
        if (callback != null) {
            callback.onDone(this.listener.apiClient.toResultCode(this.success), this.code, this.message);
        }

    }
}
