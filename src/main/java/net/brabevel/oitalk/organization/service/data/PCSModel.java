/*
 * Holds the editable rows of a parking-phone settings screen for one group member, loads them from
 * the local database and the API client, and saves them back. init reads ids from the launching
 * intent and builds the four section headers and the row list from local data. It then refreshes
 * from the server: departments first on shop screens, then the group, then the member, and reports
 * each stage through OnPCSListener. setData, setItem and setCheckedDepts edit rows in place.
 * updateParkingPhone compares the rows with the saved member data and then finishes, updates only
 * department/etc0 info, or sends the car list, whose reply goes to ParkingPhoneCallback.
 */
package net.brabevel.oitalk.organization.service.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.Groups;

/**
 * 차량번호 설정시 PCS 설정데이터 및 함수 Model
 */

public class PCSModel {

    /**
     * Negative result codes passed to onParkingPhoneDone and onError; 0 means success, and init
     * and getGroupUser also report -1 as a generic failure.
     */
    public final static int ERR_NETWORK = -20000;
    public final static int ERR_EMPTY_CARNUM = -20001;
    public final static int ERR_EMTPY_RECV_PHONENUM = -20002;
    public final static int ERR_EMPTY_ESSENTIAL_SELECT = -20003;
    public final static int ERR_EMPTY_ESSENTIAL_INPUT = -20004;
    public final static int ERR_EXSIT_CAR_NUM = -20005;
    public final static int ERR_EMPTY_DEPARTMENT = -20006;

    /**
     * Message ids passed as msgId on success; the literal 0 used on no-request and error paths
     * equals MSG_ID_NONE.
     */
    public final static int MSG_ID_NONE = 0;
    public final static int MSG_ID_ISSUE_DONE = 1;
    public final static int MSG_ID_UPDATE_DONE = 2;

    /**
     * Used for string resources and the network check; uninit sets it to null.
     */
    private Context context = null;

    //intent
    private String groupId = "";
    /**
     * Ids read from the launching intent; getGroupId and getAccountId prefer the loaded group and
     * member ids and fall back to these.
     */
    private String groupUserId = "";
    /**
     * From the "shop" extra (false when absent); it decides whether departments are synced and
     * whether department and etc0 rows are built.
     */
    private boolean shop = false;
    private boolean shopList = false;

    //item
    private List<ParkingSettingItem> items = new ArrayList<ParkingSettingItem>();

    //mode
    private Group group = null;
    /**
     * Member record: loaded from the DB in initItems, falling back to group.group_user, then
     * replaced by getGroupUser and by both reply callbacks, which is why it is package-private.
     */
    GroupUser groupUser = null;

    /**
     * Region code used to parse and format every receive phone. It comes from the stored E.164
     * receive number, or from the device number when no receive number is stored.
     */
    private String nationCode = "";
    private String safePhoneNationCode = "";
    /**
     * Only stored and returned here, for the caller's use.
     */
    private int progressId = -1;
    /**
     * Always four headers in fixed order once buildSections has run: car 1, car 2, car 3, more
     * info; getSections reads them by index 0 to 3.
     */
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<SectionedRecyclerViewAdapter.Section>();
    /**
     * Cached departments sorted by order; null until loaded, and isDepartmentListEmpty treats null
     * as empty.
     */
    private List<Department> departments = null;
    /**
     * Selected department ids as a set, so repeated ids collapse and the insertion order is not
     * kept.
     */
    private HashSet<String> deptIds = new HashSet<String>();

    //listener
    OnPCSListener listener = null;
    /**
     * Stores only the context and listener; nothing is loaded until init runs.
     */
    public PCSModel(Context context, OnPCSListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The local rows are built synchronously, so onInitDone already sees a complete list; the
     * server refresh then runs and ends in onGroupUserDone or onError.
     */
    public void init(Intent intent) {
        groupId = getIntentString(intent, "group_id");
        groupUserId = getIntentString(intent, "group_user_id");
        // Missing boolean extras default to false.
        shop = intent.getBooleanExtra("shop", false);
        shopList = intent.getBooleanExtra("is_shop_list", false);

        buildSections(shop);
        initItems(groupId, groupUserId, shop, shopList);

        if (listener != null)
            listener.onInitDone();

        //부서가 있는 그룹이면 부서정보부터 동기화시킨다.
        if (shop) {
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    syncDepartments(groupId, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            // The department row text is rebuilt from the freshly synced DB, using
                            // the ids saved on the member, not the in-memory selection.
                            setItem(_ID.DEPARTMENT, getDepartmentNames(groupId, getDepartmentIds()));

                            if (listener != null)
                                listener.onUpdateItem();

                            // The group is synced only after the departments, so any error here
                            // can already tell ERR_EMPTY_DEPARTMENT (the group asks for a
                            // department but none loaded) from a plain -1.
                            syncGroup(groupId, new Callbacks.Callback1() {
                                @Override
                                public void onDone(int err) {
                                    // The member fetch needs the group loaded, because
                                    // getGroupUser passes isShopGroup to the API.
                                    if (err == 0)
                                        getGroupUser(groupUserId);
                                    else if (listener != null)
                                        listener.onError(isDepartmentRequired() && isDepartmentListEmpty()? ERR_EMPTY_DEPARTMENT:-1);
                                }
                            });
                        }
                    });
                }
            });
        }
        else {
            // Non-shop screens skip the department sync and go straight to the group.
            syncGroup(groupId, new Callbacks.Callback1() {
                @Override
                public void onDone(int err) {
                    if (err == 0)
                        getGroupUser(groupUserId);
                    else if (listener != null)
                        listener.onError(-1);
                }
            });
        }
    }

    /**
     * Applies a result from an input screen: "_id" names the row, "nation_code" overrides the
     * region used for all later phone formatting, and "data" is the new value. Only request code
     * 10 with one of the three car-number ids runs the duplicate check. For example, if car 1
     * holds AB12, setting the first extra car to AB12 calls onExistCarNum and leaves the row
     * unchanged.
     */
    public void setData(int reqeustCode, Intent data) {
        if (data == null)
            return;

        _ID id = data.getSerializableExtra("_id") != null ? (_ID)data.getSerializableExtra("_id"):null;
        // The region is applied before the value so that a phone row is formatted with the new
        // region.
        String nationCode = getIntentString(data, "nation_code");
        if (!isEmptyText(nationCode))
            this.setNationCode(nationCode);

        String val = getIntentString(data, "data");
        if (reqeustCode == 10 && (id == _ID.CAR_NUM || id == _ID.EXTEND_CAR_NUM_1 || id == _ID.EXTEND_CAR_NUM_2)) {
            if (isDuplicateCarNum(id, val)) {
                if (listener != null)
                    listener.onExistCarNum();

                return;
            }

            setItem(id, getIntentString(data, "data"));
        }
        else
            setItem(id, getIntentString(data, "data"));
    }

    /**
     * Sets the row named by "_id" directly; a missing or non-matching id does nothing, and phone
     * rows pass through formatPhoneNumber, which yields "" for an empty or unparsable number.
     */
    public void setData(Intent data) {
        Serializable serializable = data.getSerializableExtra("_id");
        if (!(serializable instanceof _ID))
            return;

        ParkingSettingItem item = findItem(((_ID)serializable));
        if (item == null)
            return;

        String phoneNumber = getIntentString(data, "data");
        item.setValue(item.getId() == _ID.RECV_PHONE || item.getId() == _ID.EXTEND_RECV_PHONE_1 || item.getId() == _ID.EXTEND_RECV_PHONE_2 ? formatPhoneNumber(phoneNumber, getNationCode()):phoneNumber);
    }

    /**
     * Updates only the first row with the id. Phone rows are stored in national format for the
     * current nationCode, so an unparsable number is stored as "".
     */
    public void setItem(_ID id, String val) {
        if (items == null || items.isEmpty())
            return;

        for (ParkingSettingItem item : items) {
            if (item.getId() != id)
                continue;

            if (id == _ID.RECV_PHONE || id == _ID.EXTEND_RECV_PHONE_1 || id == _ID.EXTEND_RECV_PHONE_2)
                item.setValue(!isEmptyText(val) ? formatPhoneNumber(val, getNationCode()):"");
            else
                item.setValue(val);

            break;
        }
    }

    /**
     * Stores a boolean on a toggle row; getState and getExtendState read it back as "pause" or
     * "ok".
     */
    public void setCheckedItem(_ID id, boolean val) {
        if (items == null || items.isEmpty())
            return;

        for (ParkingSettingItem item : items) {
            if (item.getId() != id)
                continue;

            item.setValue(val);
            break;
        }
    }

    /**
     * On success it replaces groupUser and refreshes the main rows and then the extra-car rows
     * from the server copy. It reports ERR_EMPTY_DEPARTMENT if the shop group asks for a
     * department and none are loaded, otherwise onGroupUserDone; a failure reports that same
     * department error or -1.
     */
    public void getGroupUser(final String groupUserId) {
        ApiClient.getInstance().getGroupUser(groupUserId, isShopGroup(), new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object o1, Object o2) {
                // A null list means uninit has already run, so the late reply is dropped.
                if (items == null)
                    return;

                if (err == 0 && o1 != null) {
                    GroupUser groupUser = (GroupUser) o1;
                    PCSModel.this.groupUser = groupUser;

                    // The main rows are refreshed first because a safe phone row may be inserted
                    // or removed at index 0.
                    refreshParkingItems();

                    //추가 차량 정보가 있다면...
                    List<ExtendCar> extendCars = groupUser.extend_cars;
                    if (extendCars != null)
                        refreshExtendCarItems(extendCars);

                    if (listener == null)
                        return;

                    //필수 부서 정보가 없을 경우 에러 처리
                    if (isShopJoinRequested() && isDepartmentRequired() && isDepartmentListEmpty())
                        listener.onError(ERR_EMPTY_DEPARTMENT);
                    else
                        listener.onGroupUserDone();
                }
                else {
                    if (listener == null)
                        return;

                    int errorCode = -1;
                    if (isShopJoinRequested() && isDepartmentRequired() && isDepartmentListEmpty())
                        errorCode = ERR_EMPTY_DEPARTMENT;

                    listener.onError(errorCode);
                }
            }
        });
    }

    public Group getGroup() {
        return group;
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    /**
     * Returns the live list, not a copy, so edits by setItem and the refresh methods show through
     * it.
     */
    public List<ParkingSettingItem> getItems() {
        return items;
    }

    /**
     * Returns "" for a missing row or a null value; it casts to String, so it suits text rows
     * only.
     */
    private String getItemValue(_ID id) {
        BaseItem item = findItem(id);
        return item != null && item.getValue() != null ? (String)item.getValue():"";
    }

    public void clearDeptIds() {
        if (deptIds != null)
            deptIds.clear();
    }

    /**
     * The null guard covers calls after uninit, which sets the set to null.
     */
    public void setDeptId(String deptId) {
        if (deptIds != null)
            deptIds.add(deptId);
    }

    /**
     * Adds to the current selection rather than replacing it; callers clear first, as
     * setCheckedDepts does. A null or empty list changes nothing.
     */
    public void setDeptIds(List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return;

        for (String deptId : deptIds) {
            setDeptId(deptId);
        }
    }

    /**
     * Returns a new list, empty rather than null when nothing is selected.
     */
    public List<String> getDeptIds() {
        List<String> deptList = new ArrayList<String>();
        if (deptIds == null || deptIds.isEmpty())
            return deptList;

        deptList.addAll(deptIds);
        return deptList;
    }

    /**
     * May return null when the member's etc0 is null; hasDeptInfoChanged treats that as "".
     */
    private String getEtc0Value() {
        return groupUser != null ? groupUser.etc0:"";
    }

    /**
     * Builds dialog rows from a sorted copy, so the cached list is left untouched. Each row
     * carries its Department as obj, is checked when its id is in the selection, and gets an index
     * equal to its sorted position.
     */
    public List<ListDlg.Item> getDeptItems() {
        List<ListDlg.Item> items = new ArrayList<ListDlg.Item>();
        List<Department> departments = new ArrayList<Department>();
        if (this.departments != null) {
            departments.addAll(this.departments);
            if (departments.size() > 1)
                sortDepartments(departments);
        }

        int index = 0;
        for (Department department : departments) {
            ListDlg.Item item = new ListDlg.Item(CommonUtil.asDong(department.name), -1, -1, index++,deptIds != null && deptIds.contains(department._id), department);
            items.add(item);
        }

        return items;
    }

    /**
     * Sorts in place by name; null or empty names compare as "", so they come first.
     */
    public void sortDepartmentName(List<Department> departments) {
        Collections.sort(departments, new Comparator<Department>() {
            @Override
            public int compare(Department o1, Department o2) {
                return (!TextUtils.isEmpty(o1.name) ? o1.name:"").compareTo(!TextUtils.isEmpty(o2.name) ? o2.name:"");
            }
        });
    }

    /**
     * Clears and nulls every list and reference. Call it last, because findItem and the getters
     * that use it iterate items; the getGroupUser reply checks for the null list.
     */
    public void uninit() {
        context = null;
        clearSections();
        sections = null;

        if (items != null)
            items.clear();

        items = null;

        if (departments != null)
            departments.clear();

        departments = null;

        if (deptIds != null)
            deptIds.clear();

        deptIds = null;

        group = null;
        groupUser = null;
        listener = null;
    }

    public int getProgressId() {
        return progressId;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public boolean isShop() {
        return shop;
    }

    public boolean isShopList() {
        return shopList;
    }

    public String getGroupId() {
        return group != null ? group._id:groupId;
    }

    private String getAccountId() {
        return groupUser != null ? groupUser._id:groupUserId;
    }

    /**
     * Returns "" when the group or its name is null.
     */
    public String getGroupName() {
        String name = group != null ? group.getName():"";
        return name != null ? name:"";
    }

    /**
     * Computes where each header starts in the flat row list: one row for a safe phone, then four
     * rows per car block (number, phone, pause toggle, comment). A shop group with a safe phone
     * gives car 1 at 1, car 2 at 5, car 3 at 9 and more info at 13; a plain group without one
     * gives car 1 at 0 and more info at 4. More info appears only when the shop group asks for
     * department or etc0.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<SectionedRecyclerViewAdapter.Section>();
        int position = 0;
        boolean hasSafePhone = hasSafePhone();
        boolean isShopRequested = isShopJoinRequested() && (isDepartmentRequired() || isEtc0Required());
        position += hasSafePhone ? 1:0;

        //보통고객의 섹션이 항상 시작이다.
        SectionedRecyclerViewAdapter.Section section = this.sections.get(0);
        // The positions are written onto the shared Section objects, so earlier returned lists see
        // the new values too.
        section.setPosition(position);
        sections.add(section);

        if (isShopGroup()) {
            int extCarSize = 0;
            position += extCarSize + 4;
            section = this.sections.get(1);
            section.setPosition(position);
            sections.add(section);

            position += extCarSize + 4;
            section = this.sections.get(2);
            section.setPosition(position);
            sections.add(section);
        }
        int extCarSize = 0;
        position += extCarSize + 4;

        if (isShopRequested) {
            section = this.sections.get(3);
            section.setPosition(position);
            sections.add(section);
        }

        return sections;
    }

    private void clearSections() {
        if (sections != null)
            sections.clear();
    }

    /**
     * Parses with the fixed region KR, unlike formatPhoneNumber, which uses nationCode; it is used
     * for the safe phone display and returns "" for empty input.
     */
    private String formatNationalPhone(String phone) {
        if (isEmptyText(phone))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber pn = null;
        try {
            pn = phoneNumberUtil.parse(phone, "KR");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public String getCarNum() {
        BaseItem item = findItem(_ID.CAR_NUM);
        return item != null && item.getValue() != null ? (String)item.getValue():"";
    }

    /**
     * Reformats the stored row text with nationCode and returns "" when it is empty.
     */
    public String getRecvPhoneNum() {
        BaseItem item = findItem(_ID.RECV_PHONE);
        return item != null && item.getValue() != null && !isEmptyText((String)item.getValue()) ? formatPhoneNumber((String)item.getValue(), nationCode):"";
    }

    /**
     * idx 0 selects the first extra car; any other value selects the second.
     */
    public String getExtendCarNum(int idx) {
        BaseItem item = findItem(idx == 0 ? _ID.EXTEND_CAR_NUM_1:_ID.EXTEND_CAR_NUM_2);
        return item != null && item.getValue() != null ? (String)item.getValue():"";
    }

    public String getExtendRecvPhoneNum(int idx) {
        BaseItem item = findItem(idx == 0 ? _ID.EXTEND_RECV_PHONE_1:_ID.EXTEND_RECV_PHONE_2);
        return item != null && item.getValue() != null && !isEmptyText((String)item.getValue()) ? formatPhoneNumber((String)item.getValue(), nationCode):"";
    }

    /**
     * Returns "pause" only when the toggle holds true; a missing row or a null value gives "ok".
     */
    public String getState() {
        BaseItem item = findItem(_ID.STATE);
        return item != null && item.getValue() != null && (boolean)item.getValue() ? "pause":"ok";
    }

    public String getExtendState(int idx) {
        BaseItem item = findItem(idx == 0 ? _ID.EXTEND_STATE_1:_ID.EXTEND_STATE_2);
        return item != null && item.getValue() != null && (boolean)item.getValue() ? "pause":"ok";
    }

    /**
     * Returns true when any entry differs from the saved data: the main car against the member's
     * parking_phone, and the extra cars against the DB list for this group and account, matched by
     * position. Phones are compared as E.164 strings, so callers pass converted numbers.
     */
    private boolean hasCarChanged(String carNum, String recvPhoneNum, String state,
                                 String ecarNum1, String ecarRecvPhoneNum1, String ecarState1,
                                 String ecarNum2, String ecarRecvPhoneNum2, String ecarState2) {
        String carNum1 = getParkingCarNum();
        String recvPhoneNum1 = getParkingRecvPhone();
        String state1 = getParkingState();

        List<ExtendCar> extendCars = DBManager.getInstance().getExtendCars(groupId, groupUser.account_id);
        //차량, 수신번호, 상태에 대한 기본 정보 판단
        if (carNum1 == null)
            carNum1 = "";

        if (recvPhoneNum1 == null)
            recvPhoneNum1 = "";

        if (isEmptyText(state1))
            state1 = "ok";

        // Null saved values count as "" (a missing state as "ok"), so an empty entry against no
        // saved data is not a change.
        if (!carNum1.equals(carNum))
            return true;

        if (!recvPhoneNum1.equals(recvPhoneNum))
            return true;

        if (!state1.equals(state))
            return true;

        //추가 차량에서 달라진 정보가 있는지 확인한다.
        ExtendCar eCar1 = extendCars != null && extendCars.size() > 0 ? extendCars.get(0):null;
        // A missing saved extra car counts as changed only if a number or phone was entered; a
        // state alone does not. For example, with nothing entered for car 2 and no saved car 2,
        // the result does not change.
        if (eCar1 == null && (!isEmptyText(ecarNum1) || !isEmptyText(ecarRecvPhoneNum1)))
            return true;

        if (eCar1 != null && !eCar1.getCarNum().equals(ecarNum1))
            return true;

        if (eCar1 != null && !eCar1.getRecvPhoneE164().equals(ecarRecvPhoneNum1))
            return true;

        if (eCar1 != null && !eCar1.getState().equals(ecarState1))
            return true;

        ExtendCar eCar2 = extendCars != null && extendCars.size() > 1 ? extendCars.get(1):null;
        if (eCar2 == null && (!isEmptyText(ecarNum2) || !isEmptyText(ecarRecvPhoneNum2)))
            return true;

        if (eCar2 != null && !eCar2.getCarNum().equals(ecarNum2))
            return true;

        if (eCar2 != null && !eCar2.getRecvPhoneE164().equals(ecarRecvPhoneNum2))
            return true;

        if (eCar2 != null && !eCar2.getState().equals(ecarState2))
            return true;

        return false;
    }

    /**
     * Compares etc0, with a null saved value treated as "", then the department ids by count and
     * membership against the member's saved list, ignoring order. Saved [a,b] against new [b,a] is
     * unchanged; against [a,c] it is changed. It is package-private for ParkingPhoneCallback.
     */
    final boolean hasDeptInfoChanged(List<String> newDeptIds, String newEtc0) {
        //Etc0가 변경되었는지 확인
        String etc0 = getEtc0Value();
        if (etc0 == null)
            etc0 = "";

        if (!etc0.equals(newEtc0))
            return true;

        //DeptIds이 변경되었는지 확인
        List<String> deptIds = getDepartmentIds();
        int deptIdsSize = deptIds != null ? deptIds.size():0;
        int newSize = newDeptIds != null ? newDeptIds.size():0;
        if (deptIdsSize != newSize)
            return true;

        //부서아이디가 존재 여부 체크
        for (String deptId: newDeptIds){
            if (!deptIds.contains(deptId))
                return true;
        }

        return false;
    }

    /**
     * True only when etc0 is both requested as member info and marked essential.
     */
    public boolean isEnssentialInfoEtc0() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.essential_info != null && group.request_join.member_info.etc0 && group.request_join.essential_info.etc0;
    }

    /**
     * True only when department is both requested as member info and marked essential.
     */
    public boolean isEssentialInfoDept() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.essential_info != null && group.request_join.member_info.department && group.request_join.essential_info.department;
    }

    /**
     * Only apartment groups are checked. It counts checked rows whose name, after asDong, passes
     * isValidDong, and returns true as soon as a second one is found.
     */
    public boolean isDuplicateDong(List<ListDlg.Item> deptItems) {
        if (!isApartment())
            return false;

        int dongCount = 0;
        for (ListDlg.Item deptItem : deptItems) {
            if (deptItem.obj == null)
                continue;

            Department dept = (Department) deptItem.obj;
            if (deptItem.checked && isValidDong(CommonUtil.asDong(dept.name)))
                dongCount++;

            if (dongCount > 1)
                return true;
        }

        return false;
    }

    public boolean isApartment() {
        // True only for type "shop" with category "apartment".
        return group != null && "shop".equals(group.type) && "apartment".equals(group.category);
    }

    /**
     * Converts the UTC agree_dt to local time and formats it with the localized year, month and
     * day suffixes; returns "" when the member or date is missing.
     */
    private String getAgreeDateText() {
        String dateString = "";
        if (groupUser == null || isEmptyText(groupUser.agree_dt))
            return dateString;

        String formatDate = "yyyy" + getStringRes(R.string.default_year) + " MM" + getStringRes(R.string.default_month) + " dd" + getStringRes(R.string.default_day);
        dateString = DateUtil.formattedDateToStr(DateUtil.formattedStrToDate(DateUtil.convertUTCToLocalTime(groupUser.agree_dt)), formatDate);

        return dateString;
    }

    public String getDepartmentLabel() {
        // Reads the "department" label from the group UI labels; gives "" when the map is missing
        // or empty.
        return group.ui != null && group.ui.labels != null && !group.ui.labels.isEmpty()? group.ui.labels.get("department"):"";
    }

    public List<Department> getDepartments() {
        return departments;
    }

    private ParkingPhone getParkingPhone() {
        return getGroupUser() != null ? getGroupUser().parking_phone:null;
    }

    /**
     * These getters give "" when the member or parking_phone is missing, but pass a null field
     * through; hasCarChanged maps a null to "" (or "ok" for state).
     */
    private String getParkingCarNum() {
        return groupUser != null && groupUser.parking_phone != null ? groupUser.parking_phone.car_num:"";
    }

    private List<String> getDepartmentIds() {
        return groupUser != null ? groupUser.departments:null;
    }

    private String getParkingState() {
        return groupUser != null && groupUser.parking_phone != null ? groupUser.parking_phone.state:"";
    }

    private String getParkingRecvPhone() {
        return groupUser != null && groupUser.parking_phone != null ? groupUser.parking_phone.recv_phone_e164:"";
    }

    private String getParkingSafePhone() {
        ParkingPhone parkingPhone = getParkingPhone();
        return parkingPhone != null ? parkingPhone.safe_phone_e164:"";
    }

    /**
     * Package-private so ParkingPhoneCallback can read the safe phone after the member is
     * replaced.
     */
    final String getSafePhoneE164() {
        return groupUser != null && groupUser.parking_phone != null ? groupUser.parking_phone.safe_phone_e164:"";
    }

    /**
     * Looks the ids up in the DB and joins the asDong names with commas, skipping missing or
     * unnamed departments; names A and B give "A,B", in the order the DB returns them.
     */
    private String getDepartmentNames(String groupId, List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return "";

        List<Department> departments = DBManager.getInstance().findDepartmentsByIds(groupId, deptIds);
        StringBuilder deptNames = new StringBuilder("");
        int size = departments != null ? departments.size():0;
        for (int i = 0; i < size; i++) {
            Department dept = departments.get(i);
            if (dept == null || isEmptyText(dept.name))
                continue;

            if (deptNames.length() > 0)
                deptNames.append(",");
            deptNames.append(CommonUtil.asDong(dept.name));
        }

        return deptNames.toString();
    }

    /**
     * Same join as getDepartmentNames but from the in-memory list and in the order of the given
     * ids, so it needs no DB read after a dialog selection.
     */
    private String getDepartmentNamesFromCache(List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return "";

        StringBuilder deptNames = new StringBuilder("");
        int size = deptIds.size();
        for (int i = 0; i < size; i++) {
            Department dept = findDepartment(deptIds.get(i));
            if (dept == null || isEmptyText(dept.name))
                continue;

            if (deptNames.length() > 0)
                deptNames.append(",");
            deptNames.append(CommonUtil.asDong(dept.name));
        }

        return deptNames.toString();
    }

    private Group loadGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * DBManager.getGroupUser takes the member id first and the group id second.
     */
    final GroupUser findGroupUser(String groupId, String groupUserId) {
        return DBManager.getInstance().getGroupUser(groupUserId, groupId);
    }

    /**
     * Falls back to the member embedded in the group when the DB has no row.
     */
    private GroupUser getGroupUserOrDefault(String groupId, String groupUserId, boolean ignored) {
        GroupUser groupUser = DBManager.getInstance().getGroupUser(groupUserId, groupId);
        return groupUser == null ? group.group_user:groupUser;
    }

    private int getLabelColor() {
        return R.color.pcs_label_color;
    }

    /**
     * true selects the hint color, false the data color.
     */
    private int getDataColor(boolean bDataExist) {
        return bDataExist ? R.color.login_edit_hint_text_color:R.color.pcs_data_color;
    }

    private int getAgreeDateColor() {
        return R.color.pcs_agree_date_color;
    }

    private boolean isDepartmentListEmpty() {
        return departments == null || departments.isEmpty();
    }

    /**
     * Checks an entry only against the other two car rows, by exact string match; an empty entry
     * is never a duplicate. Missing extra rows read as "", so they never match a non-empty entry.
     */
    private boolean isDuplicateCarNum(_ID id, String carNum) {
        if (isEmptyText(carNum))
            return false;

        if (id == _ID.CAR_NUM) {
            if (getItemValue(_ID.EXTEND_CAR_NUM_1).equals(carNum) || getItemValue(_ID.EXTEND_CAR_NUM_2).equals(carNum))
                return true;
        }
        else if (id == _ID.EXTEND_CAR_NUM_1) {
            if (getItemValue(_ID.CAR_NUM).equals(carNum) || getItemValue(_ID.EXTEND_CAR_NUM_2).equals(carNum))
                return true;
        }
        else if (id == _ID.EXTEND_CAR_NUM_2) {
            if (getItemValue(_ID.CAR_NUM).equals(carNum) || getItemValue(_ID.EXTEND_CAR_NUM_1).equals(carNum))
                return true;
        }

        return false;
    }

    /**
     * True only for the exact state "pause"; null and other values read as not paused.
     */
    private boolean isParkingPaused() {
        String state = groupUser != null && groupUser.parking_phone != null ? groupUser.parking_phone.state:"";
        return (state != null ? state:"").equals("pause") ? true:false;
    }

    private boolean isExtendCarPaused(int index) {
        if (groupUser == null || groupUser.extend_cars == null || groupUser.extend_cars.isEmpty())
            return false;

        if (index >= groupUser.extend_cars.size())
            return true;

        ExtendCar car = groupUser.extend_cars.get(index);
        return car != null ? car.isPause():false;
    }

    /**
     * Means the department row is shown, while isEssentialInfoDept also requires it to be marked
     * essential.
     */
    private boolean isDepartmentRequired() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.department;
    }

    private boolean isEtc0Required() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.etc0;
    }

    /**
     * Decides both the safe phone row and the one-row offset in getSections.
     */
    private boolean hasSafePhone() {
        ParkingPhone parkingPhone = getParkingPhone();
        String safePhoneE164 = parkingPhone != null ? parkingPhone.safe_phone_e164 : "";
        return !TextUtils.isEmpty(safePhoneE164);
    }

    private boolean isShopJoinRequested() {
        return group != null && group.isShopType() && group.request_join != null && group.request_join.member_info != null;
    }

    private boolean isShopGroup() {
        return group != null && group.isShopType();
    }

    public boolean isPause(String state) {
        return "pause".equals(state);
    }

    /**
     * Keeps the safe phone row at index 0: it is inserted when newly present and removed when
     * gone, matching the offset in getSections. The car, phone and state rows must already exist
     * from initItems. An empty saved phone is filled with the device number, and pause can be
     * toggled only when a safe phone exists.
     */
    private void refreshParkingItems() {
        ParkingSettingItem item = null;
        String safePhoneE164 = formatNationalPhone(getSafePhoneE164());
        if (hasSafePhone()) {
            item = findItem(_ID.SAFE_PHONE);
            if (item == null)
                items.add(0, new ParkingSettingItem(_ID.SAFE_PHONE, "", safePhoneE164, "", 0, true, false));
            else
                item.setValue(safePhoneE164);
        }
        else {
            removeItem(_ID.SAFE_PHONE);
        }

        item = findItem(_ID.CAR_NUM);
        item.setValue(getParkingCarNum());

        item = findItem(_ID.RECV_PHONE);
        String recvNum = getParkingRecvPhone();
        if (isEmptyText(recvNum))
            recvNum = App.getPhoneNumber();

        item.setValue(formatPhoneNumber(recvNum, getNationCode()));

        item = findItem(_ID.STATE);
        item.setValue(isParkingPaused());
        item.setEnabled(!TextUtils.isEmpty(safePhoneE164));
    }

    /**
     * Returns early when the extra rows were never built, which initItems does only for shop-type
     * groups. A missing car gets an empty number, the device phone, unpaused, and a disabled
     * toggle.
     */
    private void refreshExtendCarItems(List<ExtendCar> extendCars) {
        if (findItem(_ID.EXTEND_CAR_NUM_1) == null)
            return;

        ParkingSettingItem item = null;
        ExtendCar car1 = extendCars != null && extendCars.size() > 0 ? extendCars.get(0):null;
        String carNum1 = car1 != null ? car1.car_num:"";

        item = findItem(_ID.EXTEND_CAR_NUM_1);
        item.setValue(carNum1);

        //수신번호 설정
        String recvPhone1 = car1 != null ? car1.recv_phone_e164: "";
        if (isEmptyText(recvPhone1))
            recvPhone1 = App.getPhoneNumber();

        item = findItem(_ID.EXTEND_RECV_PHONE_1);
        item.setValue(formatPhoneNumber(recvPhone1, getNationCode()));

        //상태값 설정
        item = findItem(_ID.EXTEND_STATE_1);
        item.setValue(car1 != null ? car1.isPause():false);
        item.setEnabled(!TextUtils.isEmpty(car1 != null ? car1.safe_phone_e164:""));

        //두번째 차량 설정
        ExtendCar car2 = extendCars != null && extendCars.size() > 1 ? extendCars.get(1):null;
        String carNum2 = car2 != null ? car2.car_num:"";

        item = findItem(_ID.EXTEND_CAR_NUM_2);
        item.setValue(carNum2);

        String recvPhone2 = car2 != null ? car2.recv_phone_e164:"";
        if (isEmptyText(recvPhone2))
            recvPhone2 = App.getPhoneNumber();

        item = findItem(_ID.EXTEND_RECV_PHONE_2);
        item.setValue(formatPhoneNumber(recvPhone2, getNationCode()));

        item = findItem(_ID.EXTEND_STATE_2);
        item.setValue(car2 != null ? car2.isPause():false);
        item.setEnabled(!TextUtils.isEmpty(car2 != null ? car2.safe_phone_e164:""));
    }

    /**
     * Appends four rows per extra car (number, phone, pause toggle, comment), eight in all,
     * matching the four-row step in getSections. An empty saved phone is filled with the device
     * number, and each toggle is enabled only when that car has a safe phone.
     */
    private void addExtendCarItems(List<ExtendCar> extendCars) {
        //첫 차량번호 설정
        ExtendCar car1 = extendCars != null && extendCars.size() > 0 ? extendCars.get(0):null;

        String carNum = car1 != null ? car1.car_num:"";
        items.add(new ParkingSettingItem(_ID.EXTEND_CAR_NUM_1, this.context.getString(R.string.label_car_number), carNum, this.context.getString(R.string.label_empty_car_num), 2, R.color.font_level1, true));

        //수신번호 설정
        String recvPhone = car1 != null ? car1.recv_phone_e164: "";
        if (isEmptyText(recvPhone))
            recvPhone = App.getPhoneNumber();

        recvPhone = formatPhoneNumber(recvPhone ,nationCode);
        items.add(new ParkingSettingItem(_ID.EXTEND_RECV_PHONE_1, this.context.getString(R.string.label_receive_number), recvPhone, this.context.getString(R.string.label_empty_recive_phone_num), 2, R.color.font_level1, true));

        //상태값 설정
        items.add(new ParkingSettingItem(_ID.EXTEND_STATE_1, getStringRes(R.string.label_pause), car1 != null ? car1.isPause():false, "", 3, !TextUtils.isEmpty(car1 != null ? car1.safe_phone_e164:""), false));
        items.add(new ParkingSettingItem(_ID.NONE, this.getStringRes(R.string.label_pause_comment), null, "", 4, true, false));

        ExtendCar car2 = extendCars != null && extendCars.size() > 1 ? extendCars.get(1):null;
        carNum = car2 != null ? car2.car_num:"";
        items.add(new ParkingSettingItem(_ID.EXTEND_CAR_NUM_2, this.context.getString(R.string.label_car_number), carNum, this.context.getString(R.string.label_empty_car_num), 2, R.color.font_level1, true));

        //수신번호 설정
        recvPhone = car2 != null ? car2.recv_phone_e164:"";
        if (isEmptyText(recvPhone))
            recvPhone = App.getPhoneNumber();

        recvPhone = formatPhoneNumber(recvPhone, nationCode);
        items.add(new ParkingSettingItem(_ID.EXTEND_RECV_PHONE_2, this.context.getString(R.string.label_receive_number), recvPhone, this.context.getString(R.string.label_empty_recive_phone_num), 2, R.color.font_level1, true));

        //상태값 설정
        items.add(new ParkingSettingItem(_ID.EXTEND_STATE_2, getStringRes(R.string.label_pause), car2 != null ? car2.isPause():false, "", 3, !TextUtils.isEmpty(car2 != null ? car2.safe_phone_e164:""), false));
        items.add(new ParkingSettingItem(_ID.NONE, this.getStringRes(R.string.label_pause_comment), null, "", 4, true, false));
    }

    /**
     * Builds rows in this order: optional safe phone, car number, phone, pause, comment, then
     * extra cars for shop-type groups, then department, etc0 and sentence rows when a shop
     * screen's group asks for them, then a closing row. getSections depends on this order.
     */
    private void initItems(String groupId, String groupUserId, boolean shop, boolean shopList) {
        group = loadGroup(groupId);
        groupUser = findGroupUser(groupId, groupUserId);
        // With no member row in the DB, the member embedded in the group is used.
        if (groupUser == null)
            groupUser = group.group_user;

        if (groupUser != null && groupUser.parking_phone != null) {
            // The region comes from the saved E.164 receive number when there is one.
            nationCode = PhoneNumberUtils.getRegionCodeForNumber(groupUser.parking_phone.recv_phone_e164, "");
            safePhoneNationCode = PhoneNumberUtils.getRegionCodeForNumber(groupUser.parking_phone.safe_phone_e164, "");
        }

        // Without a saved receive number, the region comes from the device number.
        if (isEmptyText(nationCode))
            nationCode = PhoneNumberUtils.getRegionCodeForNumber(App.getPhoneNumber(), "");

        if (shop) {
            // The selection starts as the member's saved departments.
            if (groupUser != null)
                setDeptIds(groupUser.departments);

            departments = DBManager.getInstance().getDepartments(groupId, false);
            if (departments != null && departments.size() > 1)
                sortDepartments(departments);
        }

        ParkingSettingItem item = null;
        // The safe phone is always shown in KR national format.
        String safePhoneE164 = formatNationalPhone(getSafePhoneE164());
        if (hasSafePhone()) {
            items.add(new ParkingSettingItem(_ID.SAFE_PHONE, "", safePhoneE164, "", 0, true, false));
        }

        //차량번호 설정
        String carNum = getParkingCarNum();
        boolean bCarNumExist = !isEmptyText(carNum);
        item = new ParkingSettingItem(_ID.CAR_NUM, getStringRes(R.string.label_car_number), carNum, getStringRes(R.string.label_empty_car_num), 2, R.color.font_level1, true);
        items.add(item);

        //수신번호 설정
        String recvPhone = getParkingRecvPhone();
        // An empty saved receive number is pre-filled with the device number.
        if (isEmptyText(recvPhone))
            recvPhone = App.getPhoneNumber();

        recvPhone = formatPhoneNumber(recvPhone, getNationCode());
        boolean bRecvNumExist = !isEmptyText(recvPhone);
        item = new ParkingSettingItem(_ID.RECV_PHONE, getStringRes(R.string.label_receive_number), recvPhone, getStringRes(R.string.label_empty_recive_phone_num), 2, R.color.font_level1, true);
        items.add(item);

        //수신중지
        items.add(new ParkingSettingItem(_ID.STATE, getStringRes(R.string.label_pause), isParkingPaused(), "", 3,!TextUtils.isEmpty(safePhoneE164), false));
        items.add(new ParkingSettingItem(_ID.NONE, this.getStringRes(R.string.label_pause_comment), null, "", 4, true, false));

        if (isShopGroup()) {
            //add extendCar Items
            if (groupUser != null)
                addExtendCarItems(groupUser.extend_cars);
        }

        if (shop) {
            boolean hasDepartment = false;
            boolean hasEtc = false;
            String errMsg = "";
            if (group != null && group.request_join != null && group.request_join.member_info != null) {
                hasDepartment = group.request_join.member_info.department;
                hasEtc = group.request_join.member_info.etc0;
                Map<String, String> labels = group.ui.labels;
                String msg = group.request_join.sentence;
                // The sentence row shows the group's join sentence, or the default string when it
                // is empty.
                errMsg = isEmptyText(msg) ? this.getStringRes(R.string.msg_request_join_sentence):msg;
                if (hasDepartment) {
                    String err = "";
                    // Custom labels come from the group UI labels and fall back to resource
                    // strings; each error text is the label followed by the essential-field
                    // message.
                    String label = labels != null && labels.containsKey("department") ? labels.get("department"): "";
                    if (isEmptyText(label))
                        label = getStringRes(R.string.label_group);

                    err = label + getStringRes(R.string.err_msg_empty_essential_select);
                    String deptNames = getDepartmentNames(groupId, getDepartmentIds());
                    item = new ParkingSettingItem(_ID.DEPARTMENT, label, deptNames, err, 1, R.color.font_level1, true);
                    items.add(item);
                }

                if (hasEtc) {
                    String err = "";
                    String label = labels != null && labels.containsKey("etc0")? labels.get("etc0"): "";
                    if (isEmptyText(label))
                        label = getStringRes(R.string.label_etc0);

                    err = label + getStringRes(R.string.err_msg_empty_essential_input);
                    String etc0 = getEtc0Value();
                    item = new ParkingSettingItem(_ID.ETC0, label, etc0, err, 1, R.color.font_level1, true);
                    items.add(item);
                }

                // The sentence row is added only if at least one of the two info rows was added.
                if (hasDepartment || hasEtc){
                    items.add(new ParkingSettingItem(_ID.NONE, errMsg, null, "", 4, true, false));
                }
            }
        }

        items.add(new ParkingSettingItem(_ID.NONE, "", "", "", 6, false, false));
    }

    /**
     * Always creates four headers; only the first title gets " 1", and only on shop screens.
     */
    private void buildSections(boolean isShop) {
        clearSections();

        //보통고객에 대한 섹션생성
        sections.add(new SectionedRecyclerViewAdapter.Section(getStringRes(R.string.label_parking_phone_car) + (isShop ? " 1":""), 0, -1, false, false, false));

        sections.add(new SectionedRecyclerViewAdapter.Section(getStringRes(R.string.label_parking_phone_car) + " 2", 0, -1, false, false, false));

        sections.add(new SectionedRecyclerViewAdapter.Section(getStringRes(R.string.label_parking_phone_car) + " 3", 0, -1, false, false, false));

        //부서구분 섹션생성
        sections.add(new SectionedRecyclerViewAdapter.Section(getStringRes(R.string.label_more_info), 0, -1, false, false, false));
    }

    /**
     * Scans from the end and removes only the last matching row.
     */
    private void removeItem(_ID id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ParkingSettingItem item = items.get(i);
            if (item.getId() == id) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Package-private so ParkingPhoneCallback can store the member returned by the server.
     */
    final void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    /**
     * Returns "" for a missing or empty extra, never null.
     */
    private String getIntentString(Intent data, String key) {
        String val = data.getStringExtra(key);
        return isEmptyText(val) ? "":val;
    }

    private void sortDepartments(List<Department> departments) {
        Collections.sort(departments, departmentComparator);
    }

    /**
     * Ascending by order, with a null order read as 0; ties return 0 and Collections.sort is
     * stable, so they keep the DB order. Orders 3, null, 1 sort to null, 1, 3.
     */
    private final Comparator<Department> departmentComparator = new Comparator<Department>() {
        @Override
        public int compare(Department d1, Department d2) {
            int order1 = d1.order != null ? d1.order.intValue():0;
            int order2 = d2.order != null ? d2.order.intValue():0;
            if (order1 != order2)
                return order1 < order2 ? -1:1;

            return 0;
        }
    };


    /**
     * Linear search of the cached list by _id; returns null when the list is empty or nothing
     * matches.
     */
    private Department findDepartment(String deptId) {
        if (departments == null || departments.isEmpty())
            return null;

        for (Department dept : departments) {
            if (dept == null)
                continue;

            if (dept._id.equals(deptId))
                return dept;
        }

        return null;
    }


    /**
     * Returns the first row with the id, or null when none has it.
     */
    final ParkingSettingItem findItem(_ID id) {
        for (ParkingSettingItem item : items) {
            if (item.getId() == id)
                return item;
        }

        return null;
    }

    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    /**
     * Parses with the given region and returns national format; empty or unparsable input gives
     * "". Numbers written with a leading + carry their own country code, so the region only
     * matters for local numbers.
     */
    final String formatPhoneNumber(String phone, String nationCode) {
        if (TextUtils.isEmpty(phone))
            return "";

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(phone, nationCode);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }

        return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    private String toPhoneNumberE164(String phone, String nationCode) {
        return DeviceUtil.getPhoneNumberE164(phone, nationCode);
    }

    /**
     * The group is reloaded from GroupDB whatever the result, then err is passed on.
     */
    public void syncGroup(String groupId, final Callbacks.Callback1 callback) {
        ApiClient.getInstance().syncGetGroup(groupId, false, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object o1, Object o2) {
                group = loadGroup(groupId);
                if (callback != null)
                    callback.onDone(err);
            }
        });
    }

    /**
     * The local departments are deleted before the request, so the reload after success sees only
     * rows written afterwards. On error the in-memory list stays as it was; the callback runs
     * either way.
     */
    public void syncDepartments(String groupId, final Callbacks.Callback0 callback) {
        DBManager.getInstance().deletedDepartment(groupId);
        ApiClient.getInstance().getDepartments(groupId, "", (err, obj) -> {
            if (err == 0) {
                if (departments != null)
                    departments.clear();

                departments = DBManager.getInstance().getDepartments(groupId, false);
                if (departments != null && departments.size() > 1)
                    sortDepartments(departments);
            }

            if (callback != null)
                callback.onDone();
        });
    }

    /**
     * Saves the screen. Rows with neither number nor phone have pause reset; the phone is blanked
     * when there is no car number. If no car changed, non-shop screens finish at once, and shop
     * screens validate required fields and update only the member when department or etc0 differ.
     * If cars changed, shop screens validate first, then the network and the main number/phone
     * pair are checked, and each complete car is sent.
     */
    public void updateParkingPhone(boolean resume) {
        String groupId = getGroupId();
        String accountId = getAccountId();
        GroupUser groupUser = getGroupUser();
        boolean isShop = isShop();
        String carNum = getCarNum();
        String recvE164 = toPhoneNumberE164(getRecvPhoneNum(), getNationCode());
        // Taken from the saved number, not the entry; ParkingPhoneCallback uses it to pick
        // MSG_ID_ISSUE_DONE.
        boolean isCarNumEmpty = isEmptyText(getParkingCarNum());
        boolean isRecvPhoneEmpty = isEmptyText(recvE164);
        List<String> deptIds = getDeptIds();
        List<Car> cars = new ArrayList<Car>();
        boolean isItemChanged = false;
        // A car block with neither number nor phone cannot stay paused.
        if (isEmptyText(carNum) && isEmptyText(recvE164)) {
            setCheckedItem(_ID.STATE, false);
            isItemChanged = true;
        }

        String ecarNum = getExtendCarNum(0);
        String ecarRecvE164 = toPhoneNumberE164(getExtendRecvPhoneNum(0), getNationCode());
        if (isEmptyText(ecarNum) && isEmptyText(ecarRecvE164)) {
            setCheckedItem(_ID.EXTEND_STATE_1, false);
            isItemChanged = true;
        }

        String ecarNum2 = getExtendCarNum(1);
        String ecarRecvE1642 = toPhoneNumberE164(getExtendRecvPhoneNum(1), getNationCode());
        if (isEmptyText(ecarNum2) && isEmptyText(ecarRecvE1642)) {
            setCheckedItem(_ID.EXTEND_STATE_2, false);
            isItemChanged = true;
        }

        if (isItemChanged && listener != null) {
            listener.onUpdateItem();
        }

        String state = getState();
        // The phone is blanked when the car number is empty, so a pre-filled device number alone
        // does not count as a change or get sent. For example, an empty number with a pre-filled
        // phone is treated as an empty entry.
        recvE164 = isEmptyText(carNum) && !isEmptyText(recvE164) ? "":recvE164;
        ecarRecvE164 = isEmptyText(ecarNum) && !isEmptyText(ecarRecvE164) ? "":ecarRecvE164;
        ecarRecvE1642 = isEmptyText(ecarNum2) && !isEmptyText(ecarRecvE1642) ? "":ecarRecvE1642;
        if (!hasCarChanged(carNum, recvE164, state, ecarNum, ecarRecvE164, getExtendState(0), ecarNum2, ecarRecvE1642, getExtendState(1))) {
            BaseItem item = findItem(_ID.ETC0);
            String etc0 = item != null ? (String)item.getValue():"";

            if (!isShop) {
                if (listener != null)
                    listener.onParkingPhoneDone(true, 0,  0,"");

                return;
            }

            // Even with nothing changed, the required fields are checked, since the saved info may
            // itself be incomplete, before reporting success without a request.
            if (!hasDeptInfoChanged(deptIds, etc0)) {
                if (isEssentialInfoDept() && (deptIds == null || deptIds.isEmpty())) {
                    //부서정보 필수정보 사항인데 선택한 부서가 없을경우 에러처리
                    item = findItem(_ID.DEPARTMENT);
                    String msg = item != null ? item.getLabel():getStringRes(R.string.label_group);
                    if (listener != null)
                        listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_SELECT,  0, msg);

                    return;
                }

                if (isEnssentialInfoEtc0() && isEmptyText(etc0)) {
                    //기타정보 필수입력 사항인데 입력값이 없을경우 에러처리
                    item = findItem(_ID.ETC0);
                    String msg = item != null ? item.getLabel():getStringRes(R.string.label_etc0);
                    if (listener != null)
                        listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_INPUT,  0, msg);

                    return;
                }

                if (listener != null)
                    listener.onParkingPhoneDone(true, 0, 0,"");

                return;
            }

            if (isEssentialInfoDept() && (deptIds == null || deptIds.isEmpty())) {
                //부서정보 필수정보 사항인데 선택한 부서가 없을경우 에러처리
                item = findItem(_ID.DEPARTMENT);
                String msg = item != null ? item.getLabel():getStringRes(R.string.label_group);
                if (listener != null)
                    listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_SELECT,  0, msg);

                return;
            }

            if (isEnssentialInfoEtc0() && isEmptyText(etc0)) {
                //기타정보 필수입력 사항인데 입력값이 없을경우 에러처리
                item = findItem(_ID.ETC0);
                String msg = item != null ? item.getLabel():getStringRes(R.string.label_etc0);
                if (listener != null)
                    listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_INPUT,  0, msg);

                return;
            }

            // The network is checked only after the local validation passes.
            if (!NetworkUtil.isConnected(context)) {
                if (listener != null)
                    listener.onParkingPhoneDone(false, ERR_NETWORK, 0, "");

                return ;
            }

            if (listener != null)
                listener.onStartProgress();

            // Only the group user is updated here, and the result is reported once that request
            // completes.
            updateGroupUser(groupUser, deptIds, etc0, new Callbacks.Callback1() {
                @Override
                public void onDone(int err) {
                    if (listener != null && err == 0)
                        listener.onParkingPhoneDone(true, 0, MSG_ID_UPDATE_DONE, "");
                    else if (listener != null)
                        listener.onParkingPhoneDone(false, err, 0, "");
                }
            });

            return;
        }

        int errorCode = 0;
        // Shop screens check the required department and etc0 before the network and before any
        // request.
        if (isShop) {
            if (isEssentialInfoDept() && (deptIds == null || deptIds.isEmpty())) {
                //부서정보 필수정보 사항인데 선택한 부서가 없을경우 에러처리
                BaseItem item = findItem(_ID.DEPARTMENT);
                String msg = item != null ? item.getLabel():getStringRes(R.string.label_group);
                if (listener != null)
                    listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_SELECT,  0, msg);

                return;
            }

            if (isEnssentialInfoEtc0()) {
                BaseItem item = findItem(_ID.ETC0);
                String val = item != null ? (String)item.getValue():"";
                String label = item != null ? item.getLabel():getStringRes(R.string.label_etc0);
                if (isEmptyText(val)) {
                    if (listener != null)
                        listener.onParkingPhoneDone(false, ERR_EMPTY_ESSENTIAL_INPUT,  0, label);

                    return;
                }
            }
        }

        if (!NetworkUtil.isConnected(context)) {
            if (listener != null)
                listener.onParkingPhoneDone(false, ERR_NETWORK, 0, "");

            return;
        }

        // A car number and phone must come as a pair for the main car; since the phone was already
        // blanked when the number is empty, this rejects a number whose phone is empty or could
        // not be converted.
        if ((isEmptyText(carNum) && !isEmptyText(recvE164)) || (!isEmptyText(carNum) && isEmptyText(recvE164))) {
            if (isEmptyText(carNum))
                errorCode = ERR_EMPTY_CARNUM;
            else if (isEmptyText(recvE164))
                errorCode = ERR_EMTPY_RECV_PHONENUM;

            if (errorCode < 0) {
                if (listener != null)
                    listener.onParkingPhoneDone(false, errorCode, 0, "");

                return;
            }
        }

        if (listener != null)
            listener.onStartProgress();

        //등록된 차량번호를 서버로 업데이트한다.
        if (!isEmptyText(carNum) && !isEmptyText(recvE164))
            cars.add(new Car(state, carNum, recvE164));

        // Extra cars are sent only when both number and phone are set; an incomplete one is left
        // out without an error.
        if (!isEmptyText(ecarNum) && !isEmptyText(ecarRecvE164))
            cars.add(new Car(getExtendState(0), ecarNum, ecarRecvE164));

        if (!isEmptyText(ecarNum2) && !isEmptyText(ecarRecvE1642))
            cars.add(new Car(getExtendState(1), ecarNum2, ecarRecvE1642));

        // The callback gets a snapshot of shop, selection, saved-number emptiness and ids as they
        // were at request time.
        ApiClient.getInstance().parkingPhoneSettings(accountId, resume, cars,
                new ParkingPhoneCallback(this, isShop, deptIds, isCarNumEmpty, isRecvPhoneEmpty, accountId, groupId));
    }

    /**
     * A null member reports -1 without a request. Otherwise it sends the member's current fields
     * with the new department ids and etc0 and passes on err.
     */
    public void updateGroupUser(GroupUser groupUser, List<String> deptIds, String etc0, final Callbacks.Callback1 callback) {
        if (groupUser == null) {
            if (callback != null)
                callback.onDone(-1);

            return;
        }

        String phoneNumber = groupUser.getNationalPhoneNumber(context);
        ApiClient.getInstance().updateGroupUser(
                groupUser._id, groupUser.getEmail(), "", deptIds, groupUser.getName(), groupUser.getIntroduce(),
                phoneNumber, 0, false, "", "", "",
                false, groupUser.birthday, groupUser.sex, null, null, null, etc0,null, null, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int err, Object o1, Object o2) {
                        if (callback != null)
                            callback.onDone(err);
                    }
                });
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public boolean isValidDong(String dong) {
        return CommonUtil.isValidDong(dong);
    }

    /**
     * On success the group is removed through Groups.removeCShopGroup; on failure the error code
     * is taken from o1 when present, otherwise 0.
     */
    public void shopSecession(String groupId) {
        ApiClient.getInstance().secessionGroup(groupId, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object o1, Object o2) {
                boolean bSuccess = err == 0;
                if (bSuccess)
                    Groups.removeCShopGroup(groupId);

                if (listener != null)
                    listener.onSecessionDone(bSuccess, err == 0 ? 0:o1 != null ? (int)o1:0);
            }
        });
    }

    /**
     * Replaces the selection with the checked dialog rows (rows without a Department are skipped)
     * and rewrites the department row from the cached names.
     */
    public void setCheckedDepts(List<ListDlg.Item> deptItems) {
        List<String> deptIds = new ArrayList<String>();
        for (ListDlg.Item deptItem : deptItems) {
            if (deptItem.obj == null)
                continue;

            Department dept = (Department) deptItem.obj;
            if (deptItem.checked)
                deptIds.add(dept._id);
        }

        clearDeptIds();
        setDeptIds(deptIds);
        setItem(_ID.DEPARTMENT, getDepartmentNamesFromCache(deptIds));
    }

    public interface OnPCSListener {
        void onInitDone();
        void onUpdateItem();
        void onStartProgress();
        void onGroupUserDone();
        /**
         * The last argument carries the label of a missing field, the formatted safe phone on
         * success, or the group name for error -4603, not only etc0.
         */
        void onParkingPhoneDone(boolean bSuccess, int err, int msgId, String etc0);
        void onSecessionDone(final boolean bSuccess, final int err);
        void onError(int err);
        void onExistCarNum();
    }

    /**
     * True for null or an empty string.
     */
    public boolean isEmptyText(String val) {
        return TextUtils.isEmpty(val);
    }

}
