/*
 * Backs the screen shown after a parking registration completes. init takes the group id,
 * group-user id and join flag from the launching intent, and restoreInstanceState takes them from
 * saved state. Each then loads the group, the group user and that user's parking SMS state from
 * the local databases, and calls the listener's onInitDone. The getters derive display values from
 * these records and fall back to empty strings or false when a record is missing.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.ParkingSMSDB;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationCompleteContract;

public class ParkingRegistrationCompleteModel extends BaseModel<ParkingRegistrationCompleteContract.OnParkingRegistrationCompleteListener> {

    /**
     * Only these two ids and the join flag are saved. The records are looked up again from them on
     * restore.
     */
    private String groupId;
    private String groupUserId;
    private boolean joinRequested;

    private Group group;
    private GroupUser groupUser;
    private ParkingSMS parkingSms;

    public ParkingRegistrationCompleteModel(Context context) {
        super(context);
    }

    /**
     * Returns empty when there is no user or parking phone. The value serves as the car key for
     * the parking SMS lookup.
     */
    private String getCarNum() {
        if (groupUser != null && groupUser.parking_phone != null) {
            return groupUser.parking_phone.getCarNum();
        }
        return "";
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    public String getNationPhoneNumber() {
        // Formats for the SIM's nation. An empty number is passed on when no user is loaded.
        return PhoneNumberUtils.formattedNationalPhoneNumber(getSafePhoneNumber(), DeviceUtil.getSimNation(getAppContext()));
    }

    public String getSafePhoneNumber() {
        if (groupUser != null && groupUser.parking_phone != null) {
            return groupUser.parking_phone.safe_phone_e164;
        }
        return "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        groupUserId = getIntentStr(intent, "group_user_id");
        joinRequested = getIntentBoolean(intent, "is_join", false);
        Debug.trace("++++++ group id = " + groupId + ", " + groupUserId);
        group = GroupDB.getInstance().get(groupId);
        groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);
        // The parking SMS is looked up only for a found user, by its _id and car number. Otherwise
        // it stays null, so isParkingSMS returns false.
        parkingSms = groupUser != null ? ParkingSMSDB.getInstance().getState(groupUser._id, getCarNum()) : null;
        // Called last, so the listener sees every field already loaded.
        if (getListener() != null) getListener().onInitDone();
    }

    public boolean isCanDrawOverlays() {
        return Permissions.isCanDrawOverlays(getAppContext());
    }

    public boolean isEmergencyNoti() {
        return group != null && group.isEmergencyNoti();
    }

    public boolean isEmptySafePhoneNumber() {
        return isEmpty(getSafePhoneNumber());
    }

    public boolean isJoin() {
        return joinRequested;
    }

    public boolean isNorType() {
        return group != null && group.isNorType();
    }

    public boolean isParkingSMS() {
        // True only when a state record exists and is not marked rejected.
        return parkingSms != null && !parkingSms.isReject();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Missing keys become empty strings, so the lookups below get "" rather than null.
        groupId = savedInstanceState.getString("group_id", "");
        groupUserId = savedInstanceState.getString("group_user_id", "");
        joinRequested = savedInstanceState.getBoolean("is_join", false);
        group = GroupDB.getInstance().get(groupId);
        groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);
        parkingSms = groupUser != null ? ParkingSMSDB.getInstance().getState(groupUser._id, getCarNum()) : null;
        if (getListener() != null) getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outstate) {
        super.saveInstanceState(outstate);
        outstate.putString("group_id", groupId);
        outstate.putString("group_user_id", groupUserId);
        outstate.putBoolean("is_join", joinRequested);
    }

    @Override
    public void uninit() {
        // Once these are cleared, getters that read group or groupUser return empty strings or
        // false.
        group = null;
        groupUser = null;
        super.uninit();
    }
}
