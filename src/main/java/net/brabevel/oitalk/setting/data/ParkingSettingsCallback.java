/*
 * Handles the response to a parking settings request made by CHRModel.updateParkingPhone. On
 * success it stores the returned group user and formats its safe number as the message. It
 * finishes with MSG_ID_ISSUE_DONE for nor-type groups or when department and etc0 are unchanged,
 * and otherwise chains a group user update through UpdateGroupUserCallback. On failure it reports
 * the Integer error code carried in data.
 */
package net.brabevel.oitalk.setting.data;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

class ParkingSettingsCallback implements Callbacks.Callback3 {
    /**
     * The values are captured when the request is made, so later edits in the model do not change
     * what this callback compares or saves.
     */
    final CHRModel chrModel;
    final List<String> deptIds;
    final String groupId;
    final String groupUserId;
    final boolean norType;

    ParkingSettingsCallback(CHRModel chrModel, boolean norType, List<String> deptIds, String groupUserId, String groupId) {
        this.chrModel = chrModel;
        this.norType = norType;
        this.deptIds = deptIds;
        this.groupUserId = groupUserId;
        this.groupId = groupId;
    }

    @Override
    public void onDone(int result, Object data, Object data2) {
        boolean isSuccess;
        if (result == 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        String etc0Data = "";
        if (isSuccess) {
            if (data != null) {
                // The returned user replaces the cached one first, so the safe number and the
                // change check below use the server's state.
                this.chrModel.setGroupUser((GroupUser) data);
            }
            String message = this.chrModel.formatNationalNumber(this.chrModel.getSafePhoneNumberE164(), this.chrModel.getNationCode());
            if (this.norType) {
                if (this.chrModel.listener != null) {
                    this.chrModel.listener.onParkingPhoneDone(true, 0, CHRModel.MSG_ID_ISSUE_DONE, message, this.chrModel.getRequestCode());
                    return;
                }
                return;
            }
            PCSItem etc0Item = this.chrModel.findItem(_ID.ETC0);
            if (etc0Item != null) {
                etc0Data = etc0Item.getData();
            }
            // Department and etc0 are compared against the user the server just returned, so only
            // values it did not already hold trigger the extra update.
            if (!this.chrModel.isDeptOrEtc0Changed(this.deptIds, etc0Data)) {
                if (this.chrModel.listener != null) {
                    this.chrModel.listener.onParkingPhoneDone(true, 0, CHRModel.MSG_ID_ISSUE_DONE, message, this.chrModel.getRequestCode());
                    return;
                }
                return;
            }
            this.chrModel.updateGroupUser(this.chrModel.groupUser, this.deptIds, etc0Data, new UpdateGroupUserCallback(this, message));
            return;
        }
        if (this.chrModel.listener != null) {
            int errCode = 0;
            if (data != null) {
                // On failure, data is expected to be an Integer error code. A null data gives
                // errCode 0.
                errCode = ((Integer) data).intValue();
            }
            // Only for error code -4603 is the group name passed as the message; every other error
            // sends "".
            this.chrModel.listener.onParkingPhoneDone(isSuccess, errCode, CHRModel.MSG_ID_NONE, errCode == -4603 ? this.chrModel.getGroupName() : "", this.chrModel.getRequestCode());
        }
    }
}
