/*
 * Lets the user pick colleagues from one group's organization chart, shown as an expandable list
 * of departments, and returns the chosen account ids to the calling screen. onCreate reads the
 * group id, the live-chat flag and the ids to exclude from the intent, then initView builds an
 * empty list adapter and wires the listeners. On the first onResume, loadData fills groupNames,
 * departmentUsers and departmentById from the local database, refreshList pushes them into the
 * adapter, and a server sync triggers one more reload if it returned users. Picks live in
 * checkedUsers and are mirrored into a horizontal strip and the list adapter. Picked users without
 * an account id are invited by SMS instead of being returned.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CharUtil;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.organization.groupuser.HorizontalListView;
import net.brabevel.oitalk.organization.groupuser.UserAdapter;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OrganiChatExpandableActivity extends BasePermissionActivityV2 implements View.OnClickListener {

    private final static int NO_FLAG = 0;

    /**
     * Department names in list order. A name's index here is the group position that
     * getGroupNameAt and expandNonEmptyGroups use.
     */
    private List<String> groupNames = new ArrayList<>();
    /**
     * Maps a department name to its members sorted by name. Because the key is the name, two
     * departments with the same name share one entry: the later list replaces the earlier one,
     * while the name appears twice in groupNames.
     */
    private HashMap<String, List<GroupUser>> departmentUsers = new HashMap<String, List<GroupUser>>();
    private ArrayList<Department> departments = new ArrayList<>();

    /**
     * Keyed by group-user _id. Insertion order is kept, so getCheckedAccountIds and the result
     * intent list ids in the order the user picked them. loadData does not clear it, so picks
     * survive a reload.
     */
    private LinkedHashMap<String, GroupUser> checkedUsers = new LinkedHashMap<String, GroupUser>();

    private LinearLayout searchLayout;
    private EditText searchEdit;
    private Button searchCreateButton;
    private FrameLayout searchDeleteButton;
    private RelativeLayout groupUserLayout;
    private ExpandableListView groupUserList;
    private View emptyView;
    public String mGroupId = "";
    private String groupName = "";

    public OrganiChatExpandableAdapter adapter;

    private List<String> userDepartmentIds = new ArrayList<String>();    // 사용자가 소속된 부서 아이디 리스팅

    /**
     * Filled from PhoneBook at the end of onCreate. It is read only by buildSortedUsersMap.
     */
    private List<String> sortedPhoneKeys = null;

    private TextView checkCommentView = null;
    /**
     * Never reassigned in this class, so it stays -1, which is the value of Activity.RESULT_OK.
     * sendInvite passes it to its callback, so the callbacks' RESULT_OK branches run.
     */
    private int selectedCount = -1;

    private String[] inviteStrings = null;
    private String inviteMessage = "";

    private FrameLayout inviteButton = null;
    private TextView inviteTextView = null;
    /**
     * Comes from the "invite_livechat" extra. When true, only one user can be picked at a time,
     * users without an account id are dropped from every list, and the selection strip stays
     * hidden.
     */
    private boolean liveChat = false;
    /**
     * The single current pick in live-chat mode. It is removed from checkedUsers when another user
     * is picked.
     */
    private GroupUser lastCheckedUser = null;

    /**
     * Account ids from the "ids" extra. addFilteredDepartmentMembers leaves these users out of the
     * list.
     */
    private List<String> importChatIds = null;

    private Group group = null;

    /**
     * Read from the group's ui settings in onCreate and passed to every department-member query.
     */
    private boolean hideNotInstalled = false;

    /**
     * Treats null and empty strings as "" so they compare without error, then delegates the
     * ordering to CharUtil.compare.
     */
    private static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(final String lhs, final String rhs) {

            String left = TextUtils.isEmpty(lhs) ? "" : lhs;
            String right = TextUtils.isEmpty(rhs) ? "" : rhs;

            return CharUtil.compare(left, right);
        }
    };



    private FrameLayout emptyContainer = null;

    /**
     * Everything inside runs on the UI thread. The adapter's items are rebuilt from
     * getDepartmentGroups, the empty state is toggled, and groups that have children are expanded
     * before the adapter is notified. The callback also runs on the UI thread, after the list is
     * updated.
     */
    private void refreshList(final Callbacks.Callback0 callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapter() != null)
                    getAdapter().setItems(getDepartmentGroups());

                setEmptyState(getDepartmentGroups().isEmpty());
                expandNonEmptyGroups();
                notifyAdapter();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Removes the user from checkedUsers and from the strip adapter, then redraws the strip. The
     * list adapter and the invite button are left for the caller to update.
     */
    private void removeCheckedUser(GroupUser user) {
        if (user == null) {
            return;
        }

        if (checkedUsers.containsKey(user._id)) {
            checkedUsers.remove(user._id);
        }

        if (getUserAdapter() != null) {
            getUserAdapter().removeItem(user);
        }

        notifyUserAdapter();
    }

    /**
     * The sender name is read on the calling thread. Building and executing the task happens on a
     * new thread, and this method returns before any SMS is sent.
     */
    private void sendSmsAsync(List<GroupUser> users, String messages, Callbacks.Callback1 callback) {
        final List<GroupUser> sendUsers = users;
        final String sendMessages = messages;
        final Callbacks.Callback1 sendCallback = callback;
        final String senderName = App.getAccount().getRealName();

        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendSmsTask(sendUsers, senderName, sendMessages, sendCallback).execute();
            }
        }).start();
    }

    /**
     * Builds the phone number string for one or many recipients, hands it to CommonUtil.sendSMS in
     * the background, then reports completion.
     */
    class SendSmsTask extends AsyncTask<Void, Void, Void> {
        private List<GroupUser> users = null;
        private String senderName;
        private Callbacks.Callback1 callback = null;
        private String message = "";

        public SendSmsTask(List<GroupUser> users, String senderName, String message, Callbacks.Callback1 callback) {
            this.users = users;
            this.senderName = senderName;
            this.message = message;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String phones = "";
            // One user gives the number alone. Several users give each number followed by a comma:
            // for two users with numbers A and B the string is "A,B,", with a trailing comma.
            if (users.size() == 1) {
                GroupUser user = users.get(0);
                phones = user.getPhoneNumber();
            }
            else {
                for(GroupUser user : users) {
                    phones += user.getPhoneNumber() + ",";
                }
            }

            CommonUtil.sendSMS(OrganiChatExpandableActivity.this, phones, message, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Always reports 0, whatever sendSMS did.
            if (callback != null) {
                callback.onDone(0);
            }
        }
    }

    private void setCheckCommentVisible(boolean enable){
        if(checkCommentView != null)
            checkCommentView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * A count of 0 hides the button. A count of 1 shows the plain label, and a count of 3 shows
     * the label followed by "(3)".
     */
    private void updateInviteButton(int selcetedCount) {
        if (inviteButton != null) {
            inviteButton.setVisibility(selcetedCount > 0 ? View.VISIBLE : View.GONE);
            if (selcetedCount > 0 && inviteTextView != null) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(getString(R.string.label_install_invite));
                if (selcetedCount > 1) {
                    buffer.append("(");
                    buffer.append(selcetedCount);
                    buffer.append(")");
                }
                inviteTextView.setText(buffer.toString());
            }
        }
    }

    private void setSearchHint(String hint) {
        if (searchEdit == null) {
            return;
        }
        searchEdit.setHint(hint);
    }

    private void setSearchText(String text) {
        if (searchEdit != null) {
            searchEdit.setText(text);
        }
    }

    /**
     * The search bar and the selection strip are shown only when there is data, and the empty
     * container only when there is none. In live-chat mode the strip stays hidden in both cases.
     */
    private void setEmptyState(boolean isEmpty){
        if (this.searchLayout != null) {
            this.searchLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }


        if (addUserView != null) {
            if (liveChat) {
                addUserView.setVisibility(View.GONE);
            }
            else {
                addUserView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        }

        if (emptyContainer != null) {
            emptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cleared once the first load and refresh finish, so later onResume calls do not reload the
     * chart.
     */
    private boolean firstLoad = true;

    /**
     * Uses the group's dn_url when it is set, otherwise the default URL resource. The message is
     * formatted with the group's name, or with the user's own real name when there is no group.
     * The callback runs right away, before the SMS task has run, and receives selectedCount.
     */
    private void sendInvite(final List<GroupUser> users, boolean isDirect, Callbacks.Callback1 callback) {
        String url = "";
        if (group != null && !TextUtils.isEmpty(group.dn_url)) {
            url = group.dn_url;
        }
        else {
            url = getString(R.string.label_oitalk_dn_url);
        }
        String smsmessages = String.format(getString(R.string.label_invite_string_default), (group != null ? group.getName() : App.getAccount().getRealName()), url);

        final List<GroupUser> sendUsers = users;
        final String sendMessages = smsmessages;
        sendSmsAsync(sendUsers, sendMessages, null);
        if (callback != null) {
            callback.onDone(selectedCount);
        }
    }

    /**
     * Compares names case-insensitively. A null or empty name becomes "", so those users sort
     * before every named user.
     */
    private static final Comparator<GroupUser> USER_NAME_COMPARATOR = new Comparator<GroupUser>() {
        @Override
        public int compare(final GroupUser lhs, final GroupUser rhs) {
            String l = (!TextUtils.isEmpty(lhs.name)) ? lhs.name : "";
            String r = (!TextUtils.isEmpty(rhs.name)) ? rhs.name : "";
            return l.compareToIgnoreCase(r);
        }
    };

    private void sortGroupNames(List<String> items) {
        Collections.sort(items, STRING_COMPARATOR);
    }

    /**
     * Opens GroupUserProfileActivity when the group enables its own profile screen, otherwise
     * ProfileActivity. CLEAR_TOP|SINGLE_TOP reuses an existing instance of that screen.
     */
    private void openUserProfile(String groupId, String accountId, String name, String groupUserId) {
        Class<?> cls = ProfileActivity.class;
        if (shouldUseProfile(groupId)) {
            cls = GroupUserProfileActivity.class;
        }
        Intent intent = new Intent(OrganiChatExpandableActivity.this, cls);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Pushes the current picks to the list adapter. The invite button count is only the picks
     * without an account id, because only those need an SMS invite.
     */
    private void refreshCheckedState() {
        if (getAdapter() != null) {
            getAdapter().setCheckeds(checkedUsers);
            notifyAdapter();
        }

        updateInviteButton(getNoAccountCount());
    }

    /**
     * Reads one department's members from the database. It skips the current user, and in
     * live-chat mode also skips users without an account id. Only a department with at least one
     * remaining member is registered, in groupNames, departmentUsers and departmentById. An
     * IllegalStateException from the database is printed and that department is skipped.
     */
    private void addDepartmentMembers(Department department) {
        if (department != null) {
            try {
                List<GroupUser> members = DBManager.getInstance().getGroupDepartmentUsers(mGroupId, department._id, hideNotInstalled, true);
                List<GroupUser> memberList = new ArrayList<>();

                List<GroupUser> filterDepartmentUsers = new ArrayList<>();

                if (members != null) {
                    for (GroupUser user : members) {
                        if (user.account_id.equals(App.getAccountId())) {
                            continue;
                        }
                        if (liveChat && TextUtils.isEmpty(user.account_id)) {
                            continue;
                        }

                        filterDepartmentUsers.add(user);
                    }
                }

                if (filterDepartmentUsers.size() > 0) {
                    sort(filterDepartmentUsers);
                    memberList.addAll(filterDepartmentUsers);
                    groupNames.add(department.name);
                    departmentUsers.put(department.name, memberList);
                    departmentById.put(department._id, department);
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same registration as addDepartmentMembers, but it also skips users whose account id is in
     * importChatIds, so people already in the chat are not offered again.
     */
    private void addFilteredDepartmentMembers(Department department) {
        if (department != null) {
            try {
                List<GroupUser> memberList = new ArrayList<>();

                List<GroupUser> members = DBManager.getInstance().getGroupDepartmentUsers(mGroupId, department._id, hideNotInstalled, true);

                List<GroupUser> filterDepartmentUsers = new ArrayList<>();

                if (members != null) {
                    for (GroupUser user : members) {

                        if (liveChat) {
                            if (TextUtils.isEmpty(user.account_id)) {
                                continue;
                            }
                        }

                        if (user.account_id.equals(App.getAccountId())) {
                            continue;
                        }

                        if (!isImportChatMember(user.account_id)) {
                            filterDepartmentUsers.add(user);
                        }
                    }
                }

                if (filterDepartmentUsers.size() > 0) {
                    sort(filterDepartmentUsers);
                    memberList.addAll(filterDepartmentUsers);
                    groupNames.add(department.name);
                    departmentUsers.put(department.name, memberList);
                    departmentById.put(department._id, department);
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A department is added once for every entry in userDepartmentIds that equals its _id, so a
     * repeated id would register it again.
     */
    private void addDepartmentsByUserIds(List<Department> departments) {
        if (departments != null && !departments.isEmpty()) {
            for (Department department : departments) {
                for (int j = 0; j < userDepartmentIds.size(); j++) {
                    String id = userDepartmentIds.get(j);
                    if (department._id.equals(id)) {
                        addDepartmentMembers(department);
                    }
                }
            }
        }
    }

    /**
     * Department ids the group allows to be shown. It is loaded in loadData and used when
     * shown_org is not 1.
     */
    private List<String> showDepartmentIds = new ArrayList<String>();

    /**
     * The group's shown_org setting picks the filter. With 1, only the departments the current
     * user belongs to are listed. With any other value, only the departments in showDepartmentIds
     * are listed. Departments are added in the order the database returns them.
     */
    private void addDepartmentsByShownOrg(List<Department> departments) {
        if (departments != null && !departments.isEmpty()) {

            int shownOrg =  DBManager.getInstance().getShownOrg(mGroupId);

            for (Department department : departments) {

                if (shownOrg == 1) {
                    for (int j = 0; j < userDepartmentIds.size(); j++) {
                        String id = userDepartmentIds.get(j);
                        if (department._id.equals(id)) {
                            addFilteredDepartmentMembers(department);
                        }
                    }
                }
                else {
                    for (int j = 0; j < showDepartmentIds.size(); j++) {
                        String id = showDepartmentIds.get(j);
                        if (department._id.equals(id)) {
                            addFilteredDepartmentMembers(department);
                        }
                    }
                }
            }
        }
    }

    /**
     * put replaces any earlier entry with the same _id, so checkedUsers holds at most one entry
     * per group user.
     */
    private void addCheckedUser(GroupUser user) {

        if (user == null) {
            return;
        }

        checkedUsers.put(user._id, user);

        if (getUserAdapter() != null) {
            getUserAdapter().addItem(user);
        }

        notifyUserAdapter();
    }

    /**
     * Returns one empty list for each name in groupNames. A name that appears twice still yields a
     * single key.
     */
    private Map<String, List<GroupUser>> createEmptyGroupMap() {
        Map<String, List<GroupUser>> groupUsers = new HashMap<>();
        for (int i = 0; i < groupNames.size(); i++) {
            groupUsers.put(getGroupNameAt(i), new ArrayList<GroupUser>());
        }
        return groupUsers;
    }

    /**
     * An empty query restores every department list. Otherwise the first character of the query
     * picks the mode. An English letter matches only lowercased names. Any other character matches
     * names as typed and, unless the group hides phone numbers, also matches the phone number with
     * hyphens removed: "010-1234-5678" is searched as "01012345678".
     */
    private void filterUsers(final String text) {
        final Map<String, List<GroupUser>> groupUsers = createEmptyGroupMap();

        if (isEmptyText(text)) {
            groupUsers.putAll(departmentUsers);
        }
        else {
            getInitialSound(text);
            // mobile phone -> user id of users already added, to avoid adding a user twice
            Map<String, String> filteredMobiPhones = new HashMap<>();

            Map<String, List<GroupUser>> users = getAllGroupUsers();
            String message = text;
            String lowerMessage = message.toLowerCase();
            // Group positions are walked up to the size of the users map, and the department name
            // at each position is read from groupNames.
            for (int i = 0; i < users.size(); i++) {
                String groupName = getGroupNameAt(i);
                if (!isEmptyText(groupName)) {
                    int size = users.get(groupName).size();

                    for (int j = 0; j < size; j++) {
                        GroupUser user = users.get(groupName).get(j);
                        if (SoundSearcher.isEng(message.charAt(0))) {
                            final String text1 = user.name.toLowerCase();

                            if (SoundSearcher.matchString(text1, lowerMessage)) {
                                filteredMobiPhones.put(user.mobi_phone, user._id);
                                groupUsers.get(groupName).add(user);
                            }
                            else {
                                continue;
                            }
                        }
                        else {
                            if (SoundSearcher.matchString(user.name, message)) {
                                filteredMobiPhones.put(user.mobi_phone, user._id);
                                groupUsers.get(groupName).add(user);
                            }
                            if (!isHideMobiPhone()) {
                                String filterMobiPhone = user.getPhoneNumber().replaceAll("-", "");
                                if (SoundSearcher.matchString(filterMobiPhone, message)) {
                                    if (!filteredMobiPhones.containsKey(user.mobi_phone)) {
                                        filteredMobiPhones.put(user.mobi_phone, user._id);
                                        groupUsers.get(groupName).add(user);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }



        // Only the adapter's items change here. Group expansion is not recomputed.
        if (getAdapter() != null) {
            getAdapter().setItems(groupUsers);
            notifyAdapter();
        }
    }

    /**
     * True only when the group has ui settings and hide_mobi_phone is set. A missing group or
     * missing ui counts as not hidden.
     */
    private boolean isHideMobiPhone() {
        if (group != null) {
            Ui ui = group.ui;

            if (ui != null && ui.hide_mobi_phone) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the current department lists into a map that also holds an empty list for every name
     * in groupNames.
     */
    private Map<String, List<GroupUser>> getAllGroupUsers() {
        Map<String, List<GroupUser>> groupUsers = createEmptyGroupMap();
        groupUsers.putAll(departmentUsers);
        return groupUsers;
    }

    private Map<String, List<GroupUser>> buildSortedUsersMap() {
        Map<String, List<GroupUser>> groupUsers = createEmptyGroupMap();
        try {
            for (String key : sortedPhoneKeys) {
                for (int j = 0; j < departmentUsers.size(); j++) {
                    groupUsers.get(getGroupNameAt(j)).addAll(departmentUsers.get(key));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return groupUsers;
    }

    /**
     * An out-of-range position returns "" instead of throwing.
     */
    private String getGroupNameSafe(int groupPosition) {
        String groupName = "";
        try {
            if(groupNames != null) {
                groupName = groupNames.get(groupPosition);
            }
        }
        catch (IndexOutOfBoundsException e) {
        }
        return groupName;
    }


    /**
     * Sorts groupNames in place and returns that same list object.
     */
    private List<String> getSortedGroupNames() {
        sortGroupNames(groupNames);
        return groupNames;
    }

    private Group getGroupById(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * B2C groups always use the generic profile. Other groups follow their ui isUseProfile flag,
     * and a missing group or missing ui falls back to false.
     */
    private boolean shouldUseProfile(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);
        boolean value = false;
        if (Group.isB2C(groupId)) {
            value = false;
        }
        else {
            if (group != null && group.ui != null) {
                value = group.ui.isUseProfile();
            }
        }

        return value;
    }

    private void notifyAdapter() {
        ThreadUtil.notifyDataSetChangedSafety(this, getAdapter());
    }

    /**
     * An out-of-range position returns "", so callers that walk past the end get an empty name
     * instead of an exception.
     */
    private String getGroupNameAt(int groupPosition) {
        String groupName = "";
        try {
            if (groupNames != null) {
                groupName = groupNames.get(groupPosition);
            }
        }
        catch (IndexOutOfBoundsException e) {
        }
        return groupName;
    }

    /**
     * Gathers the departments in departmentById that are not deleted and appends them to the
     * departments field. Each one is then matched by name against departmentUsers, and each
     * non-empty list is copied, dropping users without an account id in live-chat mode. Repeated
     * entries in departments only repeat the same put by name, so the result is unchanged.
     */
    private Map<String, List<GroupUser>> getDepartmentGroups() {
        HashMap<String, List<GroupUser>> groupUsers = new HashMap<>();
        List<Department> departmentList = new ArrayList<>();

        if (departmentById != null) {
            Iterator<String> iterator = departmentById.keySet().iterator();
            while (iterator.hasNext()) {
                Department department = departmentById.get(iterator.next());
                if (department != null && !department.deleted) {
                    departments.add(department);
                }
            }
            departmentList.addAll(departments);
        }

        for (int i = 0; i < departmentList.size(); i++) {
            if (departmentUsers != null) {
                for (String key : departmentUsers.keySet()) {
                    List<GroupUser> users = departmentUsers.get(key);
                    if (departmentList.get(i).name.equals(key) && users != null && !users.isEmpty()) {
                        List<GroupUser> filteredUsers = new ArrayList<>();
                        for (GroupUser user : users) {
                            if (liveChat && TextUtils.isEmpty(user.account_id)) {
                                continue;
                            }
                            filteredUsers.add(user);
                        }
                        groupUsers.put(key, filteredUsers);
                    }
                }
            }
        }

        return groupUsers;
    }


    /**
     * Each group is collapsed first and expanded again only if it has children, so the expansion
     * state follows the current data. This assumes the adapter's group positions match the order
     * of groupNames.
     */
    private void expandNonEmptyGroups() {
        if (getAdapter() != null) {
            int count = groupNames.size();
            for (int i = 0; i < count; i++) {
                if (groupUserList.isGroupExpanded(i)) {
                    groupUserList.collapseGroup(i);
                }
                if (getAdapter().getChildrenCount(i) > 0) {
                    groupUserList.expandGroup(i);
                }
            }
        }
    }

    private OrganiChatExpandableAdapter getAdapter() {
        return adapter;
    }

    private UserAdapter getUserAdapter() {
        return userAdapter;
    }

    private void notifyUserAdapter() {
        if (getUserAdapter() != null) {
            getUserAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The number of picks without an account id, which is the number of people the invite button
     * would text.
     */
    private int getNoAccountCount() {
        return getCheckedNoAccountUsers().size();
    }

    /**
     * Copies the picked users in pick order. It gives the strip adapter its initial items.
     */
    private List<GroupUser> getCheckedUserList() {
        List<GroupUser> userList = new ArrayList<>();
        for (String key : checkedUsers.keySet()) {
            try {
                if (checkedUsers.containsKey(key)) {
                    GroupUser user = checkedUsers.get(key);
                    if (user != null) {
                        userList.add(user);
                    }
                }
            }
            catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return userList;
    }

    /**
     * Returns a copy of the department's list, or an empty list for an unknown name.
     */
    private List<GroupUser> getDepartmentUserList(String departmentName, boolean isSearchMode) {
        List<GroupUser> listUsers = new ArrayList<GroupUser>();

        if (departmentUsers.containsKey(departmentName)) {
            listUsers.addAll(departmentUsers.get(departmentName));
        }

        return listUsers;
    }

    /**
     * Checks by group-user _id, the same key addCheckedUser uses.
     */
    private boolean isChecked(String id) {
        boolean checked = false;
        try {
            checked = checkedUsers.containsKey(id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return checked;
    }

    private boolean hasCheckedUsers() {
        boolean checked = false;
        try {
            checked = !checkedUsers.isEmpty();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return checked;
    }

    /**
     * Clears the department data. checkedUsers and the departments field are not touched here, so
     * picks survive loadData, which calls this first.
     */
    public void clearData() {
        if (groupNames != null && !groupNames.isEmpty()) {
            groupNames.clear();
        }
        if (departmentUsers != null && !departmentUsers.isEmpty()) {
            departmentUsers.clear();
        }
        if (departmentById != null && !departmentById.isEmpty()) {
            departmentById.clear();
        }
        if (userDepartmentIds != null && !userDepartmentIds.isEmpty()) {
            userDepartmentIds.clear();
        }
        if (showDepartmentIds != null && !showDepartmentIds.isEmpty()) {
            showDepartmentIds.clear();
        }
    }

    /**
     * Ids come out in pick order. Picks without an account id are skipped, so they never reach the
     * result intent.
     */
    private List<String> getCheckedAccountIds() {
        List<String> ids = new ArrayList<>();
        for(String key : checkedUsers.keySet()) {
            if (checkedUsers.containsKey(key)) {
                GroupUser user = checkedUsers.get(key);
                if (user != null && !isEmptyText(user.account_id)) {
                    ids.add(user.account_id);
                }
            }
        }

        return ids;
    }

    /**
     * Picks without an account id. These become SMS invite recipients instead of returned ids.
     */
    private List<GroupUser> getCheckedNoAccountUsers() {
        List<GroupUser> noAccountUsers = new ArrayList<>();
        for(String key : checkedUsers.keySet()) {
            if (checkedUsers.containsKey(key)) {
                GroupUser user = checkedUsers.get(key);
                if (user != null && isEmptyText(user.account_id)) {
                    noAccountUsers.add(user);
                }
            }
        }

        return noAccountUsers;
    }

    /**
     * Returns "" for empty text, otherwise PhoneBook's conversion of the text.
     */
    private String getInitialSound(String text) {
        String newText = "";
        if (!isEmptyText(text)) {
            newText = PhoneBook.getInitialSound(text);
        }

        return newText;
    }

    /**
     * Department _id to Department for every department that got at least one listed member.
     * getDepartmentGroups rebuilds the list from it.
     */
    private Map<String, Department> departmentById = new HashMap<>();

    private View addUserView = null;
    private UserAdapter userAdapter = null;

    /**
     * Runs before loadData, so the adapter starts with empty department data and is filled later
     * by refreshList. The strip starts hidden until setEmptyState shows it.
     */
    private void initView() {

        addUserView = findViewById(R.id.v_add_user);
        if (addUserView != null) {
            HorizontalListView listView = (HorizontalListView) addUserView.findViewById(R.id.lv_list);
            userAdapter = new UserAdapter(this, 0, getCheckedUserList());
            listView.setAdapter(userAdapter);
            // The strip shows picked users, so a tap normally removes that pick. The hint text
            // appears only when no picked user has an account.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupUser user = getUserAdapter().getItem(position);
                    if (user != null) {
                        if (isChecked(user._id)) {
                            removeCheckedUser(user);
                        }
                        else {
                            addCheckedUser(user);
                        }

                        setCheckCommentVisible(getCheckedAccountIds().isEmpty());
                        updateInviteButton(getNoAccountCount());
                    }
                    
                    if (getAdapter() != null) {
                        getAdapter().setCheckeds(checkedUsers);
                        notifyAdapter();
                    }
                }
            });

            checkCommentView = (TextView) addUserView.findViewById(R.id.tv_check_layout_comment);
            addUserView.setVisibility(View.GONE);
        }

        groupUserLayout = (RelativeLayout) findViewById(R.id.rl_grou_user);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_layout);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchCreateButton = (Button) findViewById(R.id.btn_create_search);
        searchDeleteButton = (FrameLayout) findViewById(R.id.btn_search_delete);

        groupUserList = (ExpandableListView) findViewById(R.id.lv_group_user_list);

        emptyContainer = (FrameLayout) findViewById(R.id.v_empty_container);
        emptyView = findViewById(R.id.v_empty);

        if (emptyView != null) {
            TextView textView = (TextView) emptyView.findViewById(R.id.tv_msg);
            if (textView != null) {
                textView.setText(R.string.msg_empty_search_group_user);
            }
        }

        // The adapter gets the checkedUsers map itself together with the group. Its listener
        // decides how a tap changes the selection and what the send action does.
        adapter = new OrganiChatExpandableAdapter(this, getSortedGroupNames(), getDepartmentGroups(), checkedUsers, mGroupId, !liveChat ? 1 : 0, group, GlideApp.with(this), new OrganiChatExpandableAdapter.OnCheckedListener() {
            @Override
            public void unCheckedAll() {

            }

            @Override
            public void checkedAll() {

            }

            @Override
            public void checklist(GroupUser user, int groupPosition, int childPosition) {
                if (getAdapter() != null) {

                    GroupUser userInfo = getAdapter().getChild(groupPosition, childPosition);

                    PhoneNumberUtils.getDisplayPhoneNumberFormatNational(userInfo.mobi_phone , userInfo.mobi_e164 ,DeviceUtil.getSimRegionCode(OrganiChatExpandableActivity.this));



                    // When the group hides phone numbers, a user without an account cannot be
                    // picked, since an SMS invite would need that number.
                    if (group != null && group.ui != null && group.ui.hide_mobi_phone && TextUtils.isEmpty(userInfo.account_id)) {
                        return;
                    }



                    // In this branch the account id is known to be non-empty, so only isAgree
                    // decides. Any previous pick is removed first, keeping a single selection.
                    if (liveChat && !isEmptyText(userInfo.account_id)) {
                        if (userInfo.isAgree() || isEmptyText(userInfo.account_id)) {
                            if (lastCheckedUser != null) {
                                removeCheckedUser(lastCheckedUser);
                                lastCheckedUser = null;
                            }

                            addCheckedUser(userInfo);
                            lastCheckedUser = userInfo;

                        }
                        else {
                            showToast(getString(R.string.msg_do_not_agree_group));
                            return;
                        }
                    }
                    else {
                        // Users without an account can always be toggled. Users with an account
                        // must have agreed to the group.
                        if (userInfo.isAgree() || isEmptyText(userInfo.account_id)) {

                            if (isChecked(userInfo._id)) {
                                removeCheckedUser(userInfo);
                            }
                            else {
                                addCheckedUser(userInfo);
                            }

                            refreshCheckedState();
                            setCheckCommentVisible(getCheckedAccountIds().isEmpty());
                        }
                        else {
                            showToast(getString(R.string.msg_do_not_agree_group));
                            return;
                        }
                    }
                    
                    getAdapter().setCheckeds(checkedUsers);
                    notifyAdapter();
                }
            }


            @Override
            public void showProfile(GroupUser user) {
                openUserProfile(mGroupId, user.account_id, user.name, user._id);
            }

            // Picks without an account get an SMS invite first. The early return makes the invite
            // callback, which sees RESULT_OK through selectedCount, the only path that sets the
            // result and finishes. Without the return the screen could finish twice.
            @Override
            public void onSendSms() {
                SoftKeyboard.close(searchEdit);
                if(hasCheckedUsers()) {

                    List<GroupUser> noAccountsUsers = getCheckedNoAccountUsers();
                    if (!noAccountsUsers.isEmpty()) {
                        // SMS 전송
                        sendInvite(noAccountsUsers, false, new Callbacks.Callback1() {
                            @Override
                            public void onDone(int resultCode) {
                                if (resultCode == Activity.RESULT_OK) {
                                    setResult(Activity.RESULT_OK, buildResultIntent());
                                    finish();
                                }
                            }
                        });
                        return;
                    }
                    else {
                        setResult(Activity.RESULT_OK, buildResultIntent());
                    }
                }
                finish();
            }
        });
        groupUserList.setAdapter(adapter);

        searchDeleteButton.setOnClickListener(this);

        // Every edit refilters the list. Clearing the field shows all departments again.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchDeleteButton != null) {
                    searchDeleteButton.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
                }

                filterUsers(s.toString());
            }
        };
        searchEdit.addTextChangedListener(textWatcher);

        inviteButton = (FrameLayout) findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(this);

        inviteTextView = (TextView) findViewById(R.id.tv_invite);

    }


    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**
     * Clearing the search text fires the text watcher, which calls filterUsers(""). The invite
     * button texts the picks without an account and then drops them from the selection.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_search_delete) {
            setSearchText("");
        }
        else if (id == R.id.btn_invite) {
            SoftKeyboard.close(view);
            sendInvite(getCheckedNoAccountUsers(), false, new Callbacks.Callback1() {
                @Override
                public void onDone(int resultCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        unCheckedSmsUsers();
                        // The adapter refresh and the button update are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCheckedState();
                            }
                        });
                    }
                }
            });
        }
        else {
            super.onClick(view);
        }
    }

    /**
     * Walks a snapshot of the keys from the end backwards, so removing entries while looping
     * cannot disturb the iteration. Only picks without an account id are removed.
     */
    public void unCheckedSmsUsers() {
        Object[] keys = checkedUsers.keySet().toArray();
        if (keys != null && keys.length > 0) {
            for (int i = keys.length - 1; i >= 0; i--) {
                String key = (String) keys[i];
                if (checkedUsers.containsKey(key)) {
                    GroupUser user = checkedUsers.get(key);
                    if (user == null || isEmptyText(user.account_id)) {
                        checkedUsers.remove(user._id);
                    }
                }
            }
        }
    }

    /**
     * A linear scan of importChatIds. It returns false when the list is null or empty.
     */
    public boolean isImportChatMember(String accoutId) {
        if (importChatIds != null && !importChatIds.isEmpty()) {
            for (String id : importChatIds) {
                if (id.equals(accoutId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it.
        setTheme(R.style.AppBase_Theme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_expandable);

        inviteStrings = getResources().getStringArray(R.array.label_group_invite_string_list);

        mGroupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        shownOrg = getIntentStr(getIntent(), "shown_org");

        liveChat = getIntent().getBooleanExtra("invite_livechat", false);
        importChatIds = getIntent().getStringArrayListExtra("ids");

        // The group is loaded before initView because the adapter, the hidden-phone check and
        // loadData all read it.
        group = getGroupById(mGroupId);

        hideNotInstalled = group != null && group.ui != null && group.ui.hide_not_install_user;

        initView();

        sortedPhoneKeys = PhoneBook.getSortedKeys();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the department data when the screen is destroyed.
        clearData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hint offers phone search only when the group shows phone numbers.
        setTitle(groupName, "");

        {
            String hint = getString(R.string.search_hint_name_and_phone);
            if (isHideMobiPhone()) {
                hint = getString(R.string.label_name);
            }
            setSearchHint(hint);
        }
        // First load chain: load from the database, refresh the list, read the last sync date,
        // then sync with the server in the background. If the sync returns result 0 and at least
        // one user, the chart is reloaded and refreshed on the UI thread.
        if (firstLoad) {
            loadData(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    refreshList(new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            String date = DBManager.getInstance().getGroupUserSyncDt(mGroupId);
                            firstLoad = false;
                            syncGroupUsers(mGroupId, 0, 0, date, new Callbacks.Callback2() {
                                @Override
                                public void onDone(int resultCode, Object data) {
                                    Api.GroupUsers.Data groupUsersData = (Api.GroupUsers.Data) data;
                                    boolean hasData = (groupUsersData != null && groupUsersData.group_users.size() > 0);
                                    if (resultCode == 0 && hasData) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadData(new Callbacks.Callback0() {
                                                    @Override
                                                    public void onDone() {
                                                        refreshList(null);
                                                    }
                                                });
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
    }

    private String shownOrg;

    /**
     * Runs synchronously on the caller's thread and calls the callback before returning. It needs
     * a non-null group, because it reads group.group_user._id.
     */
    private void loadData(final Callbacks.Callback0 callback) {
        clearData();

        userDepartmentIds = DBManager.getInstance().getGroupUserDepartment(mGroupId, group.group_user._id);    // 사용자가 소속된 부서 아이디 리스팅

        showDepartmentIds = DBManager.getInstance().getGroupShowDepartment(mGroupId);

        addDepartmentsByShownOrg(DBManager.getInstance().getDepartments(mGroupId, false));

        if (callback != null) {
            callback.onDone();
        }
    }

    private void syncGroupUsers(final String groupId, final int perPage, final int page, final String syncDate, final Callbacks.Callback2 callback) {

        // With no stored sync date the request is sent as a full refresh, otherwise as an update
        // since that date.
        final boolean refresh = TextUtils.isEmpty(syncDate);

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // onResume passes 0 for both perPage and page. The callback is forwarded as-is, so
                // the caller must switch to the UI thread before touching views.
                ApiClient.getInstance().SyncGroupUser(groupId, syncDate, perPage, page, refresh, null, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int what, Object data, Object action) {
                        if (callback != null) {
                            callback.onDone(what, data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a Done button to the action bar. With no picks it shows an error box. Otherwise it
     * texts the picks without an account and then finishes, setting the result when the invite
     * callback reports RESULT_OK, or it sets the result and finishes right away when every pick
     * has an account.
     */
    @Override
    protected void setActionBarActionMenu(@NonNull View view) {
        if (view instanceof FrameLayout) {
            view.setVisibility(View.VISIBLE);
            FrameLayout layout = (FrameLayout) view;
            View child = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_main_action_menu, null);
            layout.addView(child);

            FrameLayout container = (FrameLayout) child.findViewById(R.id.btn_text);
            container.setVisibility(View.VISIBLE);

            TextView textView = (TextView) container.findViewById(R.id.tv_label);
            textView.setText(R.string.label_done);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftKeyboard.close(searchEdit);
                    if(hasCheckedUsers()) {

                        List<GroupUser> noAccountsUsers = getCheckedNoAccountUsers();
                        if (!noAccountsUsers.isEmpty()) {
                            // SMS 전송
                            sendInvite(noAccountsUsers, false, new Callbacks.Callback1() {
                                @Override
                                public void onDone(int resultCode) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        setResult(Activity.RESULT_OK, buildResultIntent());
                                    }
                                    finish();
                                }
                            });
                        }
                        else {
                            setResult(Activity.RESULT_OK, buildResultIntent());
                            finish();
                        }
                    }
                    else {
                        showErrorBox(getString(R.string.err_msg_select_chat_member_empty));
                    }
                }
            });
        }
    }

    /**
     * Puts the picked account ids, in pick order, under "ids" and the live-chat flag under
     * "live_chat". Picks without an account are not returned.
     */
    private Intent buildResultIntent() {
        ArrayList<String> accountIds = new ArrayList<>();
        if(hasCheckedUsers()) {
            accountIds.addAll(getCheckedAccountIds());
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("ids", accountIds);
        intent.putExtra("live_chat", liveChat);

        return intent;
    }

    /**
     * Posts to the UI thread so it can be called from any thread.
     */
    private void showErrorBox(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.with(OrganiChatExpandableActivity.this).setMessage(text).show();
            }
        });
    }


    /**
     * Sorts in place by name, case-insensitively, with users that have no name first.
     */
    private void sort(List<GroupUser> users) {
        Collections.sort(users, USER_NAME_COMPARATOR);
    }
}
