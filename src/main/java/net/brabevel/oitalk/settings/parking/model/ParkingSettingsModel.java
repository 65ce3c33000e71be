/*
 * Holds the state behind a parking-phone settings screen for one group. It reads the group, the
 * user's membership and the SMS records from local databases, turns them into a flat list of
 * setting rows plus the section headers that divide them, and sends edits back through ApiClient.
 * init or restoreInstanceState reads the group id and mode, then reload builds sections and items,
 * calls the listener's onInitDone and, outside registration mode, starts refresh. refresh chains
 * asynchronous calls in a fixed order: the parking SMS list, the group, the group user, then
 * departments for shop-type groups, and finally rebuilds sections and items. Edits arrive through
 * setData, toggleState and setChecked, and updateParkingPhone validates the rows and sends them.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.retrofit.data.CarData;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.ParkingSMSDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;
import net.brabevel.oitalk.settings.parking.presenter.ParkingSettingsContract;
import net.brabevel.oitalk.webview.Meta;

/**
 * Model with two layouts. MODE_SETTING shows the main car, two extra cars for shop-type groups and
 * an extra-info block. MODE_REGISTRATION shows only the main car rows under a single header. Every
 * result and error reaches the presenter through the listener from getListener, and most callbacks
 * stop quietly when no listener is attached.
 */
public class ParkingSettingsModel extends BaseModel<ParkingSettingsContract.OnParkingSettingsListener> {
    public static final int MODE_SETTING = 0;
    public static final int MODE_REGISTRATION = 1;

    /**
     * Either MODE_SETTING or MODE_REGISTRATION. It is read from the intent extra "mode" or from
     * saved state, and MODE_SETTING is the default in both places.
     */
    private int mode;
    private String groupId;
    /**
     * Loaded from GroupDB in loadFromDB. It stays null when the group id is not in the database,
     * and the getters then fall back to empty strings or false.
     */
    private Group group;
    /**
     * The server copy of the user's membership. onGroupUserFetched replaces it, and isModified and
     * isDifferentFromServer use it as the baseline for comparing edited rows.
     */
    private GroupUser groupUser;
    /**
     * Headers built by buildSections: one in registration mode, four otherwise. getSections reads
     * them by index 0 to 3.
     */
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    /**
     * Rows shown on screen, each found by its _ID through findItem. Depending on the row, the
     * value is a String, a Boolean switch state or a ParkingSMS record.
     */
    private List<ParkingSettingItem> items = new ArrayList<>();
    private List<Department> departments = new ArrayList<>();
    /**
     * Ids of the departments the user has committed. Seeded from groupUser.departments, and
     * changed only when setChecked(true) copies the list-box choices in.
     */
    private HashSet<String> checkedDepartmentIds = new HashSet<>();
    /**
     * Department picker rows, rebuilt from each batch passed to addDepartments. Their checked
     * flags stay pending until setChecked commits or reverts them.
     */
    private List<LBItem> listBoxItems = new ArrayList<>();
    /**
     * updateParkingPhone sets needRefresh, and so does a result intent carrying "refresh";
     * isRefresh reports it. applyButtonVisible follows isModified after each edit.
     */
    private boolean needRefresh = false, applyButtonVisible = false;
    /**
     * Group-level SMS setting from ParkingSMSDB. isParkingSMSEnabled needs this to be present and
     * enabled, and the group to be an apartment.
     */
    private ParkingSMS parkingSms;
    /**
     * Per-car SMS records for the group, refilled in place by reloadParkingSmsList.
     * getParkingSmsId searches them by car number.
     */
    private List<ParkingSMS> parkingSmsList = new ArrayList<>();
    /**
     * Per-car SMS states for the current group user. findOrCreateParkingSms returns a matching
     * entry from here before it builds a new record.
     */
    private List<ParkingSMS> parkingSmsStates;
    /**
     * Scratch builder reused for date patterns and hint texts. Each use clears it first with
     * setLength(0).
     */
    private StringBuilder dateFormatBuilder = new StringBuilder();

    public ParkingSettingsModel(Context context) {
        super(context);
    }

    /**
     * Only the three car-number rows get a hint. Every other id gets an empty string.
     */
    public String getDefaultHint(ParkingSettingItem._ID id) {
        if (id == ParkingSettingItem._ID.CAR_NUM
                || id == ParkingSettingItem._ID.EXTEND_CAR_NUM
                || id == ParkingSettingItem._ID.EXTEND_CAR_NUM_1) {
            return getString(R.string.label_hint_car_num);
        }

        return "";
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    public String getGuideUrl() {
        return Config.getGuideUrl() + "?name=talk-parking-phone&button=false";
    }

    public List<ParkingSettingItem> getItems() {
        return items;
    }

    /**
     * Returns the group's custom "department" label, or label_group_t0 when that key is missing or
     * blank. When the group has no ui labels at all, the result is an empty string rather than
     * that fallback.
     */
    public String getLabel() {
        Ui ui = group != null ? group.ui : null;

        if (ui != null && ui.labels != null && !ui.labels.isEmpty()) {
            String label = ui.labels.get("department");
            return isEmpty(label) ? getString(R.string.label_group_t0) : label;
        }

        return "";
    }

    public List<LBItem> getListBoxItems() {
        return listBoxItems;
    }

    /**
     * Copies the group id, car number and E.164 mobile number from a single SMS record. parkingSMS
     * must not be null.
     */
    public Meta getMeta(ParkingSMS parkingSMS) {
        Meta meta = new Meta();
        meta.group_id = getGroupId();
        meta.car_num = parkingSMS.car_num;
        meta.mobi_e164 = parkingSMS.mobi_e164;
        return meta;
    }

    /**
     * On success, onParkingSmsListFetched refills parkingSmsList from ParkingSMSDB rather than
     * from the response data. The callback receives the code whether the call succeeded or not.
     */
    public void getParkingSMSList(String groupId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getParkingSmsList(groupId, (code, data) -> onParkingSmsListFetched(groupId, callback, code, data));
    }

    /**
     * Sets each header's adapter position to match the row layout built by buildItems. Each car
     * block counts as 3 rows, plus 1 when SMS rows are present. The start moves down by one when a
     * safe-phone row leads the list. Example: with a safe phone and SMS enabled in a shop-type
     * group, position starts at 1, so the headers sit at 1, 5 and 9, and the extra-info header
     * would follow at 13.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int position = hasSafePhone() ? 1 : 0, parkingSmsSize = isParkingSMSEnabled() ? 1 : 0;
        boolean sentenceEnabled = isAddInfoRequired() && (isDepartmentRequired() || isEtc0Required());
        SectionedRecyclerViewAdapter.Section section = this.sections.get(0);

        section.setPosition(position);
        sections.add(section);

        // Registration mode has only the first header, because buildSections made only one.
        if (isRegistrationMode()) {
            return sections;
        }

        if (isShopType()) {
            position += (3 + parkingSmsSize);
            section = this.sections.get(1);
            section.setPosition(position);
            sections.add(section);
            position += (3 + parkingSmsSize);
            section = this.sections.get(2);
            section.setPosition(position);
            sections.add(section);
        }
        position += (3 + parkingSmsSize);

        // The extra-info header is added only when the group asks for department or etc0
        // information and isAddInfoRequired is also true.
        if (sentenceEnabled) {
            section = this.sections.get(3);
            section.setPosition(position);
            sections.add(section);
        }

        return sections;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        mode = intent.getIntExtra("mode", MODE_SETTING);
        reload();
    }

    public boolean isApplyButtonVisible() {
        return applyButtonVisible;
    }

    /**
     * Reads the "delete" flag from a result intent, giving false for a null intent.
     */
    public boolean isDelete(Intent intent) {
        return intent != null ? intent.getBooleanExtra("delete", false) : false;
    }

    /**
     * Counts checked list-box rows whose department name passes isValidDong, and returns true as
     * soon as it finds a second one. So one dong plus any number of other departments is accepted.
     * Rows with no value, or whose id is not in the loaded departments, are skipped. Non-apartment
     * groups always get false.
     */
    public boolean isDuplicateDong() {
        if (!isApartment()) {
            return false;
        }
        Department department;
        int totalChecked = 0;

        for (LBItem listBoxItem : listBoxItems) {
            if (listBoxItem.getValue() == null) {
                continue;
            }

            department = findDepartment((String) listBoxItem.getValue());

            if (department == null || !listBoxItem.isChecked() || !isValidDong(department.name)) {
                continue;
            }

            totalChecked ++;

            if (totalChecked > 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isGuideButtonVisible() {
        return group != null ? group.isApartment() : false;
    }

    /**
     * Shown only in setting mode, for shop-type groups that are not apartments.
     */
    public boolean isMoreButtonVisible() {
        return !isRegistrationMode() && group != null && group.isShopType() && !group.isApartment();
    }

    /**
     * Finds which car the row belongs to: the main car, or extra car 0 or 1. It returns true only
     * when the group SMS service is on and parkingSmsList holds a record for that car's number.
     * For the main car, an empty receive phone falls back to the account's own mobile number. Ids
     * outside these three pairs leave carNum empty and so give false.
     */
    public boolean isNoModify(ParkingSettingItem._ID id) {
        if (!isParkingSMSEnabled()) {
            return false;
        }

        String carNum = "", mobiE164 = "";

        if (id == ParkingSettingItem._ID.CAR_NUM || id == ParkingSettingItem._ID.RECV_PHONE) {
            carNum = getCarNum();
            mobiE164 = getRecvPhoneE164();

            if (isEmpty(mobiE164)) {
                mobiE164 = MyAccount.getInstance().getMobiE164();
            }
        }
        else if (id == ParkingSettingItem._ID.EXTEND_CAR_NUM || id == ParkingSettingItem._ID.EXTEND_RECV_PHONE) {
            ExtendCar extendCar = groupUser != null && groupUser.extend_cars != null && groupUser.extend_cars.size() > 0 ? groupUser.extend_cars.get(0) : null;

            carNum = extendCar != null ? extendCar.getCarNum() : "";
            mobiE164 = extendCar != null ? extendCar.recv_phone_e164 : "";
        }
        else if (id == ParkingSettingItem._ID.EXTEND_CAR_NUM_1 || id == ParkingSettingItem._ID.EXTEND_RECV_PHONE_1) {
            ExtendCar extendCar = groupUser != null && groupUser.extend_cars != null && groupUser.extend_cars.size() > 1 ? groupUser.extend_cars.get(1) : null;

            carNum = extendCar != null ? extendCar.getCarNum() : "";
            mobiE164 = extendCar != null ? extendCar.recv_phone_e164 : "";
        }

        // findOrCreateParkingSms never returns null, so the result depends only on
        // getParkingSmsId. An empty car number always gives false.
        ParkingSMS parkingSMS = findOrCreateParkingSms(carNum, mobiE164);

        return parkingSMS != null && !isEmpty(getParkingSmsId(carNum));
    }

    public boolean isParkingSMSEnabled() {
        return group != null && group.isApartment() && parkingSms != null && parkingSms.isEnabled();
    }

    public boolean isRefresh() {
        return isRegistrationMode() || needRefresh;
    }

    public boolean isRegistrationMode() {
        return mode == MODE_REGISTRATION;
    }

    /**
     * Normalises the name with Utils.asDong before it is validated.
     */
    public boolean isValidDong(String dong) {
        return Utils.isValidDong(Utils.asDong(dong));
    }

    /**
     * Starts the chain getParkingSMSList, refreshGroup, onGroupLoaded, fetchGroupUser, then
     * onParkingSettingsSynced. The group id is copied here and passed down each step. A null
     * callback makes the last step call the listener's onSyncDone instead.
     */
    public void refresh(Callbacks.Callback0 callback) {
        String groupId = this.groupId;
        // refreshGroup runs whatever code the SMS list fetch returns. The code is passed along but
        // not checked.
        getParkingSMSList(groupId, code -> refreshGroup(groupId, callback, code));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        groupId = savedInstanceState.getString("group_id", "");
        mode = savedInstanceState.getInt("mode", 0);
        reload();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
        outState.putInt("mode", mode);
    }

    /**
     * Deletes the group membership on the server. onSecessionDone2 reports success, or the error
     * code from the data, using -100028 when no code is given.
     */
    public void secession() {
        ApiClient.getInstance().deleteGroup(groupId, (code, data) -> onSecessionDone2(code, data));
    }

    /**
     * Showing the apply button turns off the SMS switch on all three SMS rows, except records that
     * already have a state, which setParkingSmsEnabled leaves alone. Hiding it changes nothing
     * else.
     */
    public void setApplyButtonVisible(boolean visible) {
        applyButtonVisible = visible;

        if (visible) {
            setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                    ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
        }
    }

    /**
     * Passing true commits the list-box checks into checkedDepartmentIds and rewrites the
     * department row's text. Passing false resets each list-box row to the last committed state,
     * which cancels the pending picks.
     */
    public void setChecked(boolean ok) {
        for (LBItem listBoxItem : listBoxItems) {
            final String id = (String) listBoxItem.getValue();

            if (ok) {
                if (listBoxItem.isChecked()) {
                    checkedDepartmentIds.add(id);
                }
                else {
                    checkedDepartmentIds.remove(id);
                }
            } else {
                listBoxItem.setChecked(isChecked(id));
            }
        }

        if (ok) {
            ParkingSettingItem item = findItem(ParkingSettingItem._ID.DEPARTMENT);

            if (item != null) {
                // The text is built from DepartmentDB names. Ids that have no department there, or
                // whose name is empty, are left out.
                item.setValue(getDepartmentNames(groupId, new ArrayList<>(checkedDepartmentIds)));
            }
        }
    }

    /**
     * Handles a result intent from an edit screen. With an _ID extra, it stores the trimmed "data"
     * text in that row. Receive-phone rows are reformatted as national numbers. A car number
     * already held by another car row is refused with -100034 and the row is left unchanged.
     * Without an _ID extra, only the "refresh" flag is recorded.
     */
    public void setData(Intent data) {
        Object object = data.getSerializableExtra("_id");
        ParkingSettingItem item;
        String value;

        if (object instanceof ParkingSettingItem._ID) {
            item = findItem((ParkingSettingItem._ID) object);

            if (item == null) {
                return;
            }

            value = getIntentStr(data, "data").trim();

            if (item.getId() == ParkingSettingItem._ID.RECV_PHONE
                    || item.getId() == ParkingSettingItem._ID.EXTEND_RECV_PHONE
                    ||item.getId() == ParkingSettingItem._ID.EXTEND_RECV_PHONE_1) {
                value = PhoneNumberUtils.formattedNationalPhoneNumber(value);
            }
            else if (item.getId() == ParkingSettingItem._ID.CAR_NUM
                    || item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM
                    || item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM_1) {
                if (isDuplicateCarNum(item.getId(), value)) {
                    if (getListener() != null) {
                        getListener().onError(-100034);
                    }
                    return;
                }
            }

            item.setValue(value);

            // isModified also resets the SMS switches as a side effect, so it runs before the UI
            // refresh shows them.
            setApplyButtonVisible(isModified());

            if (getListener() != null) {
                getListener().onRefreshUi();
            }
        }
        else {
            needRefresh = data.getBooleanExtra("refresh", false);
        }
    }

    /**
     * Flips a switch row such as STATE or EXTEND_STATE. The row's value must be a Boolean, or the
     * cast fails.
     */
    public void toggleState(ParkingSettingItem._ID id) {
        BaseItem item = findItem(id);

        if (item != null) {
            item.setValue(!((boolean) item.getValue()));
            setApplyButtonVisible(isModified());

            if (getListener() != null) {
                getListener().onRefreshUi();
            }
        }
    }

    @Override
    public void uninit() {
        clearSections();
        sections = null;
        clearItems();
        items = null;
        clearDepartments();
        departments = null;
        clearCheckedDepartmentIds();
        checkedDepartmentIds = null;

        if (listBoxItems != null) {
            listBoxItems.clear();
        }

        listBoxItems = null;
        super.uninit();
    }

    /**
     * Sends the departments and etc0 for the membership. On success, onParkingPhoneUpdated passes
     * safePhone to onUpdateParkingPhoneDone, so callers give the safe phone to report, or an empty
     * string.
     */
    public void updateGroupUser(String groupUserId, String groupUserName, List<String> checkedIds, String etc0, String safePhone) {
        ApiClient.getInstance().putGroupUser(groupUserId, groupUserName, checkedIds, etc0, (code, data) -> onParkingPhoneUpdated(safePhone, code, data));
    }

    /**
     * Validates the edited rows and sends them, returning true only when a request was started. It
     * reads the main car rows, converts the phone to E.164 and maps the STATE switch to "pause" or
     * "ok". If nothing differs from the server copy, it either finishes at once through
     * onUpdateParkingPhoneDone or, for shop-type groups, may send only the extra info. Otherwise
     * it checks required fields, car and phone pairs and connectivity, gathers up to three CarData
     * entries and calls putParkingPhone.
     */
    public boolean updateParkingPhone(boolean isCallService) {
        // Set before any check, so even a failed validation leaves isRefresh true.
        needRefresh = true;
        String groupUserId = "", groupUserName = "";
        List<String> checkedIds = null;
        String etc0 = "", safePhone = "", carNum = "", mobiE164 = "";
        String state = "";
        boolean isPause = false;
        Account account = groupUser;

        if (account != null) {
            groupUserId = account._id;
            groupUserName = account.getName();
        }

        // This flag holds the shop-type check. It decides whether the extra-info checks and the
        // extra-car entries below apply.
        boolean isApartment = isShopType();

        safePhone = getNationalSafePhoneNumber();

        checkedIds = new ArrayList<>(checkedDepartmentIds);

        BaseItem item = findItem(ParkingSettingItem._ID.CAR_NUM);
        carNum = item != null ? (String) item.getValue() : "";

        item = findItem(ParkingSettingItem._ID.RECV_PHONE);
        mobiE164 = item != null ? (String) item.getValue() : "";
        // The national text typed in the row becomes E.164, using the region found from the number
        // itself, so it can be compared with the server's E.164 value.
        mobiE164 = PhoneNumberUtils.formattedNumberE164(getAppContext(), mobiE164, PhoneNumberUtils.getRegionCodeForNumber(mobiE164));

        item = findItem(ParkingSettingItem._ID.STATE);
        state = item != null && ((boolean) item.getValue()) ? "pause" : "ok";

        item = findItem(ParkingSettingItem._ID.ETC0);
        etc0 = item != null ? (String) item.getValue() : "";

        // A phone without a car number is dropped. Clearing only the car number then clears both,
        // and the -100025 check below can never trip.
        if (isEmpty(carNum) && !isEmpty(mobiE164)) {
            mobiE164 = "";
        }

        isPause = "pause".equals(state);

        // A null groupUser gives an empty list. isDifferentFromServer treats that the same as a
        // user with no extra cars.
        List<ExtendCar> extendCars = groupUser != null ? groupUser.extend_cars : new ArrayList<>();

        // No car row differs from the server, so only the extra-info update can still be sent from
        // this branch.
        if (!isDifferentFromServer(carNum, mobiE164, isPause, extendCars)) {
            if (isApartment) {
                boolean isAddInfoValid = false;

                if (isEssentialDept() && checkedIds.isEmpty()) {
                    if (getListener() != null) {
                        item = findItem(ParkingSettingItem._ID.DEPARTMENT);
                        getListener().onError(-100020, item != null ? item.getLabel() : getString(R.string.label_group_t0));
                    }
                    return false;
                }

                if (isEssentialEtc0() && isEmpty(etc0)) {
                    if (getListener() != null) {
                        item = findItem(ParkingSettingItem._ID.ETC0);
                        getListener().onError(-100024, item != null ? item.getLabel() : getString(R.string.label_etc0));
                    }
                    return false;
                }

                isAddInfoValid = isAdditionalInfoValid(checkedIds, etc0);

                if (isAddInfoValid) {
                    if (!NetworkUtil.isConnected(getAppContext())) {
                        if (getListener() != null) {
                            getListener().onError(-100000, "");
                        }
                        return false;
                    }

                    updateGroupUser(groupUserId, groupUserName, checkedIds, etc0, "");
                }
                else {
                    if (getListener() != null) {
                        getListener().onUpdateParkingPhoneDone(isRegistrationMode(), "");
                    }
                    return false;
                }
            } else {
                if (getListener() != null) {
                    getListener().onUpdateParkingPhoneDone(isRegistrationMode(), "");
                }
                return false;
            }
        }
        else {
            int code = 0;
            boolean isAddInfoValid = false;

            if (isApartment) {
                if (isEssentialDept() && checkedIds.isEmpty()) {
                    if (getListener() != null) {
                        item = findItem(ParkingSettingItem._ID.DEPARTMENT);
                        getListener().onError(-100020, item != null ? item.getLabel() : getString(R.string.label_group_t0));
                    }
                    return false;
                }

                if (isEssentialEtc0() && isEmpty(etc0)) {
                    if (getListener() != null) {
                        item = findItem(ParkingSettingItem._ID.ETC0);
                        getListener().onError(-100024, item != null ? item.getLabel() : getString(R.string.label_etc0));
                    }
                    return false;
                }

                boolean carEmpty = isEmpty(carNum), mobiE164Empty = isEmpty(mobiE164);

                // Clearing both the car number and the phone is allowed; only one of them empty is an error
                if (!carEmpty || !mobiE164Empty) {
                    // After the earlier phone clearing, only -100027 can be reached here: a car
                    // number with an empty phone. An empty car number always has an empty phone by
                    // now.
                    if (carEmpty) {
                        code = -100025;
                    }
                    else if (mobiE164Empty) {
                        code = -100027;
                    }
                }

                if (code < 0) {
                    if (getListener() != null) {
                        getListener().onError(code, "");
                    }
                    return false;
                }

                isAddInfoValid = isAdditionalInfoValid(checkedIds, etc0);
            }
            else {
                isAddInfoValid = false;
            }

            // Connectivity is checked after the field checks, so field errors are reported even
            // when offline.
            if (!NetworkUtil.isConnected(getAppContext())) {
                if (getListener() != null) {
                    getListener().onError(-100000, "");
                }
                return false;
            }

            // The main car is sent only as a complete number and phone pair. The request is still
            // sent when the list ends up empty.
            List<CarData> carDataList = new ArrayList<>();

            if (!isEmpty(carNum) && !isEmpty(mobiE164)) {
                carDataList.add(new CarData(state, carNum, mobiE164));
            }

            // Extra cars are added only for shop-type groups. buildCarData drops any car whose
            // number or phone is empty.
            if (isApartment) {
                CarData carData = buildCarData(ParkingSettingItem._ID.EXTEND_CAR_NUM, ParkingSettingItem._ID.EXTEND_RECV_PHONE, ParkingSettingItem._ID.EXTEND_STATE);

                if (carData != null) {
                    carDataList.add(carData);
                }

                carData = buildCarData(ParkingSettingItem._ID.EXTEND_CAR_NUM_1, ParkingSettingItem._ID.EXTEND_RECV_PHONE_1, ParkingSettingItem._ID.EXTEND_STATE_1);

                if (carData != null) {
                    carDataList.add(carData);
                }
            }

            // The original locals are assigned more than once, so they are not effectively final
            // and cannot be captured by the lambda. These copies can.
            String groupUserId2 = groupUserId;
            String groupUserName2 = groupUserName;
            boolean isApartment2 = isApartment;
            boolean isAddInfoValid2 = isAddInfoValid;
            String etc02 = etc0;
            String safePhone2 = safePhone;
            List<String> checkedIds2 = checkedIds;

            // isCallService goes straight to the server call. The response continues in
            // onGroupUserUpdated, which gets every value needed for the optional second request.
            ApiClient.getInstance().putParkingPhone(groupUserId, isCallService, carDataList, (code2, data) -> onGroupUserUpdated(safePhone2, isApartment2, isAddInfoValid2, groupUserId2, groupUserName2, checkedIds2, etc02, code2, data));
        }

        return true;
    }

    /**
     * Returns at once while a department sync is running. In that case callback2 is not called, so
     * the refresh chain makes no further call.
     */
    private void loadDepartments(String groupId, Callbacks.Callback2 callback2) {
        if (isSyncing()) {
            return;
        }
        executeBackgroundThread(() -> syncDepartments(groupId, callback2));
    }

    /**
     * Reads one car's number, phone and switch rows. It returns a CarData only when the number and
     * the E.164 phone are both non-empty. The switch maps true to "pause" and false to "ok".
     */
    private CarData buildCarData(ParkingSettingItem._ID carNumItem, ParkingSettingItem._ID recvPhoneItem, ParkingSettingItem._ID pauseItem) {
        BaseItem item = findItem(carNumItem);
        String carNum = item != null ? (String) item.getValue() : "";
        item = findItem(recvPhoneItem);
        String recvPhone = item != null ? (String) item.getValue() : "";
        item = findItem(pauseItem);
        recvPhone = PhoneNumberUtils.formattedNumberE164(getAppContext(), recvPhone, PhoneNumberUtils.getRegionCodeForNumber(recvPhone));
        String state = item != null && ((boolean) item.getValue()) ? "pause" : "ok";

        if (!isEmpty(carNum) && !isEmpty(recvPhone)) {
            return new CarData(state, carNum, recvPhone);
        }

        return null;
    }

    /**
     * Car number of extra car index 0 or 1. It is empty when groupUser, its list, or that index is
     * missing.
     */
    private String getExtendCarNum(int index) {
        if (groupUser == null || groupUser.extend_cars == null || groupUser.extend_cars.isEmpty())  {
            return "";
        }

        if (index >= groupUser.extend_cars.size()) {
            return "";
        }

        ExtendCar extendCar = groupUser.extend_cars.get(index);
        return extendCar != null ? extendCar.getCarNum() : "";
    }

    /**
     * Same bounds checks as getExtendCarNum, returning the extra car's E.164 receive phone.
     */
    private String getExtendRecvPhoneE164(int index) {
        if (groupUser == null || groupUser.extend_cars == null || groupUser.extend_cars.isEmpty())  {
            return "";
        }

        if (index >= groupUser.extend_cars.size()) {
            return "";
        }

        ExtendCar extendCar = groupUser.extend_cars.get(index);
        return extendCar != null ? extendCar.getRecvPhoneE164() : "";
    }

    private int getExtendCarCount() {
        if (groupUser != null && groupUser.parking_phone != null) {
            return groupUser.parking_phone.extend_car_count;
        }

        return 0;
    }

    /**
     * The result goes to onGroupUserFetched, which replaces groupUser and updates the rows before
     * calling callback2.
     */
    private void fetchGroupUser(String groupUserId, boolean isShopType, Callbacks.Callback2 callback2) {
        ApiClient.getInstance().getGroupUser(groupUserId, isShopType, true, (code, data) -> onGroupUserFetched(callback2, code, data));
    }

    private ParkingPhone getParkingPhone() {
        return getGroupUser() != null ? getGroupUser().parking_phone : null;
    }

    private String getParkingPhoneState() {
        ParkingPhone parkingPhone = getParkingPhone();
        return parkingPhone != null ? parkingPhone.getState() : "";
    }

    /**
     * Returns the id of the first record in parkingSmsList that isEquals matches to the car
     * number. It is empty when nothing matches or carNum is empty.
     */
    private String getParkingSmsId(String carNum) {
        if (parkingSmsList == null || isEmpty(carNum)) {
            return "";
        }

        for (ParkingSMS parkingSMS : parkingSmsList) {
            if (parkingSMS.isEquals(carNum)) {
                return parkingSMS._id;
            }
        }

        return "";
    }

    private String getSafePhoneE164() {
        ParkingPhone parkingPhone = getParkingPhone();
        return parkingPhone != null ? parkingPhone.getSafePhoneE164() : "";
    }

    private String getRecvPhoneE164() {
        ParkingPhone parkingPhone = getParkingPhone();
        return parkingPhone != null ? parkingPhone.getRecvPhoneE164() : "";
    }

    /**
     * Expects the row to hold a String. It returns an empty string when the row is absent, so
     * isDuplicateCarNum can compare against rows that were never built.
     */
    private String getItemValue(ParkingSettingItem._ID id) {
        BaseItem item = findItem(id);
        return item != null ? (String) item.getValue() : "";
    }

    /**
     * Registration mode gets a single settings header. Otherwise four headers are always built in
     * the order getSections indexes: main car, car 2, car 3 and extra info. The main car title
     * gets " 1" only for shop-type groups. getSections decides which headers are shown.
     */
    private void buildSections(boolean isShopType) {
        SectionedRecyclerViewAdapter.Section section;
        int colorId = R.color.color_section_bg;
        boolean ellipsizeCenter = false;

        clearSections();

        if (isRegistrationMode()) {
            sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_parking_settings), 0, -1, colorId, false, ellipsizeCenter, false));
        }
        else {
            section = new SectionedRecyclerViewAdapter.Section(getString(R.string.label_parking_car) + (isShopType ? " 1" : ""), 0, -1, colorId, false, ellipsizeCenter, false);
            sections.add(section);
            sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_parking_car) + " 2", 0, -1, colorId, false, ellipsizeCenter, false));
            sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_parking_car) + " 3", 0, -1, colorId, false, ellipsizeCenter, false));
            sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_add_info), 0, -1, colorId, false, ellipsizeCenter, false));
        }
    }

    /**
     * Order matters here: buildSections and buildItems read group and groupUser, so loadFromDB
     * must run first. The listener hears about the local data before the network refresh, and
     * registration mode skips that refresh.
     */
    private void reload() {
        loadFromDB();
        buildSections(isShopType());
        buildItems();

        if (getListener() != null) {
            getListener().onInitDone();
        }

        if (isRegistrationMode()) {
            return;
        }

        refresh(null);
    }

    /**
     * False whenever group, request_join or member_info is missing. isEtc0Required below follows
     * the same rule for the etc0 flag.
     */
    private boolean isDepartmentRequired() {
        if (group == null || group.request_join == null || group.request_join.member_info == null) {
            return false;
        }

        return group.request_join.member_info.department;
    }

    private boolean isEtc0Required() {
        if (group == null || group.request_join == null || group.request_join.member_info == null) {
            return false;
        }

        return group.request_join.member_info.etc0;
    }

    /**
     * True when the server has given the main car a safe phone. That adds a leading row, which
     * moves every section position down by one.
     */
    private boolean hasSafePhone() {
        return !isEmpty(getSafePhoneE164());
    }

    private boolean isAddInfoRequired() {
        return false;
    }

    /**
     * Compares the new number only with the other two car rows, so entering a row's own current
     * value again is not a duplicate. An empty number is never a duplicate, so several rows may be
     * blank.
     */
    private boolean isDuplicateCarNum(ParkingSettingItem._ID id, String carNum) {
        if (isEmpty(carNum)) {
            return false;
        }

        if (id == ParkingSettingItem._ID.CAR_NUM) {
            return getItemValue(ParkingSettingItem._ID.EXTEND_CAR_NUM).equals(carNum) || getItemValue(ParkingSettingItem._ID.EXTEND_CAR_NUM_1).equals(carNum);
        }
        else if (id == ParkingSettingItem._ID.EXTEND_CAR_NUM) {
            return getItemValue(ParkingSettingItem._ID.CAR_NUM).equals(carNum) || getItemValue(ParkingSettingItem._ID.EXTEND_CAR_NUM_1).equals(carNum);
        }
        else if (id == ParkingSettingItem._ID.EXTEND_CAR_NUM_1) {
            return getItemValue(ParkingSettingItem._ID.CAR_NUM).equals(carNum) || getItemValue(ParkingSettingItem._ID.EXTEND_CAR_NUM).equals(carNum);
        }

        return false;
    }

    /**
     * Pause flag of extra car index 0 or 1, with the same bounds checks as getExtendCarNum. A
     * missing car counts as not paused.
     */
    private boolean isExtendPaused(int index) {
        if (groupUser == null || groupUser.extend_cars == null || groupUser.extend_cars.isEmpty())  {
            return false;
        }

        if (index >= groupUser.extend_cars.size()) {
            return false;
        }

        ExtendCar extendCar = groupUser.extend_cars.get(index);
        return extendCar != null && extendCar.isPause();
    }

    /**
     * Compares the edited rows with the server copy in a fixed order and returns at the first
     * difference. The main car compares number, E.164 phone and pause flag. Each extra car
     * compares number, then phone only when the row has a number, then the pause switch. Example:
     * a blank extra-car row with no server car skips the phone compare, so the default mobile
     * shown in that row is not counted as a change.
     */
    private boolean isDifferentFromServer(String carNum, String phone, boolean isPause, List<ExtendCar> extendCars) {
        // 내 차량이 서버와 다른지 체크
        if (!getCarNum().equals(carNum)) {
            return true;
        }

        if (!getRecvPhoneE164().equals(phone)) {
            return true;
        }

        if (isParkingPhonePaused() != isPause) {
            return true;
        }

        // 연장 차량이 서버와 다른지 체크
        ExtendCar extendCar = extendCars != null && extendCars.size() > 0 ? extendCars.get(0) : null;

        BaseItem item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM);
        String extendCarNum = item != null ? (String) item.getValue() : "";

        if (!extendCarNum.equals(extendCar != null ? extendCar.car_num : "")) {
            return true;
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE);
        String extendPhone = item != null ? (String) item.getValue() : "";
        extendPhone = PhoneNumberUtils.formattedNumberE164(getAppContext(), extendPhone, PhoneNumberUtils.getRegionCodeForNumber(extendPhone));

        if (!isEmpty(extendCarNum)) {
            if (!extendPhone.equals(extendCar != null ? extendCar.recv_phone_e164 : "")) {
                return true;
            }
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_STATE);
        boolean extendPause = item != null ? (boolean) item.getValue() : false;

        if (extendPause != (extendCar != null ? extendCar.isPause() : false)) {
            return true;
        }

        ExtendCar extendCar1 = extendCars != null && extendCars.size() > 1 ? extendCars.get(1) : null;

        item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM_1);
        extendCarNum = item != null ? (String) item.getValue() : "";

        if (!extendCarNum.equals(extendCar1 != null ? extendCar1.car_num : "")) {
            return true;
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE_1);
        extendPhone = item != null ? (String) item.getValue() : "";
        extendPhone = PhoneNumberUtils.formattedNumberE164(getAppContext(), extendPhone, PhoneNumberUtils.getRegionCodeForNumber(extendPhone));

        if (!isEmpty(extendCarNum)) {
            if (!extendPhone.equals(extendCar1 != null ? extendCar1.recv_phone_e164 : "")) {
                return true;
            }
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_STATE_1);
        extendPause = item != null ? (boolean) item.getValue() : false;

        if (extendPause != (extendCar1 != null ? extendCar1.isPause() : false)) {
            return true;
        }

        return false;
    }

    private boolean isAdditionalInfoValid(List<String> checkedIds, String etc0) {
        return false;
    }

    private boolean isParkingPhonePaused() {
        ParkingPhone parkingPhone = getParkingPhone();
        return parkingPhone != null && parkingPhone.isPause();
    }

    private static void notifyCallback(Callbacks.Callback2 callback2, int code, Object data) {
        if (callback2 != null) {
            callback2.onDone(code, data);
        }
    }

    /**
     * Runs on a background thread. It replaces the cached departments with the server list, clears
     * the sync flag, then posts the callback to the main thread with the original code and data.
     */
    private void onDepartmentsLoaded(Object data, Callbacks.Callback2 callback2, int code) {
        clearDepartments();
        Api.DepartmentListInfo.Data departmentData = data != null ? (Api.DepartmentListInfo.Data) data : null;

        if (departmentData != null && departmentData.departments != null) {
            addDepartments(departmentData.departments);
        }

        endSyncing();
        executeMainThread(() -> notifyCallback(callback2, code, data));
    }

    /**
     * On failure it clears the sync flag and calls callback2 directly on the thread that delivered
     * the response. On success the list is applied on a background thread.
     */
    private void onDepartmentsFetched(Callbacks.Callback2 callback2, int code, Object data) {
        if (code != 0) {
            endSyncing();
            if (callback2 != null) {
                callback2.onDone(code, data);
            }
            return;
        }

        executeBackgroundThread(() -> onDepartmentsLoaded(data, callback2, code));
    }

    /**
     * Marks the sync as running and shows the cached departments at once. It then deletes the
     * group's departments and sync date from the database and requests the list with an empty
     * second argument. The in-memory cached entries stay until onDepartmentsLoaded clears and
     * replaces them.
     */
    private void syncDepartments(String groupId, Callbacks.Callback2 callback2) {
        beginSyncing();
        addDepartments(DepartmentDB.getInstance().getDepartments(groupId));

        // 부서정보 삭제
        DepartmentDB.getInstance().deleteDepartmentSyncDate(groupId);
        DepartmentDB.getInstance().deleteDepartment(groupId);

        ApiClient.getInstance().getDepartments(groupId, "", (code, data) -> onDepartmentsFetched(callback2, code, data));
    }

    private static void notifyGroupCallback(Callbacks.Callback2 callback2, int code, Object data) {
        if (callback2 != null) {
            callback2.onDone(code, data);
        }
    }

    /**
     * Only a successful response carrying a GroupUser replaces the local copy. Rows are then
     * updated in place by updateItemsFromCars before the SMS states are reloaded, so SMS rows that
     * already exist keep their old records. callback2 runs in every case.
     */
    private void onGroupUserFetched(Callbacks.Callback2 callback2, int code, Object data) {
        if (code == 0 && data instanceof GroupUser) {
            if (groupUser != null) {
                groupUser = null;
            }

            groupUser = (GroupUser) data;
            updateItemsFromCars(groupUser.extend_cars);
            parkingSmsStates = ParkingSMSDB.getInstance().getStates(groupUser._id);
        }

        if (callback2 != null) {
            callback2.onDone(code, data);
        }
    }

    /**
     * A failed fetch leaves parkingSmsList as it was. A null callback1 is allowed.
     */
    private void onParkingSmsListFetched(String groupId, Callbacks.Callback1 callback1, int code, Object data) {
        if (code == 0) {
            reloadParkingSmsList(groupId);
        }

        if (callback1 == null) {
            return;
        }

        callback1.onDone(code);
    }

    /**
     * Does nothing when no listener is attached. On error, data must be the Integer error code.
     * Shop-type groups go on to load departments before rebuilding; other groups rebuild sections
     * and items now. A non-null callback0 is called instead of the listener's onSyncDone.
     */
    private void onParkingSettingsSynced(Callbacks.Callback0 callback0, int code, Object data) {
        if (getListener() == null) {
            return;
        }

        if (code != 0) {
            getListener().onError((int) data);
            return;
        }

        if (isShopType()) {
            loadDepartments(groupId, (code2, data2) -> onSyncDone2(callback0, code2, data2));
            return;
        }

        buildSections(isShopType());
        buildItems();

        if (callback0 != null) {
            callback0.onDone();
            return;
        }

        getListener().onSyncDone();
    }

    /**
     * After the group fetch succeeds, it reloads the group-level SMS setting from the database and
     * then fetches the group user. When groupUser is null, the chain ends here without notifying
     * anyone.
     */
    private void onGroupLoaded(Callbacks.Callback0 callback0, int code, Object data) {
        if (getListener() == null) {
            return;
        }

        if (code != 0) {
            getListener().onError((int) data);
            return;
        }

        parkingSms = ParkingSMSDB.getInstance().getParkingSMSGroup(groupId);

        if (groupUser != null) {
            fetchGroupUser(groupUser._id, isShopType(), (code2, data2) -> onParkingSettingsSynced(callback0, code2, data2));
        }
    }

    /**
     * The code from the SMS list step is not used. The group is fetched in every case.
     */
    private void refreshGroup(String groupId, Callbacks.Callback0 callback0, int code) {
        getGroup(groupId, (code2, data) -> onGroupLoaded(callback0, code2, data));
    }

    private String getAgreeDate() {
        String agreeDate = getGroupUser() != null ? getGroupUser().agree_dt : "";
        if (isEmpty(agreeDate)) {
            return "";
        }

        Date date = DateUtil.formattedStrToDateSub(agreeDate);

        dateFormatBuilder.setLength(0);
        dateFormatBuilder.append("yyyy").append(getString(R.string.label_year)).append(" ").append("MM").append(getString(R.string.label_month)).append(" ").append("dd").append(getString(R.string.label_day));

        agreeDate = DateUtil.formattedDateToStr(date, dateFormatBuilder.toString());
        return agreeDate;
    }

    private String getCarNum() {
        ParkingPhone parkingPhone2 = getParkingPhone();
        return parkingPhone2 != null ? parkingPhone2.getCarNum() : "";
    }

    private String getEtc0() {
        return getGroupUser() != null ? getGroupUser().etc0 : "";
    }

    private void getGroup(String groupId, Callbacks.Callback2 callback2) {
        ApiClient.getInstance().getGroup(groupId, false, true, (code, data) -> notifyGroupCallback(callback2, code, data));
    }

    private GroupUser getGroupUser() {
        return groupUser;
    }

    /**
     * Uses the loaded groupUser first, then the group's embedded group_user. loadFromDB calls this
     * before it sets groupUser, so the first branch applies only when an earlier load already set
     * it.
     */
    private String getGroupUserId() {
        if (groupUser != null) {
            return groupUser._id;
        }

        if (group != null && group.group_user != null) {
            return group.group_user._id;
        }
        return "";
    }

    private String getNationalSafePhoneNumber() {
        return groupUser != null ? groupUser.getNationalSafePhoneNumber() : "";
    }

    /**
     * Last step for shop-type groups, run after departments load. It rebuilds sections and items
     * and notifies the same way onParkingSettingsSynced does.
     */
    private void onSyncDone2(Callbacks.Callback0 callback0, int code, Object data) {
        if (getListener() == null) {
            return;
        }

        if (code != 0) {
            getListener().onError((int) data);
            return;
        }

        buildSections(isShopType());
        buildItems();

        if (callback0 != null) {
            callback0.onDone();
            return;
        }

        getListener().onSyncDone();
    }

    private void onSecessionDone2(int code, Object data) {
        if (code == 0) {
            if (getListener() != null) {
                getListener().onSecessionDone();
            }
        }
        else {
            if (getListener() != null) {
                getListener().onError(data != null ? (int) data : -100028);
            }
        }
    }

    private boolean isApartment() {
        return group != null ? group.isApartment() : false;
    }

    private boolean isChecked(String id) {
        return checkedDepartmentIds.contains(id);
    }

    private boolean isEmptyDepts() {
        return departments == null || departments.isEmpty();
    }

    private boolean isEssentialDept() {
        return false;
    }

    private boolean isEssentialEtc0() {
        return false;
    }

    /**
     * Reports whether any row differs from the server copy, checking the main car, then extra car
     * 0, then extra car 1, and returns at the first difference. It also sets the SMS switches: a
     * difference on a car that exists on the server turns all three off, while a car found
     * unchanged turns its own switch back on. Phone rows count only when they are non-empty and
     * the car exists on the server.
     */
    private boolean isModified() {
        boolean isCarNumEmpty = isEmpty(getCarNum());
        BaseItem item = findItem(ParkingSettingItem._ID.CAR_NUM);
        String currentValue = getCarNum();

        if (item != null && !currentValue.equals(item.getValue())) {
            if (!isCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        item = findItem(ParkingSettingItem._ID.RECV_PHONE);
        // The server phone is formatted the way buildItems showed it, with the account mobile used
        // for an empty one, so an untouched row compares equal.
        currentValue = formatRecvPhone(getRecvPhoneE164(), MyAccount.getInstance().getMobiE164());
        String value = item != null ? (String) item.getValue() : "";

        if (item != null && !currentValue.equals(item.getValue()) && !isCarNumEmpty && !isEmpty(value)) {
            setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                    ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            return true;
        }

        if (!isCarNumEmpty) {
            setParkingSmsEnabled(true, ParkingSettingItem._ID.PARKING_SMS);
        }

        item = findItem(ParkingSettingItem._ID.STATE);
        if (item != null && isParkingPhonePaused() != (boolean) item.getValue()) {
            if (!isCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        // Registration mode has no extra-car rows, so checking stops after the main car.
        if (isRegistrationMode()) {
            return false;
        }

        List<ExtendCar> extendCars = groupUser != null ? groupUser.extend_cars : null;
        boolean isExtendCarNumEmpty = extendCars == null || extendCars.isEmpty();

        item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM);
        currentValue = getExtendCarNum(0);

        if ((item != null && !currentValue.equals(item.getValue()))) {
            if (!isExtendCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE);
        currentValue = formatRecvPhone(getExtendRecvPhoneE164(0), MyAccount.getInstance().getMobiE164());
        value = item != null ? (String) item.getValue() : "";

        if (item != null && !currentValue.equals(item.getValue()) && !isExtendCarNumEmpty && !isEmpty(value)) {
            setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                    ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            return true;
        }

        if (!isExtendCarNumEmpty) {
            setParkingSmsEnabled(true, ParkingSettingItem._ID.EXTEND_PARKING_SMS);
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_STATE);
        if (item != null && isExtendPaused(0) != (boolean) item.getValue()) {
            if (!isExtendCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        // For the second extra car, "empty" means the server list has fewer than two entries.
        isExtendCarNumEmpty = extendCars == null || extendCars.size() < 2;
        item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM_1);
        currentValue = getExtendCarNum(1);

        if (item != null && !currentValue.equals(item.getValue())) {
            if (!isExtendCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE_1);
        currentValue = formatRecvPhone(getExtendRecvPhoneE164(1), MyAccount.getInstance().getMobiE164());
        value = item != null ? (String) item.getValue() : "";

        if (item != null && !currentValue.equals(item.getValue()) && !isExtendCarNumEmpty && !isEmpty(value)) {
            setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                    ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            return true;
        }

        if (!isExtendCarNumEmpty) {
            setParkingSmsEnabled(true, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_STATE_1);
        if (item != null && isExtendPaused(1) != (boolean) item.getValue()) {
            if (!isExtendCarNumEmpty) {
                setParkingSmsEnabled(false, ParkingSettingItem._ID.PARKING_SMS,
                        ParkingSettingItem._ID.EXTEND_PARKING_SMS, ParkingSettingItem._ID.EXTEND_PARKING_SMS_1);
            }
            return true;
        }

        return false;
    }

    private boolean isShopType() {
        return group != null ? group.isShopType() : false;
    }

    /**
     * Result of updateGroupUser. On success it always passes true as the first argument; an error
     * with no code in the data is reported as -1.
     */
    private void onParkingPhoneUpdated(String safePhone, int code, Object data) {
        if (code == 0) {
            if (getListener() != null) {
                getListener().onUpdateParkingPhoneDone(true, safePhone);
            }
        }
        else {
            if (getListener() != null) {
                getListener().onError(data != null ? (int) data : -1, "");
            }
        }
    }

    /**
     * Any non-zero code is handled as an error here, and only code 0 proceeds as success. On that
     * path a non-null data must be a GroupUser.
     */
    private void onGroupUserUpdated(String safePhone, boolean isApartment, boolean isAddInfoValid, String groupUserId, String groupUserName, List<String> checkedIds, String etc0, int code, Object data) {
        if (code != 0) {
            if (getListener() != null) {
                getListener().onError(data != null ? (int) data : -1, getGroupName());
            }
            return;
        }

        // On success, the house-refresh preference flag is set before any further step.
        PreferenceUtil.getInstance().setHouseRefresh(true);
        String newSafePhone = data != null ? ((GroupUser) data).getNationalSafePhoneNumber() : "";

        // A safe phone that already existed is not reported again
        if (!isEmpty(safePhone)) {
            newSafePhone = "";
        }

        // The extra-info update runs as a second request only for shop-type groups where
        // isAddInfoValid was true. Its own callback then reports the new safe phone.
        if (isApartment && isAddInfoValid) {
            updateGroupUser(groupUserId, groupUserName, checkedIds, etc0, newSafePhone);
        }
        else {
            if (getListener() != null) {
                getListener().onUpdateParkingPhoneDone(true, newSafePhone);
            }
        }
    }

    /**
     * Refills the list in place from ParkingSMSDB, so references held elsewhere see the new
     * contents.
     */
    private void reloadParkingSmsList(String groupId) {
        if (parkingSmsList == null) {
            return;
        }

        parkingSmsList.clear();
        parkingSmsList.addAll(ParkingSMSDB.getInstance().gets(groupId));
    }

    /**
     * When the group is not in the database, groupUser and the SMS data are left as they were.
     * groupUser comes from GroupUserDB first, then from the copy embedded in the group. Department
     * ids are added to checkedDepartmentIds without clearing it, so a later reload merges them
     * with the ids already there.
     */
    private void loadFromDB() {
        group = GroupDB.getInstance().get(groupId);

        if (group == null) {
            return;
        }

        groupUser = GroupUserDB.getInstance().get(groupId, getGroupUserId());

        if (groupUser == null) {
            groupUser = group.group_user;
        }

        if (groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty()) {
            checkedDepartmentIds.addAll(groupUser.departments);
        }

        parkingSms = ParkingSMSDB.getInstance().getParkingSMSGroup(groupId);

        if (groupUser != null) {
            parkingSmsStates = ParkingSMSDB.getInstance().getStates(groupUser._id);
        }

        reloadParkingSmsList(groupId);
    }

    /**
     * Removes only one row, the last one with that id, scanning from the end.
     */
    private void removeItem(ParkingSettingItem._ID id) {
        for (int i = items.size() - 1; i >= 0; i --) {
            if (items.get(i).getId() == id) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Changes only rows whose value is a ParkingSMS with an empty state; records that already have
     * a state keep their enabled flag. The object is changed in place, and it may be an entry
     * shared with parkingSmsStates.
     */
    private void setParkingSmsEnabled(boolean enabled, ParkingSettingItem._ID... ids) {
        for (ParkingSettingItem._ID id : ids) {
            BaseItem item = findItem(id);

            if (item == null || !(item.getValue() instanceof ParkingSMS)) {
                continue;
            }

            ParkingSMS parkingSMS = (ParkingSMS) item.getValue();

            if (!Utils.isEmpty(parkingSMS.state)) {
                continue ;
            }

            parkingSMS.enabled = enabled;
        }
    }

    /**
     * Adds the batch to departments and re-sorts them with Department's natural order.
     * listBoxItems, however, is rebuilt from this batch alone, in the order given. The checked
     * flags come from the committed checkedDepartmentIds.
     */
    private void addDepartments(List<Department> depts) {
        if (depts == null || depts.isEmpty()) {
            return ;
        }

        departments.addAll(depts);
        sortDepartments(departments);

        if (listBoxItems != null) {
            listBoxItems.clear();

            for (Department dept : depts) {
                listBoxItems.add(new LBItem(dept.getName(), dept._id, isChecked(dept._id)));
            }
        }
    }

    /**
     * Lists with fewer than two entries are left as they are.
     */
    private void sortDepartments(List<Department> departments) {
        if (departments == null || departments.size() < 2) {
            return ;
        }

        Collections.sort(departments);
    }

    /**
     * Recreates every row from groupUser and the SMS data. The row order must match getSections:
     * optional safe phone, then the main car (number, phone, a pause switch in setting mode,
     * optional SMS), then two extra cars in the same layout for shop-type groups, then optional
     * extra-info rows. An empty receive phone is shown as the account's own mobile number in
     * national format.
     */
    private void buildItems() {
        String value = "";

        if (items == null) {
            items = new ArrayList<>();
        }

        clearItems();

        if (hasSafePhone()) {
            items.add(new ParkingSettingItem(ParkingSettingItem._ID.PARKING_SAFE_PHONE, "", value = getNationalSafePhoneNumber(), "", 0, true, false));
        }

        if (isRegistrationMode()) {
            items.add(new ParkingSettingItem(ParkingSettingItem._ID.CAR_NUM, getString(R.string.label_car_num), getCarNum(), getString(R.string.msg_empty_car_num), 1, R.color.color_text_type2, true));

            String recvPhoneE164 = getRecvPhoneE164();

            if (isEmpty(recvPhoneE164)) {
                recvPhoneE164 = MyAccount.getInstance().getMobiE164();
            }

            items.add(new ParkingSettingItem(ParkingSettingItem._ID.RECV_PHONE, getString(R.string.label_receive_number), PhoneNumberUtils.formattedNationalPhoneNumber(recvPhoneE164, PhoneNumberUtils.getRegionCodeForNumber(recvPhoneE164)), getString(R.string.msg_empty_recive_phone_num), 1, R.color.color_text_type2, true));

            if (isParkingSMSEnabled()) {
                items.add(new ParkingSettingItem(ParkingSettingItem._ID.PARKING_SMS, getString(R.string.label_parking_sms_service), findOrCreateParkingSms(getCarNum(), recvPhoneE164), "", 6, R.color.color_text_type2, false));
            }
        }
        else {
            items.add(new ParkingSettingItem(ParkingSettingItem._ID.CAR_NUM, getString(R.string.label_car_num), getCarNum(), getString(R.string.msg_empty_car_num), 2, R.color.color_text_type2, true));

            String recvPhoneE164 = getRecvPhoneE164();

            if (isEmpty(recvPhoneE164)) {
                recvPhoneE164 = MyAccount.getInstance().getMobiE164();
            }

            items.add(new ParkingSettingItem(ParkingSettingItem._ID.RECV_PHONE, getString(R.string.label_receive_number), PhoneNumberUtils.formattedNationalPhoneNumber(recvPhoneE164, PhoneNumberUtils.getRegionCodeForNumber(recvPhoneE164)), getString(R.string.msg_empty_recive_phone_num), 2, R.color.color_text_type2, true));

            items.add(new ParkingSettingItem(ParkingSettingItem._ID.STATE, getString(R.string.msg_pause_receiving_calls), isParkingPhonePaused(), "", getString(R.string.msg_parking_phone_state_pause), 3, !isEmpty(getSafePhoneE164()), false));

            if (isParkingSMSEnabled()) {
                items.add(new ParkingSettingItem(ParkingSettingItem._ID.PARKING_SMS, getString(R.string.label_parking_sms_service), findOrCreateParkingSms(getCarNum(), recvPhoneE164), "", 6, R.color.color_text_type2, false));
            }

            if (isShopType()) {
                // Relies on groupUser being set whenever the group is shop-type.
                addExtendCarItems(items, groupUser.extend_cars);
            }

            // 단지 가입 추가정보
            if (isAddInfoRequired()) {
                Ui ui = group != null ? group.ui : null;
                Map<String, String> labels = ui != null ? ui.labels : null;
                String title;

                if (isDepartmentRequired()) {
                    title = labels != null && labels.containsKey("department") ? labels.get("department") : "";

                    if (isEmpty(title)) {
                        title = getString(R.string.label_group_t0);
                    }

                    // The builder only serves as a scratch buffer here, joining the title and the
                    // "empty essential" message into the hint.
                    dateFormatBuilder.setLength(0);
                    String hintMsg = dateFormatBuilder.append(title).append(getString(R.string.err_msg_empty_essential_select)).toString();

                    value = getDepartmentNames(groupId, groupUser.departments);

                    items.add(new ParkingSettingItem(ParkingSettingItem._ID.DEPARTMENT, title, value, hintMsg, 1, R.color.color_text_type2, true));
                }

                if (isEtc0Required()) {
                    title = labels != null && labels.containsKey("etc0") ? labels.get("etc0") : "";

                    if (isEmpty(title)) {
                        title = getString(R.string.label_etc0);
                    }

                    dateFormatBuilder.setLength(0);
                    String hintMsg = dateFormatBuilder.append(title).append(getString(R.string.err_msg_empty_essential_input)).toString();

                    items.add(new ParkingSettingItem(ParkingSettingItem._ID.ETC0, title, getEtc0(), hintMsg, 1, R.color.color_text_type2, true));
                }

                if (isDepartmentRequired() || isEtc0Required()) {
                    value = group != null && group.request_join != null ? group.request_join.sentence : "";

                    if (isEmpty(value)) {
                        value = getString(R.string.msg_add_info_enter);
                    }
                    // A row with id NONE carries the group's join sentence, or msg_add_info_enter
                    // when that sentence is empty.
                    items.add(new ParkingSettingItem(ParkingSettingItem._ID.NONE, value, null, "", 4, true, false));
                }
            }
        }
    }

    /**
     * Updates the existing rows in place after a new groupUser arrives, instead of rebuilding the
     * list. The safe-phone row is added, updated or removed, and each car's number, phone and
     * pause switch are reset to the server values. A pause switch is enabled only when its car has
     * a safe phone. A newly added safe-phone row goes at the end of the list, not at the front
     * where buildItems puts it.
     */
    private void updateItemsFromCars(List<ExtendCar> extendCars) {
        ParkingSettingItem._ID id = ParkingSettingItem._ID.PARKING_SAFE_PHONE;
        BaseItem item = findItem(id);

        if (hasSafePhone()) {
            if (item == null) {
                items.add(new ParkingSettingItem(id, "", getNationalSafePhoneNumber(), "", 0, true, false));
            }
            else {
                item.setValue(getNationalSafePhoneNumber());
            }
        }
        else {
            removeItem(id);
        }

        item = findItem(ParkingSettingItem._ID.CAR_NUM);
        if (item != null) {
            item.setValue(getCarNum());
        }

        String recvPhoneE164 = getRecvPhoneE164();

        if (isEmpty(recvPhoneE164)) {
            recvPhoneE164 = MyAccount.getInstance().getMobiE164();
        }

        item = findItem(ParkingSettingItem._ID.RECV_PHONE);
        if (item != null) {
            item.setValue(PhoneNumberUtils.formattedNationalPhoneNumber(recvPhoneE164, PhoneNumberUtils.getRegionCodeForNumber(recvPhoneE164)));
        }

        ParkingSettingItem switchItem = findItem(ParkingSettingItem._ID.STATE);
        if (switchItem != null) {
            switchItem.setValue(isParkingPhonePaused());
            switchItem.setEnabled(!isEmpty(getSafePhoneE164()));
        }

        ExtendCar extendCar = extendCars != null && extendCars.size() > 0 ? extendCars.get(0) : null;
        String firstCarNum = extendCar != null ? extendCar.getCarNum() : "";
        String firstRecvPhone = extendCar != null ? extendCar.getRecvPhoneE164() : "";
        String firstSafePhone = extendCar != null ? extendCar.getSafePhoneE164() : "";
        boolean firstState = extendCar != null ? extendCar.isPause() : false;

        item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM);
        if (item != null) {
            item.setValue(firstCarNum);
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE);
        if (item != null) {
            recvPhoneE164 = firstRecvPhone;

            if (isEmpty(recvPhoneE164)) {
                recvPhoneE164 = MyAccount.getInstance().getMobiE164();
            }

            item.setValue(PhoneNumberUtils.formattedNationalPhoneNumber(recvPhoneE164, PhoneNumberUtils.getRegionCodeForNumber(recvPhoneE164)));
        }

        switchItem = findItem(ParkingSettingItem._ID.EXTEND_STATE);
        if (switchItem != null) {
            switchItem.setValue(firstState);
            switchItem.setEnabled(!isEmpty(firstSafePhone));
        }

        extendCar = extendCars != null && extendCars.size() > 1 ? extendCars.get(1) : null;
        String secondCarNum = extendCar != null ? extendCar.getCarNum() : "";
        String secondRecvPhone = extendCar != null ? extendCar.getRecvPhoneE164() : "";
        String secondSafePhone = extendCar != null ? extendCar.getSafePhoneE164() : "";
        boolean secondState = extendCar != null ? extendCar.isPause() : false;

        item = findItem(ParkingSettingItem._ID.EXTEND_CAR_NUM_1);
        if (item != null) {
            item.setValue(secondCarNum);
        }

        item = findItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE_1);
        if (item != null) {
            recvPhoneE164 = secondRecvPhone;

            if (isEmpty(recvPhoneE164)) {
                recvPhoneE164 = MyAccount.getInstance().getMobiE164();
            }

            item.setValue(PhoneNumberUtils.formattedNationalPhoneNumber(recvPhoneE164, PhoneNumberUtils.getRegionCodeForNumber(recvPhoneE164)));
        }

        switchItem = findItem(ParkingSettingItem._ID.EXTEND_STATE_1);
        if (switchItem != null) {
            switchItem.setValue(secondState);
            switchItem.setEnabled(!isEmpty(secondSafePhone));
        }
    }

    /**
     * Always adds the rows for both extra cars, left blank when the server has fewer cars. The SMS
     * rows appear only when the group SMS service is on, which gives the 3-row or 4-row blocks
     * that getSections counts.
     */
    private void addExtendCarItems(@NonNull List<ParkingSettingItem> items, List<ExtendCar> extendCars) {
        ExtendCar extendCar = extendCars != null && extendCars.size() > 0 ? extendCars.get(0) : null;
        String carNum = extendCar != null ? extendCar.getCarNum() : "";
        String recvPhoneE164 = extendCar != null ? extendCar.getRecvPhoneE164() : "";
        String safePhoneE164 = extendCar != null ? extendCar.getSafePhoneE164() : "";
        boolean state = extendCar != null ? extendCar.isPause() : false;

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_CAR_NUM, getString(R.string.label_car_num), carNum, getString(R.string.msg_empty_car_num), 2, R.color.color_text_type2, true));

        String mobiE164 = recvPhoneE164;

        if (isEmpty(mobiE164)) {
            mobiE164 = MyAccount.getInstance().getMobiE164();
        }

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE, getString(R.string.label_receive_number), PhoneNumberUtils.formattedNationalPhoneNumber(mobiE164, PhoneNumberUtils.getRegionCodeForNumber(mobiE164)), getString(R.string.msg_empty_recive_phone_num), 2, R.color.color_text_type2, true));

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_STATE, getString(R.string.msg_pause_receiving_calls), state, "", getString(R.string.msg_parking_phone_state_pause), 3, !isEmpty(safePhoneE164), false));

        if (isParkingSMSEnabled()) {
            items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_PARKING_SMS, getString(R.string.label_parking_sms_service), findOrCreateParkingSms(carNum, mobiE164), "", 6, R.color.color_text_type2, false));
        }

        extendCar = extendCars != null && extendCars.size() > 1 ? extendCars.get(1) : null;
        carNum = extendCar != null ? extendCar.getCarNum() : "";
        recvPhoneE164 = extendCar != null ? extendCar.getRecvPhoneE164() : "";
        safePhoneE164 = extendCar != null ? extendCar.getSafePhoneE164() : "";
        state = extendCar != null ? extendCar.isPause() : false;

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_CAR_NUM_1, getString(R.string.label_car_num), carNum, getString(R.string.msg_empty_car_num), 2, R.color.color_text_type2, true));

        mobiE164 = recvPhoneE164;

        if (isEmpty(mobiE164)) {
            mobiE164 = MyAccount.getInstance().getMobiE164();
        }

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_RECV_PHONE_1, getString(R.string.label_receive_number), PhoneNumberUtils.formattedNationalPhoneNumber(mobiE164, PhoneNumberUtils.getRegionCodeForNumber(mobiE164)), getString(R.string.msg_empty_recive_phone_num), 2, R.color.color_text_type2, true));

        items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_STATE_1, getString(R.string.msg_pause_receiving_calls), state, "", getString(R.string.msg_parking_phone_state_pause), 3, !isEmpty(safePhoneE164), false));

        if (isParkingSMSEnabled()) {
            items.add(new ParkingSettingItem(ParkingSettingItem._ID.EXTEND_PARKING_SMS_1, getString(R.string.label_parking_sms_service), findOrCreateParkingSms(carNum, mobiE164), "", 6, R.color.color_text_type2, false));
        }
    }

    private void clearCheckedDepartmentIds() {
        if (checkedDepartmentIds != null) {
            checkedDepartmentIds.clear();
        }
    }

    private void clearDepartments() {
        if (departments != null) {
            departments.clear();
        }
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    private void clearSections() {
        if (sections != null) {
            sections.clear();
        }
    }

    /**
     * Linear search that returns the first row with the id, or null.
     */
    private ParkingSettingItem findItem(ParkingSettingItem._ID _id) {
        for (ParkingSettingItem item : items) {
            if (item.getId() == _id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the user's stored SMS state for that car number when one exists. Otherwise it builds
     * a new record that is enabled exactly when a car number is given. Example: an empty carNum
     * gives a new disabled record carrying only the phone.
     */
    private ParkingSMS findOrCreateParkingSms(String carNum, String mobiE164) {
        ParkingSMS parkingSMS;

        if (parkingSmsStates != null && !parkingSmsStates.isEmpty()) {
            for (ParkingSMS parkingSMS2 : parkingSmsStates) {
                if (parkingSMS2.isEquals(carNum)) {
                    return parkingSMS2;
                }
            }
        }

        parkingSMS = new ParkingSMS();
        parkingSMS.enabled = !isEmpty(carNum);
        parkingSMS.car_num = carNum;
        parkingSMS.mobi_e164 = mobiE164;

        return parkingSMS;
    }

    /**
     * An empty receive phone falls back to mobiE164, and the result is formatted in national
     * format for the number's own region.
     */
    private String formatRecvPhone(String recvPhone, String mobiE164) {
        if (isEmpty(recvPhone)) {
            recvPhone = mobiE164;
        }

        recvPhone = PhoneNumberUtils.formattedNationalPhoneNumber(recvPhone, PhoneNumberUtils.getRegionCodeForNumber(recvPhone));
        return recvPhone;
    }

    /**
     * Searches only the in-memory departments, so an id that has not been loaded yet returns null.
     */
    private Department findDepartment(String id) {
        for (Department department : departments) {
            if (department._id.equals(id)) {
                return department;
            }
        }
        return null;
    }

    /**
     * Looks the names up in DepartmentDB rather than the in-memory list, skips missing or unnamed
     * departments, and joins the rest with commas. Example: ids for "A", an unnamed department and
     * "B" give "A,B".
     */
    private String getDepartmentNames(String groupId, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }

        List<Department> departments = DepartmentDB.getInstance().getDepartments(groupId, ids);

        Department dept;
        StringBuilder builder = new StringBuilder();
        int i, size = departments != null ? departments.size() : 0;

        for (i = 0; i < size; i ++) {
            dept = departments.get(i);

            if (dept == null || isEmpty(dept.name)) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(dept.name);
        }

        return builder.toString();
    }
}
