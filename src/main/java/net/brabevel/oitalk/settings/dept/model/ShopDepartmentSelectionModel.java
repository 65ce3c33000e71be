/*
 * Keeps one shop's department list for a selection screen and tracks which departments are
 * checked. init or restoreInstanceState takes a ShopCode and a list of codes, reads that shop's
 * departments from DepartmentDB on a background thread, swaps them into the in-memory list on the
 * main thread, and then calls onInitDone on the listener. getDepartments deletes the cached rows
 * and their sync date and fetches them again through ApiClient; on success it reloads from the
 * database and calls onSyncDone. The check marks live on the Department objects themselves, and
 * toggleChecked refuses to check a second valid dong in an apartment group. uninit nulls codes and
 * departments, so a load that finishes later does nothing.
 */
package net.brabevel.oitalk.settings.dept.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.settings.dept.presenter.ShopDepartmentSelectionContract;

//----------------------------------------------------------------------------------------------------------------------
public class ShopDepartmentSelectionModel extends BaseModel<ShopDepartmentSelectionContract.OnShopDepartmentSelectionListener> {
    //------------------------------------------------------------------------------------------------------------------
    private ShopCode shopCode = null;
    /**
     * Extra ids read from the "codes" intent or bundle key and written back under the same key;
     * they are appended with addAll, never replaced.
     */
    private List<String> codes = new ArrayList<>();

    /**
     * The working list that every lookup and check query walks; replaceDepartments refills this
     * same object, and uninit sets it to null.
     */
    private List<Department> departments = new ArrayList<>();

    /**
     * Buffer shared by getDesc and getTitle; each one resets its length to zero before appending,
     * so one result never carries text from the other.
     */
    private StringBuilder textBuilder = new StringBuilder();

    //------------------------------------------------------------------------------------------------------------------
    public ShopDepartmentSelectionModel(Context context) {
        super(context);
    }

    /**
     * Empties the list, copies each row in with item type 3, then sorts; the field keeps the same
     * list object throughout.
     */
    private void replaceDepartments(List<Department> departments) {
        clearDepartments();

        for(Department department : departments) {
            department.setItemType(3);
            this.departments.add(department);
        }

        sortDepartments(this.departments);
    }

    private void clearDepartments() {
        // After uninit the list is null, so clearing is skipped instead of throwing.
        if(departments == null) return;

        departments.clear();
    }

    /**
     * Linear search that returns the first item whose _id equals deptId, or null; each item's _id
     * must be non-null because equals is called on it.
     */
    private Department findDepartment(String deptId) {
        Department department = null;

        for(Department item : departments) {
            if(item._id.equals(deptId)) {
                department = item;
                break;
            }
        }

        return department;
    }

    private void notifySyncDone() {
        if(getListener() != null) {
            getListener().onSyncDone();
        }
    }

    /**
     * Result handler for ApiClient.getDepartments: result 0 reloads from the database and then
     * calls onSyncDone; any other result passes data as the error code, or -1 when data is null,
     * so a non-null data must be an Integer for the cast.
     */
    private void onFetchResult(int result, Object data) {
        if(result == 0) {
            loadInBackground(this::notifySyncDone);
        } else if(getListener() != null) {
            getListener().onError(data != null ? (int) data : -1);
        }
    }

    /**
     * Runs on the background thread through getDepartments; the shop's rows and sync date are
     * deleted before the fetch is requested.
     */
    private void resyncDepartments(String shopId) {
        DepartmentDB.getInstance().deleteDepartment(shopId);
        DepartmentDB.getInstance().deleteDepartmentSyncDate(shopId);

        ApiClient.getInstance().getDepartments(shopId, "", this::onFetchResult);
    }

    private void notifyInitDone() {
        if(getListener() != null) {
            getListener().onInitDone();
        }
    }
    /**
     * Lets loads run with no follow-up when the callback is null.
     */
    private static void runCallback(Callbacks.Callback0 callback) {
        if(callback != null) {
            callback.onDone();
        }
    }

    /**
     * Runs on the background thread, so the rows are read off the main thread. The list is replaced
     * and the callback run on the main thread. With no shopCode, the id is an empty string.
     */
    private void loadDepartments(Callbacks.Callback0 callback) {
        List<Department> rows = DepartmentDB.getInstance().getDepartments(getId());

        this.executeMainThread(() -> {
            // departments is null after uninit(), so a late load changes nothing.
            if(departments == null) return;
            replaceDepartments(rows);
            runCallback(callback);
        });
    }

    /**
     * Restore reports through onInitDone, the same listener call as init, so the presenter builds
     * its UI the same way after either path.
     */
    private void notifyRestoreDone() {
        if(getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * Every reload goes through here: the database read runs off the main thread, and
     * loadDepartments posts the list swap back to the main thread.
     */
    private void loadInBackground(Callbacks.Callback0 callback) {
        this.executeBackgroundThread(() -> loadDepartments(callback));
    }
    /**
     * Sorts in place by Department's natural order; a null list or one with zero or one item is
     * left untouched.
     */
    private void sortDepartments(List<Department> departments) {
        if(departments == null || departments.size() <= 1) return;
        // 정렬
        Collections.sort(departments);
    }
    //------------------------------------------------------------------------------------------------------------------
    public List<String> getCheckedIds() {
        // Collects the _id of each checked department in list order; returns an empty list when
        // none are checked.
        List<String> ids = new ArrayList<>();

        for(Department department : departments) {
            if(!department.isChecked()) continue;

            ids.add(department._id);
        }

        return ids;
    }
    /**
     * Returns the live list, not a copy, so changes by a caller also reach saveInstanceState.
     */
    public List<String> getCodes() {
        return codes;
    }
    public ShopCode getData() {
        return shopCode;
    }
    public void getDepartments(String shopId) {
        this.executeBackgroundThread(() -> resyncDepartments(shopId));
    }
    /**
     * Returns clones, so a caller can change check marks without touching this list; a department
     * whose clone throws is logged and left out.
     */
    public List<Department> getDepts() {
        List<Department> depts = new ArrayList<>();

        for(Department department : departments) {
            try {
                depts.add(department.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return depts;
    }
    /**
     * The label is followed directly by the instruction string, with no separator between them.
     */
    public String getDesc() {
        textBuilder.setLength(0);
        textBuilder.append(getLabel()).append(getString(R.string.msg_click_next_button_after_select_department));

        return textBuilder.toString();
    }
    /**
     * Returns -100024 only when request_join marks the department as essential and nothing is
     * checked; otherwise it returns 0.
     */
    public int getError() {
        if(getCheckedIds().isEmpty() && isEssential()) {
            return -100024;
        }
        return 0;
    }
    public String getId() {
        return shopCode != null ? shopCode.getId() : "";
    }
    /**
     * Uses the "department" entry of ui.labels, falling back to label_group_t0 when that entry is
     * empty; it stays "" when ui, or its labels map, is missing or empty.
     */
    public String getLabel() {
        String label = "";

        Ui ui = getUi();
        if(ui != null && ui.labels != null && !ui.labels.isEmpty()) {
            label = ui.labels.get("department");
            if(isEmpty(label)) {
                label = getString(R.string.label_group_t0);
            }
        }

        return label;
    }
    public String getName() {
        return shopCode != null ? shopCode.getName() : "";
    }
    public RequestJoin getRequestJoin() {
        return shopCode != null ? shopCode.request_join : null;
    }
    /**
     * Joins the names of checked departments with commas and skips blank names; for example,
     * checked "A", unchecked "B" and checked "C" give "A,C".
     */
    public String getSelectedDepartmentNames() {
        StringBuilder builder = new StringBuilder();

        for(Department department : departments) {
            if(!department.isChecked() || isEmpty(department.name)) continue;

            if(builder.length() > 0) builder.append(",");
            builder.append(department.name);
        }

        return builder.toString();
    }
    /**
     * Builds name, space, label, space, then the selection word.
     */
    public String getTitle() {
        textBuilder.setLength(0);
        textBuilder.append(getName()).append(" ").append(getLabel()).append(" ").append(getString(R.string.label_selection));

        return textBuilder.toString();
    }
    public Ui getUi() {
        return shopCode != null ? shopCode.ui : null;
    }
    @Override
    public void init(Intent intent) {
        super.init(intent);

        Serializable serializable = intent.getSerializableExtra("data");
        ArrayList<String> codes = intent.getStringArrayListExtra("codes");

        if(serializable instanceof ShopCode) this.shopCode = (ShopCode) serializable;
        if(codes != null) {
            this.codes.addAll(codes);
        }

        loadInBackground(this::notifyInitDone);
    }
    public boolean isApartment() {
        // With no shopCode, Group.isApartment gets empty strings for both type and category.
        String type = shopCode != null ? shopCode.getType() : "";
        String category = shopCode != null ? shopCode.category : "";

        return Group.isApartment(type, category);
    }
    /**
     * True only in an apartment group, when an already checked department has a name that passes
     * isValidDong and the department for deptId does too.
     */
    public boolean isDuplicateDong(String deptId) {
        // 아파트 관련 그룹이 아닌 경우
        if(!isApartment()) return false;

        boolean hasChecked = false;

        for(String checkedId : getCheckedIds()) {
            Department checkedDept = findDepartment(checkedId);

            // A checked id whose department is gone, or whose name is not a valid dong, does not
            // count.
            if(checkedDept == null || !isValidDong(checkedDept.name)) continue;

            hasChecked = true;
            break;
        }

        Department dong = findDepartment(deptId);

        // An unknown deptId is tested as an empty name.
        return hasChecked && isValidDong(dong != null ? dong.name : "");
    }
    public boolean isEmptyDepts() {
        return departments == null || departments.isEmpty();
    }
    public boolean isEssential() {
        // Each link of the request_join chain is null-checked; if any link is missing, the field
        // is not essential.
        return getRequestJoin() != null && getRequestJoin().essential_info != null && getRequestJoin().essential_info.department;
    }
    public boolean isEtc0Essential() {
        return getRequestJoin() != null && getRequestJoin().member_info != null && getRequestJoin().member_info.etc0;
    }
    public boolean isValidDong(String deptName) {
        // The name is first converted by Utils.asDong and then validated.
        return Utils.isValidDong(Utils.asDong(deptName));
    }
    @Override
    public void restoreInstanceState(Bundle savedState) {
        super.restoreInstanceState(savedState);

        // Same steps as init, but it reads the keys that saveInstanceState wrote to the Bundle.
        Serializable serializable = savedState.getSerializable("data");
        ArrayList<String> codes = savedState.getStringArrayList("codes");

        if(serializable instanceof ShopCode) this.shopCode = (ShopCode) serializable;
        if(codes != null) {
            this.codes.addAll(codes);
        }

        loadInBackground(this::notifyRestoreDone);
    }
    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        outState.putSerializable("data", shopCode);
        // codes is only ever assigned an ArrayList, or null after uninit, so this cast holds.
        outState.putStringArrayList("codes", (ArrayList<String>) codes);
    }
    /**
     * Flips one department's check mark and ignores unknown ids. Checking is refused with listener
     * error -100072 when isDuplicateDong is true, which leaves the item unchecked; unchecking is
     * always allowed.
     */
    public void toggleChecked(String deptId) {
        Department department = findDepartment(deptId);
        if(department == null) return;

        boolean checked = !department.isChecked();
        if(checked && isDuplicateDong(deptId)) {
            if(getListener() != null) {
                getListener().onError(-100072);
            }

            return;
        }

        department.setChecked(checked);
    }
    /**
     * Clears every check mark in the list.
     */
    public void unCheckeds() {
        for(Department department : departments) {
            if(!department.isChecked()) continue;

            department.setChecked(false); // 선택 해제
        }
    }
    @Override
    public void uninit() {
        // State is dropped before super.uninit; from here on, a load still in flight discards its
        // rows.
        shopCode = null;
        if(codes != null) {
            codes.clear();
        }
        codes = null;

        clearDepartments();
        departments = null;

        super.uninit();
    }
}
//----------------------------------------------------------------------------------------------------------------------
