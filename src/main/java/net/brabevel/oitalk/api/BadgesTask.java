/*
 * Runs on a background thread for GetBadgesListener and reports the last Api.Badges.Data in the
 * response list to the listener's callback with an empty message, or null data when the list is
 * empty.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

class BadgesTask implements Runnable {
    final GetBadgesListener listener;
    final List list;
    final boolean success;

    BadgesTask(GetBadgesListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        Api.Badges.Data data = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            data = (Api.Badges.Data) it.next();
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
        }
    }
}
