/*
 * Backs the settings screen of one parking group. It reads the group id from the intent or saved
 * state, loads the group and its group user from the local databases, and builds lists of section
 * headers, rows and dialog choices for the presenter. The department and extra-field rows follow
 * the group's join settings, and the leave and consent-date rows appear only for shop-type groups.
 * A group user missing locally is fetched from the server and applied later by updateProfile.
 * Leaving deletes the group on the server and then refetches the group list.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;
import net.brabevel.oitalk.settings.parking.presenter.ParkingEtcSettingsContract;

public class ParkingEtcSettingsModel extends BaseModel<ParkingEtcSettingsContract.OnParkingEtcSettingsListener> {
    private String groupId;
    private Group group;
    private GroupUser groupUser;
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<ParkingEtcSettingItem> items = new ArrayList<>();
    private List<LBItem> dlgItems = new ArrayList<>();
    /**
     * Index of the dialog choice that buildDlgItems marks as selected; setSelection changes only
     * this index, not dialog items already built.
     */
    private int selection = 0;
    /**
     * Set to true when the profile rows or the group list change, read through isRefresh, and
     * never reset in this class.
     */
    private boolean refresh = false;
    /**
     * Scratch buffer shared by buildItems and getAgreeDate; each use clears it first, and
     * buildItems calls getAgreeDate before reusing it.
     */
    private StringBuilder textBuilder = new StringBuilder();

    public ParkingEtcSettingsModel(Context context) {
        super(context);
    }

    /**
     * Rows follow the order of buildSections. For a shop group with department and extra field
     * visible they are profile 0, department 1, extra field 2, leave 3 and consent date 4,
     * matching the positions getSections assigns.
     */
    private void buildItems() {
        if (items == null) items = new ArrayList<>();
        clearItems();

        // The profile row holds the GroupUser itself as its value, which stays null until a server
        // fetch fills it.
        items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.PROFILE, null, groupUser,
                0, R.color.color_text_type2, true));

        if (isDeptVisible()) {
            items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.DEPT, getDepartmentNames(), null,
                    1, R.color.color_text_type2, false));
        }
        if (isEtcVisible()) {
            items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.ETC0, getEtc(), null,
                    1, R.color.color_text_type2, false));
        }

        if (isShopType()) {
            items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.SECESSION, getString(R.string.label_shop_secession), null,
                    1, R.color.color_red, false));

            // The consent-date row is added only when a date exists; its text goes in the value
            // slot and the label is empty.
            String agreeDate = getAgreeDate();
            if (!isEmpty(agreeDate)) {
                textBuilder.setLength(0);
                textBuilder.append(getString(R.string.label_agree_provide_personal_info)).append(" : ").append(agreeDate);
                items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.AGREE_DATE, "", textBuilder.toString(),
                        2, R.color.color_text_type2, false));
            }
        }
    }

    private void clearDlgItems() {
        if (dlgItems != null) dlgItems.clear();
    }

    /** 개인정보 제공 동의 일자 가져오기
     */
    private String getAgreeDate() {
        String agreeDt = "";
        if (getGroupUser() != null) agreeDt = getGroupUser().agree_dt;
        // An empty result, when no group user is loaded or it has no date, makes buildItems skip
        // the row.
        if (isEmpty(agreeDt)) return "";

        Date kstDate = DateUtil.formattedStrToDateSub(agreeDt);
        // The pattern is yyyy, MM and dd, each followed by its localized unit label and separated
        // by spaces, so the output follows the resource strings.
        textBuilder.setLength(0);
        textBuilder.append("yyyy").append(getString(R.string.label_year)).append(" ").append("MM").append(getString(R.string.label_month))
                .append(" ").append("dd").append(getString(R.string.label_day));

        return DateUtil.formattedDateToStr(kstDate, textBuilder.toString());
    }

    private void clearItems() {
        if (items != null) items.clear();
    }

    private void clearSections() {
        if (sections != null) sections.clear();
    }

    /**
     * Linear search by id; returns null when the row was not built, for example DEPT when the
     * department field is hidden.
     */
    private ParkingEtcSettingItem findItem(ParkingEtcSettingItem._ID itemId) {
        for (ParkingEtcSettingItem item : items) {
            if (item.getId() == itemId) return item;
        }

        return null;
    }

    private void fetchGroupUser(String userId) {
        ApiClient.getInstance().getGroupUser(userId, (r, d) -> onGroupUserFetched(r, d));
    }

    private int getSelection() {
        return selection;
    }

    /**
     * Appends one choice per entry of the integer array resource, labelled with the number and
     * selected where the index equals selection; the list is not cleared first.
     */
    private void buildDlgItems() {
        Resources res = getAppContext().getResources();
        int[] counts = res.getIntArray(R.array.own_of_car_count_list);

        for (int i = 0, cnt = counts.length; i < cnt; i++) {
            dlgItems.add(new LBItem("" + counts[i], -1, (i == selection)));
        }
    }

    private void loadFromDB() {
        // A group missing from the database leaves groupUser null and every visibility check
        // false.
        group = GroupDB.getInstance().get(groupId);

        if (group != null) {
            // While groupUser is not loaded, getGroupUserId falls back to the ids stored on the
            // group.
            String groupUserId = getGroupUserId();
            groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);

            // The screen is built without the group user for now; onGroupUserFetched later updates
            // the rows through updateProfile.
            if (groupUser == null && !isEmpty(groupUserId)) { // 그룹 유저 정보가 없을 때
                fetchGroupUser(groupUserId);
            }
        }
    }

    /**
     * getSections reads these entries by index, so the order profile, department, extra field,
     * leave must hold.
     */
    private void buildSections() {
        clearSections();

        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_profile), 0,
                -1,
                false, false, false));

        if (isDeptVisible()) {
            sections.add(new SectionedRecyclerViewAdapter.Section(getLabelDept(), 0,
                    -1,
                    false, false, false));
        }
        if (isEtcVisible()) {
            sections.add(new SectionedRecyclerViewAdapter.Section(getLabelEtc(), 0,
                    -1,
                    false, false, false));
        }
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_unregister), 0,
                -1,
                false, false, false));
    }

    private void initData() {
        // The database load must run first because every visibility check in the build steps reads
        // group.
        loadFromDB();
        buildSections();
        buildItems();
        buildDlgItems();

        if (getListener() != null) getListener().onInitDone();
    }

    private void onGroupUserFetched(int resultCode, Object data) {
        if (resultCode == -1) {
            // Result code -1 means failure; the error code comes from data when present, otherwise
            // -1.
            if (getListener() != null) getListener().onError((data != null) ? (int) data : -1);
            return;
        }

        // On success the group user is re-read from GroupUserDB by updateProfile rather than taken
        // from data.
        updateProfile();
        if (getListener() != null) getListener().onGetGroupUserDone();
    }

    /**
     * resultCode and data are ignored, so the callback runs whether the request succeeded or
     * failed.
     */
    private static void invokeCallback(Callbacks.Callback0 callback, int resultCode, Object data) {
        if (callback != null) callback.onDone();
    }

    private void notifySecessionDone() {
        if (getListener() != null) getListener().onSecessionDone();
    }

    private void onSecessionResult(int resultCode, Object data) {
        if (resultCode == 0) {
            // If the group being left is the stored selected group, that stored selection is
            // cleared.
            if (PreferenceUtil.getInstance().getSelectedGroupId().equals(groupId)) {
                PreferenceUtil.getInstance().setSelectedGroupId("");
            }

            refresh = true;
            getGroups(() -> notifySecessionDone());
        } else {
            if (getListener() != null) {
                getListener().onError((data != null) ? (int) data : -100028);
            }
        }
    }

    /**
     * Joins the names of the user's departments found in DepartmentDB with commas, each passed
     * through Utils.asDong. Null or unnamed entries are skipped, so two named departments around a
     * null one give two names and one comma. No group user or no departments give an empty string.
     */
    public String getDepartmentNames() {
        List<Department> depts = null;
        if (groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty()) {
            depts = DepartmentDB.getInstance().getDepartments(groupId, groupUser.departments);
        }

        StringBuilder names = new StringBuilder();
        int count = (depts != null) ? depts.size() : 0;

        for (int i = 0; i < count; i++) {
            Department department = depts.get(i);
            if (department == null || isEmpty(department.name)) continue;

            if (names.length() > 0) names.append(",");
            names.append(Utils.asDong(department.name));
        }

        return names.toString();
    }

    public List<LBItem> getDlgItems() {
        return dlgItems;
    }

    public String getEtc() {
        String etc = "";
        if (groupUser != null && groupUser.etc0 != null) etc = groupUser.etc0;

        return etc;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return (group != null) ? group.getName() : "";
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    /**
     * Prefers the loaded group user's id, then the group's group_user_id, then the id of the
     * group's embedded group_user, and returns an empty string when none is set.
     */
    public String getGroupUserId() {
        if (groupUser != null) { return groupUser._id; }
        if (group == null) return "";

        if (!isEmpty(group.group_user_id)) {
            return group.group_user_id;
        } else if (group.group_user != null && !isEmpty(group.group_user._id)) {
            return group.group_user._id;
        }

        return "";
    }

    public void getGroups(Callbacks.Callback0 callback) {
        ApiClient.getInstance().getGroups("", "", (r, d) -> invokeCallback(callback, r, d));
    }

    public List<ParkingEtcSettingItem> getItems() {
        return items;
    }

    /**
     * Uses the "department" label from the group's UI settings when present and non-empty,
     * otherwise the default resource string; getLabelEtc does the same for "etc0".
     */
    public String getLabelDept() {
        Ui ui = (group != null) ? group.ui : null;
        Map<String, String> items = (ui != null) ? ui.labels : null;
        String dept =  (items != null && items.containsKey("department")) ? items.get("department") : "";
        if (isEmpty(dept)) { dept = getString(R.string.label_group_t0); }

        return dept;
    }

    public String getLabelEtc() {
        Ui ui = (group != null) ? group.ui : null;
        Map<String, String> items = (ui != null) ? ui.labels : null;
        String etc =  (items != null && items.containsKey("etc0")) ? items.get("etc0") : "";
        if (isEmpty(etc)) { etc = getString(R.string.label_etc0); }

        return etc;
    }

    /**
     * Returns the headers for the rows after the profile, each positioned at its row index in
     * getItems. With only the extra field visible, cnt becomes 1 and entry 1 is returned at
     * position 1. The leave header is returned only for shop groups, although buildSections always
     * builds it.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

        int cnt = 0;
        if (isDeptVisible()) {
            SectionedRecyclerViewAdapter.Section section = this.sections.get(1);
            // setPosition changes the shared Section object held in this.sections, not a copy.
            section.setPosition(1);
            sections.add(section);
            cnt = 1;
        }

        if (isEtcVisible()) {
            cnt++;
            SectionedRecyclerViewAdapter.Section section = this.sections.get(cnt);
            section.setPosition(cnt);
            sections.add(section);
        }

        if (isShopType()) {
            SectionedRecyclerViewAdapter.Section section = this.sections.get(cnt + 1);
            section.setPosition(cnt + 1);
            sections.add(section);
        }

        return sections;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Only the group id comes from the intent; the rest is loaded from the databases in
        // initData.
        groupId = getIntentStr(intent, "group_id");
        initData();
    }

    public boolean isApartment() {
        return (group != null) && group.isApartment();
    }

    public boolean isDeptVisible() {
        return (group != null) && (group.request_join != null)
                && (group.request_join.member_info != null)
                && group.request_join.member_info.department;
    }

    public boolean isEtcVisible() {
        return (group != null) && (group.request_join != null)
                && (group.request_join.member_info != null)
                && group.request_join.member_info.etc0;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isShopType() {
        return (group != null) ? group.isShopType() : false;
    }

    @Override
    public void restoreInstanceState(Bundle state) {
        super.restoreInstanceState(state);

        // Only the group id is saved, so restoring rebuilds every list from the databases as init
        // does.
        groupId = state.getString("group_id", "");
        initData();
    }

    @Override
    public void saveInstanceState(Bundle state) {
        super.saveInstanceState(state);
        state.putString("group_id", groupId);
    }

    public void secession() {
        ApiClient.getInstance().deleteGroup(groupId, (r, d) -> onSecessionResult(r, d));
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public void uninit() {
        // Once items is null, updateProfile returns at once, so a server reply that arrives later
        // does not touch the released lists.
        group = null;
        groupUser = null;

        clearSections();
        sections = null;
        clearItems();
        items = null;
        clearDlgItems();
        dlgItems = null;

        super.uninit();
    }

    /**
     * Updates the existing profile, department and extra-field rows in place without adding or
     * removing rows, so a row that was hidden when buildItems ran stays absent.
     */
    public void updateProfile() {
        if (items == null) return;
        groupUser = GroupUserDB.getInstance().get(groupId, getGroupUserId());

        BaseItem item = findItem(ParkingEtcSettingItem._ID.PROFILE);
        if (item != null) item.setValue(groupUser);

        if (isDeptVisible()) {
            item = findItem(ParkingEtcSettingItem._ID.DEPT);
            if (item != null) item.setLabel(getDepartmentNames());
        }

        if (isEtcVisible()) {
            item = findItem(ParkingEtcSettingItem._ID.ETC0);
            if (item != null) item.setLabel(getEtc());
        }

        refresh = true;
    }
}
