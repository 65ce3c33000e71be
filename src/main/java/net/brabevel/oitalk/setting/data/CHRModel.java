/*
 * Holds the state behind a parking-call settings screen: the cached group and group user, an
 * ordered list of PCSItem rows for display, the group's department list and the user's working
 * department selection. init reads the intent extras, builds the rows from the stored group user,
 * and starts a department sync that later refreshes the department row through the listener. Edits
 * arrive through setData, setItem and setCheckedDepts. updateParkingPhone validates the rows and
 * then either updates only the department and etc0 fields or sends parking settings with a
 * ParkingSettingsCallback. Every outcome reaches the listener's onParkingPhoneDone together with
 * the stored request code.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class CHRModel {
    /**
     * Error codes are negative so that a nonzero errCode passed to onParkingPhoneDone or onError
     * can be told apart from the 0 used for success.
     */
    public static final int ERR_NETWORK = -20000;
    public static final int ERR_EMPTY_CARNUM = -20001;
    public static final int ERR_EMTPY_RECV_PHONENUM = -20002;
    public static final int ERR_EMPTY_ESSENTIAL_SELECT = -20003;
    public static final int ERR_EMPTY_ESSENTIAL_INPUT = -20004;
    public static final int ERR_DELETED_GROUP = -20005;
    public static final int ERR_EMPTY_DEPARTMENT = -20006;
    /**
     * Message ids tell the listener which success case happened: ISSUE_DONE comes after parking
     * settings were sent, UPDATE_DONE after only department or etc0 changed, and NONE covers
     * errors and no-op successes.
     */
    public static final int MSG_ID_ISSUE_DONE = 1;
    public static final int MSG_ID_UPDATE_DONE = 2;
    public static final int MSG_ID_NONE = 0;

    private Context context = null;
    /**
     * Set by buildItems from GroupDB; it stays null if the group is not cached, so the getters
     * fall back to the intent values.
     */
    private Group group = null;
    /**
     * Package-visible because ParkingSettingsCallback and UpdateGroupUserCallback read and replace
     * it directly. It is replaced after each successful save.
     */
    GroupUser groupUser = null;
    /**
     * Intent values are kept so that getGroupId, getGroupUserId and getGroupName still return
     * something when the group or user could not be loaded.
     */
    private String intentGroupId = "";
    private String intentGroupUserId = "";
    private String intentGroupName = "";
    /**
     * Region code used to parse and format the receive phone. It starts as the SIM region in init
     * and can be overridden by a "nation_code" extra in setData.
     */
    private String nationCode = "";

    /**
     * Only stored and returned for the caller through getProgressId and setProgressId.
     */
    private int progressId = -1;

    /**
     * Taken from the "request_code" extra, with 0 as the default, and passed back unchanged in
     * every onParkingPhoneDone call.
     */
    private int requestCode = 0;

    /**
     * Rows in the order buildItems adds them. findItem and setItem search this list by _ID, and
     * uninit sets it to null.
     */
    private List<PCSItem> items = new ArrayList();
    /**
     * Stays null until a syncDepartments call succeeds. After that it holds the database's
     * department list for the group, which getDeptItems and joinDepartmentNames read.
     */
    private List<Department> departments = null;
    /**
     * The working selection of department ids. Because it is a set, an id added twice counts once,
     * and iteration order is not the order of selection.
     */
    private HashSet<String> deptIds = new HashSet();

    OnCHRListener listener = null;

    /**
     * Sorts departments by ascending order value, treating a null order as 0. For example, orders
     * 3, null and 1 sort as null, 1, 3.
     */
    private final Comparator<Department> departmentOrderComparator = new Comparator<Department>() {
        @Override
        public int compare(Department p1, Department p2) {
            int order1 = p1.order != null ? p1.order.intValue() : 0;
            int order2 = p2.order != null ? p2.order.intValue() : 0;
            return order1 == order2 ? 0 : order1 > order2 ? 1 : -1;
        }
    };

    /**
     * Callbacks through which the model reports to its screen. Any of them may be skipped silently
     * when listener is null, for example after uninit.
     */
    public interface OnCHRListener {
        void onError(int errCode);

        void onInitDone();

        void onParkingPhoneDone(boolean success, int errCode, int msgId, String message, int requestCode);

        void onStartProgress();

        void onUpdateItem();
    }

    public CHRModel(Context context, OnCHRListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // True when the given departments or etc0 differ from the stored group user.
    final boolean isDeptOrEtc0Changed(List<String> deptIds, String etc0) {
        // etc0 is compared first. A null stored value counts as "", so a null stored value with an
        // empty new value is not a change.
        String prevEtc0 = readEtc0();
        if (prevEtc0 == null) {
            prevEtc0 = "";
        }
        if (!prevEtc0.equals(etc0)) {
            return true;
        }
        List<String> prevDeptIds = readDepartmentIds();
        // Compares counts and then membership only, so order does not matter. Stored ["a","b"] and
        // new ["b","a"] count as unchanged, and so do ["a","b"] and ["a","a"], because both have
        // two entries and every new id is found.
        int prevDeptIdsCount = prevDeptIds != null ? prevDeptIds.size() : 0;
        int deptIdsCount = deptIds != null ? deptIds.size() : 0;
        if (prevDeptIdsCount != deptIdsCount) {
            return true;
        }
        Iterator<String> it = deptIds.iterator();
        while (it.hasNext()) {
            String id = it.next();
            if (!prevDeptIds.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the group user's parking_phone state is exactly "pause". A missing user, a
     * missing parking phone or a null state all count as not paused.
     */
    private boolean isParkingPaused() {
        ParkingPhone parkingPhone;
        String state = "";
        if (this.groupUser != null && (parkingPhone = this.groupUser.parking_phone) != null) {
            state = parkingPhone.state;
        }
        return (state != null ? state : "").equals("pause");
    }

    /**
     * Builds the rows from the cached group and group user. The safe phone row appears only if
     * parking is not paused and the number formats to non-empty text. The car number and receive
     * phone rows always appear, and the department and etc0 rows appear only for shop-type groups
     * whose member_info asks for them.
     */
    private void buildItems(String groupId, String groupUserId) {
        Group groupById = getGroup(groupId);
        this.group = groupById;
        if (groupById != null) {
            this.groupUser = groupById.group_user;
        }
        GroupUser groupUser = this.groupUser;
        if (groupUser != null) {
            // Seeds the working selection from the stored user, so that getDeptIds reflects
            // existing departments before the user opens the picker.
            setDeptIds(groupUser.departments);
        }
        String sPhoneNum = formatPhoneNumber(getSafePhoneNumberE164());
        if (!isParkingPaused() && !isEmptyText(sPhoneNum)) {
            this.items.add(new PCSItem(0, _ID.SAFE_PHONE, "", "", sPhoneNum, "", "", -1, R.color.pcs_header_data_color, false, true, true, false));
        }
        String carNum = readCarNum();
        boolean isEmptyCarNum = isEmptyText(carNum);
        this.items.add(new PCSItem(2, _ID.CAR_NUM, getStringRes(R.string.label_parking_call), getStringRes(R.string.label_car_number), !isEmptyCarNum ? carNum : "", getStringRes(R.string.label_car_number_ex), "", getLabelColor(), getDataColor(isEmptyCarNum), false, true, true, true));
        String recvPhone = readRecvPhoneE164();
        if (isEmptyText(recvPhone)) {
            // With no saved receive number, the row falls back to the device's own phone number.
            recvPhone = DeviceUtil.getPhoneNumber(this.context);
        }
        boolean isEmptyRecvPhone = isEmptyText(recvPhone);
        this.items.add(new PCSItem(2, _ID.RECV_PHONE, getStringRes(R.string.label_parking_call), getStringRes(R.string.label_receive_number), !isEmptyRecvPhone ? formatNationalNumber(recvPhone, getNationCode()) : "", getStringRes(R.string.label_user_phone_number), "", getLabelColor(), getDataColor(isEmptyRecvPhone), false, true, false, true));
        Group group = this.group;
        // Without request_join or member_info, the method returns here. No department, etc0 or
        // trailing row is added, and syncDepartments is never called, so departments stays null.
        if (group == null || group.request_join == null || this.group.request_join.member_info == null) {
            return;
        }
        boolean showDept = this.group.isShopType() && this.group.request_join.member_info.department;
        boolean showEtc0 = this.group.isShopType() && this.group.request_join.member_info.etc0;
        Map<String, String> ui = group.ui != null ? group.ui.labels : null;
        // The group's join sentence, falling back to a string resource when it is empty. It is
        // attached to the department row only when no etc0 row follows, so it appears once on the
        // last extra row.
        String sent = group.request_join.sentence;
        if (isEmptyText(sent)) {
            sent = getStringRes(R.string.msg_request_join_sentence);
        }
        if (showDept) {
            String deptLabel = (ui == null || !ui.containsKey("department")) ? "" : ui.get("department");
            if (isEmptyText(deptLabel)) {
                deptLabel = getStringRes(R.string.label_group);
            }
            List<String> deptIdsStr = readDepartmentIds();
            String items = getDepartmentNames(groupId, deptIdsStr);
            boolean isEmptyItem = isEmptyText(items);
            this.items.add(new PCSItem(2, _ID.DEPARTMENT, getStringRes(R.string.label_more_info), deptLabel, !isEmptyItem ? items : "", "", this.group.request_join.member_info.etc0 ? "" : sent, getLabelColor(), getDataColor(isEmptyItem), false, this.group.request_join.member_info.department, true, true));
        }
        if (showEtc0) {
            String etc0Label = (ui == null || !ui.containsKey("etc0")) ? "" : ui.get("etc0");
            if (isEmptyText(etc0Label)) {
                etc0Label = getStringRes(R.string.label_etc0);
            }
            String etc0Str = readEtc0();
            boolean isEmptyEtc0 = isEmptyText(etc0Str);
            this.items.add(new PCSItem(2, _ID.ETC0, getStringRes(R.string.label_more_info), etc0Label, !isEmptyEtc0 ? etc0Str : "", "", sent, getLabelColor(), getDataColor(isEmptyEtc0), false, this.group.request_join.member_info.etc0, !this.group.request_join.member_info.department, true));
        }
        // An empty row with id NONE that closes the list.
        this.items.add(new PCSItem(1, _ID.NONE, "", "", "", "", "", -1, -1, false, false, false, false));
        final boolean finalShowDept = showDept;
        // The sync runs after the rows exist, so the callback can rewrite the DEPARTMENT row. If
        // that row was not added, setItem finds no match and only onUpdateItem fires.
        syncDepartments(groupId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                CHRModel.this.setItem(_ID.DEPARTMENT, CHRModel.this.getDepartmentNames(groupId, CHRModel.this.readDepartmentIds()));
                if (CHRModel.this.listener != null) {
                    CHRModel.this.listener.onUpdateItem();
                    // Reports ERR_EMPTY_DEPARTMENT when the department row is shown but no
                    // department list is available. This happens when the sync failed and
                    // departments is still null, or when the group has no departments.
                    if (finalShowDept && (CHRModel.this.departments == null || CHRModel.this.departments.isEmpty())) {
                        CHRModel.this.listener.onError(ERR_EMPTY_DEPARTMENT);
                    }
                }
            }
        });
    }

    final void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    private void sortDepartments(List<Department> departments) {
        Collections.sort(departments, this.departmentOrderComparator);
    }

    /**
     * Linear search of the synced list. It returns null when the list is missing or empty, or when
     * no id matches.
     */
    private Department findDepartmentById(String deptId) {
        List<Department> list = this.departments;
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (Department department : this.departments) {
            if (department != null && department._id.equals(deptId)) {
                return department;
            }
        }
        return null;
    }

    /**
     * Empty values are drawn in the hint colour and filled values in the data colour.
     */
    private int getDataColor(boolean empty) {
        return empty ? R.color.login_edit_hint_text_color : R.color.pcs_data_color;
    }

    /**
     * Looks names up in the database instead of the synced list, so it works before
     * syncDepartments finishes. Each name goes through CommonUtil.asDong, blank names are skipped
     * and the rest are comma-joined: names "A", "" and "B" yield the asDong forms of A and B
     * joined as "X,Y".
     */
    private String getDepartmentNames(String groupId, List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty()) {
            return "";
        }
        List<Department> departments = DBManager.getInstance().findDepartmentsByIds(groupId, deptIds);
        StringBuilder sb = new StringBuilder("");
        int count = departments != null ? departments.size() : 0;
        for (int i = 0; i < count; i++) {
            Department department = departments.get(i);
            if (department != null && !isEmptyText(department.name)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(CommonUtil.asDong(department.name));
            }
        }
        return sb.toString();
    }

    /**
     * Same output format as getDepartmentNames, but it resolves ids against the in-memory
     * departments list. Ids missing from that list, or any id when the list was never synced, are
     * left out.
     */
    private String joinDepartmentNames(List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        int count = deptIds.size();
        for (int i = 0; i < count; i++) {
            Department department = findDepartmentById(deptIds.get(i));
            if (department != null && !isEmptyText(department.name)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(CommonUtil.asDong(department.name));
            }
        }
        return sb.toString();
    }

    final GroupUser fetchGroupUser(String groupUserId, String groupId) {
        return DBManager.getInstance().getGroupUser(groupId, groupUserId);
    }

    private String readCarNum() {
        GroupUser groupUser = this.groupUser;
        // Returns "" when the user or its parking phone is missing. A car_num that is itself null
        // is passed through as null.
        return (groupUser == null || groupUser.parking_phone == null) ? "" : this.groupUser.parking_phone.car_num;
    }

    private List<String> readDepartmentIds() {
        GroupUser groupUser = this.groupUser;
        if (groupUser != null) {
            return groupUser.departments;
        }
        return null;
    }

    private String readEtc0() {
        GroupUser groupUser = this.groupUser;
        return groupUser != null ? groupUser.etc0 : "";
    }

    private String readRecvPhoneE164() {
        GroupUser groupUser = this.groupUser;
        return (groupUser == null || groupUser.parking_phone == null) ? "" : this.groupUser.parking_phone.recv_phone_e164;
    }

    /**
     * Turns a missing or empty extra into "", so callers never see null.
     */
    private String getIntentString(Intent data, String key) {
        String value = data.getStringExtra(key);
        return isEmptyText(value) ? "" : value;
    }

    private int getLabelColor() {
        return R.color.pcs_label_color;
    }

    /**
     * Parses the number with the given region and returns it in national format. Empty input or a
     * parse failure yields "", and that "" is what the rows show.
     */
    final String formatNationalNumber(String number, String nationCode) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, nationCode);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat = PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
            return phoneNumberUtil.format(phoneNumber, phoneNumberFormat);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String toPhoneNumberE164(String phoneNumber, String nationCode) {
        return DeviceUtil.getPhoneNumberE164(phoneNumber, nationCode);
    }

    /**
     * Unlike formatNationalNumber, this always parses with the fixed region "KR" and ignores
     * nationCode. An E.164 number with a leading "+" still parses by its own country code.
     */
    private String formatPhoneNumber(String phoneNumber) {
        if (isEmptyText(phoneNumber)) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber pn = null;
        try {
            pn = util.parse(phoneNumber, "KR");
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }
        return util.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    private String getStringRes(int resId) {
        return this.context.getString(resId);
    }

    public void clearDeptIds() {
        HashSet<String> hashSet = this.deptIds;
        if (hashSet != null) {
            hashSet.clear();
        }
    }

    /**
     * Returns the first row with a matching id, or null when there is no match or when items is
     * empty or null after uninit.
     */
    public PCSItem findItem(_ID id) {
        List<PCSItem> list = this.items;
        if (list != null && !list.isEmpty()) {
            for (PCSItem item : this.items) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Reads from the row, not from the group user, so it returns whatever the user has typed since
     * buildItems.
     */
    public String getCarNum() {
        PCSItem item = findItem(_ID.CAR_NUM);
        return item != null ? item.getData() : "";
    }

    public String getDepartmentLabel() {
        Ui ui;
        if ((ui = this.group.ui) != null && ui.labels != null && !this.group.ui.labels.isEmpty()) {
            return this.group.ui.labels.get("department");
        }
        return "";
    }

    public List<Department> getDepartments() {
        return this.departments;
    }

    public List<String> getDeptIds() {
        // Returns a fresh copy, so callers can modify it without touching the selection. Its order
        // follows HashSet iteration, not the order of selection.
        List<String> values = new ArrayList<>();
        HashSet<String> hashSet = this.deptIds;
        if (hashSet != null && !hashSet.isEmpty()) {
            values.addAll(this.deptIds);
        }
        return values;
    }

    /**
     * Builds picker entries from a sorted copy, so the synced departments list keeps its order.
     * Each entry's index is its position after sorting, it is pre-checked if its id is in the
     * current selection, and it carries the Department as its object for setCheckedDepts and
     * isDuplicateDong.
     */
    public List<ListDlg.Item> getDeptItems() {
        List<ListDlg.Item> dlgItems = new ArrayList<>();
        List<Department> sortedItems = new ArrayList<>();
        if (this.departments != null) {
            sortedItems.addAll(this.departments);
            if (sortedItems.size() > 1) {
                sortDepartments(sortedItems);
            }
        }
        int i = 0;
        for (Department department : sortedItems) {
            HashSet<String> hashSet = this.deptIds;
            ListDlg.Item item = new ListDlg.Item(CommonUtil.asDong(department.name), -1, -1, i, hashSet != null && hashSet.contains(department._id), department);
            dlgItems.add(item);
            i++;
        }
        return dlgItems;
    }

    public Group getGroup() {
        return this.group;
    }

    /**
     * Reads the group from GroupDB; this does not change the cached group field.
     */
    public Group getGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    public String getGroupId() {
        Group group = this.group;
        return group != null ? group._id : this.intentGroupId;
    }

    public String getGroupName() {
        Group group = this.group;
        return group != null ? group.name : this.intentGroupName;
    }

    public GroupUser getGroupUser() {
        return this.groupUser;
    }

    public String getGroupUserId() {
        GroupUser groupUser = this.groupUser;
        return groupUser != null ? groupUser._id : this.intentGroupUserId;
    }

    public List<PCSItem> getItems() {
        return this.items;
    }

    public String getNationCode() {
        return this.nationCode;
    }

    public int getProgressId() {
        return this.progressId;
    }

    public String getRecvPhoneNum() {
        PCSItem item = findItem(_ID.RECV_PHONE);
        return item != null ? item.getData() : "";
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public String getSafePhoneNumberE164() {
        GroupUser groupUser = this.groupUser;
        return (groupUser == null || groupUser.parking_phone == null) ? "" : this.groupUser.parking_phone.safe_phone_e164;
    }

    /**
     * The fields must be set before buildItems runs, because building the receive phone row uses
     * the nation code. onInitDone fires right after building, while the department sync may still
     * be in flight, so a later onUpdateItem can follow it.
     */
    public void init(Intent data) {
        this.intentGroupId = getIntentString(data, "group_id");
        this.intentGroupUserId = getIntentString(data, "group_user_id");
        this.intentGroupName = getIntentString(data, "group_name");
        this.requestCode = data.getIntExtra("request_code", 0);
        this.nationCode = DeviceUtil.getSimRegionCode(this.context);
        buildItems(this.intentGroupId, this.intentGroupUserId);
        OnCHRListener onCHRListener = this.listener;
        if (onCHRListener != null) {
            onCHRListener.onInitDone();
        }
    }

    public boolean isApartment() {
        Group group = this.group;
        // True only for groups whose type is "shop" and whose category is "apartment".
        return group != null && "shop".equals(group.type) && "apartment".equals(this.group.category);
    }

    /**
     * Only applies to apartment groups. It counts checked entries whose asDong name passes
     * isValidDong and returns true as soon as a second one is found, so two checked valid names
     * return true and one valid plus any invalid ones return false.
     */
    public boolean isDuplicateDong(List<ListDlg.Item> dlgItems) {
        if (!isApartment()) {
            return false;
        }
        int selectedCount = 0;
        for (ListDlg.Item dlgItem : dlgItems) {
            Object obj = dlgItem.obj;
            if (obj != null) {
                Department department = (Department) obj;
                if (dlgItem.checked) {
                    String name = CommonUtil.asDong(department.name);
                    if (isValidDong(name)) {
                        selectedCount++;
                    }
                    if (selectedCount > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isEmptyText(String value) {
        return TextUtils.isEmpty(value);
    }

    public boolean isEnssentialInfoEtc0() {
        Group group = this.group;
        // Both flags must be true: etc0 has to be shown (member_info) and required
        // (essential_info). Any missing level counts as not essential.
        return (group == null || group.request_join == null || this.group.request_join.member_info == null || this.group.request_join.essential_info == null || !this.group.request_join.member_info.etc0 || !this.group.request_join.essential_info.etc0) ? false : true;
    }

    public boolean isEssentialInfoDept() {
        Group group = this.group;
        // The same two-flag rule as for etc0, applied to the department field.
        return (group == null || group.request_join == null || this.group.request_join.member_info == null || this.group.request_join.essential_info == null || !this.group.request_join.member_info.department || !this.group.request_join.essential_info.department) ? false : true;
    }

    public boolean isNorType() {
        Group group = this.group;
        return group != null && group.isNorType();
    }

    public boolean isValidDong(String name) {
        return CommonUtil.isValidDong(name);
    }

    /**
     * Rebuilds the selection from the checked picker entries. Clearing first means unchecked
     * departments drop out. The row text comes from joinDepartmentNames, so only ids present in
     * the synced list appear in it.
     */
    public void setCheckedDepts(List<ListDlg.Item> dlgItems) {
        Object obj;
        List<String> values = new ArrayList<>();
        for (ListDlg.Item dlgItem : dlgItems) {
            if (dlgItem.obj != null && (obj = dlgItem.obj) != null) {
                Department department = (Department) obj;
                if (dlgItem.checked) {
                    values.add(department._id);
                }
            }
        }
        clearDeptIds();
        setDeptIds(values);
        setItem(_ID.DEPARTMENT, joinDepartmentNames(values));
    }

    public void setData(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        // The row id comes from the serializable "_id" extra and the new value from "data". The
        // requestCode parameter is not used here.
        _ID id = data.getSerializableExtra("_id") != null ? (_ID) data.getSerializableExtra("_id") : null;
        // The nation code is updated before setItem, so a RECV_PHONE value arriving in the same
        // intent is formatted with the new region.
        String nationCode = getIntentString(data, "nation_code");
        if (!isEmptyText(nationCode)) {
            setNationCode(nationCode);
        }
        setItem(id, getIntentString(data, "data"));
    }

    public void setDeptId(String deptId) {
        HashSet<String> hashSet = this.deptIds;
        if (hashSet != null) {
            hashSet.add(deptId);
        }
    }

    public void setDeptIds(List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (String value : values) {
            setDeptId(value);
        }
    }

    /**
     * Updates every row whose id matches. RECV_PHONE values are reformatted to national format
     * with the current nation code, and other ids store the text as given. The colour is picked
     * from whether the incoming text is empty.
     */
    public void setItem(_ID id, String data) {
        String newData;
        List<PCSItem> list = this.items;
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean isEmptyData = true;
        for (PCSItem item : this.items) {
            if (item.getId() == id) {
                if (id == _ID.RECV_PHONE) {
                    if (!isEmptyText(data)) {
                        // If parsing fails, the row text becomes "" while the colour still follows
                        // the non-empty input.
                        String str = formatNationalNumber(data, getNationCode());
                        isEmptyData = isEmptyText(data);
                        newData = str;
                        item.setData(newData != null ? newData : "");
                        item.setDataColor(getDataColor(isEmptyData));
                    } else {
                        isEmptyData = isEmptyText(data);
                        newData = "";
                        item.setData(newData != null ? newData : "");
                        item.setDataColor(getDataColor(isEmptyData));
                    }
                } else {
                    isEmptyData = isEmptyText(data);
                    item.setData(data);
                    item.setDataColor(getDataColor(isEmptyData));
                }
            }
        }
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    /**
     * Sorts by name in String.compareTo order, with null or empty names treated as "" and so
     * placed first.
     */
    public void sortDepartmentName(List<Department> sortedItems) {
        Collections.sort(sortedItems, new Comparator<Department>() {
            @Override
            public int compare(Department p1, Department p2) {
                String one = !TextUtils.isEmpty(p1.name) ? p1.name : "";
                return one.compareTo(!TextUtils.isEmpty(p2.name) ? p2.name : "");
            }
        });
    }

    /**
     * On result 0 the department list is reloaded from the database. On failure the previous
     * value, possibly null, is kept. The callback runs in both cases.
     */
    public void syncDepartments(final String groupId, final Callbacks.Callback0 doneCallback) {
        ApiClient.getInstance().SyncDepartmentList(groupId, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object data, Object data2) {
                if (result == 0) {
                    CHRModel.this.departments = DBManager.getInstance().getDepartments(groupId, false);
                }
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    /**
     * Releases references and empties the collections. Afterwards findItem returns null, setItem
     * returns at once, and setDeptId and clearDeptIds do nothing because their fields are null.
     */
    public void uninit() {
        this.context = null;
        this.group = null;
        this.groupUser = null;
        this.listener = null;
        List<PCSItem> list = this.items;
        if (list != null) {
            list.clear();
        }
        this.items = null;
        List<Department> list2 = this.departments;
        if (list2 != null) {
            list2.clear();
        }
        this.departments = null;
        HashSet<String> hashSet = this.deptIds;
        if (hashSet != null) {
            hashSet.clear();
        }
        this.deptIds = null;
    }

    /**
     * Sends the user's existing profile fields unchanged, together with the new department ids and
     * etc0. The server result code is passed straight to doneCallback, and a null user yields -1
     * without any request.
     */
    public void updateGroupUser(GroupUser groupUser, List<String> deptIds, String etc0, final Callbacks.Callback1 doneCallback) {
        if (groupUser == null) {
            if (doneCallback != null) {
                doneCallback.onDone(-1);
                return;
            }
            return;
        }
        String phoneNumber = groupUser.getNationalPhoneNumber(this.context);
        ApiClient.getInstance().updateGroupUser(groupUser._id, groupUser.getEmail(), "", deptIds, groupUser.getName(), groupUser.getIntroduce(), phoneNumber, 0, false, "", "", "", false, groupUser.birthday, groupUser.sex, null, null, null, etc0, null, null, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object data, Object data2) {
                if (doneCallback != null) {
                    doneCallback.onDone(result);
                }
            }
        });
    }

    /**
     * Every value is read from the rows and the current selection, not from the stored user. The
     * receive number shown in national format is converted back to E.164 with the nation code. The
     * request carries one Car entry with status "ok".
     */
    public void updateParkingPhone(final boolean enable) {
        final String groupId = getGroupId();
        final String groupUserId = getGroupUserId();
        final String carNum = getCarNum();
        final String recvPhoneE164 = toPhoneNumberE164(getRecvPhoneNum(), getNationCode());
        final List<String> deptIds = getDeptIds();
        final boolean norType = isNorType();
        List<Car> cars = new ArrayList<>();
        cars.add(new Car("ok", carNum, recvPhoneE164));
        int errCode = 0;
        // An empty car number means no parking settings are sent. Nor-type groups succeed at once.
        // Other groups still validate and, if needed, save their department and etc0 fields.
        if (isEmptyText(carNum)) {
            if (norType) {
                OnCHRListener onCHRListener = this.listener;
                if (onCHRListener != null) {
                    onCHRListener.onParkingPhoneDone(true, 0, MSG_ID_NONE, "", getRequestCode());
                    return;
                }
                return;
            }
            // The message is the department row's label, or the group label string when that row
            // does not exist, so the screen can name the missing field.
            if (isEssentialInfoDept() && (deptIds == null || deptIds.isEmpty())) {
                PCSItem deptItem = findItem(_ID.DEPARTMENT);
                String msg = deptItem != null ? deptItem.getLabel() : getStringRes(R.string.label_group);
                OnCHRListener onCHRListener = this.listener;
                if (onCHRListener != null) {
                    onCHRListener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_SELECT, MSG_ID_NONE, deptItem != null ? deptItem.getLabel() : msg, getRequestCode());
                    return;
                }
                return;
            }
            if (isEnssentialInfoEtc0()) {
                PCSItem etc0Item = findItem(_ID.ETC0);
                String etc0Data = etc0Item != null ? etc0Item.getData() : "";
                String msg = etc0Item != null ? etc0Item.getLabel() : getStringRes(R.string.label_etc0);
                if (isEmptyText(etc0Data)) {
                    OnCHRListener onCHRListener = this.listener;
                    if (onCHRListener != null) {
                        onCHRListener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_INPUT, MSG_ID_NONE, etc0Item != null ? etc0Item.getLabel() : msg, getRequestCode());
                        return;
                    }
                    return;
                }
            }
            PCSItem etc0Item = findItem(_ID.ETC0);
            String etc0Data = etc0Item != null ? etc0Item.getData() : "";
            // With nothing changed, the user is reloaded from the database and success is reported
            // without any network call.
            if (!isDeptOrEtc0Changed(deptIds, etc0Data)) {
                this.groupUser = fetchGroupUser(groupUserId, groupId);
                OnCHRListener onCHRListener = this.listener;
                if (onCHRListener != null) {
                    onCHRListener.onParkingPhoneDone(true, 0, MSG_ID_NONE, "", getRequestCode());
                    return;
                }
                return;
            }
            boolean isConnected = NetworkUtil.isConnected(this.context);
            if (isConnected) {
                OnCHRListener onCHRListener = this.listener;
                if (onCHRListener != null) {
                    onCHRListener.onStartProgress();
                }
                // Reports MSG_ID_UPDATE_DONE (2) once the user has been reloaded if the update
                // succeeded; otherwise the update result is reported as a failure.
                updateGroupUser(this.groupUser, deptIds, etc0Data, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        CHRModel.this.groupUser = CHRModel.this.fetchGroupUser(groupUserId, groupId);
                        if (CHRModel.this.listener != null) {
                            if (result != 0) {
                                CHRModel.this.listener.onParkingPhoneDone(false, result, MSG_ID_NONE, "", CHRModel.this.getRequestCode());
                                return;
                            }
                            CHRModel.this.listener.onParkingPhoneDone(true, 0, MSG_ID_UPDATE_DONE, "", CHRModel.this.getRequestCode());
                        }
                    }
                });
                return;
            }
            OnCHRListener onCHRListener = this.listener;
            if (onCHRListener != null) {
                onCHRListener.onParkingPhoneDone(false, ERR_NETWORK, MSG_ID_NONE, "", getRequestCode());
                return;
            }
            return;
        }
        if (isEmptyText(carNum)) {
            errCode = ERR_EMPTY_CARNUM;
        } else if (isEmptyText(recvPhoneE164)) {
            errCode = ERR_EMTPY_RECV_PHONENUM;
        }
        if (errCode < 0) {
            OnCHRListener onCHRListener = this.listener;
            if (onCHRListener != null) {
                onCHRListener.onParkingPhoneDone(false, errCode, MSG_ID_NONE, "", getRequestCode());
                return;
            }
            return;
        }
        // Nor-type groups skip the department and etc0 checks. Other groups must satisfy them
        // before parking settings are sent.
        if (!norType) {
            if (isEssentialInfoDept() && (deptIds == null || deptIds.isEmpty())) {
                PCSItem deptItem = findItem(_ID.DEPARTMENT);
                String msg = deptItem != null ? deptItem.getLabel() : getStringRes(R.string.label_group);
                OnCHRListener onCHRListener = this.listener;
                if (onCHRListener != null) {
                    onCHRListener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_SELECT, MSG_ID_NONE, msg, getRequestCode());
                    return;
                }
                return;
            }
            if (isEnssentialInfoEtc0()) {
                PCSItem etc0Item = findItem(_ID.ETC0);
                String etc0Data = etc0Item != null ? etc0Item.getData() : "";
                String msg = etc0Item != null ? etc0Item.getLabel() : getStringRes(R.string.label_etc0);
                if (isEmptyText(etc0Data)) {
                    OnCHRListener onCHRListener = this.listener;
                    if (onCHRListener != null) {
                        onCHRListener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_INPUT, MSG_ID_NONE, msg, getRequestCode());
                        return;
                    }
                    return;
                }
            }
        }
        boolean isConnected = NetworkUtil.isConnected(this.context);
        if (isConnected) {
            OnCHRListener onCHRListener = this.listener;
            if (onCHRListener != null) {
                onCHRListener.onStartProgress();
            }
            // The values captured here go to the callback, which uses them to decide whether
            // department or etc0 still need saving after the settings succeed.
            ApiClient.getInstance().parkingPhoneSettings(groupUserId, enable, cars, new ParkingSettingsCallback(this, norType, deptIds, groupUserId, groupId));
            return;
        }
        OnCHRListener onCHRListener = this.listener;
        if (onCHRListener != null) {
            onCHRListener.onParkingPhoneDone(false, ERR_NETWORK, MSG_ID_NONE, "", getRequestCode());
        }
    }
}
