/*
 * Runs after a successful party delete: it removes the party for the listener's groupId and userId
 * from the local database, then reports to the listener's callback from the same thread.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

class DeletePartyRunnable implements Runnable {
    DeletePartyResponseListener cb;
    boolean success;
    int code;
    String errorMessage;
    @Override
    public void run() {
        DBManager.getInstance().deleteParty(cb.groupId, cb.userId, false);

        if (cb.callback != null) {
            cb.callback.onDone(cb.client.toResultCode(success), code, errorMessage);
        }
    }

    DeletePartyRunnable(DeletePartyResponseListener cb, boolean success, int code, String errorMessage)
    {
        this.cb = cb;
        this.success = success;
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
