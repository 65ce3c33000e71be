/*
 * Runnable that applies a fetched message to the local database and then reports it. The last list
 * element is taken as the message. If it is flagged deleted, its row is removed by _id; otherwise
 * it is inserted inside a transaction. The callback then receives the message, or null when the
 * list was empty.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.database.DBManager;

class MessageSaver implements Runnable {
    final MessageListener listener;
    final List list;
    final boolean success;
    MessageSaver(MessageListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        Message data = null;
        for (int i = 0; i < list.size(); i++) {
            data = ((Message) list.get(i));
        }
        if (data != null) {
            if (!data.deleted) {
                try {
                    DBManager.getInstance().beginTransaction();
                    DBManager.getInstance().insertMessage(data, false);
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    // In a finally block, so the transaction begun above is ended even when the
                    // insert throws.
                    DBManager.getInstance().endTransaction();
                }
            } else {
                try {
                    DBManager.getInstance().deleteMessage(data._id);
                } catch (Exception e) {
                    // Exceptions from the delete are printed and swallowed, so the callback below
                    // still runs.
                    e.printStackTrace();
                }
            }
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
        }
    }
}
