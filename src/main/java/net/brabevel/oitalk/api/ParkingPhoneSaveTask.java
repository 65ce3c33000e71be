/*
 * Stores parking phone settings replies on a background thread, one transaction per item. The
 * callback runs after each item, so it fires once per item and not at all for an empty list.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class ParkingPhoneSaveTask implements Runnable {
    ParkingPhoneSettingsResponse response;
    List items;
    boolean success;

    ParkingPhoneSaveTask(ParkingPhoneSettingsResponse response, List items, boolean success) {
        this.response = response;
        this.items = items;
        this.success = success;
    }


    @Override
    public void run() {
        for (int i = 0; i < items.size(); i++) {
            Api.ParkingPhone.Data data = (Api.ParkingPhone.Data) items.get(i);
            if (data != null) {
                try {
                    DBManager.getInstance().beginTransaction();
                    if (data.group_user != null) {
                        // The group user is updated in the group only when the reply's user id
                        // equals the requesting userId; userId must be non-null here or equals
                        // throws.
                        if (response.userId.equals(data.group_user._id)) {
                            DBManager.getInstance().updateGroupUserInGroup(data.group_user);
                        }
                    }
                    // Runs for every non-null item, passing group_user even when it is null.
                    DBManager.getInstance().insertGroupUser(data.group_user, false, false);
                    if (data.group_user != null) {
                        DBManager.getInstance().addExtendCars(data.group_user.group_id, data.extend_cars, false);
                    }
                    DBManager.getInstance().setTransactionSuccessful();
                } finally {
                    DBManager.getInstance().endTransaction();
                }
            }
            if (response.callback != null) {
                // A null item skips the database but still calls back, with a null user.
                response.callback.onDone(response.apiClient.toResultCode(success), data != null ? data.group_user : null, "");
            }
        }
    }
}
