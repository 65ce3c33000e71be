/*
 * Backs a drill-down department picker for a group. loadTree reads the group's department rows
 * from DBManager on a background thread and builds a TreeNode tree under a root with no item. Each
 * row is attached below the row named by its parent_id, the empty string marks the top level, and
 * siblings are sorted by order. paths records the breadcrumb of opened departments in insertion
 * order, and getDepartments(parentId) returns one level of the tree flagged with depth, leaf and
 * whether it lies on that breadcrumb. searchDepartments filters the flattened tree by sound
 * matching, and syncDepartmentNames refreshes the names from the server before rebuilding the
 * tree.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class SelDeptModel {
    /**
     * onSearchDone's refreshed flag is true when the list is the top-level reset after an empty
     * keyword, and false for filtered matches.
     */
    public interface OnSelDeptListener {
        void onInintDone();
        void onSearchDone(List<Department> departments, boolean refreshed);
        void onSyncDepartmentNames();
    }

    private Context context = null;
    private OnSelDeptListener listener = null;

    private Group group = null;
    private Department department = null;
    /**
     * Breadcrumb keyed by department _id. LinkedHashMap keeps insertion order, which every path
     * method treats as top to bottom.
     */
    private Map<String, Department> paths = new LinkedHashMap<>();
    /**
     * The root has a null item and depth 0. It is null until loadTree runs and again after
     * clearTreeNodes.
     */
    private TreeNode<Department> rootNode = null;

    private String groupId = "";
    private String groupName = "";
    private String groupType = "";

    private int progressId = -1;
    private String keyword = "";

    /**
     * Orders sibling nodes by their department's order ascending, with a null order counted as 0.
     * Ties return 0 and keep their build order under the stable sort.
     */
    private Comparator<TreeNode> nodeOrderComparator =
            new Comparator<TreeNode>() {
                @Override
                public int compare(TreeNode lhs, TreeNode rhs) {
                    Department ldept = (lhs != null) ? (Department) lhs.getItem() : null;
                    Department rdept = (lhs != null) ? (Department) rhs.getItem() : null;
                    int ls = (ldept.order != null) ? ldept.order : 0;
                    int rs = (rdept.order != null) ? rdept.order : 0;
                    if (ls != rs)
                        return (ls > rs) ? 1 : -1;

                    return 0;
                }
            };

    public SelDeptModel(Context context, OnSelDeptListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    /**
     * Only the last entry is compared: if it has the same depth, the new department replaces it.
     * With [A(1), B(2)], adding C(2) gives [A, C], while adding D(1) gives [A, B, D]. Re-adding an
     * id already present updates its value but keeps its old position.
     */
    public void addPath(Department department) {
        if (paths == null)
            return;

        List<Department> subD = getPaths();
        int count = subD.size();
        if (count > 0) {
            Department prev = subD.get(count - 1);
            if (prev.depth == department.depth)
                paths.remove(prev._id);
        }

        paths.put(department._id, department);
    }

    public int popPath() {
        return removeLastPath();
    }

    public void clearPaths() {
        if (paths != null)
            paths.clear();
    }

    /**
     * Removes the last breadcrumb entry and returns its index, or -1 when the breadcrumb is empty.
     * With three entries it removes index 2 and returns 2.
     */
    public int removeLastPath() {
        int count = 0;
        List<Department> subD = getPaths();
        if (subD != null)
            count = subD.size();

        int idx = --count;
        if (idx < 0)
            return idx;

        Department find = subD.get(idx);
        if (find != null) {
            paths.remove(find._id);
        }
        return idx;
    }

    /**
     * Keeps entries 0 through position and drops the rest from the end. With four entries and
     * position 1, indexes 3 and 2 are removed. A position of -1 clears them all, and one at or
     * past the last index removes nothing.
     */
    public void removePath(int position) {
        List<Department> subD = getPaths();
        int count = 0;
        if (subD != null)
            count = subD.size();

        int idx = --count;
        while (idx > position) {
            Department find = subD.get(idx);
            if (find != null) {
                paths.remove(find._id);
            }
            idx--;
        }
    }

    public boolean isExistPath(String id) {
        return paths.containsKey(id);
    }

    /**
     * False when the breadcrumb is empty.
     */
    public boolean isLastPath(String path) {
        List<Department> subD = getPaths();
        return (subD != null && !subD.isEmpty()) ?
                subD.get(subD.size() - 1)._id.equals(path) : false;
    }

    /**
     * Null when the breadcrumb is empty.
     */
    public Department getLastPath() {
        Department last = null;
        List<Department> subD = getPaths();
        int count = 0;
        if (subD != null && !subD.isEmpty())
            count = subD.size();

        int idx = --count;
        if (idx < 0)
            return last;

        last = subD.get(idx);
        return last;
    }

    /**
     * Returns an empty string rather than null when there is no path, and getDepartments(parentId)
     * treats that as the top level.
     */
    public String getLastPathId() {
        String id = "";
        Department last = getLastPath();
        if (last != null)
            id = last._id;

        return id;
    }

    /**
     * Index of the id in the breadcrumb, or -1 if it is not there.
     */
    public int getPathPos(String path) {
        int pos = -1;
        List<Department> subD = getPaths();
        int count = 0;
        if (subD != null)
            count = subD.size();

        for (int i = 0; i < count; i++) {
            Department find = subD.get(i);
            if (find != null && find._id.equals(path)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns a copy in breadcrumb order. Must not be called after uninit, which nulls paths.
     */
    public List<Department> getPaths() {
        return new ArrayList<>(paths.values());
    }

    public Department getDepartment() {
        return department;
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDepartmentLabel() {
        if (group == null || group.ui == null || group.ui.labels == null ||
                group.ui.labels.isEmpty()) {
            return "";
        }

        return group.ui.labels.get("department");
    }

    public String getKeyword() {
        return keyword;
    }

    public int getProgressId() {
        return progressId;
    }

    /**
     * Every department of the tree, each parent before its children. Empty until a loadTree has
     * finished.
     */
    public List<Department> getDepartments() {
        List<Department> items = new ArrayList<>();
        getDepartments(rootNode, items);
        return items;
    }

    /**
     * Collects the nodes whose parent_id equals parentId, with their depth, leaf and selected
     * flags filled in.
     */
    public List<Department> getDepartments(String parentId) {
        List<Department> items = new ArrayList<>();
        getDepartments(rootNode, parentId, items);
        return items;
    }

    /**
     * Requires a non-null Intent. The Group is read from GroupDB on the calling thread, and only
     * the tree is built in the background. onInintDone follows once the tree is in place.
     */
    public void init(Intent data) {
        setKeyword("");
        groupId = getExtraString(data, "group_id");
        groupName = getExtraString(data, "group_name");
        groupType = getExtraString(data, "group_type");
        Group group = getGroup(groupId);
        setGroup(group);

        loadTree(groupId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onInintDone();
                }
            }
        });
    }

    /**
     * Releases the tree and nulls paths. The path methods and getPaths must not be used
     * afterwards.
     */
    public void uninit() {
        context = null;
        if (listener != null) {
            listener = null;
        }

        if (group != null) {
            group = null;
        }
        if (department != null) {
            department = null;
        }
        clearTreeNodes();
        if (paths != null)
            paths.clear();
        paths = null;
    }

    /**
     * Runs in the background and reports through onSearchDone with refreshed false for matches.
     */
    public void searchDepartments(final String keyword) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Department> items = getDepartments();
                clearPaths();
                // Paths were just cleared, so getLastPathId returns the empty id. An empty keyword
                // or an empty tree therefore answers with the top-level departments. The keyword
                // is checked for emptiness before charAt(0) is reached.
                if (isEmptyText(keyword) || items == null ||
                        items.isEmpty()) {
                    if (listener != null) {
                        listener.onSearchDone(getDepartments(getLastPathId()),
                                true);
                    }

                    return;
                }

                List<Department> filtered = new ArrayList<>();
                String sk = null;
                String uk = null;
                char enChar = 0;
                boolean isEng = false;
                int size = items.size();
                sk = keyword.toLowerCase();
                uk = keyword.toUpperCase();
                enChar = keyword.charAt(0);
                for (int i = 0; i < size; i++) {
                    Department dept = items.get(i);
                    if (dept == null || dept.name == null) {
                        continue;
                    }

                    // When the keyword's first character counts as English, both the lower- and
                    // upper-case forms are tried; otherwise the keyword is matched as typed.
                    // Departments without a name are skipped.
                    isEng = SoundSearcher.isEng(enChar);
                    if (isEng) {
                        if (SoundSearcher.matchString(dept.name, sk) || SoundSearcher.matchString(dept.name, uk)) {
                            filtered.add(dept);
                            continue;
                        }
                    } else {
                        if (SoundSearcher.matchString(dept.name, keyword)) {
                            filtered.add(dept);
                            continue;
                        }
                    }
                }

                if (listener != null) {
                    listener.onSearchDone(filtered, false);
                }
            }
        });
    }

    /**
     * Every branch ends in onSyncDepartmentNames: immediately for an empty group id, right after a
     * failed request, and after the tree rebuild on success. The request sends the group's stored
     * "department_name_sync_dt" value.
     */
    public void syncDepartmentNames(final String groupId) {
        if (isEmptyText(groupId)) {
            if (listener != null)
                listener.onSyncDepartmentNames();

            return;
        }

        String syncDate = DBManager.getInstance().getGroupPartySyncDate(groupId, "",
                "department_name_sync_dt");
        ApiClient.getInstance().SyncDepartmentNameList(groupId, syncDate,
                new Callbacks.Callback3() {
                    @Override
                    public void onDone(int errCode, Object respData, Object obj) {
                        if (errCode != 0) {
                            if (listener != null)
                                listener.onSyncDepartmentNames();

                            return;
                        }

                        loadTree(groupId, new Callbacks.Callback0() {
                            @Override
                            public void onDone() {
                                if (listener != null)
                                    listener.onSyncDepartmentNames();
                            }
                        });
                    }
                });
    }

    /**
     * Synchronous GroupDB lookup on the caller's thread.
     */
    public Group getGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * The old tree is released before the new root is built, and onDone runs afterwards from the
     * same Runnable. Top-level rows are those whose parent_id is the empty string.
     */
    private void loadTree(@NonNull final String groupId, final Callbacks.Callback0 onDone) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                clearTreeNodes();
                rootNode = new TreeNode<>(null);
                addChildNodes(rootNode, groupId, "", DBManager.getInstance().getDepartmentNames(groupId));
                if (onDone != null)
                    onDone.onDone();
            }
        });
    }

    /**
     * Builds the tree recursively. For each row whose parent_id equals parentId, it adds a child
     * one level deeper than parentNode and recurses with that row's _id. So rows X (parent "") and
     * Y (parent X) become root → X (depth 1) → Y (depth 2). Every call scans the whole list, and
     * rows whose parent chain never leads back to "" are left out.
     */
    private void addChildNodes(final TreeNode parentNode,
                               @NonNull final String groupId,
                               @NonNull final String parentId,
                               final List<Department> departments) {
        if (departments == null || departments.isEmpty())
            return;

        List<TreeNode> childList = null;
        if (parentNode != null)
            childList = parentNode.getChildList();

        for (Department item : departments) {
            if (item == null ||
                    !parentId.equals(item.parent_id))
                continue;

            // Added straight to the list rather than through addChild, so the child's parent field
            // stays null.
            TreeNode child = new TreeNode(item, parentNode.getDepth() + 1);
            if (childList != null)
                childList.add(child);

            addChildNodes(child, groupId, item._id, departments);
        }
        // Siblings are sorted only once all of them are in place.
        if (childList != null && childList.size() > 1)
            sortNodes(childList);
    }

    /**
     * Looks at the direct children of node and returns the first whose _id matches, otherwise
     * null.
     */
    private Department findDepartment(TreeNode node, String id) {
        List<TreeNode> children = null;
        if (node != null)
            children = node.getChildList();

        if (children != null && !children.isEmpty()) {
            for (TreeNode child : children) {
                Department dept = (Department) child.getItem();
                if (dept._id.equals(id)) {
                    return dept;
                }
                findDepartment(child, id);
            }
        }
        return null;
    }

    private void sortNodes(List<TreeNode> nodes) {
        Collections.sort(nodes, nodeOrderComparator);
    }

    private void traverseTree(TreeNode node) {
        List<TreeNode> children = null;
        if (node != null)
            children = node.getChildList();

        if (children == null || children.isEmpty()) {
            return;
        }

        TreeNode child;
        child = null;
        Department dept = null;

        for (Iterator iterator = children.iterator();
             iterator.hasNext( ); ) {
            child = (TreeNode) iterator.next();
            dept = (Department) child.getItem();

            traverseTree(child);
        }
    }

    /**
     * Walks the whole subtree even after a match, since children of the given parent can sit below
     * any node. The depth, is_leaf and selected fields are written onto the shared Department
     * objects. For parentId X in the tree above, it adds Y with depth 2.
     */
    public void getDepartments(TreeNode node,
                                @NonNull String parentId,
                                @NonNull List<Department> dustbin) {
        List<TreeNode> children = null;
        if (node != null)
            children = node.getChildList();

        if (children == null || children.isEmpty()) {
            return;
        }

        TreeNode child;
        child = null;
        Department dept = null;

        for (Iterator iterator = children.iterator();
             iterator.hasNext( ); ) {
            child = (TreeNode) iterator.next();
            dept = (Department) child.getItem();

            if (parentId.equals(dept.parent_id)) {
                dept.depth = child.getDepth();
                dept.is_leaf = child.isLeaf();
                dept.selected = isExistPath(dept._id);
                dustbin.add(dept);
            }

            getDepartments(child, parentId, dustbin);
        }
    }

    /**
     * Pre-order walk: each department is added before its children, and siblings follow the sorted
     * order.
     */
    public void getDepartments(TreeNode node,
                                @NonNull List<Department> dustbin) {
        List<TreeNode> children = null;
        if (node != null)
            children = node.getChildList();

        if (children == null || children.isEmpty()) {
            return;
        }

        TreeNode child;
        child = null;
        Department dept = null;

        for (Iterator iterator = children.iterator();
                iterator.hasNext( ); ) {
            child = (TreeNode) iterator.next();
            dept = (Department) child.getItem();
            dustbin.add(dept);

            getDepartments(child, dustbin);
        }
    }

    public void clearTreeNodes() {
        if (rootNode != null) {
            releaseNodes(rootNode);
        }
        rootNode = null;
    }

    /**
     * Children are released before uninit is called on the node, because uninit clears and nulls
     * the child list, after which the descendants could not be reached.
     */
    private void releaseNodes(TreeNode node) {
        List<TreeNode> children = null;
        if (node != null)
            children = node.getChildList();

        if (children != null) {
            TreeNode child;
            child = null;

            for (Iterator iterator = children.iterator();
                    iterator.hasNext( ); ) {
                child = (TreeNode) iterator.next();
                releaseNodes(child);
            }
        }

        if (node != null)
            node.uninit();
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Absent extras become an empty string.
     */
    private String getExtraString(Intent data, String name) {
        String value = data.getStringExtra(name);
        return value != null ? value : "";
    }
}
