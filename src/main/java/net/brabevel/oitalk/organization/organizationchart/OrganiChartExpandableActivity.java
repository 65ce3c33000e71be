/*
 * Builds a department-grouped member list for one group from the local database, filters it with
 * the search box and shows it in an ExpandableListView. loadData fills groupNames and
 * departmentUsers; filterUsers derives a per-department map from them for the typed query;
 * showUsers hands that map to the adapter and expands only sections that have entries. onResume
 * reloads from the database each time and, on the first resume only, syncs members from the server
 * in the background and then reloads again. The adapter's callbacks return a phone number to the
 * caller, return a number for OiCall to dial, or open a profile.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.CharUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * Organisation chart of a group whose members see only part of it (shown_org 1: the departments
 * the user belongs to, 2: the departments the group shows). Each department is an expandable
 * section of its members, searchable by name and phone number. From OiCall (oicall_extra) a tapped
 * number goes back to the caller.
 */
public class OrganiChartExpandableActivity extends BasePermissionActivityV2 {

    private ExpandableListView groupUserList = null;
    private EditText searchEdit = null;
    private View searchDeleteButton = null;
    private View emptyContainer = null;
    private OrganiChartExpandableAdapter adapter = null;

    private String groupId = "";
    private String groupName = "";
    private boolean oicallExtra = false;
    /**
     * From the "total_time" extra; callUser refuses to call when it is zero or less.
     */
    private int totalTime = 0;
    private Group group = null;
    /**
     * Passed to the department member query; false when the group or its ui settings are missing.
     */
    private boolean hideNotInstalled = false;
    /**
     * Makes the server sync run only on the first resume of this instance.
     */
    private boolean firstLoad = true;

    /**
     * Department names in display order, shared with the adapter.
     */
    private final List<String> groupNames = new ArrayList<>();
    /**
     * Keyed by department name, so departments sharing a name share one section.
     */
    private final Map<String, List<GroupUser>> departmentUsers = new HashMap<>();

    /**
     * Null and empty names compare as the same empty string, so a missing name does not reach
     * CharUtil.compare as null.
     */
    private static final Comparator<String> NAME_ORDER = (lhs, rhs) ->
            CharUtil.compare(TextUtils.isEmpty(lhs) ? "" : lhs, TextUtils.isEmpty(rhs) ? "" : rhs);

    private static final Comparator<GroupUser> USER_NAME_ORDER = (lhs, rhs) ->
            (TextUtils.isEmpty(lhs.name) ? "" : lhs.name).compareToIgnoreCase(TextUtils.isEmpty(rhs.name) ? "" : rhs.name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created from it use it.
        setTheme(R.style.AppBase_Theme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organi_chart_expandable);

        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        oicallExtra = getIntent().getBooleanExtra("oicall_extra", false);
        totalTime = getIntent().getIntExtra("total_time", 0);

        group = GroupDB.getInstance().get(groupId);
        hideNotInstalled = group != null && group.ui != null && group.ui.hide_not_install_user;

        initView();
    }

    private void initView() {
        groupUserList = findViewById(R.id.lv_group_user_list);
        searchEdit = findViewById(R.id.et_search);
        searchDeleteButton = findViewById(R.id.btn_search_delete);
        emptyContainer = findViewById(R.id.v_empty_container);

        TextView emptyText = findViewById(R.id.tv_msg);
        if (emptyText != null) {
            emptyText.setText(R.string.msg_empty_search_group_user);
        }

        // The adapter gets a copy of departmentUsers, empty at this point; real data reach it
        // later through setItems in showUsers, while groupNames is shared as the list itself.
        adapter = new OrganiChartExpandableAdapter(this, groupNames, new HashMap<>(departmentUsers), groupId, oicallExtra, group,
                Glide.with(this), new OrganiChartExpandableAdapter.OnUserCheckListener() {
            @Override
            public void checkUserPhonenumber(GroupUser user) {
                returnPhoneNumber(user);
            }

            @Override
            public void showProfile(String groupId, String contactAccountId, String contactAccountName, String contactUserId, boolean isMe) {
                openUserProfile(groupId, contactAccountId, contactAccountName, contactUserId);
            }

            @Override
            public void oiCallbtn(GroupUser user) {
                callUser(user);
            }
        });
        groupUserList.setAdapter(adapter);

        searchDeleteButton.setOnClickListener(this);
        // The hint mentions phone numbers only when number search is allowed.
        searchEdit.setHint(isHideMobiPhone() ? getString(R.string.label_name) : getString(R.string.search_hint_name_and_phone));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the button's space, so the field does not shift as text appears.
                searchDeleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Every change re-filters the whole loaded chart.
                showUsers(filterUsers(s.toString()));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search_delete) {
            // Clearing the text fires afterTextChanged, which hides this button and shows every
            // member again.
            searchEdit.setText("");
        } else {
            super.onClick(view);
        }
    }

    /**
     * The local chart is shown at once; on the first resume the members are synced from the server
     * and the chart is rebuilt when anything came back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(groupName, "");

        // Filtering with the current text keeps a query typed earlier when the screen comes back.
        loadData();
        showUsers(filterUsers(searchEdit.getText().toString()));

        if (firstLoad) {
            firstLoad = false;
            // An empty stored sync date sets the full-sync flag in the request.
            String syncDate = DBManager.getInstance().getGroupUserSyncDt(groupId);
            ThreadUtil.runOnBackgroundThread(() ->
                    ApiClient.getInstance().SyncGroupUser(groupId, syncDate, 0, 0, TextUtils.isEmpty(syncDate), null, (code, data, action) -> {
                        if (code == 0) {
                            // The reload runs on the UI thread because it touches the adapter and
                            // list, and is skipped once the screen is closing.
                            runOnUiThread(() -> {
                                if (isFinishing()) {
                                    return;
                                }
                                loadData();
                                showUsers(filterUsers(searchEdit.getText().toString()));
                            });
                        }
                    }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when opened from OiCall is this screen recorded as the last one displayed for the
        // group.
        if (oicallExtra) {
            OicallDB.getInstance().insertLastDisplay(groupId, "OrganiChartExpandableActivity");
        }
    }

    /**
     * shown_org 1 lists the user's own departments; any other value the departments the group
     * shows. Departments without members (after leaving out the user) are left out.
     */
    private void loadData() {
        groupNames.clear();
        departmentUsers.clear();
        // Without the user's own group user there is no department to look up, so the chart stays
        // empty.
        if (group == null || group.group_user == null) {
            return;
        }

        int shownOrg = DBManager.getInstance().getShownOrg(groupId);
        // shown_org 1 takes the ids of the departments the user belongs to; any other value takes
        // the group's shown departments.
        List<String> visibleIds = shownOrg == 1
                ? DBManager.getInstance().getGroupUserDepartment(groupId, group.group_user._id)
                : DBManager.getInstance().getGroupShowDepartment(groupId);
        if (visibleIds == null) {
            return;
        }

        List<Department> departments = DBManager.getInstance().getDepartments(groupId, false);
        if (departments == null) {
            return;
        }
        for (Department department : departments) {
            // Deleted departments and those outside the visible ids are skipped.
            if (department == null || department.deleted || !visibleIds.contains(department._id)) {
                continue;
            }
            List<GroupUser> members = DBManager.getInstance().getGroupDepartmentUsers(groupId, department._id, hideNotInstalled, true);
            List<GroupUser> users = new ArrayList<>();
            if (members != null) {
                for (GroupUser user : members) {
                    // The signed-in user is left out of their own chart.
                    if (user != null && !TextUtils.equals(user.account_id, App.getAccountId())) {
                        users.add(user);
                    }
                }
            }
            if (users.isEmpty()) {
                continue;
            }
            Collections.sort(users, USER_NAME_ORDER);
            // Example: two departments both named "Sales" with members become one "Sales" section
            // whose list is merged and sorted again.
            if (!departmentUsers.containsKey(department.name)) {
                groupNames.add(department.name);
                departmentUsers.put(department.name, users);
            } else {
                List<GroupUser> merged = departmentUsers.get(department.name);
                merged.addAll(users);
                Collections.sort(merged, USER_NAME_ORDER);
            }
        }
        // Sections are sorted by name at the end, whatever order the database returned.
        Collections.sort(groupNames, NAME_ORDER);
    }

    /**
     * An empty query gives every department's members. Otherwise a member matches by name (initial
     * sounds too), or by phone number unless the group hides numbers.
     */
    private Map<String, List<GroupUser>> filterUsers(String text) {
        // Every department keeps an entry even when nothing matches, so showUsers can collapse it.
        Map<String, List<GroupUser>> result = new HashMap<>();
        for (String name : groupNames) {
            List<GroupUser> users = departmentUsers.get(name);
            List<GroupUser> matched = new ArrayList<>();
            if (users != null) {
                for (GroupUser user : users) {
                    if (isEmptyText(text) || matches(user, text)) {
                        matched.add(user);
                    }
                }
            }
            result.put(name, matched);
        }
        return result;
    }

    private boolean matches(GroupUser user, String text) {
        String name = TextUtils.isEmpty(user.name) ? "" : user.name;
        // text is never empty here because filterUsers checks that first; an English first letter
        // makes the name match case-insensitive.
        if (SoundSearcher.isEng(text.charAt(0))) {
            if (SoundSearcher.matchString(name.toLowerCase(), text.toLowerCase())) {
                return true;
            }
        } else if (SoundSearcher.matchString(name, text)) {
            return true;
        }
        // Numbers are compared with dashes removed, e.g. a stored "12-34" matches the query
        // "1234"; number search is off when the group hides phone numbers.
        return !isHideMobiPhone() && SoundSearcher.matchString(user.getPhoneNumber().replaceAll("-", ""), text);
    }

    private void showUsers(Map<String, List<GroupUser>> users) {
        adapter.setItems(users);
        adapter.notifyDataSetChanged();

        boolean empty = true;
        // Sections with entries are expanded and empty ones collapsed; the empty notice shows only
        // when no section has any entry.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getChildrenCount(i) > 0) {
                groupUserList.expandGroup(i);
                empty = false;
            } else {
                groupUserList.collapseGroup(i);
            }
        }
        if (emptyContainer != null) {
            emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isHideMobiPhone() {
        return group != null && group.ui != null && group.ui.hide_mobi_phone;
    }

    /**
     * The picked number and name go back to the caller, and the chart closes.
     */
    private void returnPhoneNumber(GroupUser user) {
        // The incoming intent is reused as the result, so the caller's own extras come back along
        // with the picked number.
        Intent intent = getIntent();
        intent.putExtra("phone_num", user.getPhoneNumber());
        intent.putExtra("org_user_name", user.getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The OiCall time left must be above zero; the number then goes back to OiCall, which places
     * the call.
     */
    private void callUser(GroupUser user) {
        // A user without a phone number can't be called, so nothing happens.
        if (user == null || user.getPhoneNumber().isEmpty()) {
            return;
        }
        if (totalTime <= 0) {
            MessageBox.with(this)
                    .setTitle(getString(R.string.label_oicall_call_time_lack_title))
                    .setMessage(getString(R.string.label_oicall_call_time_lack_comment))
                    .show();
            return;
        }
        // The number and a direct-connect flag go back to OiCall as the result; this screen does
        // not dial.
        Intent intent = getIntent();
        intent.putExtra("oicall_receiver_phone_number", user.getPhoneNumber());
        intent.putExtra("oicall_direct_connect", true);
        intent.putExtra("receiver_name", user.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * GroupUserProfileActivity when the group uses group profiles (never for B2C groups), otherwise
     * ProfileActivity.
     */
    private void openUserProfile(String groupId, String accountId, String name, String groupUserId) {
        // A group missing from the database or without ui settings falls back to ProfileActivity.
        boolean useProfile = !Group.isB2C(groupId) && group != null && group.ui != null && group.ui.isUseProfile();
        Intent intent = new Intent(this, useProfile ? GroupUserProfileActivity.class : ProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        // CLEAR_TOP with SINGLE_TOP reuses a profile screen already in the task instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
