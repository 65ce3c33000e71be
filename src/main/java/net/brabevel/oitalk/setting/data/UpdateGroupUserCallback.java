/*
 * Completes the chain that starts with a successful parking settings request. It reloads the group
 * user from the database and reports MSG_ID_ISSUE_DONE with the formatted safe number, without
 * inspecting the update result.
 */
package net.brabevel.oitalk.setting.data;

import net.brabevel.common.util.Callbacks;

class UpdateGroupUserCallback implements Callbacks.Callback1 {
    final String message;
    final ParkingSettingsCallback parent;

    UpdateGroupUserCallback(ParkingSettingsCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void onDone(int result) {
        this.parent.chrModel.groupUser = this.parent.chrModel.fetchGroupUser(this.parent.groupUserId, this.parent.groupId);
        if (this.parent.chrModel.listener != null) {
            this.parent.chrModel.listener.onParkingPhoneDone(true, 0, CHRModel.MSG_ID_ISSUE_DONE, this.message, this.parent.chrModel.getRequestCode());
        }
    }
}
