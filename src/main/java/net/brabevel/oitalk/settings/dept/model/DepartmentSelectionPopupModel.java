/*
 * Keeps a multi-choice list of departments for one group, with the chosen ids in selectedIds and a
 * checked flag on each item kept in step with them. init or restoreInstanceState reads the group
 * id, chosen ids and an optional ShopCode. A background thread then loads the group and its
 * departments from the local database, marks and sorts them, and the main thread reports
 * onInitDone. Right after that the stored departments and their sync date are deleted and
 * departments are fetched from the API; on success the same load runs again and onSyncDone
 * follows. A ShopCode, when present, takes precedence over the group for the label and the
 * apartment check.
 */
package net.brabevel.oitalk.settings.dept.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionPopupContract;

public class DepartmentSelectionPopupModel extends BaseModel<DepartmentSelectionPopupContract.OnDepartmentSelectionPopupListener> {
  private Group                      group       = null;
  private String                     groupId;
  /**
   * Chosen department ids in the order they were added; setSelectedId skips ids already present.
   */
  private List<String>               selectedIds = null;
  private List<Department>           items       = new ArrayList<>();
  private ShopCode                   shopCode    = null;

  public DepartmentSelectionPopupModel(Context context) {
    super(context);
  }

  /**
   * Runs on the background thread of loadGroupAndItems. It refills this.items rather than
   * replacing the list object, so the list returned by getItems sees the new data; each department
   * is checked when its id is in selectedIds, then the list is sorted.
   */
  private void setItems(List<Department> items) {
    if (this.items == null)
      return;
    clearItems();
    if (items == null || items.isEmpty())
      return;
    for (Department department : items) {
      department.setChecked(isDepartmentSelected(department));
      this.items.add(department);
    }
    sortItems(this.items);
  }
  
  /**
   * Deletes the group's stored departments and sync date, then requests departments with an empty
   * sync date; the reply goes to onSyncResult.
   */
  private void getDepartments(String groupId) {
    DepartmentDB.getInstance().deleteDepartment(groupId);
    DepartmentDB.getInstance().deleteDepartmentSyncDate(groupId);
    String syncDate = "";
    ApiClient.getInstance().getDepartments(groupId, syncDate, (error, obj) -> onSyncResult(groupId, error, obj));
  }

  private void clearItems() {
    if (items == null)
      return;
    items.clear();
  }

  private boolean isDepartmentSelected(Department department) {
    if (department == null || isEmpty(department._id))
      return false;
    if (selectedIds == null || selectedIds.isEmpty())
      return false;
    for (String item : selectedIds) {
      if (item.equals(department._id))
        return true;
    }
    return false;
  }

  /**
   * The ShopCode decides when present, then the group, and the result is false when neither is
   * loaded.
   */
  private boolean isApartment() {
    return shopCode != null ? shopCode.isApartment() : group != null ? group.isApartment() : false;
  }

  private void notifySyncDone() {
    if (getListener() != null)
      getListener().onSyncDone();
  }

  /**
   * On a non-zero error obj is read as an Integer error code, or -1 when absent, and no reload
   * happens.
   */
  private void onSyncResult(String groupId, int error, Object obj) {
    if (error != 0) {
      if (getListener() != null) {
        int errorCode = obj != null ? (Integer) obj : -1;
        getListener().onError(errorCode);
      }
      return;
    }
    loadInBackground(groupId, () -> {
      notifySyncDone();
    });
  }

  /**
   * Reports the local data first, then starts the refetch, so the list is delivered again when
   * onSyncDone arrives.
   */
  private void onInitialLoaded() {
    if (getListener() != null)
      getListener().onInitDone();
    getDepartments(groupId);
  }

  private static void runCallback(Callbacks.Callback0 callback) {
    if (callback != null)
      callback.onDone();
  }

  private void loadGroupAndItems(String groupId, Callbacks.Callback0 callback) {
    group = GroupDB.getInstance().get(groupId);
    List<Department> items = DepartmentDB.getInstance().getDepartments(groupId);
    setItems(items);
    executeMainThread(() -> {
      runCallback(callback);
    });
  }

  /**
   * Same steps as onInitialLoaded, reached after a restore.
   */
  private void onRestoredLoaded() {
    if (getListener() != null)
      getListener().onInitDone();
    getDepartments(groupId);
  }

  private void loadInBackground(String groupId, Callbacks.Callback0 callback) {
    executeBackgroundThread(() -> {
      loadGroupAndItems(groupId, callback);
    });
  }

  /**
   * Only the first item with a matching id changes.
   */
  private void setDepartmentChecked(String deptId, boolean checked) {
    for (Department department : items) {
      if (department._id.equals(deptId)) {
        department.setChecked(checked);
        break;
      }
    }
  }

  /**
   * Uses Department's own natural ordering.
   */
  private void sortItems(List<Department> items) {
    if (items == null || items.size() < 2)
      return;
    Collections.sort(items);
  }

  /**
   * Returns the matching item's name passed through Utils.asDong, or an empty string when the id
   * is unknown or no items are loaded.
   */
  public String getDepartmentName(String deptId) {
    if (items == null || items.isEmpty())
      return "";
    for (Department data : items) {
      if (data._id.equals(deptId))
        return Utils.asDong(data.name);
    }
    return "";
  }

  public List<Department> getItems() {
    return items;
  }

  /**
   * There is no resource fallback here: a missing or empty labels map gives an empty string.
   */
  public String getLabel() {
    Ui ui = shopCode != null ? shopCode.ui : group != null ? group.ui : null;
    if (ui != null && ui.labels != null && !ui.labels.isEmpty()) {
      return ui.labels.get("department");
    }
    return "";
  }

  public List<String> getSelectedIds() {
    return selectedIds;
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    groupId = getIntentStr(intent, "group_id");
    selectedIds = intent.getStringArrayListExtra("dept_ids");
    if (selectedIds == null)
      selectedIds = new ArrayList<>();
    Object obj = intent.getSerializableExtra("shop_code");
    if (obj instanceof ShopCode) {
      shopCode = (ShopCode) obj;
    }
    loadInBackground(groupId, () -> {
      onInitialLoaded();
    });
  }

  /**
   * True only for apartments, when some chosen id's name already passes isValidDong and the name
   * for id passes it too. Example: if no chosen name passes, the result is false whatever id is.
   */
  public boolean isDuplicateDong(String id) {
    if (!isApartment())
      return false;
    boolean existDong = false;
    for (String selectedId : selectedIds) {
      if (isValidDong(getDepartmentName(selectedId))) {
        existDong = true;
        break;
      }
    }
    if (!existDong)
      return false;
    String data = getDepartmentName(id);
    return isValidDong(data);
  }

  public boolean isExistId(String id) {
    return selectedIds != null ? selectedIds.contains(id) : false;
  }

  public boolean isValidDong(String department) {
    return Utils.isValidDong(department);
  }

  /**
   * Clears the checked flag of the matching item along with the removal.
   */
  public void removeId(String id) {
    if (selectedIds == null)
      return;
    selectedIds.remove(id);
    setDepartmentChecked(id, false);
  }

  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    super.restoreInstanceState(savedInstanceState);
    groupId = savedInstanceState.getString("group_id", "");
    selectedIds = savedInstanceState.getStringArrayList("dept_ids");
    // an empty selection is not saved, so start with an empty list again
    if (selectedIds == null)
      selectedIds = new ArrayList<>();
    Object obj = savedInstanceState.getSerializable("shop_code");
    if (obj instanceof ShopCode) {
      shopCode = (ShopCode) obj;
    }
    loadInBackground(groupId, () -> {
      onRestoredLoaded();
    });
  }

  /**
   * The cast holds because selectedIds is always an ArrayList, taken from the intent or bundle
   * extra or newly created. An empty group id is also left out, and restore then reads it back as
   * an empty string.
   */
  @Override
  public void saveInstanceState(Bundle outState) {
    super.saveInstanceState(outState);
    if (!isEmpty(groupId))
      outState.putString("group_id", groupId);
    if (selectedIds != null && !selectedIds.isEmpty())
      outState.putStringArrayList("dept_ids", (ArrayList<String>) selectedIds);
    if (shopCode != null)
      outState.putSerializable("shop_code", shopCode);
  }

  /**
   * Ids already chosen are ignored, so selectedIds never gains a duplicate here.
   */
  public void setSelectedId(String id) {
    if (selectedIds == null)
      return;
    if (isExistId(id))
      return;
    selectedIds.add(id);
    setDepartmentChecked(id, true);
  }

  @Override
  public void uninit() {
    super.uninit();
  }
}
