/*
 * Removes the group from the local database with DBManager.secessionGroup and then reports the
 * server's resultCode and message to the callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

class SecessionGroupTask implements Runnable {
    final SecessionGroupListener listener;
    final boolean success;
    final int resultCode;
    final String message;

    SecessionGroupTask(SecessionGroupListener listener, boolean success, int resultCode, String message) {
        this.listener = listener;
        this.success = success;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public void run() {
        // The database call comes first, so the callback runs only after the local group removal
        // has returned.
        DBManager.getInstance().secessionGroup(listener.groupId, true);
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), resultCode, message);
        }
    }
}
