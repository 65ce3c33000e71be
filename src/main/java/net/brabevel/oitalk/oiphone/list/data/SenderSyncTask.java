/*
 * Background job started by OiCallModel.doSyncGroupSender that asks the server to sync one group's
 * senders and hands the reply to SenderSyncCallback.
 */
package net.brabevel.oitalk.oiphone.list.data;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.database.DBManager;

class SenderSyncTask implements Runnable {
    final Callbacks.Callback1 callback;
    final String groupId;
    final OiCallModel model;

    SenderSyncTask(OiCallModel model, String id, Callbacks.Callback1 callback) {
        this.model = model;
        this.groupId = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<String> list = DBManager.getInstance().getGroupOicallData(groupId);
        // Uses the second stored call-data entry, or an empty string when fewer than two exist.
        String repressentativeNumber = list.size() > 1 ? list.get(1) : "";

        ApiClient.getInstance().syncGroupSenders(groupId, repressentativeNumber, new SenderSyncCallback(this));
    }
}
