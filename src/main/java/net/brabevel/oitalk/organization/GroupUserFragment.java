/*
 * Lists a group's members in an expandable list with an installed section and, unless hidden, an
 * uninstalled section, and lets the user check members for callers such as getInviteIds. Users are
 * read from local database cursors on background threads into the installedUsers and
 * uninstalledUsers maps, bucketed by the SortName initial-sound key. updateAdapter later flattens
 * those maps on the handler thread into sorted per-section lists for the adapter. Each load is a
 * callback chain: installed section, adapter refresh, uninstalled section unless the group hides
 * it or this is a live-chat invite, then a final refresh, so each step starts only after the
 * previous one finishes. Typing in the search box reruns the chain against a keyword query after a
 * 500 ms pause, and onCreate also syncs departments and group users with the server and reloads
 * when new users arrive.
 */
package net.brabevel.oitalk.organization;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.SortName;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.organization.groupuser.GroupUserExpandableAdapter;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class GroupUserFragment  extends BaseFragment implements View.OnClickListener {

    /**
     * Callback for the adapter's search item; this fragment's own implementation ignores
     * isEmptyData and only focuses the search box.
     */
    public static interface OnSearchButtonClickListener {

        void onSearchButtonClick(View v, boolean isEmptyData);
    }

    private ExpandableListView listView = null;

    private EditText searchEditText = null;

    private FrameLayout searchDeleteButton = null;

    private GroupUserExpandableAdapter adapter = null;

    /**
     * Section titles in display order; a title's index is its group position in the list, and only
     * sections whose cursor returned rows get a title, so the list can show zero, one or two
     * groups.
     */
    private List<String> groupTitles = new ArrayList<>();

    /**
     * Installed users bucketed by SortName initial-sound key; written by the background loaders
     * and read by buildGroupedUsers on the handler thread.
     */
    private HashMap<String, List<GroupUser>> installedUsers = new HashMap<>();       //安装用户

    /**
     * Same bucketing for the uninstalled section; filled only when that section is loaded.
     */
    private Map<String, List<GroupUser>> uninstalledUsers = new HashMap<>(); // 未安装用户

    /**
     * Checked users keyed by _id in the order they were checked; passed to the adapter on creation
     * and again through setCheckeds after each change.
     */
    private LinkedHashMap<String, GroupUser> checkedUsers = new LinkedHashMap<>();

    /**
     * Account ids from the "ids" argument; installed users with these ids are neither listed nor
     * counted toward the 1000-user threshold.
     */
    private List<String> importChatMemberIds = null;

    private String groupId = "";

    private String searchKeyword = "";

    private OrgChatInvitationActivity.OnItemClickListener itemClickListener = null;

    /**
     * From the "invite_livechat" argument: switches clicks to single selection, drops the
     * uninstalled section and gives the adapter mode 0 instead of 1.
     */
    boolean inviteLivechat = false;

    /**
     * The user picked last in live-chat mode, unchecked again when another user is picked.
     */
    private GroupUser lastCheckedUser = null;

    private Group group = null;

    /**
     * Copied from the group's ui.hide_not_install_user in onCreate; when true the uninstalled
     * section is neither titled nor loaded.
     */
    boolean hideNotInstallUser = false;

    /**
     * Bound to the thread that creates the fragment and used both for the search delay and for
     * adapter refreshes; set to null in onDestroy so later refresh requests are dropped.
     */
    private Handler handler = new Handler();

    private View emptyView;

    /**
     * Shown or hidden by setEmptyVisible after each search; emptyView only has its message text
     * set.
     */
    private FrameLayout emptyContainer = null;

    private void setSearchHint(String hint) {
        if(searchEditText == null) {
            return;
        }

        searchEditText.setHint(hint);
    }

    private void setSearchText(String s) {
        if(searchEditText == null) {
            return;
        }

        searchEditText.setText(s);
    }

    private void setEmptyVisible(boolean visible) {
        if(emptyContainer != null) {
            emptyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts a rebuild of the adapter's data to the handler: the titles and the grouped lists from
     * buildGroupedUsers(searchKeyword), together with the checked map, then re-expands groups and
     * runs callback on the handler thread. When the handler is null after onDestroy the method
     * returns at once and callback never runs, so any load chain waiting on it stops there.
     */
    final void updateAdapter(String searchKeyword, Callbacks.Callback0 callback) {
        if(handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getAdapter() != null) {
                    getAdapter().setItems(getGroupTitles(), buildGroupedUsers(searchKeyword), checkedUsers);
                    getAdapter().notifyDataSetChanged();
                }

                // Runs even without an adapter; expandNonEmptyGroups checks for one itself.
                expandNonEmptyGroups();

                if(callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Appends u to the bucket for sortKey in the chosen section and reports whether it did. An
     * installed user listed in importChatMemberIds is skipped and returns false; any exception is
     * printed and also yields false.
     */
    private boolean addUser(String sortKey, GroupUser u, boolean inst) {
        boolean isAddUser = false;
        try {
            List<GroupUser> users = getOrCreateUserList(sortKey, inst);
            if(users != null) {
                if(inst) {
	            	if(!isImportChatMember(u.account_id)) {
	            		users.add(u);
                        isAddUser = true;
	            	}
                } else {
                    users.add(u);
                    isAddUser = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAddUser;
    }

    /**
     * Appends a section title; the loaders call this once per load that found rows, so title order
     * follows load order, installed first.
     */
    private void addGroupTitle(boolean inst) {
        if(inst) {
            groupTitles.add(getString(R.string.label_installed_user));
        } else {
            groupTitles.add(getString(R.string.label_uninstalled_user));
        }
    }

    /**
     * Keyed by _id, so checking the same user twice keeps one entry at its original place in the
     * insertion order.
     */
    private void checkUser(GroupUser user) {
        if(user == null) {
            return;
        }

        checkedUsers.put(user._id, user);
    }

    private void clearGroupTitles() {
        if(groupTitles != null) {
            groupTitles.clear();
        }
    }

    private void clearUserMaps() {
        if(installedUsers != null) {
            installedUsers.clear();
        }

        if(uninstalledUsers != null) {
            uninstalledUsers.clear();
        }
    }

    /**
     * Gives every current title an empty list so a section with no matching users still maps to a
     * list rather than null.
     */
    private Map<String, List<GroupUser>> createEmptyGroupMap() {
        Map<String, List<GroupUser>> map = new HashMap<>();
        int groupCount = getGroupTitles().size();
        for(int i = 0; i < groupCount; i++) {
            map.put(getGroupTitle(i), new ArrayList<GroupUser>());
        }
        return map;
    }

    /**
     * Deletes from the database each stored department of the group whose _id is absent from the
     * server list, on a background thread. For example, stored A, B and C with server list A and C
     * leaves only B in the map, so only B is deleted. Nothing is deleted when the database has no
     * departments or the server list is null; callback then runs on the background thread.
     */
    private void removeDeletedDepartments(String groupId, List<Department> departments, Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Department> dbDepartmentMap = getDepartmentMap(groupId);
                if (dbDepartmentMap != null && !dbDepartmentMap.isEmpty() && departments != null) {
                    for(Department server : departments) {
                        if(!dbDepartmentMap.containsKey(server._id)) {
                            continue;
                        }

                        dbDepartmentMap.remove(server._id);
                    }

                    if(dbDepartmentMap.size() > 0) {
                        for(String departmentId : dbDepartmentMap.keySet()) {
                            if(!dbDepartmentMap.containsKey(departmentId)) {
                                continue;
                            }

                            DBManager.getInstance().deletedDepartment(groupId, departmentId);
                        }
                    }
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * With a keyword, clears the sections and runs the search chain through loadUsersFromDb;
     * without one, reloads the full lists through loadGroupUsers. Either way callback runs after
     * the final adapter refresh of that chain.
     */
    private void loadUsers(String groupId, String searchKeyword, Callbacks.Callback0 callback) {
        if(!TextUtils.isEmpty(searchKeyword)) {
            clearGroupTitles();
            clearUserMaps();
            loadUsersFromDb(groupId, searchKeyword, true, isHideMobiPhone(), new SearchRefreshCallback(this, searchKeyword, groupId, callback));
        } else {
            loadGroupUsers(groupId, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        }
    }

    /**
     * Requests a sync of the group's users from the server on a background thread. An empty
     * updateDate turns on forceUpdate; the message part of the reply is dropped and callback gets
     * only the code and result.
     */
    private void syncGroupUsers(String groupId, int page, int limit, String updateDate, Callbacks.Callback2 callback) {
        boolean forceUpdate = TextUtils.isEmpty(updateDate);
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().SyncGroupUser(groupId, updateDate, page, limit, forceUpdate, null, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int code, Object result, Object msg) {
                        if(callback != null) {
                            callback.onDone(code, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Collapses each expanded group and then expands those whose adapter child count is above
     * zero, so after a rebuild the non-empty sections are open and empty ones are closed.
     */
    private void expandNonEmptyGroups() {
        if(getAdapter() != null) {
            int groupCount = getGroupTitles().size();
            for(int i = 0; i < groupCount; i++) {
                boolean expanded = listView.isGroupExpanded(i);
                if(expanded) {
                    listView.collapseGroup(i);
                }

                if(getAdapter().getChildrenCount(i) > 0) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Returns a new list holding one bucket's users; a missing key gives an empty list, and adding
     * to or removing from the result leaves the stored bucket unchanged.
     */
    private List<GroupUser> getUsersForGroup(String title, boolean inst) {
        List<GroupUser> users = new ArrayList<>();
        if(inst) {
            if(!installedUsers.containsKey(title)) {
                return users;
            }

            users.addAll(installedUsers.get(title));
        } else {
            if(!uninstalledUsers.containsKey(title)) {
                return users;
            }

            users.addAll(uninstalledUsers.get(title));
        }
        return users;
    }

    private GroupUserExpandableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Maps the group's stored departments by _id, skipping null entries; called from the
     * background task in removeDeletedDepartments.
     */
    private Map<String, Department> getDepartmentMap(String groupId) {
        List<Department> departments = DBManager.getInstance().getDepartments(groupId, false);
        Map<String, Department> dbDepartmentMap = new ConcurrentHashMap<>();
        for(Department d : departments) {
            if(d == null) {
                continue;
            }

            dbDepartmentMap.put(d._id, d);
        }
        return dbDepartmentMap;
    }

    private String formatPhoneNumber(String userPhoneNumber, String mobi_e164) {
        return PhoneNumberUtils.getFormatPhoneNumber(getContext(), userPhoneNumber, mobi_e164);
    }

    private Group getGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * Returns the bucket for the key in the chosen section, first storing an empty list if the key
     * is absent, so addUser can always append.
     */
    private List<GroupUser> getOrCreateUserList(String initialSound, boolean isInst) {
        List<GroupUser> users = null;
        if(isInst) {
            if (!installedUsers.containsKey(initialSound)) {
                installedUsers.put(initialSound, new ArrayList<>());
            }

            users = installedUsers.get(initialSound);
        } else {
            if (!uninstalledUsers.containsKey(initialSound)) {
                uninstalledUsers.put(initialSound, new ArrayList<>());
            }

            users = uninstalledUsers.get(initialSound);
        }
        return users;
    }

    /**
     * Flattens one section: buckets in SortName.getSortedKeys order, each bucket sorted by name,
     * then concatenated. Without a keyword it also counts the section's rows in the database and
     * appends a search item (itemType 1, the current account id as _id, the search label as name)
     * when that count exceeds 1000, matching the 1000-user cap in loadGroupUserCursor. Example:
     * 1200 installed rows with 5 import ids gives 1195, above 1000, so the item is added; exactly
     * 1000 is not.
     */
    private List<GroupUser> buildSortedUserList(Map<String, List<GroupUser>> users, String searchKeyword, boolean isInst) {
        List<GroupUser> groupUsers = new ArrayList<>();
        if(users != null) {
            List<String> groupUserKeys = SortName.getSortedKeys(users.keySet().iterator());
            for (String k : groupUserKeys) {
                if (!users.containsKey(k)) {
                    continue;
                }

                List<GroupUser> list = users.get(k);
                // Sorts the stored bucket itself, so the map keeps the sorted order afterwards.
                sort(list);
                groupUsers.addAll(list);
            }

            if(TextUtils.isEmpty(searchKeyword)) {
                Cursor cursor = null;
                if(isInst) {
                    cursor = GroupUserManager.getInstGroupUserCursor(this.groupId);
                } else {
                    cursor = GroupUserManager.getNotInstGroupUserCursor(this.groupId);
                }

                int maxCount = cursor != null ? cursor.getCount() : 0;
                if(cursor != null) {
                    cursor.close();
                }
                if(isInst) {
                    // Import members are filtered out of the installed list, so they come off the
                    // count too; the uninstalled count is used as is.
                    maxCount -= importChatMemberIds != null ? importChatMemberIds.size() : 0;
                }

                if(maxCount > 1000) {
                    GroupUser searchButton = new GroupUser();
                    searchButton._id = App.getAccountId();
                    searchButton.name = getString(R.string.label_search_group_user);
                    searchButton.itemType = 1;
                    groupUsers.add(searchButton);
                }
            }
        }
        return groupUsers;
    }

    /**
     * Builds the title-to-users map the adapter shows: the title equal to the installed label
     * takes the installed section, and any other title takes the uninstalled one. On an exception
     * the trace is printed and the map built so far is returned, possibly holding only empty
     * lists.
     */
    private Map<String, List<GroupUser>> buildGroupedUsers(String searchKeyword) {
        Map<String, List<GroupUser>> usersMap = createEmptyGroupMap();
        try {
            List<String> titles = getGroupTitles();
            for (String title : titles) {
                List<GroupUser> users = usersMap.get(title);
                List<GroupUser> groupUsers = null;
                if (title.equals(getString(R.string.label_installed_user))) {
                    groupUsers = buildSortedUserList(installedUsers, searchKeyword, true);
                } else {
                    groupUsers = buildSortedUserList(uninstalledUsers, searchKeyword, false);
                }
                users.addAll(groupUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usersMap;
    }

    /**
     * sound를 구성할수 있는 값이 비여있는 경우 빈 문자렬을 되돌린다.
     */
    private String getInitialSoundOrEmpty(String sound) {
        if(isEmptyString(sound)) {
            return "";
        }

        // Otherwise returns the same initial-sound key the loaders use as a bucket key.
        return SortName.getInitialSound(sound);
    }

    private String getSearchText() {
        return searchEditText != null ? searchEditText.getText().toString() : "";
    }

    /**
     * Returns "" instead of throwing when position is outside the title list.
     */
    private String getGroupTitle(int position) {
        String title = "";

        try {
            if(groupTitles != null) {
                title = groupTitles.get(position);
            }
        } catch (IndexOutOfBoundsException e) {

        }
        return title;
    }

    private List<String> getGroupTitles() {
        return groupTitles;
    }

    /**
     * Sets the default titles: installed always, uninstalled only when neither the live-chat
     * invite nor hide_not_install_user applies. Each load clears this list and re-adds titles only
     * for sections that found rows.
     */
    private void initGroupTitles() {
        if(groupTitles != null) {
            groupTitles.clear();
        }

        groupTitles.add(getString(R.string.label_installed_user));
        if(!inviteLivechat && !hideNotInstallUser) {
            groupTitles.add(getString(R.string.label_uninstalled_user));
        }
    }

    private boolean isChecked(String key) {
        try {
            return checkedUsers.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isEmptyString(String s) {
        return TextUtils.isEmpty(s);
    }
    /**
     * True only when the group is known and its ui flag hide_mobi_phone is set; the value is
     * passed to the search query and picks the search hint.
     */
    final boolean isHideMobiPhone() {
        return group != null && group.ui != null && group.ui.hide_mobi_phone;
    }

    /**
     * Compares with the logged-in account id so the current user is left out of every list; any
     * exception is printed and gives false.
     */
    private boolean isSelfAccount(String accountId) {
        boolean isSelf = false;

        try {
            isSelf = App.getAccountId().equals(accountId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSelf;
    }

    /**
     * Sorts in place by name with String.compareTo, so order follows UTF-16 code units and is
     * case-sensitive; null or empty names count as "" and sort first.
     */
    public static void sort(List<GroupUser> users) {
        Collections.sort(users, new Comparator<GroupUser>() {
            @Override
            public int compare(GroupUser o1, GroupUser o2) {
                String lName = !TextUtils.isEmpty(o1.name) ? o1.name : "";
                String rName = !TextUtils.isEmpty(o2.name) ? o2.name : "";
                return lName.compareTo(rName);
            }
        });
    }

    /**
     * Clears both sections and the titles, then loads the installed section; ResetCallback carries
     * the rest of the chain.
     */
    private void loadGroupUsers(String groupId, Callbacks.Callback0 callback) {
        clearGroupTitles();
        clearUserMaps();
        loadGroupUserCursor(groupId, true, new ResetCallback(this, groupId, callback));
    }

    /**
     * Redraws the list on the UI thread while the activity is alive; refresh also re-runs the
     * group expansion. It only notifies; section data are rebuilt by updateAdapter.
     */
    private void notifyAdapter(boolean refresh) {
        try {
            if(getLifecycleActivity() == null || getLifecycleActivity().isFinishing()){
                return;
            }
            getLifecycleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getAdapter() != null) {
                        getAdapter().notifyDataSetChanged();
                    }

                    if(refresh) {
                        expandNonEmptyGroups();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts checked entries that are null or have no account_id, the same entries getNotInstIds
     * returns and unCheckedSmsUsers removes.
     */
    public int getCheckedNotInstCount() {
        int count = 0;
        for(String k : checkedUsers.keySet()) {
            if(!checkedUsers.containsKey(k)) {
                continue;
            }

            GroupUser u = checkedUsers.get(k);
            if(u == null || isEmptyString(u.account_id)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Removes the checked entry whose key equals the argument; the map is keyed by _id, so the
     * value is matched against _id values. Empty input is ignored.
     */
    private void unCheckedGroupUser(String accountId) {
        if(TextUtils.isEmpty(accountId)) {
            return;
        }

        if(checkedUsers.containsKey(accountId)) {
            checkedUsers.remove(accountId);
        }
    }
    /**
     * Splits the checked users: those with an account_id go into the returned map as account_id to
     * itself, and the rest go into a map of _id to phone number, which callback receives with code
     * 0 before this method returns.
     */
    public Map<String, String> getInviteIds(Callbacks.Callback2 callback) {
        Map<String, String> inviteIds = new ConcurrentHashMap<>();
        Map<String, String> formatNumbers = new ConcurrentHashMap<>();
        for(String k : checkedUsers.keySet()) {
            if(!checkedUsers.containsKey(k)) {
                continue;
            }

            GroupUser u = checkedUsers.get(k);
            if(u != null && !isEmptyString(u.account_id)) {
                inviteIds.put(u.account_id, u.account_id);
            } else {
                formatNumbers.put(u._id, u.getPhoneNumber());
            }
        }

        if(callback != null) {
            callback.onDone(0, formatNumbers);
        }
        return inviteIds;
    }

    /**
     * Returns _id to phone number for checked users without an account_id; null entries are
     * skipped.
     */
    public Map<String, String> getNotInstIds() {
        Map<String, String> inviteIds = new HashMap<>();
        for(String k : checkedUsers.keySet()) {
            if(!checkedUsers.containsKey(k)) {
                continue;
            }

            GroupUser u = checkedUsers.get(k);
            if(u != null && isEmptyString(u.account_id)){
                inviteIds.put(u._id, u.getPhoneNumber());
            }
        }
        return inviteIds;
    }

    /**
     * Linear scan of importChatMemberIds; a null or empty list means nobody is a member.
     */
    public  boolean isImportChatMember(String accountId){
        boolean isMember = false;

        if(importChatMemberIds == null || importChatMemberIds.isEmpty()){
            return isMember;
        }

        for(String accountid : importChatMemberIds){
            if(accountid.equals(accountId)){
                isMember = true;
                break;
            }
        }

        return isMember;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_group_user_list;
    }

    /**
     * Binds the views, wires the debounced search box and creates the adapter from whatever titles
     * and sections exist at that moment; updateAdapter replaces them once loads finish.
     */
    @Override
    public View loadView(View parent) {
        View view = parent.findViewById(R.id.v_add_user);
        if(view != null) {
            view.setVisibility(View.GONE);
        }

        View searchLayout = parent.findViewById(R.id.ll_search_layout);
        if(searchLayout != null) {
            searchEditText = (EditText) searchLayout.findViewById(R.id.et_search);
            searchDeleteButton = (FrameLayout) searchLayout.findViewById(R.id.btn_search_delete);
            searchDeleteButton.setOnClickListener(this);

            searchEditText.setHint(getString(R.string.search_hint_name_and_phone));
            setSearchText("");

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the clear button only while there is text.
                    setDeleteButtonVisible(s.length() > 0);

                    searchKeyword = s.toString();
                    if(handler != null) {
                        // Removing the pending search before posting restarts the 500 ms delay on
                        // every edit, so typing "abc" quickly runs one search for "abc" 500 ms
                        // after the last key. An emptied box also lands here and reloads the full
                        // list.
                        handler.removeCallbacks(searchRunnable);
                        handler.postDelayed(searchRunnable, 500);
                    }
                }

            });
        }

        emptyContainer = parent.findViewById(R.id.v_empty_container);

        emptyView = parent.findViewById(R.id.v_empty);
        if(emptyView != null) {
            TextView textView = emptyView.findViewById(R.id.tv_msg);
            if(textView != null) {
                textView.setText(R.string.msg_empty_search_group_user);
            }
        }

        listView = (ExpandableListView)parent.findViewById(R.id.lv_shared_list);
        if(listView != null) {
            // The mode argument is 1 normally and 0 for a live-chat invite.
            adapter = new GroupUserExpandableAdapter(getLifecycleActivity(), getGroupTitles(), buildGroupedUsers(""), checkedUsers, !inviteLivechat ? 1 : 0, group,mGlideRequestManager,
                    new GroupUserExpandableAdapter.OnCheckedListener() {
                        @Override
                        public void checkedAll() {

                        }

                        @Override
                        public void showProfile(GroupUser groupUser) {
                            if (itemClickListener != null){
                                itemClickListener.showProfile(groupUser);
                            }
                        }

                        @Override
                        public void onSendSms() {
                            CommonUtil.hideKeypad(getLifecycleActivity(), searchEditText);
                            if(itemClickListener != null) {
                                itemClickListener.onSendSms();
                            }
                        }

                        @Override
                        public void unCheckedAll() {

                        }
                    },
			new OnSearchButtonClickListener() {
                @Override
                public void onSearchButtonClick(View v, boolean isEmptyData) {
                    // Reuses the search box click path, which focuses the box and shows the
                    // keypad.
                    onClick(searchEditText);
                }
            });
            listView.setAdapter(adapter);

            setListListeners(listView);

            searchEditText.setOnClickListener(this);
        }

        return parent;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search_delete) {
            // Clearing the text goes through the text watcher, which hides this button and
            // schedules a full reload.
            setSearchText("");
        } else if (id == R.id.et_search) {
            searchEditText.requestFocus();
            CommonUtil.showKeypad(getLifecycleActivity(),v);
        }
    }

    /**
     * Reads the arguments, loads the group record and shows a progress dialog while the local
     * lists load. After that first load it hides the progress on the UI thread, reads the stored
     * sync date, then syncs departments and group users from the server. When the user sync
     * returns code 0 with at least one user it reloads the lists and broadcasts the update_chart
     * intent; otherwise the local lists stay as loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if(data != null) {
            this.groupId = data.getString("group_id", "");
            this.importChatMemberIds = data.getStringArrayList("ids");
            this.inviteLivechat = data.getBoolean("invite_livechat", false);
        }

        group = getGroup(this.groupId);
        // Both hide flags come from the group's ui settings; a missing group or ui leaves both
        // off.
        hideNotInstallUser = group != null && group.ui != null && group.ui.hide_not_install_user;

        initGroupTitles();

        // The returned id identifies this dialog for hideProgress.
        int progress = App.showProgress((Activity) getContext(), "", true, false);
        loadGroupUsers(this.groupId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getContext() == null) {
                            return;
                        }

                        App.hideProgress((Activity) getContext(),progress);
                        // Read before the sync request and passed to it; an empty value makes
                        // syncGroupUsers force an update.
                        String updateDate = DBManager.getInstance().getGroupUserSyncDt(groupId);
                        syncDepartmentList(GroupUserFragment.this.groupId, new Callbacks.Callback1() {
                            @Override
                            public void onDone(int code) {
                                // Runs after the department sync whatever code it returned, since
                                // that code is not checked here.
                                syncGroupUsers(GroupUserFragment.this.groupId, 0, 0, updateDate, new Callbacks.Callback2() {
                                    @Override
                                    public void onDone(int code, Object result) {
                                        Api.GroupUsers.Data data = (Api.GroupUsers.Data)result;
                                        // A successful reply with an empty user list skips the
                                        // reload.
                                        boolean hasUser = data != null && data.group_users.size() > 0;
                                        if(code == 0 && hasUser) {
                                            loadGroupUsers(GroupUserFragment.this.groupId, new Callbacks.Callback0() {
                                                @Override
                                                public void onDone() {
                                                    if(getContext() == null) {
                                                        return;
                                                    }

                                                    // This progress id was already passed to
                                                    // hideProgress after the first load.
                                                    App.hideProgress((Activity) getContext(),progress);

                                                    Intent intent = new Intent("net.brabevel.oitalk.update_chart");
                                                    getLifecycleActivity().sendBroadcast(intent);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Cancels pending search and refresh posts and nulls the handler so updateAdapter calls from
     * still-running loads return early, then empties the lists and checked users.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        clearGroupTitles();
        clearUserMaps();
        if(checkedUsers != null) {
            checkedUsers.clear();
        }
    }

    @Override
    public void onReceiver(Intent intent) {

    }

    /**
     * Refreshes the hint on each resume: name only when the group hides mobile numbers, otherwise
     * name and phone.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean hideMobiPhone = isHideMobiPhone();
        setSearchHint(getString(hideMobiPhone ? R.string.label_name : R.string.search_hint_name_and_phone));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setDeleteButtonVisible(boolean visible) {
        if(searchDeleteButton != null) {
            searchDeleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Installs the list listeners; only the child click does work, and group click returns false
     * so expanding and collapsing keep their default behaviour.
     */
    private void setListListeners(ExpandableListView listView) {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the clicked user's check state under the rules below, then pushes the
                // checked map to the adapter and redraws without rebuilding or re-expanding
                // sections.
                if(getAdapter() != null) {
                    GroupUser u = getAdapter().getChild(groupPosition, childPosition);
                    PhoneNumberUtils.getDisplayPhoneNumberFormatNational(u.mobi_phone, u.mobi_e164, DeviceUtil.getSimRegionCode(getContext()));
                    // When the group hides mobile numbers, users without an account_id cannot be
                    // checked.
                    if ((group != null && group.ui.hide_mobi_phone && TextUtils.isEmpty(u.account_id))){
                        return false;
                    }

                    // Live-chat invite for a user with an account: single selection. The user must
                    // have agreed, and the previously picked user is unchecked first, so at most
                    // one user picked this way stays checked.
                    if(inviteLivechat && !isEmptyString(u.account_id)) {
                        if(!u.isAgree()) {
                            showToastMessage(getString(R.string.msg_do_not_agree_group));
                            return false;
                        }

                        if(lastCheckedUser != null) {
                            String lastCheckedId = lastCheckedUser._id;
                            unCheckedGroupUser(lastCheckedId);
                            lastCheckedUser = null;
                        }
                        checkUser(u);
                        lastCheckedUser = u;
                    } else {
                        // Otherwise users with an account must have agreed, while users without
                        // one can always be toggled; the listener receives true when the user is
                        // now checked.
                        if(!u.isAgree() && !isEmptyString(u.account_id)) {
                            showToastMessage(getString(R.string.msg_do_not_agree_group));
                            return false;
                        }
                        boolean isChecked = isChecked(u._id);
                        if (isChecked) {
                            unCheckedGroupUser(u._id);
                        } else {
                            checkUser(u);
                        }

                        if (itemClickListener != null) {
                            itemClickListener.onCheckedGroupUser(u, !isChecked);
                        }
                    }

                    getAdapter().setCheckeds(checkedUsers);
                    notifyAdapter(false);
                }
                // Returning false leaves the list's own click handling in place.
                return false;
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Debounced search task posted by the text watcher: shows progress, runs loadUsers for the
     * current keyword and, once the chain ends, hides the progress unless its id is -1 and shows
     * the empty view when the adapter has no groups, that is when no section found rows.
     */
    private final Runnable searchRunnable = new Runnable(){
        public void run()
        {
            final int progress = App.showProgress(getLifecycleActivity(), "",true, false);
            loadUsers(groupId, searchKeyword, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    if(progress != -1) {
                        App.hideProgress(getLifecycleActivity(), progress);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEmptyVisible(getAdapter().getGroupCount() > 0 ? false : true);
                        }
                    });
                }
            });
        }
    };

    /**
     * Removes the entry keyed by the given value and redraws the list.
     */
    public void unChecked(String accountId) {
        unCheckedGroupUser(accountId);
        if (getAdapter() != null) {
            getAdapter().setCheckeds(checkedUsers);
            notifyAdapter(false);
        }
    }

    /**
     * Removes every checked entry without an account_id. The keys are copied to an array first
     * because removing from the map while iterating its key set would throw
     * ConcurrentModificationException.
     */
    public void unCheckedSmsUsers() {
        Object[] list = checkedUsers.keySet().toArray();
        if (list!=null && list.length>0){
            for (int i = list.length - 1; i >= 0; i--) {
                String key = (String) list[i];
                if(!checkedUsers.containsKey(key)) {
                    continue;
                }

                GroupUser u = checkedUsers.get(key);
                if(u == null || isEmptyString(u.account_id)) {
                    checkedUsers.remove(u._id);
                }
            }
        }
    }

    public void setOnItemClickListner(OrgChatInvitationActivity.OnItemClickListener listner){
        itemClickListener = listner;
    }

    /**
     * Fetches the group's departments and, on code 0 with data, prunes departments missing from
     * the server before calling back; every other outcome calls back directly with the same code.
     */
    public void syncDepartmentList(final String groupId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getDepartments(groupId, "", (code, result) -> {
            if (code == 0) {

                Api.DepartmentListInfo.Data data = null;
                if(result != null) {
                    data = (Api.DepartmentListInfo.Data) result;
                }

                if(data != null) {
                    removeDeletedDepartments(groupId, data.departments, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            if (callback != null) {
                                callback.onDone(code);
                            }
                        }
                    });
                } else if(callback != null) {
                    callback.onDone(code);
                }
            } else if (callback != null) {
                callback.onDone(code);
            }
        });
    }

    /**
     * Loads one section from its database cursor on a background thread into that section's
     * buckets. The title is added as soon as the cursor has rows; the current account and, for the
     * installed section, import members are skipped. Loading stops once 1000 users have been
     * added: the 1000th addition triggers the break and the rest of the cursor is not read.
     * callback runs on the background thread after the cursor is closed.
     */
    final void loadGroupUserCursor(String groupId, boolean inst, Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;

                if(inst) {
                    cursor = GroupUserManager.getInstGroupUserCursor(groupId);
                } else {
                    cursor = GroupUserManager.getNotInstGroupUserCursor(groupId);
                }

                if(cursor != null && cursor.getCount() > 0) {
                    int count = 0;
                    cursor.moveToFirst();
                    addGroupTitle(inst);
                    do {

                        String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                        // continue in a do-while jumps to the moveToNext condition, so a skipped
                        // row still advances the cursor.
                        if(isSelfAccount(accountId) || (inst && isImportChatMember(accountId)))
                            continue;

                        GroupUser user = DBManager.getInstance().getGroupUser(cursor);
                        String initialSound = SortName.getInitialSound(user.getName());
                        // itemType 0 for loaded rows, as opposed to 1 for the search item built in
                        // buildSortedUserList.
                        user.itemType = 0;

                        if(addUser(initialSound, user, inst)) {
                            ++count;
                        }

                        // load at most 1000 users at a time
                        if(count != 0 && count % 1000 == 0) {
                            break;
                        }
                    } while (cursor.moveToNext());
                }

                if(cursor != null) {
                    cursor.close();
                }

                if(callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Search variant of the loader: queries the section's users matching searchKeyword, skips the
     * current account, rewrites mobi_phone into its formatted form and buckets each user. The
     * title is added only when at least one row was processed, and count also includes rows
     * addUser rejected, such as import members. A failure closes the cursor and rethrows;
     * otherwise callback runs on the background thread.
     */
    final void loadUsersFromDb(final String groupId, final String searchKeyword, boolean inst, boolean hideMobiPhone, Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = DBManager.getInstance().getCursorGroupUsers(groupId, searchKeyword, 0, inst, hideMobiPhone);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            int count = 0;
                            do {
                                GroupUser user = DBManager.getInstance().getGroupUser(cursor);
                                if(isSelfAccount(user.account_id))
                                    continue;

                                String initialSound = SortName.getInitialSound(user.getName());
                                user.itemType = 0;
                                user.mobi_phone = formatPhoneNumber(user.mobi_phone, user.mobi_e164);

                                ++count;
                                addUser(initialSound, user, inst);
                            } while (cursor.moveToNext());

                            if(count > 0){
                                addGroupTitle(inst);
                            }
                        }
                    } catch (Throwable e) {
                        cursor.close();
                        throw e;
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                if(callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Callback chain for a search: after the installed query it refreshes the adapter with the
     * keyword, then, unless the uninstalled section is hidden, queries that section, refreshes
     * again and finally runs the caller's callback. Each nested class holds its predecessor, so
     * the innermost reaches the original callback through parent links.
     */
    private static class SearchRefreshCallback implements Callbacks.Callback0 {
        private final GroupUserFragment fragment;
        private final String searchKeyword;
        private final String groupId;
        private final Callbacks.Callback0 callback;

        SearchRefreshCallback(GroupUserFragment fragment, String searchKeyword, String groupId, Callbacks.Callback0 callback) {
            this.fragment = fragment;
            this.searchKeyword = searchKeyword;
            this.groupId = groupId;
            this.callback = callback;
        }

        @Override
        public void onDone() {
            fragment.updateAdapter(searchKeyword, new UninstalledLoadStep(this));
        }

        private static class UninstalledLoadStep implements Callbacks.Callback0 {
            private final SearchRefreshCallback parent;

            UninstalledLoadStep(SearchRefreshCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onDone() {
                // Live-chat invites and groups hiding uninstalled users end the chain after the
                // installed section.
                if(parent.fragment.inviteLivechat || parent.fragment.hideNotInstallUser) {
                    if(parent.callback != null) {
                        parent.callback.onDone();
                    }
                    return;
                }

                parent.fragment.loadUsersFromDb(parent.groupId, parent.searchKeyword, false, parent.fragment.isHideMobiPhone(), new UninstalledRefreshCallback(this));
            }

            private static class UninstalledRefreshCallback implements Callbacks.Callback0 {
                private final UninstalledLoadStep parent;

                UninstalledRefreshCallback(UninstalledLoadStep parent) {
                    this.parent = parent;
                }

                @Override
                public void onDone() {
                    // Second refresh, now including the uninstalled results.
                    parent.parent.fragment.updateAdapter(parent.parent.searchKeyword, new SearchFinishCallback(this));
                }

                private static class SearchFinishCallback implements Callbacks.Callback0 {
                    private final UninstalledRefreshCallback parent;

                    SearchFinishCallback(UninstalledRefreshCallback parent) {
                        this.parent = parent;
                    }

                    @Override
                    public void onDone() {
                        // Three parent links lead back to the SearchRefreshCallback holding the
                        // caller's callback.
                        if(parent.parent.parent.callback != null) {
                            parent.parent.parent.callback.onDone();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same chain for the unfiltered list: refresh after the installed load, load and refresh the
     * uninstalled section unless hidden, then the caller's callback. Refreshes use an empty
     * keyword, so the over-1000 search item can appear.
     */
    private static class ResetCallback implements Callbacks.Callback0 {
        private final GroupUserFragment fragment;
        private final String groupId;
        private final Callbacks.Callback0 callback;

        ResetCallback(GroupUserFragment fragment, String groupId, Callbacks.Callback0 callback) {
            this.fragment = fragment;
            this.groupId = groupId;
            this.callback = callback;
        }

        @Override
        public void onDone() {
            fragment.updateAdapter("", new UninstalledLoadStep(this));
        }

        private static class UninstalledLoadStep implements Callbacks.Callback0 {
            private final ResetCallback parent;

            UninstalledLoadStep(ResetCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onDone() {
                // Live-chat invites and groups hiding uninstalled users stop after the installed
                // section.
                if(parent.fragment.inviteLivechat || parent.fragment.hideNotInstallUser) {
                    if(parent.callback != null) {
                        parent.callback.onDone();
                    }
                    return;
                }

                // The uninstalled section goes through the capped cursor loader rather than the
                // keyword query.
                parent.fragment.loadGroupUserCursor(parent.groupId, false, new EmptyRefreshCallback(this));
            }

            private static class EmptyRefreshCallback implements Callbacks.Callback0 {
                private final UninstalledLoadStep parent;

                EmptyRefreshCallback(UninstalledLoadStep parent) {
                    this.parent = parent;
                }

                @Override
                public void onDone() {
                    parent.parent.fragment.updateAdapter("", new LoadDoneCallback(this));
                }

                private static class LoadDoneCallback implements Callbacks.Callback0 {
                    private final EmptyRefreshCallback parent;

                    LoadDoneCallback(EmptyRefreshCallback parent) {
                        this.parent = parent;
                    }

                    @Override
                    public void onDone() {
                        // Three parent links lead back to the ResetCallback holding the caller's
                        // callback.
                        if(parent.parent.parent.callback != null) {
                            parent.parent.parent.callback.onDone();
                        }
                    }
                }
            }
        }
    }
}
