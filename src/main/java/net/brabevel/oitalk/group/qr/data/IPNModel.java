/*
 * Holds the state of a screen that joins a group from QR code numbers and registers a car number
 * and a receiving phone for it. init reads the group fields and the join data from the launching
 * Intent. It takes the receiving phone from the app's phone number and the nation code from the
 * SIM region, then calls onInitDone. registGroupAsQRCode chains four asynchronous calls: join with
 * the concatenated codes, sync the account, sync groups, then updateParkingPhone, which reports
 * through onRegistDone. updateParkingPhone(boolean) runs only that last step for a group already
 * joined.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.organization.Groups;

public class IPNModel {

    /**
     * Local error codes, all negative so they stay apart from 0, which onRegistDone uses for
     * success; updateParkingPhone sends ERR_NETWORK when the device is offline.
     */
    public static final int ERR_EMPTY_CAR_NUM = -200001;
    public static final int ERR_EMPTY_RECV_PHONE_NUM = -200002;
    public static final int ERR_INVALID_CAR_NUM = -200003;
    public static final int ERR_NETWORK = -20000;

    /**
     * Used by init to read the SIM region and by updateParkingPhone to check connectivity; uninit
     * sets it to null.
     */
    private Context context = null;

    /**
     * Null after uninit; every place that reports a result checks it first, so late API callbacks
     * report nothing.
     */
    OnIPNModelListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String type = "";

    private RequestJoin requestJoin = null;
    private Ui ui = null;

    /**
     * Both lists stay null when the Intent or its "data" bundle lacks them; registGroupAsQRCode
     * iterates codeNums, so init must have found that extra.
     */
    private List<String> deptIds = null;
    private List<String> codeNums = null;
    private String etc0 = "";

    /**
     * carNum comes only from setCarNum; recvPhone starts as the app's phone number; nationCode is
     * the region used to parse and format numbers.
     */
    private String carNum = "";
    private String recvPhone = "";
    private String nationCode = "";

    private Group group = null;

    /**
     * Set from the join response; getSafePhoneNumberE164 reads it, and updateParkingPhone(boolean)
     * tries it first.
     */
    private GroupUser groupUser = null;

    /**
     * Stays -1 until setProgressId.
     */
    private int progressId = -1;

    public IPNModel(Context context, OnIPNModelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A missing extra becomes "", so the string fields are never null after init.
     */
    private String readStringExtra(Intent intent, String key) {
        String s = intent.getStringExtra(key);
        return s == null ? "" : s;
    }

    private String toPhoneNumberE164(String phoneNum, String nationCode) {
        return DeviceUtil.getPhoneNumberE164(phoneNum, nationCode);
    }

    private boolean isStringEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public String getCarNum() {
        return carNum;
    }

    public List<String> getCodeNums() {
        return codeNums;
    }

    public List<String> getDeptIds() {
        return deptIds;
    }

    public String getEtc0() {
        return etc0;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNationCode() {
        return nationCode;
    }

    /**
     * Parses with the nation code as the default region and formats in national style; for a "US"
     * region, "+14155552671" becomes "(415) 555-2671". Empty input or a parse failure gives "".
     */
    public String getNationTypePhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        }
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(phoneNum, getNationCode());
            return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getProgressId() {
        return progressId;
    }

    public String getRecvPhone() {
        return recvPhone;
    }

    /**
     * Returns "" when no group user or parking phone is held.
     */
    public String getSafePhoneNumberE164() {
        if (groupUser != null) {
            if (groupUser.parking_phone != null) {
                return groupUser.parking_phone.safe_phone_e164;
            }
        }
        return "";
    }

    public String getType() {
        return type;
    }

    public void init(Intent intent) {
        groupId = readStringExtra(intent, "group_id");
        groupName = readStringExtra(intent, "group_name");
        type = readStringExtra(intent, "type");

        codeNums = intent.getStringArrayListExtra("code_nums");

        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("request_join");
            if (serializable != null) {
                // The cast throws ClassCastException if another Serializable type is stored under
                // this key; the same holds for "ui" below.
                requestJoin = (RequestJoin) serializable;
            }

            serializable = bundle.getSerializable("ui");
            if (serializable != null) {
                ui = (Ui) serializable;
            }

            deptIds = bundle.getStringArrayList("dept_ids");
            // Defaults to "" when the key is absent.
            etc0 = bundle.getString("etc0", "");
        }

        // Both are filled after the Intent fields so that onInitDone, called last, sees a complete
        // model.
        setRecvPhone(App.getPhoneNumber());
        nationCode = DeviceUtil.getSimRegionCode(context);

        if (listener != null) {
            listener.onInitDone();
        }
    }

    public boolean isEmptyCarNum() {
        return isStringEmpty(carNum);
    }

    public boolean isEmptyRecvPhoneNum() {
        return isStringEmpty(recvPhone);
    }

    /**
     * Exact, case-sensitive match; an empty type gives false.
     */
    public boolean isNorType() {
        return "nor".equals(type);
    }

    public boolean isValidCarNum(String carNum) {
        return CommonUtil.isValidCarNum(carNum);
    }

    public void registGroupAsQRCode() {
        // The code numbers are joined with no separator, so ["1234", "5678"] is sent as
        // "12345678".
        StringBuilder qrCode = new StringBuilder();

        // Values are copied into finals here, so setter calls made while the requests run do not
        // change what the last step sends.
        final String groupId = getGroupId();
        final String groupName = getGroupName();
        final String type = getType();

        List<String> codes = getCodeNums();
        for (int i = 0; i < codes.size(); i++) {
            qrCode.append(codes.get(i));
        }
        List<String> deptIds = getDeptIds();
        String etc0 = getEtc0();
        final String carNum = getCarNum();
        final String recvPhone = getRecvPhone();

        ApiClient.getInstance().doAddShop(qrCode.toString(), deptIds, etc0, new Callbacks.Callback3() {

            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                if (error == 0) {
                    // On success obj0 carries the new GroupUser; it is stored so
                    // getSafePhoneNumberE164 and updateParkingPhone(boolean) can use it.
                    final GroupUser user = obj0 != null ? (GroupUser) obj0 : null;
                    IPNModel.this.setGroupUser(user);

                    // The account result is not checked; group sync runs whatever it returns.
                    syncAccount(new Callbacks.Callback1() {
                        @Override
                        public void onDone(int error) {
                            syncGroups(new Callbacks.Callback2() {
                                @Override
                                public void onDone(int error, Object obj) {
                                    int errCode = 0;
                                    // The sync error code is read from obj only when the sync
                                    // failed and obj is present; otherwise it stays 0.
                                    if (error != 0 && obj != null) {
                                        errCode = (Integer) obj;
                                    }
                                    if (error == 0) {
                                        // Read from the local database after the sync, so the
                                        // record includes the group just joined.
                                        Group g = GroupDB.getInstance().get(user.group_id);
                                        Groups.addGroup(g);

                                        // The receiving phone goes in as the safe phone and the
                                        // group's emergency flag as needUpdate; justInit is false.
                                        updateParkingPhone(groupId, groupName, type, user._id, carNum, recvPhone, g.isEmergencyNoti(), false);

                                    } else if (IPNModel.this.listener != null) {
                                        // Reported with success true and the sync error code, with
                                        // an empty safe phone.
                                        listener.onRegistDone(true, groupId, groupName, type, "", false, errCode);
                                    }
                                }
                            });
                        }
                    });
                } else if (IPNModel.this.listener != null) {
                    // On a failed join obj0 holds the Integer error code; 0 is used when it is
                    // absent.
                    listener.onRegistDone(false, "", "", "", "", false, obj0 != null ? (Integer) obj0 : 0);
                }
            }
        });
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    public void setNationCode(String cc) {
        this.nationCode = cc;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void setRecvPhone(String recvPhoneNum) {
        this.recvPhone = recvPhoneNum;
    }

    /**
     * Fetches the current account and passes only its error code on.
     */
    public void syncAccount(final Callbacks.Callback1 accountCallback) {
        ApiClient.getInstance().getAccount(App.getAccountId(), new Callbacks.Callback3() {
            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                if (accountCallback != null) {
                    accountCallback.onDone(error);
                }

            }
        });
    }

    /**
     * Calls the group sync with two empty arguments and forwards the error and obj0.
     */
    public void syncGroups(final Callbacks.Callback2 groupsCallback) {
        ApiClient.getInstance().syncGroups("", "", new Callbacks.Callback3() {

            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                if (groupsCallback != null) {
                    groupsCallback.onDone(error, obj0);
                }
            }
        });
    }

    /**
     * Call when the screen goes away; callbacks still pending then find a null listener.
     */
    public void uninit() {
        context = null;
        listener = null;
    }

    /**
     * needUpdate is not sent to the server; it is passed back unchanged as the emergencyNoti
     * argument of onRegistDone. The request holds one Car made of "ok", the car number and the
     * E.164 phone.
     */
    public void updateParkingPhone(String groupId, final String groupName, String type, String groupUserId, final String carNum, String safePhone, final boolean needUpdate, boolean justInit) {
        final String groupId_ = groupId;
        final boolean emergencyNoti_ = needUpdate;
        // The phone is converted with the current nation code before the connectivity check.
        String safe_phone = toPhoneNumberE164(safePhone, getNationCode());

        List<Car> cars = new ArrayList<>();
        cars.add(new Car("ok", carNum, safe_phone));

        // Offline is reported at once with ERR_NETWORK and blank group fields, and no request is
        // made.
        if (!NetworkUtil.isConnected(context)) {
            if (listener != null ) {
                listener.onRegistDone(false, "", "", "", "", needUpdate, ERR_NETWORK);
            }
            return;
        }

        ApiClient.getInstance().parkingPhoneSettings(groupUserId, justInit, cars, new Callbacks.Callback3() {

            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                boolean success = error == 0;
                if (success) {
                    // The returned parking phone is formatted in national style for display; "" if
                    // the response has none.
                    GroupUser groupUser = obj0 != null ? (GroupUser) obj0 : null;
                    String safePhoneNumE164 = "";
                    if (groupUser != null) {
                        if (groupUser.parking_phone != null) {
                            safePhoneNumE164 = groupUser.parking_phone.safe_phone_e164;
                        }
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onRegistDone(true, groupId_, groupName, type, getNationTypePhoneNumber(safePhoneNumE164), emergencyNoti_, 0);

                } else {
                    if (listener == null) {
                        return;
                    }
                    // obj0 holds the Integer error code on failure; 0 if absent.
                    int apiErr = obj0 != null ? (Integer) obj0 : 0;
                    listener.onRegistDone(false, groupId_, groupName, type, "", emergencyNoti_, apiErr);
                }
            }
        });
    }

    /**
     * The group user is taken from the in-memory field first, then from the stored group's
     * group_user, then from the database by group id and account id. The emergency flag is false
     * when the group is not stored locally.
     */
    public void updateParkingPhone(boolean justInit) {
        String groupId = getGroupId();
        String groupName = getGroupName();
        String type = getType();
        String carNum = getCarNum();
        String recvPhone = getRecvPhone();

        Group g = GroupDB.getInstance().get(groupId);

        GroupUser user = groupUser;
        if (user == null) {
            if (g != null) {
                if (g.group_user != null) {
                    user = g.group_user;
                } else {
                    user = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
                }
            } else {
                user = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
            }
        }
        updateParkingPhone(groupId, groupName, type, user._id, carNum, recvPhone, g != null && g.isEmergencyNoti(), justInit);
    }

    public interface OnIPNModelListener {
        public void onInitDone();

        public void onRegistDone(boolean success, String groupId, String groupName, String type, String safePhone, boolean emergencyNoti, int errorCode);
    }

}
