/*
 * Handles the server reply to the car list sent by PCSModel.updateParkingPhone, using a snapshot
 * taken when the request started. On success it stores any returned member and formats its safe
 * phone. If a shop screen's department or etc0 info still differs, it follows up with a member
 * update handled by ParkingPhoneUpdateCallback; otherwise it reports success.
 */
package net.brabevel.oitalk.organization.service.data;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.api.model.GroupUser;

class ParkingPhoneCallback implements Callbacks.Callback3 {
    final PCSModel model;
    final boolean shop;
    final List deptIds;
    /**
     * These hold whether the saved number was empty and whether the converted phone was empty when
     * the request started.
     */
    final boolean carEmpty;
    final boolean recvEmpty;
    final String accountId;
    final String groupId;

    ParkingPhoneCallback(PCSModel data, boolean bIsShop, List items, boolean bIsCarNumberEmpty, boolean bIsPhoneNumberEmpty, String strAcctId, String strGroupId) {
        model = data;
        shop = bIsShop;
        deptIds = items;
        carEmpty = bIsCarNumberEmpty;
        recvEmpty = bIsPhoneNumberEmpty;
        accountId = strAcctId;
        groupId = strGroupId;
    }

    @Override
    public void onDone(int err, Object o1, Object o2) {
        boolean bSuccess = err == 0;
        if (bSuccess) {
            //서버로부터 groupUser을 전달받은 경우에는 새로 설정하여야 한다.
            if (o1 != null)
                model.setGroupUser((GroupUser)o1);

            String safePhone = model.formatPhoneNumber(model.getSafePhoneE164(), model.getNationCode());
            BaseItem item = model.findItem(_ID.ETC0);
            String etc0 = item != null ? (String) item.getValue() : "";
            //샵 그룹에서 부서 정보가 변경되었다면 부서 정보 업데이트가 필요하다.
            if (!shop || !model.hasDeptInfoChanged(deptIds, etc0)) {
                if (model.listener != null)
                    model.listener.onParkingPhoneDone(true, 0, !model.isEmptyText(safePhone) && carEmpty && !recvEmpty ? PCSModel.MSG_ID_ISSUE_DONE : PCSModel.MSG_ID_UPDATE_DONE, safePhone);

                return;
            }

            model.updateGroupUser(model.groupUser, deptIds, etc0, new ParkingPhoneUpdateCallback(this, safePhone));
        }
        else {
            if (model.listener != null) {
                // A failure reports the code from o1, or 0 when absent, with the group name as
                // message for -4603.
                int errorCode = o1 != null ? (Integer) o1 : 0;
                model.listener.onParkingPhoneDone(bSuccess, errorCode, 0, errorCode == -4603 ? model.getGroupName() : "");
            }
        }
    }
}
