/*
 * Stores the notices, schedules and timelines of a party news response for the listener's group on
 * a background thread, then passes the data to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class PartyNewsRunnable implements Runnable {
    final PartyNewsListener listener;
    final List list;
    final boolean success;

    PartyNewsRunnable(PartyNewsListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {

        Api.PartyNews.Data data  = null;
        // Only the last list item is kept. An empty list skips the insert and gives the callback
        // null.
        for (int i = 0; i < list.size(); i++)
            data = (Api.PartyNews.Data)list.get(i);

        if (data != null) {
            DBManager.getInstance().insertPartyNewsMulti(data.notices, data.schedules, data.timelines, listener.groupId, data.sync_dt);
        }

        if (listener.callback != null)
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
    }
}
