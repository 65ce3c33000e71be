/*
 * Finishes the member update that follows a car save: it reloads the member from the DB and
 * reports success with the message id and safe phone from the parent reply.
 */
package net.brabevel.oitalk.organization.service.data;

import net.brabevel.common.util.Callbacks;

class ParkingPhoneUpdateCallback implements Callbacks.Callback1 {
    final ParkingPhoneCallback parent;
    final String formattedPhone;

    ParkingPhoneUpdateCallback(ParkingPhoneCallback data, String strPhone) {
        parent = data;
        formattedPhone = strPhone;
    }

    @Override
    public void onDone(int err) {
        // Success is reported whatever err is, after the member is reloaded from the DB.
        parent.model.groupUser = parent.model.findGroupUser(parent.groupId, parent.accountId);
        if (parent.model.listener != null)
            parent.model.listener.onParkingPhoneDone(true, 0, parent.carEmpty && !parent.recvEmpty ? PCSModel.MSG_ID_ISSUE_DONE : PCSModel.MSG_ID_UPDATE_DONE, formattedPhone);
    }
}
