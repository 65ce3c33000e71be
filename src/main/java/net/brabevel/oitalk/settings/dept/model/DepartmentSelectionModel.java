/*
 * Keeps a department tree for one group, the path of departments the user has drilled into, and a
 * name search over the flattened tree. init reads the group id and name from the intent. A
 * background thread then reads department rows from DepartmentDB. The main thread rebuilds the
 * tree from them and fills allDepartments in pre-order before the listener hears onInitDone.
 * syncDepartmentNames asks the API for changes and, on success, reloads the same way before
 * onSyncDone. search matches allDepartments on a background thread into searchResults, and uninit
 * nulls the collections so late work stops.
 */
package net.brabevel.oitalk.settings.dept.model;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.qr.data.TreeNode;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionContract;

public class DepartmentSelectionModel extends BaseModel<DepartmentSelectionContract.OnDepartmentSelectionListener> {

  private String              groupId;
  private String              groupName;
  /**
   * Root carries a null item; its direct children are the departments whose parent_id matches the
   * empty parent id passed by the top-level buildTree call.
   */
  private TreeNode<Department>  rootNode            = null;
  /**
   * Keyed by department _id in insertion order, so values() gives the drilled path from first to
   * last added; adding an id already present replaces its value without moving it.
   */
  private Map<String, Department> selectedPaths     = null;
  private List<Department>    allDepartments      = null;
  /**
   * CopyOnWriteArrayList lets the main thread iterate in setChecked and findCheckedDepartment
   * while the background search adds matches, without a ConcurrentModificationException.
   */
  private List<Department>    searchResults       = null;
  private Comparator<TreeNode> orderComparator    = (node1, node2) -> compareByOrder(node1, node2);

  public DepartmentSelectionModel(Context context) {
    super(context);
    rootNode          = null;
    selectedPaths     = new LinkedHashMap<>();
    allDepartments    = new ArrayList<>();
    searchResults     = new CopyOnWriteArrayList<>();
  }

  /**
   * Attaches under node every department whose parent_id equals parentId, one level deeper than
   * node, then recurses with that department's _id as the new parent, so the whole subtree comes
   * from one flat list and each level rescans the full list. Example: rows A (top-level), B
   * (parent A) and C (top-level) give root→A→B and root→C, after which each child list is ordered
   * by orderComparator.
   */
  private void buildTree(TreeNode node, String itemId, @NonNull String parentId, List<Department> departments) {
    if (departments == null || departments.isEmpty())
      return;
    List<TreeNode> childNodes = node != null ? node.getChildList() : null;
    for (Department dept : departments) {
      if (dept == null)
        continue;
      if (!parentId.equals(dept.parent_id))
        continue;
      TreeNode newNode =
              new TreeNode<>(dept, node.getDepth() + 1);
      if (childNodes != null)
        childNodes.add(newNode);
      buildTree(newNode, itemId, dept._id, departments);
    }
    // Zero or one child cannot change order, so sorting is skipped.
    if (childNodes != null && childNodes.size() > 1)
        sortNodes(childNodes);
  }

  private void clearDepartments() {
    if (allDepartments != null)
      allDepartments.clear();
  }

  private void clearSearchResults() {
    if (searchResults != null)
      searchResults.clear();
  }

  /**
   * First search result marked checked, or null; used only when no path has been drilled.
   */
  private Department findCheckedDepartment() {
    for (Department dept : searchResults) {
      if (dept.isChecked())
        return dept;
    }
    return null;
  }

  private void notifyInitDone() {
    if (getListener() != null)
      getListener().onInitDone();
  }

  private static void runCallback(Callbacks.Callback0 callback) {
    if (callback != null)
      callback.onDone();
  }

  /**
   * runs on a background thread, which only reads the rows; on the main thread the old tree is
   * released before the new one replaces it, and then the callback runs
   */
  private void loadDepartments(Callbacks.Callback0 callback) {
    List<Department> departments =
            DepartmentDB.getInstance().getDeptNames(getGroupId());
    executeMainThread(() -> {
      // allDepartments is null after uninit, so a late load changes nothing
      if (allDepartments == null)
        return;
      clearTreeNodes();
      clearDepartments();
      // A fresh root with a null item; the previous tree was released just above, so none of its
      // nodes carry over.
      rootNode = new TreeNode<>(null);
      buildTree(rootNode, null, "", departments);
      // Pre-order flattening puts each parent before its children and siblings in sorted order, so
      // search walks departments in display order.
      allDepartments.addAll(getDepartments());
      runCallback(callback);
    });
  }

  /**
   * A missing order counts as 0 and ties return 0; Collections.sort is stable, so siblings with
   * equal order keep the row order from the database. Example: orders 3, null, 1 sort as null (0),
   * 1, 3.
   */
  private static int compareByOrder(TreeNode node1, TreeNode node2) {
    Department department1 = node1 != null ? (Department)node1.getItem() : null;
    Department department2 = node2 != null ? (Department)node2.getItem() : null;
    int order1 = department1.order != null ? department1.order : 0;
    int order2 = department2.order != null ? department2.order : 0;
    if (order1 == order2)
      return 0;
    return order1 > order2 ? 1 : -1;
  }

  private void notifySearchEmpty() {
    if (getListener() != null)
      getListener().onSearchDone(null);
  }

  private void notifySearchDone() {
    if (getListener() != null)
      getListener().onSearchDone(searchResults);
  }

  /**
   * Runs on the background thread started by search. The drilled path is cleared on the main
   * thread and old results are dropped before matching; an empty query or an empty department list
   * reports null to the listener rather than an empty list.
   */
  private void filterDepartments(String deptName) {
    executeMainThread(() -> {
      clearPaths();
    });
    clearSearchResults();
    if (isEmpty(deptName) || allDepartments == null || allDepartments.isEmpty()) {
      executeMainThread(() -> {
        notifySearchEmpty();
      });
      return;
    }
    String sLower = deptName.toLowerCase();
    String sUpper = deptName.toUpperCase();
    char first = deptName.charAt(0);
    for (Department dept : allDepartments) {
      String name = dept.name;
      if (name == null)
        continue;
      try {
        // When SoundSearcher.isEng accepts the first character, the name is tried against both the
        // lower-case and upper-case query; otherwise the query is used as typed.
        if (SoundSearcher.isEng(first)) {
          if (SoundSearcher.matchString(name, sLower) || SoundSearcher.matchString(name, sUpper)) {
            // Matches go in as clones tagged with item type 2; a department whose clone throws is
            // logged and left out.
            Department data = dept.clone();
            data.setItemType(2);
            searchResults.add(data);
          }
        } else {
          if (SoundSearcher.matchString(name, deptName)) {
            Department data = dept.clone();
            data.setItemType(2);
            searchResults.add(data);
          }
        }
      }catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    executeMainThread(() -> {
      notifySearchDone();
    });
  }

  private void notifySyncDone() {
    if (getListener() != null)
      getListener().onSyncDone();
  }

  /**
   * error 0 means success: reload from the database, then notify on the main thread. Otherwise obj
   * is read as an Integer error code, or -1 when absent.
   */
  private void onSyncResult(int error, Object obj) {
    if (error == 0) {
      loadInBackground(() -> {
        notifySyncDone();
      });
    } else {
      if (getListener() != null) {
        int errorCode =
                obj != null ? (Integer) obj : -1;
        getListener().onError(errorCode);
      }
    }
  }

  private void loadInBackground(Callbacks.Callback0 callback) {
    executeBackgroundThread(() -> {
      loadDepartments(callback);
    });
  }

  /**
   * Children are released before the node itself, depth first.
   */
  private void uninitTree(TreeNode node) {
    List<TreeNode> childList = node != null ? node.getChildList() : null;
    if (childList != null) {
      for (TreeNode item : childList) {
        uninitTree(item);
      }
    }
    if (node != null) {
      node.uninit();
    }
  }

  private void sortNodes(List<TreeNode> nodes) {
    Collections.sort(nodes, orderComparator);
  }

  public void addPath(Department selectedItem) {
    try {
      selectedPaths.put(selectedItem._id, selectedItem.clone());
    }catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
  }

  public void clearPaths() {
    if (selectedPaths != null)
      selectedPaths.clear();
  }

  /**
   * After this getDepartments returns an empty list until the next load builds a new root.
   */
  public void clearTreeNodes() {
    if (rootNode != null)
      uninitTree(rootNode);
    rootNode = null;
  }

  public List<Department> getDepartments() {
    List<Department> departmentList = new ArrayList<>();
    getDepartments(rootNode, departmentList);
    return departmentList;
  }

  public List<Department> getDepartments(String key) {
    List<Department> departmentList = new ArrayList<Department>();
    getDepartments(rootNode, key, departmentList);
    return departmentList;
  }

  /**
   * Collects in pre-order every node anywhere below node whose parent_id equals parentId, not only
   * direct children, because recursion continues into each child whether or not it matched. Each
   * collected department is updated in place with its depth, leaf state and whether its id is in
   * the drilled path.
   */
  public void getDepartments(TreeNode node, String parentId, @NonNull List<Department> departmentList) {
    List<TreeNode> childList = (node != null ? node.getChildList() : null);
    if (childList == null || childList.isEmpty())
      return;
    for (TreeNode tn : childList) {
      Department department = (Department) tn.getItem();
      if (parentId.equals(department.parent_id)) {
        department.depth     = tn.getDepth();
        department.is_leaf   = tn.isLeaf();
        department.selected  = isExistPath(department._id);
        departmentList.add(department);
      }
      getDepartments(tn, parentId, departmentList);
    }
  }

  /**
   * Pre-order flattening of every department below node, with no filtering and no field updates.
   */
  public void getDepartments(TreeNode node, @NonNull List<Department> departmentList) {
    List<TreeNode> childList = (node != null ? node.getChildList() : null);
    if (childList == null || childList.isEmpty())
      return;
    for (TreeNode tn : childList) {
      departmentList.add((Department)tn.getItem());
      getDepartments(tn, departmentList);
    }
  }

  public String getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  /**
   * Uses the group's "department" label only when the group has a non-empty labels map and that
   * entry is non-empty; every other case falls back to the label_department string resource.
   */
  public String getLabel() {
    Group group = GroupDB.getInstance().get(groupId);
    if (group != null && group.ui != null && group.ui.labels != null && !group.ui.labels.isEmpty()) {
      String title = group.ui.labels.get("department");
      if (isEmpty(title)) {
        title = getString(R.string.label_department);
      }
      return title;
    }
    return getString(R.string.label_department);
  }

  public Department getLastPath() {
    List<Department> paths = getPaths();
    if (paths == null || paths.isEmpty())
      return null;
    int pos = paths.size() - 1;
    return pos >= 0 ? paths.get(pos) : null;
  }

  public String getLastPathId() {
    Department lastPath = getLastPath();
    return lastPath != null ? lastPath._id : "";
  }

  /**
   * Index of findId in path order, or -1 when it is absent or the path is empty.
   */
  public int getPathPos(String findId) {
    List<Department> paths = getPaths();
    int s = paths != null ? paths.size() : 0;
    for (int i = 0; i < s; i++) {
      Department dept = paths.get(i);
      if (dept == null)
        continue;
      if (dept._id.equals(findId))
        return i;
    }
    return -1;
  }

  /**
   * A new list on each call, so changing it leaves selectedPaths untouched; empty after uninit.
   */
  public List<Department> getPaths() {
    return selectedPaths != null ? new ArrayList<>(selectedPaths.values()) : new ArrayList<>();
  }

  public List<Department> getSearchDepts() {
    return searchResults;
  }

  /**
   * With a drilled path the last entry is the selection; otherwise the checked search result, or
   * null.
   */
  public Department getSelectedDepartment() {
    if (selectedPaths != null && !selectedPaths.isEmpty())
      return getLastPath();
    else
      return findCheckedDepartment();
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    groupId = getIntentStr(intent, "group_id");
    groupName = getIntentStr(intent, "group_name");
    loadInBackground(() -> {
      notifyInitDone();
    });
  }

  public boolean isExistPath(String id) {
    return selectedPaths.containsKey(id);
  }

  public boolean isLastPath(String findId) {
    List<Department> paths = getPaths();
    if (paths == null || paths.isEmpty())
      return false;
    Department lastPath = paths.get(paths.size() - 1);
    return lastPath._id.equals(findId);
  }

  public int popPath() {
    return removeLastPath();
  }

  /**
   * Removes the last path entry and returns its former index, or -1 when the path is empty.
   * Example: with three entries the one at index 2 is removed and 2 is returned.
   */
  public int removeLastPath() {
    List<Department> paths = getPaths();
    int pos = (paths != null ? paths.size() : 0) - 1;
    if (pos < 0)
      return pos;
    Department dept = paths.get(pos);
    if (dept != null)
      selectedPaths.remove(dept._id);
    return pos;
  }

  /**
   * Cuts the path back so item is its last entry. Example: path A,B,C,D and item B give findPos 1,
   * so D then C are removed. When item is not in the path findPos is -1 and every entry is
   * removed.
   */
  public void removePath(Department item) {
    int findPos = getPathPos(item._id);
    List<Department> paths = getPaths();
    int s = paths != null ? paths.size() : 0;
    for (int i = s - 1; i > findPos; i--) {
      Department dept = paths.get(i);
      if (dept != null)
        selectedPaths.remove(dept._id);
    }
  }

  /**
   * Results reach the listener through onSearchDone on the main thread.
   */
  public void search(String deptName) {
    executeBackgroundThread(() -> {
      filterDepartments(deptName);
    });
  }

  /**
   * Every entry whose _id equals deptId becomes checked and all others unchecked, so an id not in
   * the results clears every check.
   */
  public synchronized void setChecked(String deptId) {
    for (Department dept : searchResults) {
      dept.setChecked(dept._id.equals(deptId));
    }
  }

  /**
   * Sends the group's stored name sync date to the API; onSyncResult handles the reply.
   */
  public void syncDepartmentNames() {
    String groupId = getGroupId();
    String syncDate = DepartmentDB.getInstance().getDepartmentNameSyncDate(groupId);
    ApiClient.getInstance().getDepartmentNames(groupId, syncDate,
            (error, obj) -> onSyncResult(error, obj));
  }

  /**
   * Tree nodes are released first, then each collection is emptied and set to null; the null
   * allDepartments is what makes a load finishing later return early.
   */
  @Override
  public void uninit() {
    clearTreeNodes();
    if (selectedPaths != null) {
      selectedPaths.clear();
    }
    selectedPaths = null;
    if (allDepartments != null) {
      allDepartments.clear();
    }
    allDepartments = null;
    if (searchResults != null) {
      searchResults.clear();
    }
    searchResults = null;
    super.uninit();
  }
}
