/*
 * Finishes a sender sync for one group. When the server returns data, it may register a default
 * calling number locally, and in every case it passes the state on to the task's callback.
 */
package net.brabevel.oitalk.oiphone.list.data;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

class SenderSyncCallback implements Callbacks.Callback3 {
    final SenderSyncTask syncTask;

    SenderSyncCallback(SenderSyncTask task) {
        syncTask = task;
    }

    @Override
    public void onDone(int state, Object data1, Object data2) {
        if (data1 != null) {
            List<Senders> senders = DBManager.getInstance().getOiphoneSenders(syncTask.groupId);
            Group group = GroupDB.getInstance().get(syncTask.groupId);

            // For a group of type "call", the office number is registered with the store
            // representative label, but only when it is non-empty and no senders are stored.
            if (group != null && group.type.equals("call")) {
                String storeNumber = group.office.tel_e164;

                if (!TextUtils.isEmpty(storeNumber) && senders.size() == 0) {
                    DBManager.getInstance().insertOicallRegCheck(syncTask.groupId);
                    DBManager.getInstance().insertRegPhoneNumber(syncTask.groupId, storeNumber, syncTask.model.getString(R.string.label_store_representative_number), false);
                }
            } else {
                // For any other group, the sole sender's number and name are registered when
                // exactly one exists; a group missing from GroupDB registers nothing.
                if (senders.size() == 1 && group != null) {
                    DBManager.getInstance().insertOicallRegCheck(syncTask.groupId);
                    DBManager.getInstance().insertRegPhoneNumber(syncTask.groupId, senders.get(0).phone_e164, senders.get(0).name, false);
                }
            }
        }

        // Runs whether or not data arrived, so the caller's completion fires even on failure.
        if (syncTask.callback != null) {
            syncTask.callback.onDone(state);
        }
    }
}
