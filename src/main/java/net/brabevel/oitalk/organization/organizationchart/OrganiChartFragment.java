/*
 * Shows a group's departments as a tree, either as rows that open the member list or, when
 * listItemType is 11, as checkable rows whose selection is reported to the host activity. On the
 * first onResume, or on an update_chart broadcast, departments are read from DBManager on a
 * background thread. They are then regrouped on the main looper into sorted root and per-parent
 * lists, and refreshView rebuilds the rows from those lists. Child rows are built only when a row
 * is tapped. Selection lives in checkedDepartments, which is shared by rendering, row clicks, the
 * select-all button and unCheckedDepartment.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Children;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.user.GroupUserListActivity;

public class OrganiChartFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult when openGroupUserList launches
     * GroupUserListActivity.
     */
    public final static int DEPARTMENT_USER = 1000;
    private LinearLayout departmentList;
    private RelativeLayout mainLayout;
    private LinearLayout selectAllButton;
    private CheckBox selectAllCheck;
    /**
     * Synthetic department used only for the header row in group-row mode; addRootDepartment
     * rebuilds it on every refreshRootView.
     */
    private Department rootDepartment;
    private TextView departmentNameView;
    private Map<String, GroupUser> groupUsers = new HashMap<>();
    /**
     * Departments whose parent_id is empty, re-sorted by order after each insert in addDepartment.
     */
    private List<Department> rootDepartments = new ArrayList<>();
    /**
     * Child departments bucketed by their parent_id, each bucket kept sorted by order;
     * getChildDepartments returns null for a parent that has no bucket.
     */
    private Map<String, List<Department>> childDepartments = new HashMap<>();
    private String groupId, groupName;
    private boolean isAdmin = false;
    private boolean isDepartmentAdmin = false;
    /**
     * Set on the first onResume so that the load from onResume happens once per instance; later
     * reloads come only from the update_chart broadcast.
     */
    private boolean dataLoaded = false;
    private boolean isEnabled = true;
    /**
     * Each instance of this fragment keeps its own header row.
     * refreshTotalCount writes to whichever header row this instance built last.
     */
    private View rootRowView;
    private OnDepartmentCheckItemListener checkListener;
    private boolean oicallExtra = false;
    private int totalTime = 0;
    /**
     * Checked department id mapped to its name. clearData does not touch it, so selection survives
     * a reload of the department lists.
     */
    private Hashtable<String, String> checkedDepartments = new Hashtable<String, String>();
    /**
     * Defaults to 10 when the argument is missing; only 11 switches to checkable rows (see
     * isGroupRowMode).
     */
    private int listItemType = 10;
    private Group group = null;
    /**
     * True only when the group, its ui settings and the hide flag are all present; it switches
     * member counts to DB queries that leave out users without the app installed.
     */
    private boolean hideNotInstalledUser = false;
    private boolean enterMain = false;
    /**
     * Created in onActivityCreated; loadDepartmentIcon uses it, so rows must not be built before
     * that callback.
     */
    private RequestManager glideManager = null;

    /**
     * The host activity must implement this; onAttach casts the context to it. It is told about
     * every check change, including those made during rendering.
     */
    public interface OnDepartmentCheckItemListener {
        void OnDepartmentCheckItem(Department department, boolean checked);
    }

    /**
     * The tag holds the department id, which uncheckInLayout compares to find the row to uncheck.
     */
    private View buildTaggedRow(Department department, int depth, boolean sub, boolean checked) {
        View rowView = createRowView(department, depth, sub, checked);
        rowView.setTag(department._id);
        return rowView;
    }

    /**
     * Departments with an empty parent_id become roots; all others go into the bucket for their
     * parent_id, which is created on first use.
     */
    private void addDepartment(Department department) {

        if (department == null) {
            return;
        }
        if (TextUtils.isEmpty(department.parent_id)) {
            rootDepartments.add(department);

            // Sorting after every insert keeps the list ordered at all times, at the cost of one
            // sort per added item.
            if (rootDepartments.size() > 1) {
                sort(rootDepartments);
            }

        } else {
            if (!childDepartments.containsKey(department.parent_id)) {
                childDepartments.put(department.parent_id, new ArrayList<Department>());
            }
            List<Department> args = childDepartments.get(department.parent_id);
            args.add(department);

            if (args.size() > 1) {
                sort(args);
            }
        }
    }

    /**
     * Replaces every row in the container with one row per non-deleted department, passing the sub
     * flag false. Each row's checked state is written into checkedDepartments and sent to the
     * listener.
     */
    private void renderDepartments(LinearLayout container, List<Department> departments, int depth, boolean sub) {
        int size = departments != null ? departments.size() : 0;
        // Clearing first is what lets callers re-render the same container; a null list leaves it
        // empty.
        container.removeAllViews();

        for (int i = 0; i < size; i++) {
            Department department = departments.get(i);
            if (!department.deleted) {
                // Returns true for every department when everything is already checked; otherwise
                // the host activity is asked.
                boolean checked = isDepartmentSelected(department._id);
                container.addView(buildTaggedRow(department, depth, false, checked));
                setDepartmentChecked(department, checked);

                if (checkListener != null) {
                    checkListener.OnDepartmentCheckItem(department, checked);
                }
            }
        }
    }

    /**
     * Feeds each department to addDepartment in list order; null or empty input changes nothing.
     */
    private void addDepartments(List<Department> departments) {

        if (departments == null || departments.isEmpty()) {
            return;
        }

        Iterator<Department> iter = departments.iterator();

        while (iter.hasNext()) {

            Department department = iter.next();
            addDepartment(department);
        }
    }

    private void addGroupUser(GroupUser groupUser) {

        if (groupUser == null) {
            return;
        }
        groupUsers.put(groupUser._id, groupUser);
    }

    private void addGroupUsers(List<GroupUser> groupUsers) {

        if (groupUsers == null || groupUsers.isEmpty()) {
            return;
        }

        Iterator<GroupUser> iter = groupUsers.iterator();

        while (iter.hasNext()) {

            GroupUser groupUser = iter.next();
            addGroupUser(groupUser);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_department_info;
    }

    @Override
    public View loadView(View view) {

        departmentList = (LinearLayout) view.findViewById(R.id.ll_department_list);
        mainLayout = (RelativeLayout) view.findViewById(R.id.ll_main);
        selectAllButton = (LinearLayout) view.findViewById(R.id.ll_btn_department);
        selectAllCheck = (CheckBox) view.findViewById(R.id.department_check);
        departmentNameView = (TextView) view.findViewById(R.id.tv_department_name);

        // In every type other than 11, ll_main is hidden.
        if (isGroupRowMode()) {
            mainLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Glide is bound to the activity's lifecycle here, after the activity exists, rather than
        // in onAttach or onCreate.
        glideManager = Glide.with(getLifecycleActivity());
    }

    /**
     * A department for which isNotUsed is true gets no icon. Otherwise its photo url is loaded,
     * or, when that url is empty, a pattern image under the department icon path. department.photo
     * is dereferenced, so it must be non-null for used departments.
     */
    private void loadDepartmentIcon(ImageView iv, Department department) {

        String url = "";
        iv.setVisibility(View.VISIBLE);

        if(department.isNotUsed()) {
            iv.setVisibility(View.GONE);

        } else {
            url = Consts.getDepartmentIconPath();

            // Example: an empty photo url and a pattern name P give the url "<icon path>/P".
            if (TextUtils.isEmpty(department.photo.url)) {
                url += "/" + department.getPatternName();
                glideManager.load(Uri.parse(url))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv);

                // Returning here keeps the photo url load below from replacing the pattern image.
                return;
            }

            glideManager.load(department.photo.url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv);
        }
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {
            // A host that does not implement OnDepartmentCheckItemListener makes attach fail with
            // a ClassCastException carrying the context's description.
            checkListener = (OnDepartmentCheckItemListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implenet onUserCheckItemListener");
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {

            groupId = bundle.getString("group_id", "");
            groupName = bundle.getString("group_name", "");
            isAdmin = bundle.getBoolean("admin", false);
            isDepartmentAdmin = bundle.getBoolean("department_admin", false);
            listItemType = bundle.getInt("list_item_type", 10);
            oicallExtra = bundle.getBoolean("oicall_extra", false);
            totalTime = bundle.getInt("total_time", 0);
            enterMain = bundle.getBoolean("enter_main", false);
            // The group record is looked up at creation only; a group change after this is not
            // picked up by this instance.
            group = getGroup(groupId);

            // The null checks short-circuit left to right, so a missing group or ui object yields
            // false rather than an exception.
            hideNotInstalledUser = group != null && group.ui != null && group.ui.hide_not_install_user;
        }
    }

    private Group getGroup(String id) {
        return GroupDB.getInstance().get(id);
    }

    /**
     * Counts non-deleted departments across the root list and every child bucket, which is the
     * denominator isCheckedAll compares against. Example: 2 live roots, and buckets holding 3 live
     * and 1 deleted child, give 5.
     */
    private int getTotalDepartmentCount() {
        int totalCount = 0;

        totalCount = countNotDeleted(rootDepartments);

        if (childDepartments == null || childDepartments.isEmpty()) {
            return totalCount;
        }

        // Buckets are visited by key, so a department is counted once even if several buckets
        // exist.
        for (Iterator iter = childDepartments.keySet().iterator(); iter.hasNext(); ) {
            String parent = (String) iter.next();

            List<Department> children = childDepartments.get(parent);

            if (children == null) {
                continue;
            }
            totalCount += countNotDeleted(children);
        }

        return totalCount;
    }

    /**
     * A null list counts as 0; deleted departments are skipped.
     */
    private int countNotDeleted(List<Department> departments) {
        int count = 0;
        if (departments == null) {
            return 0;
        }
        for (Department department : departments) {
            if (!department.deleted) {
                count++;
            }
        }
        return count;
    }

    private int countUsers(Department department, int depth) {

        int count = 0;

        if (!TextUtils.isEmpty(department.group_user_count)) {
            count += Integer.parseInt(department.group_user_count);
        }

        List<Children> children = department.children;

        if (children != null && children.size() > 0) {
            List<Department> childDepartments = getChildDepartments(department._id);

            if (childDepartments != null) {
                for (int i = 0, nSize = childDepartments.size(); i < nSize; i++) {
                    Department childDepartment = childDepartments.get(i);
                    if (!childDepartment.deleted)
                        count += countUsers(childDepartment, depth + 1);
                }
            }
        }
        return count;
    }

    @Override
    public void onReceiver(Intent intent) {
        // Broadcasts that arrive after the activity is gone or finishing are dropped, because
        // every branch below posts to that activity.
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Carries a new whole-group member count, which is written straight into the header row
        // without reloading departments.
        if (action.equals("net.brabevel.oitalk.update_total_group_user_count")) {
            final String totalGroupuserCount = getIntentStr(intent, "totalGroupuserCount");
            getLifecycleActivity().runOnUiThread(new Runnable() {
                public void run() {
                    refreshTotalCount(totalGroupuserCount);
                }
            });
        }
        // Reloads departments from the database, then rebuilds all rows. The reload's onDone runs
        // on a background thread, so the refresh is posted back to the UI thread.
        if (action.equals("net.brabevel.oitalk.update_chart")) {
            getLifecycleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadDepartments(new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against reloading on every resume; the flag is set before the load, so a second
        // resume during loading does not start another.
        if (!dataLoaded) {
            dataLoaded = true;
            reloadDepartments(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    Activity activity = getLifecycleActivity();
                    // onDone runs on a background thread and the fragment may already be detached
                    // by then, in which case the refresh is skipped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing while rootRowView is null: in checkable mode, which never builds a header row,
     * and before the first refresh.
     */
    public void refreshTotalCount(String totalGroupUserCount) {
        if (rootRowView != null) {
            TextView memberCountView = (TextView) rootRowView.findViewById(R.id.tv_department_member_btn_count);
            memberCountView.setText(totalGroupUserCount);
        }
    }

    private Department getRootDepartment(int index) {

        Department department = null;

        try {
            department = rootDepartments != null ? rootDepartments.get(index) : null;

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return department;
    }

    private int getRootCount() {
        return rootDepartments != null ? rootDepartments.size() : 0;
    }

    private List<Department> getRootDepartments() {
        return rootDepartments;
    }

    private List<Department> getChildDepartments(String parentDepartmentId) {
        return childDepartments.containsKey(parentDepartmentId) ? childDepartments.get(parentDepartmentId) : null;
    }

    /**
     * Returns at once; the work and cbDone both run on a background thread.
     */
    private void reloadDepartments(final Callbacks.Callback0 cbDone) {
        loadDepartmentsInBackground(cbDone);
    }

    private void refreshView() {
        refreshRootView();
    }

    // 11 is the checkable list type; every other type shows plain group rows
    private boolean isGroupRowMode() {
        return listItemType != 11;
    }

    /**
     * In group-row mode the list is the header row followed by the root rows. In checkable mode it
     * is the root rows, plus a select-all button that checks or unchecks every live root and its
     * descendants.
     */
    private void refreshRootView() {
        // All rows are rebuilt, so any expanded child rows collapse on every refresh.
        departmentList.removeAllViews();
        // The header department takes groupName as it stands now, so it is rebuilt before the
        // header row is made.
        addRootDepartment();
        boolean headerRow = isGroupRowMode();
        if (headerRow) {
            // sub is true, so this row shows the whole-group count and has no arrow, icon or
            // expand handler.
            rootRowView = createRowView(rootDepartment, 0, true, isCheckedAll());
            renderDepartments(departmentList, getRootDepartments(), 1, isGroupRowMode());
            // Inserted after renderDepartments, because that call first removes every view in the
            // container and would drop a header added earlier.
            departmentList.addView(rootRowView, 0);

        } else {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCheck = !selectAllCheck.isChecked();
                    selectAllCheck.setChecked(isCheck);
                    // Only updates checkboxes already on screen; the data side is handled by the
                    // loops below.
                    setCheckedRecursive(departmentList, isCheck);

                    List<Department> checkedDepartments = new ArrayList<>();

                    // Collects each live root followed by all of its descendants, depth first;
                    // deleted descendants are gathered here and skipped in the next loop.
                    for (int i = 0, nSize = getRootCount(); i < nSize; i++) {
                        Department department = getRootDepartment(i);
                        if (department.deleted)
                            continue;
                        checkedDepartments.add(department);
                        collectDescendants(checkedDepartments, department);
                    }

                    // Each department is written into checkedDepartments and reported to the
                    // listener one at a time, so the listener sees one call per department.
                    for (int i = 0, nSize = checkedDepartments.size(); i < nSize; i++) {
                        Department department = checkedDepartments.get(i);
                        if (department.deleted)
                            continue;
                        setDepartmentChecked(department, isCheck);

                        if (checkListener != null) {
                            checkListener.OnDepartmentCheckItem(department, isCheck);
                        }
                    }
                    // Re-rendering reads the new state back through isDepartmentSelected; this
                    // also collapses any expanded children.
                    renderDepartments(departmentList, getRootDepartments(), 1, isGroupRowMode());
                }
            });

            renderDepartments(departmentList, getRootDepartments(), 1, isGroupRowMode());
            // Reflects whether the checked count already equals the live department total, for
            // example after a reload that kept the previous selection.
            selectAllCheck.setChecked(isCheckedAll());

            if (isCheckedAll()) {
                setCheckedRecursive(departmentList, true);
            }
        }
    }

    /**
     * Returns null for a null row or a row without department_check_sub, such as a group-mode row.
     */
    private CheckBox findCheckBox(View row) {
        if (row == null) {
            return null;
        }
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.department_check_sub);
        return checkBox;
    }

    private void setCheckedRecursive(LinearLayout container, boolean checked) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View row = container.getChildAt(i);
            CheckBox checkBox = findCheckBox(row);
            // Only rows that have a checkbox are descended into, so a checkbox-less row stops the
            // walk for its subtree.
            if (checkBox != null) {
                checkBox.setChecked(checked);
                LinearLayout childContainer = (LinearLayout) row.findViewById(R.id.ll_row_Child);

                if (childContainer != null && childContainer.getChildCount() > 0) {
                    setCheckedRecursive(childContainer, checked);
                }
            }
        }
    }

    /**
     * Appends all descendants of parent depth first, each child before its own children. Example:
     * A has children B and C, and B has D, so the result for A is B, D, C. Deleted departments are
     * included.
     */
    private void collectDescendants(List<Department> result, Department parent) {

        if (!childDepartments.containsKey(parent._id)) {
            return;
        }

        List<Department> children = childDepartments.get(parent._id);

        if (children == null || children.isEmpty()) {
            return;
        }
        int size = children.size();

        for (int i = 0; i < size; i++) {
            Department department = children.get(i);

            // Skips any entry in the bucket whose parent_id does not match the parent being
            // expanded.
            if (!parent._id.equals(department.parent_id)) {
                continue;
            }
            result.add(department);
            collectDescendants(result, department);
        }
    }

    /**
     * Checking stores id and name; unchecking goes through unChecked. A null department is
     * ignored.
     */
    private void setDepartmentChecked(Department department, boolean isChecked) {

        if (department == null) {
            return;
        }

        if (isChecked) {
            checkedDepartments.put(department._id, department.name);

        } else {
            unChecked(department._id);
        }
    }

    private boolean isDepartmentSelected(String departmentId) {
        try {
            // When everything is checked, true is returned without asking the activity. Otherwise
            // the answer comes from OrganizationChartActivity.isExistDepartment.
            return (!isCheckedAll()) ? ((OrganizationChartActivity) getLifecycleActivity()).isExistDepartment(departmentId) : isCheckedAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * With no departments loaded and nothing checked, both counts are 0, so this returns true.
     */
    public boolean isCheckedAll() {
        try {
            // All is checked only when the checked map size equals every department held in
            // rootDepartments plus childDepartments, deleted ones excluded. Example: 2 roots and 3
            // children make a total of 5, so 5 checked ids are needed.
            return getCheckedCount() == getTotalDepartmentCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getCheckedCount(){
        try {
            return checkedDepartments.size();
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inflates a plain group row or a checkable row depending on the mode. It fills in the name,
     * indentation, counts, arrow and icon. It wires a member-button click, which opens the member
     * list or toggles checks, and for non-header rows an expand click that builds child rows on
     * demand.
     */
    private View createRowView(final Department department, final int depth, final boolean sub, final boolean checked) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;

        if (isGroupRowMode()) {
            v = inflater.inflate(R.layout.list_department_group_row, null);
        } else {
            v = inflater.inflate(R.layout.list_department_group_check_row, null);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.department_check_sub);

            if (checkBox != null) {
                checkBox.setChecked(checked);
            }
            // In checkable mode, building a row writes its checked state into checkedDepartments,
            // so rendering alone changes the selection map.
            setDepartmentChecked(department, checked);
        }

        RelativeLayout mainRow = (RelativeLayout) v.findViewById(R.id.v_row_main);
        LinearLayout depthIcon = (LinearLayout) v.findViewById(R.id.ll_image_depth);
        TextView departmentName = (TextView) v.findViewById(R.id.tv_department_name);
        TextView memberCount = (TextView) v.findViewById(R.id.tv_department_member_count);
        ImageView arrow = (ImageView) v.findViewById(R.id.iv_arrow);
        ImageView departmentIcon = (ImageView) v.findViewById(R.id.iv_icon);
        LinearLayout deparButton = (LinearLayout) v.findViewById(R.id.ll_btn_department_sub);
        LinearLayout memberButton = (LinearLayout) v.findViewById(R.id.ll_btn_department_member);
        RelativeLayout rootMemberButton = (RelativeLayout) v.findViewById(R.id.v_btn_department_member);
        TextView rootMemberButtonCount = (TextView) v.findViewById(R.id.tv_department_member_btn_count);
        RelativeLayout memberButtonv = (RelativeLayout) v.findViewById(R.id.v_btn_department_member_sub);
        TextView memberButtonCount = (TextView) v.findViewById(R.id.tv_department_member_btn_count_sub);
        LinearLayout children = (LinearLayout) v.findViewById(R.id.ll_row_Child);
        View spacing = v.findViewById(R.id.v_spacing);

        // Depth 1 keeps the layout's own indentation. Example: depth 3 adds 2 blank 15dp spacer
        // images in front of the name.
        if (depth > 1) {

            depthIcon.removeAllViews();

            for(int i=0; i < depth - 1; i++) {
                ImageView iv = new ImageView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dimen_15dp), getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
                if(i != depth - 1) {
                    param.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_15dp), 0);
                }
                iv.setLayoutParams(param);
                depthIcon.addView(iv);
            }
        }

        departmentName.setText(department.name);
        if(isGroupRowMode()) {
            if(sub) {
                rootMemberButton.setVisibility(View.VISIBLE);
                memberButtonv.setVisibility(View.GONE);
                // The header shows the whole-group count from the database, counting only users
                // with the app installed when hideNotInstalledUser is set.
                rootMemberButtonCount.setText(String.valueOf(hideNotInstalledUser ? DBManager.getInstance().getInstGroupUserCount(groupId) : DBManager.getInstance().getGroupUserTotalCount(groupId)));
                rootMemberButtonCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_p), null, null, null);
                rootMemberButtonCount.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_6dp));
            } else {
                rootMemberButton.setVisibility(View.GONE);
                memberButtonv.setVisibility(View.VISIBLE);
                // Non-header rows show the department's own count, which is queried from the DB
                // when not-installed users are hidden and otherwise taken from group_user_count as
                // given.
                memberButtonCount.setText(hideNotInstalledUser ? String.valueOf(DBManager.getInstance().getGroupDepartmentUsersSize(groupId, department._id, hideNotInstalledUser)) : department.group_user_count);
                memberButtonCount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                memberButtonCount.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_0dp));
            }
            arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_up1));
            if(!sub) {
                memberButtonv.setBackgroundResource(R.drawable.img_organization_s);
            }
        }

        // !sub short-circuits, so the header department's children field is never read. INVISIBLE
        // keeps the arrow's space, so names stay aligned.
        if (!sub && department.children.size() > 0) {
            if (depth == 1) {
                arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_up1));
            }
            arrow.setVisibility(View.VISIBLE);

        } else {
            arrow.setVisibility(View.INVISIBLE);
        }

        if (sub) {
            depthIcon.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            spacing.setVisibility(View.VISIBLE);
            departmentIcon.setVisibility(View.GONE);

        } else {
            loadDepartmentIcon(departmentIcon, department);
        }

        // The same button opens the member list in group-row mode and toggles the department's
        // check in checkable mode.
        memberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGroupRowMode()) {

                    int departmentUserCount = 0;
                    // The header row passes on the whole-group count it displays; Integer.parseInt
                    // needs that text to be numeric.
                    if (sub) {
                        if (rootMemberButtonCount != null) {
                            departmentUserCount = Integer.parseInt(rootMemberButtonCount.getText().toString());
                        }

                    } else if (memberButtonCount != null && !TextUtils.isEmpty(memberButtonCount.getText())) {
                        departmentUserCount = Integer.parseInt(memberButtonCount.getText().toString());
                    }

                    // The header passes a null department id, so openGroupUserList leaves out
                    // department_id and the list covers the whole group.
                    openGroupUserList(groupId, groupName, sub ? null : department._id, department.name, departmentUserCount, oicallExtra, totalTime);

                } else {
                    // The checkbox is searched for inside the clicked member button, so it must
                    // sit within ll_btn_department_member in the check-row layout.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.department_check_sub);

                    if (checkBox != null) {
                        boolean checked = !checkBox.isChecked();
                        checkBox.setChecked(checked);

                        setDepartmentChecked(department, checked);

                        if (checkListener != null) {
                            checkListener.OnDepartmentCheckItem(department, checked);
                        }

                        // The new state is pushed to every descendant, live or deleted, and each
                        // is reported to the listener individually.
                        List<Department> checkedDepartments = new ArrayList<>();
                        collectDescendants(checkedDepartments, department);

                        for (int i = 0; i < checkedDepartments.size(); i++) {
                            Department department = checkedDepartments.get(i);
                            setDepartmentChecked(department, checked);

                            if (checkListener != null) {
                                checkListener.OnDepartmentCheckItem(department, checked);
                            }
                        }

                        // Updates checkboxes of child rows already shown; the renderDepartments
                        // call below then rebuilds them from the updated state.
                        setCheckedRecursive(children, checked);

                        // The expand flag, the arrow and the child area are reached through fixed
                        // parent and child steps, so they depend on the nesting in
                        // list_department_group_check_row.
                        View parentRow = (View) ((View) deparButton.getParent()).getParent().getParent();
                        TextView checkedICdOn = (TextView) deparButton.findViewById(R.id.tv_open_check);
                        ImageView arrowDown = (ImageView) deparButton.findViewById(R.id.iv_arrow);

                        // The tv_open_check text serves as the expanded flag, "on" or "off"; a
                        // check click only ever expands, so the changed children are visible.
                        if (checkedICdOn.getText().toString().equals("off")) {
                            checkedICdOn.setText("on");
                            arrowDown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_down1));
                            (parentRow.findViewById(R.id.ll_row_Child)).setVisibility(View.VISIBLE);
                        }
                        // Child rows are re-rendered at depth + 1 with states read back through
                        // isDepartmentSelected.
                        renderDepartments(children, getChildDepartments(department._id), depth + 1, isGroupRowMode());
                        // Each single toggle can complete or break the full selection, so
                        // select-all is recomputed afterwards.
                        selectAllCheck.setChecked(isCheckedAll());
                    }
                }
            }
        });

        if (!sub) {
            // Tapping a department row rebuilds its child rows every time and then flips the
            // expanded state between "on" and "off".
            mainRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Child rows are rebuilt even when the tap collapses the row, so each expand
                    // shows current data and check states.
                    children.removeAllViews();
                    List<Department> childDepartments = getChildDepartments(department._id);

                    if (childDepartments != null && !childDepartments.isEmpty()) {
                        for (int i = 0; i < childDepartments.size(); i++) {
                            Department childDepartment = childDepartments.get(i);
                            if (childDepartment.deleted)
                                continue;

                            int childDepth = depth + 1;

                            // indentation stops growing at depth 6
                            if (childDepth > 6) {
                                childDepth = 6;
                            }
                            // Example: tapping a row at depth 6 would give children depth 7, which
                            // is capped to 6.
                            View childView = createRowView(childDepartment, childDepth, false, isDepartmentSelected(childDepartment._id));
                            childView.setTag(childDepartment._id);
                            children.addView(childView);
                        }

                    }

                    // Two parent steps up from the tapped main row reach the row that holds
                    // ll_row_Child.
                    View parentRow = (View) ((View) view.getParent()).getParent();
                    TextView checkedICdOn = (TextView) view.findViewById(R.id.tv_open_check);
                    ImageView arrowDown = (ImageView) view.findViewById(R.id.iv_arrow);

                    if (checkedICdOn.getText().toString().equals("off")) {
                        checkedICdOn.setText("on");
                        arrowDown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_down1));
                        (parentRow.findViewById(R.id.ll_row_Child)).setVisibility(View.VISIBLE);

                    } else {
                        checkedICdOn.setText("off");
                        arrowDown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_up1));
                        (parentRow.findViewById(R.id.ll_row_Child)).setVisibility(View.GONE);
                    }
                }
            });
        }
        return v;
    }

    /**
     * Passes the group, optional department, display count and call-related extras on to
     * GroupUserListActivity and waits for a result under DEPARTMENT_USER.
     */
    private void openGroupUserList(String groupId, String groupName, String departmentId, String departmentName, int totalMemberCount, boolean oicallExtra, int totalTime) {

        Intent intent = new Intent(getLifecycleActivity(), GroupUserListActivity.class);
        intent.putExtra("group_id", groupId);

        // A null id, sent by the header row, means the whole group, so the extra is left out.
        if (departmentId != null) {
            intent.putExtra("department_id", departmentId);
        }
        intent.putExtra("department_name", departmentName);
        intent.putExtra("total_member_count", totalMemberCount);
        intent.putExtra("oicall_extra", oicallExtra);
        intent.putExtra("group_name", groupName);
        intent.putExtra("total_time", totalTime);
        intent.putExtra("enter_main", enterMain);
        startActivityForResult(intent, DEPARTMENT_USER);
    }

    /**
     * Searches the row tree depth first for the row tagged with targetId and clears its checkbox.
     * Matching rows are not descended into.
     */
    private void uncheckInLayout(LinearLayout container, String targetId) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View row = container.getChildAt(i);
            // Untagged rows, such as the header row, are skipped along with their subtrees.
            if (row.getTag() == null) {
                continue;
            }
            if (((String) row.getTag()).equals(targetId)) {
                CheckBox checkBox = findCheckBox(row);

                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                // Ends only the current level; enclosing levels keep scanning their remaining
                // rows.
                return;
            }
            LinearLayout childContainer = (LinearLayout) row.findViewById(R.id.ll_row_Child);

            if (childContainer != null && childContainer.getChildCount() > 0) {
                uncheckInLayout(childContainer, targetId);
            }
        }
    }

    /**
     * Orders departments by ascending order, with a missing order counting as 0. Example: orders
     * 3, null, 1 sort as null, 1, 3.
     */
    private static final Comparator<Department> departmentOrder = new Comparator<Department>() {

        public int compare(Department department1,
                           Department department2) {

            int order1 = department1.order != null ? department1.order : 0;
            int order2 = department2.order != null ? department2.order : 0;

            if (order1 != order2) {
                return (order1 > order2) ? 1 : -1;
            }

            // Equal orders compare as 0, and Collections.sort is stable, so ties keep their
            // insertion order.
            return 0;
        }
    };

    private void sort(List<Department> departments) {
        Collections.sort(departments, departmentOrder);
    }

    /**
     * The header department has id "-1", the current group name and a count of "0"; its displayed
     * count comes from the database instead.
     */
    public void addRootDepartment() {
        rootDepartment = new Department();
        rootDepartment._id = "-1";
        rootDepartment.name = groupName;
        rootDepartment.group_user_count = "0";
    }

    @Override
    public void clearData() {
        if (rootDepartments != null && !rootDepartments.isEmpty()) {
            rootDepartments.clear();
        }

        if (childDepartments != null && !childDepartments.isEmpty()) {
            childDepartments.clear();
        }

        if (groupUsers != null && !groupUsers.isEmpty()) {
            groupUsers.clear();
        }
    }

    /**
     * Reads departments inside a database transaction on a background thread and hands the list to
     * the main looper to rebuild the cached tree. It then calls cbDone on the background thread.
     */
    private void loadDepartmentsInBackground(final Callbacks.Callback0 cbDone) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the read throws, the finally block ends the transaction without marking
                    // it successful, and cbDone is never called.
                    DBManager.getInstance().beginTransaction();

                    final List<Department> departments;

                    // Group-row mode and non-admins load the full department list; department
                    // admins in checkable mode load the getDepartmentsSub variant instead.
                    if(isGroupRowMode()) {
                        departments = DBManager.getInstance().getDepartments(groupId, false);
                    } else {
                        if(isDepartmentAdmin) {
                            departments = DBManager.getInstance().getDepartmentsSub(groupId, false);
                        } else {
                            departments = DBManager.getInstance().getDepartments(groupId, false);
                        }
                    }

                    // This post is queued before cbDone runs, so a refresh that cbDone posts to
                    // the UI thread is handled after the lists are rebuilt.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes a reload replace the cached tree instead of
                            // appending to it. Both run on the UI thread, where the lists are read.
                            clearData();
                            addDepartments(departments);
                        }
                    });
                    DBManager.getInstance().setTransactionSuccessful();

                } finally {
                    DBManager.getInstance().endTransaction();
                }

                // A null callback is allowed and simply skipped.
                if (cbDone != null) {
                    cbDone.onDone();
                }
            }
        });
    }

    /**
     * Public entry for the host to deselect one department: its checkbox on screen is cleared, the
     * id is removed from the checked map and select-all is recomputed.
     */
    public void unCheckedDepartment(String departmentId) {
        uncheckInLayout(departmentList, departmentId);

        try {
            unChecked(departmentId);
            // Errors here, for example before the views exist, are printed rather than thrown.
            selectAllCheck.setChecked(isCheckedAll());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the id if present; an empty map or an unknown id leaves the map unchanged.
     */
    private void unChecked(String departmentId){

        if (checkedDepartments.isEmpty()) {
            return;
        }
        if (checkedDepartments.containsKey(departmentId)) {
            checkedDepartments.remove(departmentId);
        }
    }

}
