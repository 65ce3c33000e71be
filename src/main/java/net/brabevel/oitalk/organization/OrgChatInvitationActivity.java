/*
 * Lets a user pick group members and organization-chart departments to add to a chat, and sends
 * SMS invitations to picked people who have not installed the app. A ViewPager holds a chart
 * fragment, which is left out in live-chat mode, and a group-user fragment. Both fragments report
 * checks through mOnItemClickListener, which updates the insertion-ordered selectedTargets map;
 * refreshSelection then redraws the horizontal selection strip, the count and the invite button.
 * The Done action merges the fragment's invite ids with ids gathered from checked chart entries,
 * sends SMS where needed and finishes with a result intent carrying "ids" and "live_chat".
 * onCreate must read extras before building views, and initView must create the pager adapter
 * before setupPager uses it.
 */
package net.brabevel.oitalk.organization;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.board.base.SelectTarget;
import net.brabevel.oitalk.board.base.SelectTargetAdapter;
import net.brabevel.oitalk.board.base.SelectTargets;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.user.GroupUserListActivity;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * Hosts the pager, the tab strip, the selection strip and the invite button, and acts as the click
 * listener for that button.
 */
public class OrgChatInvitationActivity extends BasePermissionActivityV2 implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pager and tab index of the organization chart; in live-chat mode no chart fragment is added,
     * so this index holds the group-user fragment instead.
     */
    public static final int ORGNI_TAB_CHAR = 0;
    /**
     * Pager index of the group-user fragment outside live-chat mode.
     */
    public static final int ORGNI_TAB_GROUP_MEMBER = 1;
    private static final int DEFAULT_TAB = ORGNI_TAB_CHAR;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private LinearLayout selectContainer = null;
    private TextView countView = null;
    private RecyclerView selectListView = null;
    private SelectTargetAdapter selectAdapter = null;
    private OrgChatInvitationFragmentPagerAdapter pagerAdapter = null;
    private FrameLayout inviteButton = null;
    private TextView inviteText = null;

    private String groupId = "";
    private String groupName = "";
    private int totalMember = -1;

    private Handler handler = new Handler();

    // Select Data
    private LinkedHashMap<String, SelectTarget> selectedTargets = new LinkedHashMap<>();

    /**
     * Ids from the "ids" extra; may be null and is handed unchanged to the group-user fragment.
     */
    private List<String> initialIds = null;

    /**
     * Pixel margin reapplied to the pager on every scroll-state change.
     */
    private int pageMargin = 0;
    private String[] inviteStrings = null;
    private String selectAll = "";
    /**
     * Set from the "invite_livechat" extra. When true the chart tab is not created, the tabs and
     * selection strip stay hidden, and the result intent carries the flag back as "live_chat".
     */
    private boolean liveChat = false;
    private Map<String, String> inviteIds = new HashMap<>();
    private Map<String, String> getInviteIds = new HashMap<>();

    private GroupUserFragment groupUserFragment = null;
    /**
     * Loaded from GroupDB in onCreate; its dn_url and name shape the SMS text, and a null group
     * falls back to a resource link and the account name.
     */
    private Group group = null;

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.brabevel.oitalk.update_total_group_user_count");
        filter.addAction("net.brabevel.oitalk.update_chart");

        return filter;
    }

    /**
     * Reports whether any selected target, department or group user, has this id; an empty
     * selection always answers false.
     */
    public boolean isExistDepartment(String _id) {
        if (selectedTargets == null || selectedTargets.isEmpty()) {
            return false;
        }

        return selectedTargets.containsKey(_id);
    }

    @Override
    public void onClick(View v) {
        // The invite button texts only people not yet installed: ids from the group-user fragment
        // plus phones found under checked chart entries, merged into one map so a repeated key
        // keeps one entry. Any exception is printed and the send is skipped.
        if (v.getId() == R.id.btn_invite) {
            try {

                Map<String, String> _accountIds = new HashMap();
                _accountIds.putAll(getGroupUserFragment().getNotInstIds());
                collectNotInstPhones(getChartFragment() != null ? getChartFragment().getCheckedDepartmentsIds() : null, _accountIds);

                sendInvitation(new ArrayList<>(_accountIds.values()), new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        // sendInvitation reports 0 right after starting the SMS task, so the
                        // checks are cleared and the strip redrawn without waiting for the send.
                        if (result == 0) {
                            getGroupUserFragment().unCheckedSmsUsers();
                            refreshSelection();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        this.setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_chat_invitation);

        inviteStrings = getResources().getStringArray(R.array.label_group_invite_string_list);
        pageMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);

        // Extras come first because groupId, groupName, initialIds and liveChat feed the adapters
        // and fragments built next; loadSelectTargets seeds the selection before the strip adapter
        // reads it.
        readIntentExtras(getIntent());
        loadSelectTargets();

        // layout
        initView();
        // setupPager needs the pagerAdapter created in initView, so these two calls must stay in
        // this order.
        setupPager();
        setSelectContainerVisible(false);
        // The group is only read when an invitation is sent, so loading it after the views is
        // enough.
        group = GroupDB.getInstance().get(groupId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The margin is set again on every state change, and once the scroll settles the keypad is
        // hidden on the UI thread.
        if (viewPager != null) {
            viewPager.setPageMargin(pageMargin);
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.hideKeypad(OrgChatInvitationActivity.this, viewPager);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(groupName, "");
        // In live-chat mode only the group-user list is shown, so the tab strip and selection
        // strip are hidden each time the screen resumes.
        if (liveChat) {

            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
            setSelectContainerVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops any pending posts before the handler reference is cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View layout) {
        // Only a FrameLayout host is filled; any other layout is left untouched.
        if (!(layout instanceof FrameLayout)) {
            return;
        }

        layout.setVisibility(View.VISIBLE);
        FrameLayout container = (FrameLayout) layout;
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());

        View inflated = inflater.inflate(R.layout.layout_main_action_menu, null);
        container.addView(inflated);

        FrameLayout textBlock = inflated.findViewById(R.id.btn_text);
        textBlock.setVisibility(View.VISIBLE);

        TextView label = textBlock.findViewById(R.id.tv_label);
        label.setText(R.string.label_done);

        // The Done label triggers onInviteDone, which builds the result and finishes.
        textBlock.setOnClickListener(v -> onInviteDone(v));
    }

    private void onInviteDone(View view) {
        // Filled by the fragment's callback, and its values become SMS recipients; the method's
        // return value instead holds the ids passed back to the caller.
        Map<String, String> groupUserInviteIds = new HashMap();

        // The group-user fragment sits at index 0 in live-chat mode and at 1 otherwise, because
        // the chart fragment is only added outside live chat.
        final GroupUserFragment fragment = (GroupUserFragment) pagerAdapter.getItem(liveChat == true? ORGNI_TAB_CHAR: ORGNI_TAB_GROUP_MEMBER);
        final Map<String, String> selectedInviteIds = fragment.getInviteIds(new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object data) {
                if (data != null) {
                    groupUserInviteIds.putAll((Map<String, String>) data);
                }
            }
        });

        // Live chat has no chart tab, so an empty list is used and no department lookups happen.
        List<String> deptUserInviteIds = null;

        if (liveChat != true) {
            deptUserInviteIds = ((GroupChartFragment) pagerAdapter.getItem(ORGNI_TAB_CHAR)).getCheckedDepartmentsIds();
        } else {
            deptUserInviteIds = new ArrayList<String>();
        }

        // Adds agreed group users found under the checked chart entries to selectedInviteIds, so
        // they are returned with the chat result as well.
        collectDepartmentInviteIds(deptUserInviteIds, selectedInviteIds);

        // An SMS is sent when the fragment supplied recipients or any checked chart entry leads to
        // a not-installed account, and phones found under the chart are merged into the same map
        // first. The result is set in the callback, which sendInvitation calls at once with 0.
        if (!groupUserInviteIds.isEmpty() || hasNotInstMembers(deptUserInviteIds)) {
            collectNotInstPhones(deptUserInviteIds, groupUserInviteIds);

            sendInvitation(new ArrayList<>(groupUserInviteIds.values()), new Callbacks.Callback1() {
                @Override
                public void onDone(int result) {
                    setResult(RESULT_OK, buildResultIntent(new ArrayList<>(selectedInviteIds.values()), liveChat));
                    finish();
                }
            });
        } else {
            // With nothing to text and nothing selected, the screen stays open with an error;
            // otherwise the selection is returned without sending any SMS.
            if (selectedInviteIds == null || selectedInviteIds.isEmpty()) {
                showErrorBox(getString(R.string.err_msg_select_chat_member_empty));
                return;
            } else {
                setResult(RESULT_OK, buildResultIntent(new ArrayList<>(selectedInviteIds.values()), liveChat));
                finish();
            }
        }
    }

    /**
     * Result extras read by the caller: "ids" with the chosen ids and "live_chat" with the mode
     * flag.
     */
    private Intent buildResultIntent(ArrayList<String> ids, boolean livechat) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ids", ids);
        intent.putExtra("live_chat", livechat);
        return intent;
    }

    /**
     * Sends one SMS through CommonUtil.sendSMS off the main thread, then reports 0 to the callback
     * on the main thread.
     */
    class SendSmsTask extends AsyncTask<Void, Void, Void> {

        private String senderName;
        private List<String> recipients = null;
        private Callbacks.Callback1 callback = null;
        private String message = "";

        public SendSmsTask(List<String> recipients, String senderName, String message, Callbacks.Callback1 callback) {
            this.recipients = recipients;
            this.senderName = senderName;
            this.message = message;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One recipient is passed as is; several are joined with a comma after each, so
            // ["a","b"] gives "a,b,". An empty list yields an empty string.
            String recips = "";

            if (recipients.size() == 1) {
                recips = recipients.get(0);
            } else {
                for (String r: recipients) {
                    recips += r + ",";
                }
            }

            CommonUtil.sendSMS(OrgChatInvitationActivity.this, recips, message, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // The callback is optional, and sendInvitation passes null.
            if (callback != null) {
                callback.onDone(0);
            }
        }
    }

    /**
     * Starts the task and returns at once; a callback fires only after the background send.
     */
    public void sendInvitationSMS(String senderName, List<String> recipients, String message, Callbacks.Callback1 callback) {
        new SendSmsTask(recipients, senderName, message, callback).execute();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        selectContainer = (LinearLayout) findViewById(R.id.v_select_container);
        countView = (TextView) findViewById(R.id.tv_count);
        selectListView = (RecyclerView) findViewById(R.id.rv_list);

        // The pager adapter is created here, which is why setupPager must run after initView.
        pagerAdapter = new OrgChatInvitationFragmentPagerAdapter(OrgChatInvitationActivity.this, getSupportFragmentManager());
        selectContainer = (LinearLayout) findViewById(R.id.v_select_container);
        countView = (TextView) findViewById(R.id.tv_count);
        selectListView = (RecyclerView) findViewById(R.id.rv_list);

        // The strip adapter shares the live selectedTargets map and starts from the ids present
        // after loadSelectTargets.
        selectAdapter = new SelectTargetAdapter(this, groupId, getSelectedIds(), getSelectedTargetMap(), new SelectTargetAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, SelectTarget target) {
                if (target == null) {
                    return;
                }

                // delete item
                removeSelectTarget(target._id);
                // The strip is redrawn before the fragment is unchecked. The isDepartment flag
                // picks the chart or the group-user fragment, and a missing fragment only prints
                // an exception.
                refreshSelection();


                if (target.isDepartment != true) { // 그룹회원
                    try {
                        getGroupUserFragment().unChecked(target._id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // 부서
                    try {
                        getChartFragment().unCheckedDepartment(target._id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (selectListView != null) {
            // Chips scroll horizontally in a fixed-size list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            selectListView.setLayoutManager(layoutManager);
            selectListView.setHasFixedSize(true);
            selectListView.setAdapter(selectAdapter);
        }

        inviteButton = (FrameLayout) findViewById(R.id.btn_invite);
        inviteText = (TextView) findViewById(R.id.tv_invite);
        // The activity handles this click in onClick.
        inviteButton.setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab click bolds the chosen label and moves the pager to the same index.
                setSelected(tab.getPosition());
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Asks the group-user fragment whether this id is already imported into the chat; any failure
     * counts as not imported.
     */
    private boolean isImportChatMember(String accountId) {
        try {
            GroupUserFragment fragment = getGroupUserFragment();
            return fragment.isImportChatMember(accountId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void setupPager() {
        addFragments(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);

        // The TabLayout listener keeps the tab indicator in step with swipes; the override also
        // reapplies the margin and closes the soft keyboard on each state change.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                if (viewPager != null) {
                    viewPager.setPageMargin(pageMargin);
                }

                SoftKeyboard.close(viewPager);
            }
        });

        // Two tabs are always created, even in live-chat mode where onResume hides them. The
        // starting page is the group-member tab, or index 0 in live chat.
        setupTabs(tabLayout);
        setSelected((liveChat == true? ORGNI_TAB_CHAR : ORGNI_TAB_GROUP_MEMBER));
        viewPager.setCurrentItem(liveChat==true?ORGNI_TAB_CHAR: ORGNI_TAB_GROUP_MEMBER);
    }

    private void sendInvitation(List<String> recipients, Callbacks.Callback1 callback) {

        String dnUrl = "";
        String message = "";

        // The download link comes from the group when it has one, else from a string resource. The
        // text names the group, or the current account when the group is not in the local
        // database.
        if (group != null && !TextUtils.isEmpty(group.dn_url)) {
            dnUrl = group.dn_url;
        } else {
            dnUrl = getString(R.string.label_oitalk_dn_url);
        }

        message = String.format(getString(R.string.label_invite_string_default), group != null ? group.getName() : App.getAccount().getRealName(), dnUrl);

        // The SMS runs in the background with no callback, and the caller's callback gets 0
        // straight away rather than after the send.
        sendInvitationSMS(getAccountName(), recipients, message, null);

        if (callback != null) {
            callback.onDone(0);
        }
    }

    private void readIntentExtras(Intent intent) {
        groupId = getIntentStr(intent, "group_id");
        groupName = getIntentStr(intent, "group_name");

        initialIds = getIntent().getStringArrayListExtra("ids");
        // liveChat defaults to false when the extra is absent.
        liveChat = getIntent().getBooleanExtra("invite_livechat", false);
    }

    private void loadSelectTargets() {
        // Seeds the selection from the shared SelectTargets store, in the order getIds(false)
        // returns; nothing happens when the store is empty.
        if (SelectTargets.isEmpty()) {
            return;
        }

        List<String> ids = SelectTargets.getIds(false);
        for (String id: ids) {
            addSelectTarget(SelectTargets.getItem(id));
        }
    }

    /**
     * The chart fragment gets the group id and name and reports checks through the shared
     * listener.
     */
    private GroupChartFragment createChartFragment() {
        GroupChartFragment fragment = new GroupChartFragment();
        Bundle arguments = new Bundle();
        arguments.putString("group_id", groupId);
        arguments.putString("group_name", groupName);
        fragment.setArguments(arguments);
        fragment.setOnItemClickListner(mOnItemClickListener);

        return fragment;
    }

    /**
     * Also kept in groupUserFragment; the arguments carry the initial ids and the live-chat flag.
     */
    private GroupUserFragment createGroupUserFragment() {
        groupUserFragment = new GroupUserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("group_id", groupId);
        arguments.putString("group_name", groupName);
        arguments.putStringArrayList("ids", (ArrayList<String>) initialIds);
        arguments.putBoolean("invite_livechat", liveChat);

        groupUserFragment.setArguments(arguments);
        groupUserFragment.setOnItemClickListner(mOnItemClickListener);

        return groupUserFragment;
    }

    /**
     * In live-chat mode index 0 holds a GroupUserFragment, so the cast fails and null is returned;
     * callers check for null or catch.
     */
    private GroupChartFragment getChartFragment() {
        try {
            return (GroupChartFragment) pagerAdapter.getItem(ORGNI_TAB_CHAR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Picks the index by mode, as onInviteDone does; returns null only if the lookup or cast
     * throws.
     */
    private GroupUserFragment getGroupUserFragment() {
        try {
            return (GroupUserFragment) pagerAdapter.getItem(liveChat==true? ORGNI_TAB_CHAR: ORGNI_TAB_GROUP_MEMBER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /*
        set tabs
     */
    private void setupTabs(@NonNull TabLayout tabLayout) {
        // Clears old tabs so a repeat call does not duplicate them; the group-member tab is marked
        // selected as it is added.
        tabLayout.removeAllTabs();
        addTab(tabLayout, R.string.label_organization_chart, false );
        addTab(tabLayout, R.string.label_group_member, true);
    }

    /*
    set tab selected
     */
       private void setSelected(int position) {
        // Bolds the label at position and marks it selected, and resets every other tab to normal;
        // tabs without a custom view are skipped.
        int count = getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView text = customView.findViewById(R.id.tv_label);
                    if (i == position) {
                        text.setTypeface(null, Typeface.BOLD);
                        customView.setSelected(true);
                    } else {
                        text.setTypeface(null, Typeface.NORMAL);
                        customView.setSelected(false);
                    }
                }
            }
        }
    }

    private void addFragments(OrgChatInvitationFragmentPagerAdapter pagerAdapter) {
        try {
            // The chart fragment goes first when present, which fixes the index layout that
            // getChartFragment and getGroupUserFragment rely on.
            if (liveChat != true) {
                pagerAdapter.addFragment(createChartFragment());
            }
            pagerAdapter.addFragment(createGroupUserFragment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TabLayout.Tab addTab(TabLayout tabLayout, int title_res, boolean selected) {
        // Each tab uses a custom label view with a color selector, so color shows the selected
        // state while setSelected toggles bold.
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);

        View customView = tab.getCustomView();
        if (customView != null) {
            customView.setPadding(0, 0, 0, 0);
            TextView tv = customView.findViewById(R.id.tv_label);
            if (tv != null) {
                tv.setText(title_res);

                tv.setTextColor(ContextCompat.getColorStateList(this, R.color.b2b_category_text_selector));
                tv.setTypeface(null, Typeface.BOLD);
            }
        }

        if (selected) {
            // Selecting before addTab makes this tab the current one once it is added.
            tab.select();
        }

        tabLayout.addTab(tab);

        return tab;
    }

    @Override
    protected void onReceive(Intent intent) {
        String action = intent.getAction();

        // Both registered actions go to the chart fragment, which exists only outside live-chat
        // mode; other actions reach the base class.
        if (action.equals("net.brabevel.oitalk.update_total_group_user_count") || action.equals("net.brabevel.oitalk.update_chart")) {
            if (getChartFragment() != null) {
                getChartFragment().onReceiver(intent);
            }
        } else {
            super.onReceive(intent);
        }
    }

    private String getAccountName() {
        return App.getAccount().getRealName();
    }

    /**
     * Each id in the list is expanded through GroupUserManager.getDepartments, and every id
     * returned is looked up as a group user of this group. Those with an account id, that have
     * agreed and are not already imported are added, keyed and valued by account id, so repeats
     * collapse to one entry.
     */
    private void collectDepartmentInviteIds(List<String> deptUserInviteIds, Map<String, String> groupUserInviteIds) {
        if (deptUserInviteIds != null && !deptUserInviteIds.isEmpty()) {
            // This list is reused across ids and cleared before each refill.
            List<String> deptIds = new CopyOnWriteArrayList();
            for (String accountId: deptUserInviteIds) {
                final List<String> departmentIds = GroupUserManager.getDepartments(accountId);
                if (departmentIds == null || departmentIds.isEmpty()) {
                    continue;
                }

                if (deptIds != null && !deptIds.isEmpty()) {
                    deptIds.clear();
                }

                deptIds.addAll(departmentIds);

                for (final String deptId: deptIds) {
                    GroupUser groupUser = GroupUserManager.findGroupUserById(groupId, deptId, true);
                    if (groupUser != null && !TextUtils.isEmpty(groupUser.account_id) && groupUser.isAgree() && !isImportChatMember(deptId)) {
                        groupUserInviteIds.put(groupUser.account_id, groupUser.account_id);
                    }
                }
            }
        }
    }

    /**
     * Walks the same expansion as collectDepartmentInviteIds, but keeps only ids with no group
     * user and a not-installed account, storing id to phone number; those phones become SMS
     * recipients.
     */
    private void collectNotInstPhones(List<String> deptUserInviteIds, Map<String, String> groupUserInviteIds) {
        if (deptUserInviteIds != null && !deptUserInviteIds.isEmpty()) {

            for (String accountId: deptUserInviteIds) {
                final List<String> departmentIds = GroupUserManager.getDepartments(accountId);
                if (departmentIds == null || departmentIds.isEmpty()) {
                    continue;
                }


                for (final String deptId: departmentIds) {
                    GroupUser groupUser = GroupUserManager.getGroupUser(deptId);
                    if (groupUser == null) {
                        Account account = GroupUserManager.getGroupUserNotInst(deptId);
                        if (account != null) {
                            // Keyed by id, so an id reached through several checked entries keeps
                            // one phone.
                            groupUserInviteIds.put(deptId, account.getPhoneNumber());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first not-installed account reached through the given ids; null or empty
     * input gives false.
     */
    private boolean hasNotInstMembers(List<String> deptUserInviteIds) {
        if (deptUserInviteIds == null || deptUserInviteIds.isEmpty()) {
            return false;
        }

        for (String accountId: deptUserInviteIds) {
            final List<String> departmentIds = GroupUserManager.getDepartments(accountId);
            if (departmentIds == null || departmentIds.isEmpty()) {
                continue;
            }

            for (final String deptId: departmentIds) {
                Account groupUserNotInst = GroupUserManager.getGroupUserNotInst(deptId);
                if (groupUserNotInst != null) {
                    return true;
                }
            }
        }

        return false;
    }

    private int getTabCount() {
        return tabLayout != null ? tabLayout.getTabCount() : 0;
    }

    private void showErrorBox(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.with(OrgChatInvitationActivity.this).setMessage(msg)
                        .show();
            }
        });
    }

    /**
     * Shared by both fragments: check changes update selectedTargets and redraw, while the other
     * callbacks open screens or send SMS.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onCheckedDepartment(Department department, boolean checked) {
            if (department == null) {
                return;
            }

            if (checked) {
                // Departments are stored with an empty account id and the department flag set,
                // which the chip click uses to uncheck the chart.
                addSelectTarget(new SelectTarget(department._id, "", department.name, true));
            } else {
            	// delete item
                removeSelectTarget(department._id);
            }

            refreshSelection();
        }

        @Override
        public void onCheckedDepartmentAll(List<Department> departments, boolean checked) {
            // Applies every change first and redraws once; a null or empty list does nothing, not
            // even a redraw.
            if (departments != null && !departments.isEmpty()) {

                for (Department department: departments) {
                    if (checked) {
                        addSelectTarget(new SelectTarget(department._id, "", department.name, true));
                    } else {
                        removeSelectTarget(department._id);
                    }
                }

                refreshSelection();
            }
        }

        @Override
        public void onCheckedGroupUser(GroupUser user, boolean checked) {
            if (user == null) {
                return;
            }

            // Users without an account id are never added or removed, but the strip is still
            // redrawn.
            if (!TextUtils.isEmpty(user.account_id)) {
                if (checked) {
                    addSelectTarget(new SelectTarget(user._id, user.account_id, user.name, false));
                } else {
                	// delete item
                    removeSelectTarget(user._id);
                }
            }

            refreshSelection();
        }

        @Override
        public void onSendSms() {
            // Invite ids from the group-user fragment are gathered here; nothing is sent when the
            // callback gives null or an empty map.
            final Map<String, String> _accountIds = new ConcurrentHashMap<>();

            getGroupUserFragment().getInviteIds(new Callbacks.Callback2() {
                @Override
                public void onDone(int resultCode, Object data) {
                    if (data != null) {
                        _accountIds.putAll((Map<String,String>) data);

                        if (_accountIds.isEmpty()) {
                            return;
                        }

                        sendInvitation(new ArrayList<>(_accountIds.values()), new Callbacks.Callback1() {
                            @Override
                            public void onDone(int result) {
                                // sendInvitation always reports 0, so the SMS checks clear as soon
                                // as the send starts.
                                if (result == 0) {
                                    getGroupUserFragment().unCheckedSmsUsers();
                                    refreshSelection();
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void showDepartmentUserList(Department department, int totalCount) {
            if (department == null) {
                return;
            }

            openDepartmentUserList(department, totalCount);
        }

        @Override
        public void showProfile(GroupUser groupUser) {
            if (groupUser == null) {
                return;
            }

            openProfile(groupUser);
        }
    };

    private void openDepartmentUserList(Department department, int totalCount) {
        final Intent intent = new Intent(OrgChatInvitationActivity.this, GroupUserListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        // A null id or "-1" leaves out the department_id extra.
        if (department._id != null && !department._id.equals("-1")) {
            intent.putExtra("department_id", department._id);
        }
        intent.putExtra("department_name", department.name);
        intent.putExtra("total_member_count", totalCount);
        startActivity(intent);
    }

    private void openProfile(GroupUser groupUser) {
        // Groups that allow profiles open GroupUserProfileActivity and others open
        // ProfileActivity; CLEAR_TOP with SINGLE_TOP reuses an instance of that screen already on
        // the back stack.
        Intent intent = new Intent(this, !isProfileUsable(groupId)? ProfileActivity.class : GroupUserProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUser._id);
        intent.putExtra("account_id", groupUser.account_id);
        intent.putExtra("name", groupUser.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    private boolean isProfileUsable(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);
        // Profiles are usable only for non-B2C groups found in GroupDB whose ui settings turn them
        // on.
        return !Group.isB2C(groupId) && group != null && group.ui != null && group.ui.isUseProfile();
    }

    private void addSelectTarget(SelectTarget target) {
        if (target == null) {
            return;
        }

        // Keyed by _id, so re-adding an id replaces the target but keeps its original place in the
        // order.
        selectedTargets.put(target._id, target);
    }

    private void removeSelectTarget(String _id) {
        if (selectedTargets != null && !selectedTargets.isEmpty()) {
            selectedTargets.remove(_id);
        }
    }

    private void refreshSelection() {
        if (selectAdapter != null) {

            // Runs on the UI thread. The strip and count update only outside live chat, while the
            // invite button always follows the fragment's count of checked not-installed users.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (liveChat != true) {
                        selectAdapter.setItems(getSelectedIds(), getSelectedTargetMap());
                        selectAdapter.notifyDataSetChanged();

                        selectContainer.setVisibility(!isSelectionEmpty() ? View.VISIBLE : View.GONE);
                        updateCountText(getSelectedCount());
                    }

                    updateInviteButton(getGroupUserFragment().getCheckedNotInstCount());
                }
            });
        }
    }

    private int getSelectedCount() {
        return selectedTargets.size();
    }

    private List<String> getSelectedIds() {
        if (this.selectedTargets != null && !this.selectedTargets.isEmpty()) {
            // Newest first: selecting A then B gives [B, A]. An empty selection returns null
            // rather than an empty list.
            ArrayList<String> ids = new ArrayList<>(this.selectedTargets.keySet());
            Collections.reverse(ids);
            return ids;
        }

        return null;
    }

    private Map<String, SelectTarget> getSelectedTargetMap() {
        // Returns the live map, not a copy, so the strip adapter sees later changes.
        return selectedTargets;
    }

    private boolean isSelectionEmpty() {
        try {
            return this.selectedTargets.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void setSelectContainerVisible(boolean visible) {
        if (selectContainer != null) {
            selectContainer.setVisibility(visible? View.VISIBLE: View.GONE);
        }
    }

    private void updateCountText(int count) {
        if (countView != null) {
            // Zero clears the text rather than showing "0".
            countView.setText(count > 0? Integer.toString(count) : "");
        }
    }

    private void updateInviteButton(int count) {
        if (inviteButton != null) {
            // Hidden when no not-installed user is checked. The count is appended only above one,
            // so 1 shows the plain label and 3 shows the label followed by "(3)".
            inviteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if (count > 0 && inviteText != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.label_install_invite));
                if (count > 1) {
                    sb.append("(").append(count).append(")");
                }
                inviteText.setText(sb.toString());
            }
        }
    }

    /**
     * Callbacks the chart and group-user fragments invoke on the activity for check changes, SMS
     * sending, and opening department lists or profiles.
     */
    public interface OnItemClickListener {

        void onCheckedDepartment(Department department, boolean checked);

        void onCheckedDepartmentAll(List<Department> department, boolean checked);

        void onCheckedGroupUser(GroupUser user, boolean checked);

        void onSendSms();

        void showDepartmentUserList(Department department, int totalCount);

        void showProfile(GroupUser user);

    }
}
