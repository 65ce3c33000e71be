/*
 * Keeps the state of a parking registration screen and sends the registration to the server. There
 * are two entry modes. A ShopCode passed in the "data" extra means joining through a code, and a
 * "group_id" extra means an existing group whose group user is cloned from GroupDB. init or
 * restoreInstanceState must run first, because every other method reads the fields they fill, and
 * both end by calling the listener's onInitDone. register picks one of three request chains:
 * addShop, agree, or updateParkingPhone alone. Each chain refreshes group data and ends with
 * exactly one listener callback, either onRegistDone or onError.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.retrofit.data.CarData;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.ParkingSMSDB;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationContract;
import net.brabevel.oitalk.webview.Meta;

public class ParkingRegistrationModel extends BaseModel<ParkingRegistrationContract.OnParkingRegistrationListener> {
    /**
     * Only set when the screen was opened with a ShopCode. Its presence makes getId, getName,
     * getGroupUser and register follow the code-join path instead of the group path.
     */
    private ShopCode shopCode = null;
    private String groupId;
    /**
     * Used only when shopCode is null. It is a clone of the cached group's user, or a new one,
     * with any photo and name from the extras applied.
     */
    private GroupUser groupUser;
    /**
     * Parts of a code that getCode joins when the whole code string is empty.
     */
    private List<String> codes;
    private String code;
    private String carNum;
    private String inviter;
    private List<String> deptIds;
    private String etc0;
    private String phoneNum;
    private Group group;
    /**
     * Read from the "is_join" extra and saved and restored with the state; nothing here changes
     * it.
     */
    private boolean join;

    public ParkingRegistrationModel(Context context) {
        super(context);
    }

    /**
     * Sends the code-join request. When the group user's photo is the account's own photo, the
     * thumbnail is downloaded first and then the full image, and their returned paths replace the
     * photo URLs. If the thumbnail download fails, the photo is dropped and the request goes
     * without it. If only the full image fails, the photo is also dropped, which discards the
     * thumbnail path set just before. In every branch, addShopRequest runs exactly once.
     */
    public void addShop() {
        // The values are read before the downloads start, so the request uses the car number,
        // phone and code as they were when register was called.
        String id = getId();
        String carNum = getCarNum();
        String phoneNum = this.phoneNum;
        String code = getCode();

        if (isSameAccountPhoto(getThumbUrl(), getUrl())) {
            downloadImage(getThumbUrl(), getThumbWidth(), getThumbHeight(), (int resultCode, Object data) -> {
                Account groupUser = getGroupUser();
                if (resultCode == 0) {
                    if (groupUser.photo == null) {
                        getGroupUser().photo = new Photo();
                    }

                    getGroupUser().photo.thumb_url = (String) data;

                    downloadImage(getUrl(), getWidth(), getHeight(), (int r, Object d) -> {
                        if (r == 0) {
                            getGroupUser().photo.url = (String) d;
                        } else {
                            getGroupUser().photo = null;
                        }

                        addShopRequest(id, carNum, phoneNum, code, deptIds, etc0, getGroupUser().getName(),
                                getGroupUser().photo, getInviter(), needsThumbSync(), isPhotoChanged());
                    });
                } else {
                    groupUser.photo = null;

                    addShopRequest(id, carNum, phoneNum, code, deptIds, etc0, getGroupUser().getName(),
                            getGroupUser().photo, getInviter(), needsThumbSync(), isPhotoChanged());
                }
            });
        } else {
            addShopRequest(id, carNum, phoneNum, code, deptIds, etc0, getGroupUser().getName(),
                    getGroupUser().photo, getInviter(), needsThumbSync(), isPhotoChanged());
        }
    }

    /**
     * Accepts an existing group that is not yet agreed, by way of updateGroupUser. It handles the
     * account's own photo with the same two-step download as addShop. A photo that differs from
     * the account's is first passed to the reduce worker. Any other case sends the current photo
     * unchanged.
     */
    public void agree() {
        if (isSameAccountPhoto(getThumbUrl(), getUrl())) {
            downloadImage(getThumbUrl(), getThumbWidth(), getThumbHeight(), (int resultCode, Object data) -> {
                if (resultCode == 0) {
                    GroupUser groupUser = getGroupUser();
                    if (groupUser.photo == null) {
                        groupUser.photo = new Photo();
                    }

                    groupUser.photo.thumb_url = (String) data;

                    downloadImage(getUrl(), getWidth(), getHeight(), (int r, Object d) -> {
                        if (r == 0) {
                            groupUser.photo.url = (String) d;
                        } else {
                            groupUser.photo = null;
                        }

                        updateGroupUser(groupId, groupUser, getCarNum(), phoneNum, needsThumbSync(), isPhotoChanged(), deptIds, "", "", "", etc0, "", "");
                    });
                } else {
                    getGroupUser().photo = null;

                    updateGroupUser(groupId, getGroupUser(), getCarNum(), phoneNum, needsThumbSync(), isPhotoChanged(), deptIds, "", "", "", etc0, "", "");
                }
            });
        } else if (isPhotoChanged()) {
            // The reduce worker gets the cache directory, the current full URL and 1920 by 1920
            // limits. Only a non-empty first result replaces photo.url; an empty or null list
            // keeps the old URL, and the update is still sent.
            ReduceSizeOfImageWorkerV2.getInstance().gets(new ReduceSizeOfImageWorkerV2.Item(getAppContext().getCacheDir().getPath(), getUrl(), 1920, 1920, list -> {
                if (list != null && !list.isEmpty()) {
                    if (!isEmpty(list.get(0))) {
                        if (getGroupUser().photo == null) {
                            getGroupUser().photo = new Photo();
                        }

                        getGroupUser().photo.url = list.get(0);
                    }
                }

                updateGroupUser(groupId, getGroupUser(), getCarNum(), phoneNum, needsThumbSync(), isPhotoChanged(), deptIds, "", "", "", etc0, "", "");
            }));
        } else {
            updateGroupUser(groupId, getGroupUser(), getCarNum(), phoneNum, needsThumbSync(), isPhotoChanged(), deptIds, "", "", "", etc0, "", "");
        }
    }

    public String getCarNum() {
        // Trims surrounding spaces, so "  12AB " becomes "12AB". A null value becomes "", which
        // lets callers test emptiness without a null check.
        return carNum != null ? carNum.trim() : "";
    }

    /**
     * A non-empty code wins. With no parts, the possibly null or empty code is returned as is.
     * Otherwise the parts are joined with no separator, so ["AB", "12"] gives "AB12".
     */
    public String getCode() {
        // The code-input and service-selection screens hand the code on in parts ("codes").
        return !isEmpty(code) || codes == null ? code : TextUtils.join("", codes);
    }

    /**
     * The checks run in a fixed order and only the first failing check's code is returned. An
     * empty car number gives -100025 before validity is ever tested, an invalid one gives -100026,
     * and a missing phone gives -100027. A return of 0 means registration may proceed.
     */
    public int getError() {
        if (isEmpty(getCarNum())) {
            return -100025;
        }

        if (!isValidCarNum()) {
            return -100026;
        }

        if (isEmpty(phoneNum)) {
            return -100027;
        }

        return 0;
    }

    /**
     * In code-join mode it creates an empty GroupUser on the ShopCode when there is none, so the
     * photo paths written in addShop have a target. In group mode it returns the field, which
     * stays null if init never set it.
     */
    public GroupUser getGroupUser() {
        if (shopCode != null) {
            if (shopCode.group_user == null) {
                shopCode.group_user = new GroupUser();
            }

            return shopCode.group_user;
        }

        return groupUser;
    }

    /**
     * Like the other photo getters below, this returns 0 or "" when there is no group user or no
     * photo, so callers never handle null.
     */
    public int getHeight() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getHeight() : 0;
    }

    /**
     * Prefers the mobile number on the signed-in account and falls back to the device's own number
     * only when that is empty.
     */
    private void initPhoneNumber() {
        phoneNum = MyAccount.getInstance().getMobiPhone();

        if (isEmpty(phoneNum)) {
            phoneNum = DeviceUtil.getPhoneNumber(getAppContext());
        }
    }

    public String getId() {
        return shopCode != null ? shopCode.getId() : groupId;
    }

    public String getInviter() {
        return inviter;
    }

    /**
     * Looks for the current user's group-user id first on the cached group and then in GroupUserDB
     * by account id. It returns "" when neither has one.
     */
    private String getGroupUserId() {
        String id = "";
        Group group = GroupDB.getInstance().get(getId());

        if (group != null && group.group_user != null) {
            id = group.group_user._id;
        } else {
            GroupUser groupUser = GroupUserDB.getInstance().findByAccId(getId(), MyAccount.getInstance().getId());
            if (groupUser == null) {
                return id;
            }

            id = groupUser._id;
        }

        return id;
    }

    /**
     * Builds the Meta from the current state. The department list is copied, so later changes to
     * deptIds do not reach it. The phone is converted to E.164 using the SIM's country, and
     * group_code is only set when getCode is non-empty.
     */
    public Meta getMeta() {
        Meta meta = new Meta();

        meta.group_id = groupId;
        if (deptIds != null && !deptIds.isEmpty()) {
            meta.dept_ids = new ArrayList<>(deptIds);
        }

        meta.etc0 = etc0;
        meta.inviter = inviter;
        meta.car_num = getCarNum();

        if (!isEmpty(phoneNum)) {
            meta.mobi_e164 = PhoneNumberUtils.formattedNumberE164(getAppContext(), phoneNum, DeviceUtil.getSimNation(getAppContext()));
        }

        if (!isEmpty(getCode())) {
            meta.group_code = getCode();
        }

        return meta;
    }

    /**
     * Uses the ShopCode's name before the cached group's, and turns a missing name into "".
     */
    public String getName() {
        String name = "";

        if (shopCode != null) {
            name = shopCode.getName();
        } else if (group != null) {
            name = group.getName();
        }

        return !isEmpty(name) ? name : "";
    }

    /**
     * Formats the stored phone in national form for the SIM's country.
     */
    public String getNationPhoneNumber() {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNum, DeviceUtil.getSimNation(getAppContext()));
    }

    public ShopCode getShopCode() {
        return shopCode;
    }

    public int getThumbHeight() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getThumbHeight() : 0;
    }

    public String getThumbUrl() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getThumbUrl() : "";
    }

    public int getThumbWidth() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getThumbWidth() : 0;
    }

    public String getUrl() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getUrl() : "";
    }

    public int getWidth() {
        Photo photo = getGroupUser() != null ? getGroupUser().photo : null;
        return photo != null ? photo.getWidth() : 0;
    }

    /**
     * Reads every extra and then, for the group path, loads the group and prepares a clone of its
     * user. The "photo" and "name" extras override the clone's values, so edits here never touch
     * the group object held by GroupDB. The phone always comes from the account or device, because
     * there is no extra for it.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);

        Serializable serializable = intent.getSerializableExtra("data");
        if (serializable instanceof ShopCode) {
            shopCode = (ShopCode) serializable;
        }

        groupId = getIntentStr(intent, "group_id");
        codes = getStringArrayListExtra(intent, "codes");
        code = getIntentStr(intent, "code");
        inviter = getIntentStr(intent, "inviter");
        deptIds = getStringArrayListExtra(intent, "dept_ids");
        etc0 = getIntentStr(intent, "etc0");
        join = getIntentBoolean(intent, "is_join", false);

        if (!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);

            try {
                // A group with no cached user gets an empty GroupUser, so the photo and name can
                // still be applied.
                groupUser = group != null && group.group_user != null ? group.group_user.clone() : new GroupUser();

                serializable = intent.getSerializableExtra("photo");
                if (serializable instanceof Photo) {
                    groupUser.photo = (Photo) serializable;
                }

                String name = getIntentStr(intent, "name");
                if (!isEmpty(name)) {
                    groupUser.name = name;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        initPhoneNumber();

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * The ShopCode's answer wins. With neither a ShopCode nor a cached group the result is false.
     */
    public boolean isApartment() {
        if (shopCode != null) {
            return shopCode.isApartment();
        } else if (group != null) {
            return group.isApartment();
        }

        return false;
    }

    /**
     * Checks the cached group only. A group missing from GroupDB counts as not agreed, which sends
     * register to agree.
     */
    private boolean isAgree() {
        Group group = GroupDB.getInstance().get(getId());
        return group != null && group.isAgree();
    }

    public boolean isJoin() {
        return join;
    }

    /**
     * The type comes from the ShopCode or else the cached group. With neither, "" is passed to
     * Group.isNorType.
     */
    public boolean isNorType() {
        String type = "";

        if (shopCode != null) {
            type = shopCode.type;
        } else if (group != null) {
            type = group.type;
        }

        return Group.isNorType(type);
    }

    /**
     * In code-join mode the ShopCode's own flags decide. For a cached apartment group the setting
     * is looked up in ParkingSMSDB by groupId, and a missing record counts as disabled.
     */
    public boolean isParkingSMSEnabled() {
        if (shopCode != null) {
            return shopCode.isApartment() && shopCode.isParkingSMSEnabled();
        } else if (group != null && group.isApartment()) {
            ParkingSMS parkingSMS = ParkingSMSDB.getInstance().getParkingSMSGroup(groupId);
            return parkingSMS != null && parkingSMS.isEnabled();
        }

        return false;
    }

    /**
     * True when either the car number or the phone is still empty.
     */
    public boolean isRegistorNext() {
        return isEmpty(getCarNum()) || isEmpty(phoneNum);
    }

    public boolean isValidCarNum() {
        return Utils.isValidCarNum(getCarNum());
    }

    /**
     * Code-join goes through addShop. A group not yet agreed goes through agree. An agreed group
     * only needs its parking phone and car number updated.
     */
    public void register() {
        if (shopCode != null) {
            addShop();
        } else if (!isAgree()) {
            agree();
        } else {
            updateParkingPhone(getId(), getGroupUserId(), true, getCarNum(), phoneNum);
        }
    }

    /**
     * Mirrors init but reads the keys written by saveInstanceState. It also restores car_num and
     * recv_phone_num, which init never reads. The account or device number is used only when no
     * phone was saved, so a number the user edited survives recreation.
     */
    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        Serializable serializable = savedInstanceState.getSerializable("data");
        if (serializable instanceof ShopCode) {
            shopCode = (ShopCode) serializable;
        }
        groupId = savedInstanceState.getString("group_id", "");
        codes = getStringArrayList(savedInstanceState, "codes");
        code = savedInstanceState.getString("code", "");
        inviter = savedInstanceState.getString("inviter", "");
        deptIds = getStringArrayList(savedInstanceState, "dept_ids");
        etc0 = savedInstanceState.getString("etc0", "");
        carNum = savedInstanceState.getString("car_num", "");
        phoneNum = savedInstanceState.getString("recv_phone_num", "");
        join = savedInstanceState.getBoolean("is_join", false);

        if (!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);

            try {
                groupUser = group != null && group.group_user != null ? group.group_user.clone() : new GroupUser();

                serializable = savedInstanceState.getSerializable("photo");
                if (serializable instanceof Photo) {
                    groupUser.photo = (Photo) serializable;
                }

                String name = savedInstanceState.getString("name", "");
                if (!isEmpty(name)) {
                    groupUser.name = name;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        if (isEmpty(phoneNum)) {
            initPhoneNumber();
        }

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * The group user's name and photo are saved separately, because the clone is rebuilt from
     * GroupDB on restore. In code-join mode the ShopCode's own group user is carried inside the
     * serialized ShopCode.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        if (shopCode != null) {
            outState.putSerializable("data", shopCode);
        }

        if (!isEmpty(groupId)) {
            outState.putString("group_id", groupId);
        }

        if (codes != null && !codes.isEmpty()) {
            outState.putStringArrayList("codes", (ArrayList<String>) codes);
        }

        if (code != null) {
            outState.putString("code", code);
        }

        if (inviter != null) {
            outState.putString("inviter", inviter);
        }

        if (deptIds != null && !deptIds.isEmpty()) {
            outState.putStringArrayList("dept_ids", (ArrayList<String>) deptIds);
        }

        outState.putString("etc0", etc0);
        outState.putString("car_num", carNum);
        outState.putString("recv_phone_num", phoneNum);
        outState.putBoolean("is_join", join);

        if (groupUser != null) {
            if (!isEmpty(groupUser.getName())) {
                outState.putString("name", groupUser.getName());
            }

            if (groupUser.photo != null) {
                outState.putSerializable("photo", groupUser.photo);
            }
        }
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    /**
     * Values equal to the stored phone once hyphens are removed are ignored, so "010-1234-5678"
     * does not replace "01012345678" and the stored form is kept.
     */
    public void setRecvPhoneNum(String recvPhoneNum) {
        if (isSamePhone(recvPhoneNum)) {
            return;
        }

        phoneNum = recvPhoneNum;
    }

    /**
     * Drops the ShopCode and empties both lists before the base class clean-up.
     */
    @Override
    public void uninit() {
        shopCode = null;

        if (codes != null) {
            codes.clear();
        }
        codes = null;

        if (deptIds != null) {
            deptIds.clear();
        }
        deptIds = null;

        super.uninit();
    }

    /**
     * Request chain for joining by code. A failed addShop reports the int in data, or -1 when
     * there is none. On success the group list is refreshed. If that refresh fails, registration
     * is still reported as done with the returned group user's id, or "" when none came back.
     */
    private void addShopRequest(final String id, final String carNum,
                                final String recvPhoneNum, String code, List<String> deptIds, String etc0, String name, Photo photo, String inviter, boolean needsThumbSync, boolean isPhotoChanged) {
        ApiClient.getInstance().addShop(code, deptIds, etc0, name, photo, inviter, needsThumbSync, isPhotoChanged, (int resultcode, Object data) -> {
            if (resultcode != 0) {
                if (getListener() != null) {
                    getListener().onError(data != null ? (int) data : -1);
                }

                return;
            }

            final GroupUser groupUser = data != null ? (GroupUser) data : null;

            ApiClient.getInstance().getGroups("", "", (int r, Object d) -> {
                if (r != 0) {
                    if (getListener() == null) {
                        return;
                    }

                    getListener().onRegistDone(id, groupUser != null ? groupUser._id : "");

                    return;
                }

                // Without both a car number and a phone there is nothing to register for parking,
                // so only the single group is refreshed before finishing.
                if (isEmpty(carNum) || isEmpty(recvPhoneNum)) {
                    ApiClient.getInstance().getGroup(id, false, true, (int rst, Object s) -> {
                        if (getListener() == null) {
                            return;
                        }

                        getListener().onRegistDone(id, groupUser != null ? groupUser._id : "");
                    });

                    return;
                }

                // For groups GroupDB classes as normal or apartment, the group becomes the
                // selected one. The force-changed flag is set only when it differs from the group
                // selected before.
                if (GroupDB.getInstance().isNorOrApt(id)) {
                    PreferenceUtil.getInstance()
                            .setForceChangedGroup(!PreferenceUtil.getInstance().getSelectedGroupId().equals(id));

                    PreferenceUtil.getInstance().setSelectedGroupId(id);
                }

                updateParkingPhone(id, groupUser != null ? groupUser._id : "", true, carNum, recvPhoneNum);
            });
        });
    }

    /**
     * Refreshes the signed-in account from the server and passes the result code on. A null
     * callback is allowed.
     */
    public void syncAccount(final Callbacks.Callback1 callback) {
        ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (int resultCode, Object data) -> {
            if (callback != null) {
                callback.onDone(resultCode);
            }
        });
    }

    /**
     * Sends the agreement, then refreshes the account and the group list, and then either updates
     * the parking phone or just refreshes the group. Only a result of -1 stops the chain with
     * -100030; other codes carry on. The account refresh's result is not checked.
     */
    public void updateGroupUser(final String groupId, GroupUser grpu, final String car_num, final String recv_phone_num, final boolean needsThumbSync, final boolean isPhotoChanged,
                                final List<String> deptIds, String posName, String deptName, String deptCode, String etc0, String state, String shareAddr) {

        ApiClient.getInstance().putGroupUserAgree(grpu._id, grpu.getEmail(), grpu.getName(), grpu.mobi_phone, null, null, -1, grpu.photo, needsThumbSync, isPhotoChanged, deptIds, posName, deptName, deptCode, etc0, state, shareAddr, (int resultCode, Object data) -> {
            if (resultCode == -1) {
                if (getListener() != null) {
                    getListener().onError(-100030);
                }
                return;
            }

            syncAccount((int r) -> {
                ApiClient.getInstance().getGroups("", "", (int rr, Object d) -> {
                    if (rr != 0) {
                        if (getListener() == null) {
                            return;
                        }

                        // The group list could not be refreshed, but the agreement went through,
                        // so it is still reported as done.
                        getListener().onRegistDone(groupId, grpu._id);
                    } else {
                        if (!isEmpty(car_num) && !isEmpty(recv_phone_num)) {
                            if (GroupDB.getInstance().isNorOrApt(groupId)) {
                                PreferenceUtil.getInstance()
                                        .setForceChangedGroup(!PreferenceUtil.getInstance().getSelectedGroupId().equals(groupId));

                                PreferenceUtil.getInstance().setSelectedGroupId(groupId);
                            }

                            updateParkingPhone(groupId, grpu._id, true, car_num, recv_phone_num);
                        } else {
                            ApiClient.getInstance().getGroup(groupId, false, true, (int res, Object ret) -> {
                                if (getListener() == null) {
                                    return;
                                }

                                getListener().onRegistDone(groupId, grpu._id);
                            });
                        }
                    }
                });
            });
        });
    }

    /**
     * Shorthand that uses the current group id, the locally looked-up group-user id, the trimmed
     * car number and the stored phone.
     */
    public void updateParkingPhone(boolean isJoinable) {
        updateParkingPhone(getId(), getGroupUserId(), isJoinable, getCarNum(), phoneNum);
    }

    /**
     * Without a network connection it reports -100000 and sends nothing. Otherwise it sends one
     * car entry holding the car number and the E.164 phone. On success it refreshes the group and
     * reports done whatever the refresh returns. On failure it reports the int in data, or -1.
     */
    public void updateParkingPhone(final String group_id, final String grpu_id, final boolean isJoinable, final String car_num, final String recv_phone_num) {
        if (!NetworkUtil.isConnected(getAppContext())) {
            if (getListener() != null) {
                getListener().onError(-100000);
            }

            return;
        }

        final String recv_e164 = PhoneNumberUtils.formattedNumberE164(getAppContext(), recv_phone_num, DeviceUtil.getSimNation(getAppContext()));
        final List<CarData> car_datas = new ArrayList<>();
        car_datas.add(new CarData("ok", car_num, recv_e164));

        ApiClient.getInstance().putParkingPhone(grpu_id, isJoinable, car_datas, (int resultCode, Object data) -> {
            if (resultCode == 0) {
                ApiClient.getInstance().getGroup(group_id, false, true, (int r, Object d) -> {
                    if (getListener() == null) {
                        return;
                    }

                    getListener().onRegistDone(group_id, grpu_id);
                });

            } else {
                if (getListener() != null) {
                    getListener().onError(data != null ? (int) data : -1);
                }
            }
        });
    }

    /**
     * True when the account has a thumbnail but the group user's photo has none, or there is no
     * photo at all.
     */
    private boolean needsThumbSync() {
        String accountThumbUrl = MyAccount.getInstance().getThumbUrl();
        final Photo photo = getGroupUser() != null ? getGroupUser().photo : null;

        return !isEmpty(accountThumbUrl) && (photo == null || isEmpty(photo.getThumbUrl()));
    }

    /**
     * Compares with hyphens removed and treats null as "", so two nulls count as the same.
     */
    private boolean isSamePhone(String phone) {
        String recvPhoneTmp = phoneNum != null ? phoneNum.replace("-", "") : "";
        String phoneTmp = phone != null ? phone.replace("-", "") : "";

        return recvPhoneTmp.equals(phoneTmp);
    }

    /**
     * Compared with the account photo using Photo.equals. Both null gives false, an account photo
     * with no group photo gives true, and a group photo with no account photo also gives true.
     */
    private boolean isPhotoChanged() {
        Photo accountPhoto = MyAccount.getInstance().get().photo;
        final Photo photo = getGroupUser() != null ? getGroupUser().photo : null;

        return ((accountPhoto == null && photo != null) || (accountPhoto != null && !accountPhoto.equals(photo)));
    }

    // Reports 0 with the downloaded path on success, -1 with the worker's code on failure.
    private void downloadImage(final String url, final int width, final int height, final Callbacks.Callback2 onDownloaded) {
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(url, width, height, (ok, resultCode, path) -> {
            if (ok) {
                if (onDownloaded != null) {
                    onDownloaded.onDone(0, path);
                }
            } else if (onDownloaded != null) {
                onDownloaded.onDone(-1, resultCode);
            }
        }));
    }

    /**
     * True only when the group user has a thumbnail, the account has a full URL, and both the
     * thumbnail and the full URL equal the account's. An empty thumbnail therefore never triggers
     * the download path.
     */
    private boolean isSameAccountPhoto(String thumbUrl, String url) {
        String accountThumbUrl = MyAccount.getInstance().getThumbUrl();
        String accountUrl = MyAccount.getInstance().getUrl();

        return !isEmpty(thumbUrl) && !isEmpty(accountUrl) && (accountThumbUrl.equals(thumbUrl) && accountUrl.equals(url));
    }
}
