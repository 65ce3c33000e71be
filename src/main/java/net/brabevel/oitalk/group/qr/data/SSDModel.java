/*
 * Holds the state of a department selection step for joining a group. init copies the group id,
 * name, type, category and code numbers from the Intent and unpacks the RequestJoin and Ui objects
 * from its "data" bundle. It then reads the group's departments from DBManager on a background
 * thread, sorts them by order and calls onInitDone. The chosen department ids live in deptIds,
 * kept free of duplicates, and getDeptItems marks each department as checked against that list.
 * syncDepartments refetches the departments through ApiClient and reports through onSyncDeptsDone.
 * uninit nulls both lists, which turns setDeptId, removeDeptId and clearDeptIds into no-ops and
 * stops a background load from storing its result.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DBManager;

public class SSDModel {
    /**
     * ERR_EMPTY_DEPARTMENT is what onDeptsSynced passes to onSyncDeptsDone when the department
     * list ends up null or empty.
     */
    public static final int ERR_EMPTY_ESSENTIAL_INPUT = -200008;
    public static final int ERR_DUPLICATE_DONG = -200009;
    public static final int ERR_EMPTY_DEPARTMENT = -200010;

    /**
     * onSyncDeptsDone receives either 0 or ERR_EMPTY_DEPARTMENT, never the raw error code from the
     * API call.
     */
    public interface OnSSDListener {
        void onInitDone();
        void onSyncDeptsDone(int errCode);
    }

    private Context context = null;
    private OnSSDListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String type = "";
    private String category = "";
    private RequestJoin requestJoin = null;
    private Ui ui = null;

    /**
     * Departments of the group in ascending order. Loads and syncs replace the whole list, and
     * uninit sets it to null.
     */
    private List<Department> departments = new ArrayList<>();
    /**
     * Ids of the departments the user has picked, in pick order. They stay free of duplicates as
     * long as they are added through setDeptId.
     */
    private List<String> deptIds = new ArrayList<>();
    /**
     * Taken as-is from the "code_nums" extra, so it is null if the Intent has none.
     */
    private List<String> codeNums = null;

    private int progressId = -1;

    /**
     * Sorts by order ascending, with a null order counted as 0. Equal orders compare as 0, and
     * because Collections.sort is stable those rows keep their load order. For orders 3, null, 1
     * the result is null, 1, 3.
     */
    private final Comparator<Department> departmentOrder =
            new Comparator<Department>() {
                @Override
                public int compare(Department lhs, Department rhs) {
                    // 1. 순번으로 오름차순
                    int ls = (lhs.order != null) ? lhs.order : 0;
                    int rs = (rhs.order != null) ? rhs.order : 0;
                    if (ls != rs)
                        return (ls > rs) ? 1 : -1;

                    return 0;
                }
            };

    public SSDModel(Context context, OnSSDListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public int getProgressId() {
        return progressId;
    }

    public void clearDeptIds() {
        if (deptIds != null)
            deptIds.clear();
    }

    /**
     * Adds the id only if it is not already selected, so calling it twice with "a" leaves one "a".
     * It does nothing after uninit.
     */
    public void setDeptId(String deptId) {
        if (deptIds == null)
            return;

        if (!isExistDept(deptId)) {
            deptIds.add(deptId);
        }
    }

    /**
     * Null or empty input leaves the selection untouched. It never clears ids already chosen.
     */
    public void setDeptIds(List<String> list) {
        if (list == null || list.isEmpty())
            return;

        for (String deptId : list) {
            setDeptId(deptId);
        }
    }

    public void removeDeptId(String deptId) {
        if (deptIds == null)
            return;

        deptIds.remove(deptId);
    }

    /**
     * Returns a fresh copy, so callers may change it without affecting the model. After uninit the
     * copy is simply empty.
     */
    public List<String> getDeptIds() {
        List<String> deptIds = new ArrayList<>();
        if (this.deptIds != null && !this.deptIds.isEmpty()) {
            deptIds.addAll(this.deptIds);
        }

        return deptIds;
    }

    public List<String> getCodeNums() {
        return codeNums;
    }

    /**
     * Does a linear search by _id and passes the stored name through CommonUtil.asDong before
     * returning it. An unknown id or an empty list yields an empty string.
     */
    public String getDepartmentName(String deptId) {
        if (departments == null || departments.isEmpty())
            return "";

        for (Department item : departments) {
            if (item._id.equals(deptId)) {
                return CommonUtil.asDong(item.name);
            }
        }

        return "";
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public RequestJoin getRequestJoin() {
        return requestJoin;
    }

    public String getType() {
        return type;
    }

    public String getSentence() {
        return requestJoin != null ? requestJoin.sentence : "";
    }

    /**
     * Returns an empty string when ui, its labels or the labels are empty. Otherwise it returns
     * the entry under "department".
     */
    public String getLabel() {
        if (ui == null || ui.labels == null || ui.labels.isEmpty()) {
            return "";
        }

        return ui.labels.get("department");
    }

    public List<Department> getDepts() {
        return departments;
    }

    public int getDeptIdsCount() {
        return null == deptIds ? 0 : deptIds.size();
    }

    /**
     * Sets each department's checked flag from deptIds on the shared Department objects, so the
     * change is also seen through getDepts. The returned list is new, but its elements are not
     * copies. Returns null after uninit.
     */
    public List<Department> getDeptItems() {
        List<Department> dustbin = null;
        if (departments != null) {
            dustbin = new ArrayList<>();
            for (Department item : departments) {
                item.setChecked(isExistDept(item._id));
                dustbin.add(item);
            }
        }

        return dustbin;
    }

    public boolean isEmptyDeptIds() {
        return (deptIds == null || deptIds.isEmpty());
    }

    public boolean isExistDept(String deptId) {
        boolean exists = false;
        if (deptIds == null)
            return false;

        exists = deptIds.contains(deptId);

        return exists;
    }



    public boolean isValidDong(String dept) {
        return CommonUtil.isValidDong(dept);
    }

    /**
     * True only for type "shop" with category "apartment". Both come from init, so before init
     * this is false.
     */
    public boolean isApartment() {
        return "shop".equals(type) &&
                "apartment".equals(category);
    }

    /**
     * Keeps an apartment selection to at most one dong. If deptIds holds an id whose name is a
     * valid dong, and the argument also resolves through getDepartmentName to a valid dong, the
     * result is true. If no selected name is a dong, or the group is not an apartment, the result
     * is false.
     */
    public boolean isDuplicateDong(String depName) {
        if (!isApartment())
            return false;

        boolean currentIsDongType = false;
        for (String deptId : deptIds) {
            String name = getDepartmentName(deptId);
            if (isValidDong(name)) {
                currentIsDongType = true;
                break;
            }
        }

        boolean duplicateDong = false;
        if (currentIsDongType) {
            String dept = getDepartmentName(depName);
            if (isValidDong(dept)) {
                // '동'은 복수 선택 불가, 선택한 동이 선택가능한 동인지 체크
                duplicateDong = true;
            }
        }
        return duplicateDong;
    }

    /**
     * Joins the names of the selected ids with commas in selection order, skipping ids that
     * resolve to no name. Names "A", "" and "B" give "A,B".
     */
    public String getSelectedDepartmentNames() {
        StringBuilder names = new StringBuilder();
        for (String deptId : deptIds) {
            String name = getDepartmentName(deptId);
            if (TextUtils.isEmpty(name))
                continue;

            if (names.length() > 0)
                names.append(",");
            names.append(name);
        }

        return names.toString();
    }

    public Ui getUi() {
        return ui;
    }

    /**
     * Reads the department flag of the join request's essential info. Returns false when either
     * object is missing.
     */
    public boolean isEssential() {
        if (requestJoin == null ||
                requestJoin.essential_info == null) {
            return false;
        }

        return requestJoin.essential_info.department;
    }

    /**
     * Requires a non-null Intent. The fields are assigned before loadDepartments so the background
     * load uses the new groupId. onInitDone comes only after that load finishes.
     */
    public void init(Intent data) {
        groupId = getExtraString(data, "group_id");
        groupName = getExtraString(data, "group_name");
        type = getExtraString(data, "type");
        category = getExtraString(data, "category");
        codeNums = data.getStringArrayListExtra("code_nums");

        // Both objects arrive as Serializable extras in a nested bundle. Absent entries leave the
        // previous values, which are null on a fresh model.
        Bundle extras = data.getBundleExtra("data");
        if (extras != null) {
            Serializable serializable = extras.getSerializable("request_join");
            if (serializable != null) {
                requestJoin = (RequestJoin) serializable;
            }
            serializable = extras.getSerializable("ui");
            if (serializable != null) {
                ui = (Ui) serializable;
            }
        }

        loadDepartments(groupId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onInitDone();
                }
            }
        });
    }

    /**
     * The API result goes to onDeptsSynced, which rereads the group's departments from DBManager
     * instead of using respData.
     */
    public void syncDepartments(final String groupId) {
        DBManager.getInstance().deletedDepartment(groupId);
        final SSDModel self = this;
        ApiClient.getInstance().getDepartments(groupId, "",
                (errCode, respData) -> self.onDeptsSynced(groupId, errCode, respData));

    }

    /**
     * Drops the listener and clears and nulls both lists, so later callbacks report nothing.
     */
    public void uninit() {
        context = null;
        listener = null;

        if (departments != null) {
            departments.clear();
        }
        departments = null;

        if (deptIds != null) {
            deptIds.clear();
        }
        deptIds = null;
    }

    /**
     * Builds a new list from what departments already holds plus the loaded rows and puts it in
     * place of departments, unless uninit() has nulled it. onDone is called from inside the Runnable.
     */
    private void loadDepartments(final String groupId, final Callbacks.Callback0 onDone) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Reading the field into a local once means the null check and the copy below see
                // the same list.
                List<Department> current = departments;
                if (current == null)
                    return;
                // Rows already held go in front of the loaded ones before sorting, so on a fresh
                // model the result is just the database rows.
                List<Department> loaded = new ArrayList<>(current);
                loaded.addAll(DBManager.getInstance().getDepartments(groupId, false));
                if (loaded.size() > 1) {
                    sortDepartments(loaded);
                }
                // Checked again because uninit may have nulled the field during the database read.
                // In that case the loaded list is dropped, but onDone still runs.
                if (departments != null)
                    departments = loaded;

                if (onDone != null)
                    onDone.onDone();
            }
        });
    }

    private void sortDepartments(List<Department> items) {
        Collections.sort(items, departmentOrder);
    }

    /**
     * On success the list is replaced by a fresh, sorted read of the database rather than merged
     * with the old one. On error the old list stays. The code sent to the listener depends only on
     * whether the list ends up null or empty, so an API error with old rows still in place reports
     * 0.
     */
    private void onDeptsSynced(String groupId, int errCode, Object respData) {
        if (errCode == 0 && departments != null) {
            List<Department> loaded = new ArrayList<>(DBManager.getInstance().getDepartments(groupId, false));
            if (loaded.size() > 1) {
                sortDepartments(loaded);
            }
            departments = loaded;
        }

        if (listener != null) {
            int result = 0;
            if (departments == null || departments.isEmpty()) {
                result = ERR_EMPTY_DEPARTMENT;
            }

            listener.onSyncDeptsDone(result);
        }
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Missing extras become an empty string, so the String fields are never null.
     */
    private String getExtraString(Intent data, String name) {
        String value = data.getStringExtra(name);
        return value != null ? value : "";
    }
}
