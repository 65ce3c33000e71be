/*
 * Runs a group's main screen: a bottom tab bar, a view pager whose pages are a schedule page and a
 * timeline page, and a floating action menu. The activity implements GroupMainContract.View; its
 * view methods hop to the main thread to launch other screens, show dialogs and progress, and push
 * badge counts into the tabs and pages. Pages are stored in the adapter under tab positions, while
 * the pager works with its own indexes, so findPageIndex and pagerAdapter.getPosition convert
 * between the two. The current and previous positions live in the static Tabs holder and are
 * shared with GroupFAMenu. onCreate builds the presenter, initView and initViewPager build or
 * rebuild the pages before the tabs, and onDestroy releases everything; the methods that forward
 * to the presenter check it for null because it is cleared on destroy.
 */
package net.brabevel.oitalk.group.main;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.ChatRoomRenameActivity;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fab.FloatingActionMenu;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.board.schedule.ScheduleFragment;
import net.brabevel.oitalk.group.board.timeline.TimelineFragment;
import net.brabevel.oitalk.group.main.data.GDInfo;
import net.brabevel.oitalk.group.main.presenter.GroupMainContract;
import net.brabevel.oitalk.group.main.presenter.GroupMainPresenter;
import net.brabevel.oitalk.group.news.GroupNewsActivity;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.oiphone.OiphoneGuideActivity;
import net.brabevel.oitalk.organization.GroupChildFragment;
import net.brabevel.oitalk.organization.OrgChatInvitationActivity;
import net.brabevel.oitalk.organization.OrgImportantBoardListActivity;
import net.brabevel.oitalk.organization.OrgMessageDetailActivity;
import net.brabevel.oitalk.organization.adapter.OrganizationFragmentPagerAdapter;
import net.brabevel.oitalk.organization.famenu.GroupFAMenu;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganiChatExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.organization.tab.Tab;
import net.brabevel.oitalk.organization.tab.Tabs;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

/**
 * One activity serves both the normal group screen and its news mode. The newsMode flag decides
 * which pages are built and how tab ids map to positions through Tabs.findPos.
 */
public class GroupMainActivity extends BasePermissionActivity implements GroupMainContract.View, OnGroupMainListener {

    /**
     * What the handler's message means: a badge sync is pending. onSyncBadges queues it with a
     * delay and removes any earlier copy first, so there is at most one pending at a time.
     */
    private static final int SYNC_BADGES_MSG = 1;

    CustomTouchViewPager viewPager = null;
    OrganizationFragmentPagerAdapter pagerAdapter = null;
    View tabContainer = null;
    FloatingActionMenu floatingMenu = null;

    /**
     * Set once in onCreate and cleared in onDestroy. Any callback that can arrive after destroy
     * checks it for null before using it.
     */
    private GroupMainPresenter presenter = null;
    /**
     * Pixel size of the dimen_5dp resource. The pager re-applies it on every scroll state change,
     * so it is read when scrolling happens rather than when the pager is set up.
     */
    private int pageMargin = 0;

    /**
     * Bound to the main looper, so the badge sync it triggers always runs on the UI thread,
     * whichever thread called onSyncBadges.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SYNC_BADGES_MSG) {
                // Guards against a queued message arriving after onDestroy has released the
                // presenter.
                if (presenter == null) {
                    return;
                }
                presenter.syncBadges();
            }
        }
    };

    /**
     * In news mode the schedule page is skipped, so neither findFragment(1) nor the tab at that
     * position finds a page. Otherwise a fresh ScheduleFragment is added under position 1. A
     * rebuild through initViewPager therefore gets new page objects rather than reusing the
     * removed ones.
     */
    private void addScheduleFragment(OrganizationFragmentPagerAdapter pagerAdapter, String groupId, String groupName, int pageLimit, boolean admin, boolean newsMode, boolean departmentAdmin, int defaultTabPos) {
        if (newsMode) {
            return;
        }

        int position = 1;
        BaseFragment fragment = new ScheduleFragment();

        pagerAdapter.addFragment(position, fragment);
    }

    private void addTimelineFragment(OrganizationFragmentPagerAdapter pagerAdapter, boolean newsMode) {
        // The timeline page sits at position 2, the timeline tab; news mode shows only the chat tab.
        if (newsMode) {
            return;
        }

        int position = 2;
        BaseFragment fragment = new TimelineFragment();

        pagerAdapter.addFragment(position, fragment);
    }

    /**
     * The pager shows the pages in the order of their positions, so a tab's page is found at the
     * index of its page; a tab without a page gives -1, which the pager takes as its first page.
     */
    private int findPageIndex(int tabIndex) {
        return pagerAdapter != null ? pagerAdapter.findPosition(findFragment(tabIndex)) : -1;
    }

    /**
     * Moves the "selected" badge state from the page that was shown to the page now shown. Nothing
     * happens when both indexes are equal or when the adapter has been released.
     */
    private void onTabBadgeSwitch(int prevTabIndex, int nextTabIndex) {
        if (pagerAdapter == null) {
            return;
        }

        GroupChildFragment prevFragment = null;
        GroupChildFragment nextFragment = null;

        if (prevTabIndex != nextTabIndex) {
            BaseFragment fragment = findFragment(prevTabIndex);
            // A negative previous index means no page was selected before, as on the first
            // selection. In that case only the newly selected page is told to clear its badge.
            prevFragment = (prevTabIndex >= 0 && fragment != null) ? (GroupChildFragment) fragment : null;
            fragment = findFragment(nextTabIndex);
            nextFragment = fragment != null ? (GroupChildFragment) fragment : null;

            if (prevFragment != null) {
                prevFragment.clearBadge(false);
            }

            if (nextFragment != null) {
                nextFragment.clearBadge(true);
            }
        }
    }

    /**
     * Examples: newsMode gives 1 whatever the other flags say; an admin who is not in news mode
     * gives 3; a non-admin department admin gives 5; everyone else gives 4. initView passes the
     * result to setupViewPager, which uses it as the pager's offscreen page limit.
     */
    private int getTabType(boolean admin, boolean newsMode, boolean departmentAdmin) {
        return newsMode ? 1 : !admin ? (departmentAdmin ? 5 : 4) : 3;
    }

    /**
     * Wires three listeners onto the floating menu, each reading the current tab from Tabs when it
     * fires. A sub-item click stores its id in the presenter and closes the menu. A click on the
     * main button hands the presenter the current position and its tab index. Closing the menu
     * triggers a tab-specific presenter action.
     */
    final void initFloatingMenu(FloatingActionMenu floatingActionMenu, Handler handler, boolean admin, boolean oiphoneShown) {
        GroupFAMenu.init(this, floatingActionMenu, handler, admin, oiphoneShown, new GroupFAMenu.OnFAMenuListener() {
            @Override
            public void onClick(int subFAMenuId) {
                // The sub-menu id is stored before the menu closes, so the close handler below,
                // which may ask the presenter to act, sees the chosen item.
                if (presenter != null) {
                    presenter.setSubFAMenuId(subFAMenuId);
                }
                GroupFAMenu.closeFAMenu(true);
            }
        }).setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read at click time, not at setup time, so a tab switch made
                // after initFloatingMenu is still honoured.
                int position = Tabs.getPosition();
                int tabIndex = Tabs.getTabIdx(position);
                if (presenter != null) {
                    presenter.clickFAMenu(position, tabIndex);
                }
            }
        }).setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean isOpen) {
                // Opening the menu does nothing here; only the close path triggers the chat or
                // schedule action.
                if (isOpen) {
                    return;
                }

                // Tab index 3 leads to the chat menu action and tab index 1 to the schedule menu
                // action. Any other tab just closes the menu.
                if (Tabs.getTabIdx(Tabs.getPosition()) == 3) {
                    if (presenter != null) {
                        presenter.clickChatMenu();
                    }
                } else {
                    if (Tabs.getTabIdx(Tabs.getPosition()) == 1) {
                        if (presenter != null) {
                            presenter.clickScheduleMenu();
                        }
                    }
                }
            }
        });
    }

    final void initTabs(final ViewPager pager, View tabContainer, boolean admin, boolean newsMode, boolean departmentAdmin, int tabType) {
        // Tabs holds its state outside this instance, so it is uninitialised first; a second call
        // from initViewPager then starts from a clean state instead of stacking listeners.
        Tabs.uninit();
        Tabs.init(this, tabContainer, admin, newsMode, departmentAdmin, tabType, new Tab.OnTabChangedListener() {
            @Override
            public void onChanged(int index) {
                if (pager == null) {
                    return;
                }

                // The tab index goes through findPageIndex to become a pager index. If the tab has
                // no page, the value is -1, which the pager clamps to its first page.
                pager.setCurrentItem(findPageIndex(index));
            }
        });

        // The tree holds no page for the notice, chat and ad tabs, so a tab without a page is
        // hidden as Tabs hides the tabs a mode does not use.
        for (int i = 0; Tabs.getTabIdx(i) >= 0; i++) {
            Tabs.setVisibility(i, findFragment(i) != null);
        }
        // The container is shown only after each tab's visibility is set, so tabs without a page
        // never flash on screen. The loop stops at the first position for which Tabs.getTabIdx is
        // negative.
        tabContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false on every path, so both callers hand false to GroupFAMenu.toggle. The guest
     * position lookup runs but its page is not used.
     */
    final boolean checkGuestTab() {
        if (presenter == null) {
            return false;
        }

        // Maps tab 2 to a position, using the guest flag in the same argument slot where other
        // callers pass newsMode.
        int guestPos = Tabs.findPos(2, presenter.isGuest());
        findFragment(guestPos);
        return false;
    }

    /**
     * Detaches every adapter page from the fragment manager, one transaction per page, on a thread
     * from ThreadUtil.runOnBackgroundThread. The callback runs on that same thread after the last
     * commit, which is why initViewPager moves back to the UI thread inside it.
     */
    private void removeFragmentsInBackground(final FragmentManager fragmentManager, final OrganizationFragmentPagerAdapter pagerAdapter, final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The count is taken once before the loop. The adapter itself is not changed here;
                // its entries are removed later on the UI thread.
                int count = pagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    fragmentManager.beginTransaction().remove(pagerAdapter.getItem(i)).commit();
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Pages must be added before setAdapter, because the pager reads the adapter's count when it
     * is attached. The listener registered here keeps Tabs, the badges, the action bar and the
     * floating menu in step with whichever page the user lands on.
     */
    final void setupViewPager(final CustomTouchViewPager pager, OrganizationFragmentPagerAdapter pagerAdapter, String groupId, String groupName, int pageLimit, boolean admin, boolean newsMode, boolean departmentAdmin, int ui_int, int defaultTabPos) {
        addScheduleFragment(pagerAdapter, groupId, groupName, pageLimit, admin, newsMode, departmentAdmin, defaultTabPos);
        addTimelineFragment(pagerAdapter, newsMode);

        pager.setAdapter(pagerAdapter);
        // ui_int is the tab type from getTabType in initView, and an explicit 3, 4 or 5 in
        // initViewPager; either way it becomes the number of pages kept alive on each side of the
        // current one.
        pager.setOffscreenPageLimit(ui_int);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Tabs and findFragment take the page's position, not the pager's index.
                int position = pagerAdapter.getPosition(index);
                // The badge switch runs before Tabs.setPosition, so Tabs.getPrevPosition still
                // names the page being left.
                onTabBadgeSwitch(Tabs.getPrevPosition(), position);

                BaseFragment f = findFragment(position);
                if (f != null && f.getToolbar() != null) {
                    // Each page can bring its own toolbar. It replaces the activity's action bar
                    // only if the page has already built one; onAppBarInitViewDone covers the case
                    // where it arrives later.
                    setSupportActionBar(f.getToolbar());
                }

                Tabs.setPosition(position);

                // The int that GroupFAMenu reports back when its toggle finishes becomes the
                // previous position. That is what the next onTabBadgeSwitch uses as the page being
                // left.
                GroupFAMenu.toggle(checkGuestTab(), new Callbacks.Callback1() {
                    @Override
                    public void onDone(int data) {
                        Tabs.setPrevPosition(data);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The margin is applied again on every scroll state change, not just once at
                // setup.
                if (pager != null) {
                    pager.setPageMargin(pageMargin);
                }
            }
        });
    }

    final void showSecPushBox() {
        MessageBox.showMessage(this, getString(R.string.label_sec_push_content));
    }

    /**
     * The deleted-user message template gets the group name formatted into it; an empty name still
     * shows the message.
     */
    private void showGroupUserDeletedBox(String groupName) {
        MessageBox.showMessage(this, String.format(getString(R.string.msg_group_user_deleted), groupName));
    }

    /**
     * Status bar colour can only be set from API 21 (Lollipop). On older devices the call is
     * skipped and the bar keeps its theme colour.
     */
    private void setTransparentStatusBar(Window w) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void showErrorBox(String message) {
        MessageBox.showMessage(this, message);
    }

    private void startMainActivity() {
        // The shared position tag is reset to 0 before MainActivity is brought forward, so it
        // opens on its first section.
        FragmentManagerHelper.setCurrentPositionTag(0);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below this one instead of
        // stacking a new copy. finish() then removes this screen, so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }


    /**
     * The page at a tab's position. Returns null when the adapter has been released or no page
     * sits there. Callers rely on this instead of checking bounds themselves.
     */
    public BaseFragment findFragment(int i) {
        if (pagerAdapter == null) {
            return null;
        }

        BaseFragment fragment = (BaseFragment) pagerAdapter.getFragment(i);
        return fragment;
    }

    /**
     * Returns 0 once onDestroy has released the adapter, so loops bounded by this count simply do
     * nothing after teardown.
     */
    public int getFragmentCount() {
        return pagerAdapter != null ? pagerAdapter.getCount() : 0;
    }

    @Override
    public GDInfo getGDInfo() {
        // Null until onCreate builds the presenter and again after onDestroy; callers such as
        // isCurrentTab and startProfileActivity fall back to non-guest or an empty name when it is
        // null.
        return presenter != null ? presenter.getGDInfo() : null;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    /**
     * A new filter is built on every call. The list mixes the app's own sync, delete, badge and
     * chat-room actions with the system download-complete action, which onReceiver handles apart
     * from the rest.
     */
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brabevel.oitalk.sync_notices");
        intentFilter.addAction("net.brabevel.oitalk.sync_schedules");
        intentFilter.addAction("net.brabevel.oitalk.sync_timeline");
        intentFilter.addAction("net.brabevel.oitalk.sync_messages");
        intentFilter.addAction("net.brabevel.oitalk.update_schedule");
        intentFilter.addAction("net.brabevel.oitalk.already_deleted_notice");
        intentFilter.addAction("net.brabevel.oitalk.already_deleted_schedule");
        intentFilter.addAction("net.brabevel.oitalk.already_deleted_timeline");
        intentFilter.addAction("net.brabevel.oitalk.reload");
        intentFilter.addAction("net.brabevel.oitalk.update_badge");
        intentFilter.addAction("net.brabevel.oitalk.update_group_chatroom_lastmsg");
        intentFilter.addAction("net.brabevel.oitalk.update_group_chatroom_unread");
        intentFilter.addAction("net.brabevel.oitalk.refresh_group_chatroom");
        intentFilter.addAction("net.brabevel.oitalk.remove_chatroom");
        intentFilter.addAction("net.brabevel.oitalk.set_bomb_group_chatroom");
        intentFilter.addAction("net.brabevel.oitalk.add_group_chatroom");
        intentFilter.addAction("net.brabevel.oitalk.sync_group_chatroom");
        intentFilter.addAction("net.brabevel.oitalk.update_group_badge");
        intentFilter.addAction("net.brabevel.oitalk.group_badge_sync");
        // The platform DownloadManager broadcasts this when a download it manages finishes.
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        return intentFilter;
    }

    @Override
    public void initActionBar() {
    }

    /**
     * Order matters. The floating menu is wired first, pages next, then tabs, which hide any tab
     * without a page, and the current item is selected last. A local tabPos of 0 fills both the
     * default-position argument of setupViewPager and the tab-type argument of initTabs.
     */
    @Override
    public void initView(Group _group, int pageLimit, boolean oiphoneShown, boolean admin, boolean newsMode, boolean departmentAdmin, int defaultTabPos) {
        this.viewPager = (CustomTouchViewPager) findViewById(R.id.pager);
        // The adapter is built on the support fragment manager. removeFragmentsInBackground later
        // detaches pages through that same manager.
        this.pagerAdapter = new OrganizationFragmentPagerAdapter(this, getSupportFragmentManager());
        this.tabContainer = findViewById(R.id.v_btm_tab_container);

        int tabPos = 0;

        // Kept in a field because initViewPager rewires the same menu view after a rebuild, when
        // it no longer has the view lookup at hand.
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) findViewById(R.id.iv_add);

        this.floatingMenu = floatingActionMenu;

        initFloatingMenu(floatingActionMenu, handler, admin, oiphoneShown);

        setupViewPager(viewPager, pagerAdapter, _group._id, _group.getName(), pageLimit, admin, newsMode, departmentAdmin, getTabType(admin, newsMode, departmentAdmin), tabPos);
        // The tabs come after the pages, so that the tabs without a page are hidden.
        initTabs(viewPager, tabContainer, admin, newsMode, departmentAdmin, tabPos);

        // The page is selected only after the adapter is attached, so that the position maps to an
        // existing page. Tabs.findPos turns the tab id into a pager position that depends on
        // newsMode; a tab without a page falls to the first page, whose tab is then selected.
        viewPager.setCurrentItem(findPageIndex(Tabs.findPos(defaultTabPos, newsMode)));
        // The position is read back from the pager instead of reusing the requested tab. If the
        // requested tab had no page and the pager fell back to its first page, Tabs records the
        // page actually shown.
        Tabs.setPosition(pagerAdapter.getPosition(viewPager.getCurrentItem()));
    }

    @Override
    public void initViewPager(Group _group, int pageLimit, boolean oiphoneShown, boolean admin, boolean newsMode, boolean departmentAdmin, int defaultTabPos) {
        // Read before anything is torn down: it is the number of adapter entries the UI-thread
        // callback has to remove before new pages go in. With no adapter, that is before initView,
        // the method does nothing.
        int oldCount = pagerAdapter != null ? pagerAdapter.getCount() : 0;

        // The local copy pins the adapter for the background removal. The UI-thread part then
        // refers to the field, which is the same object unless onDestroy has cleared it.
        final OrganizationFragmentPagerAdapter pagerAdapter = this.pagerAdapter;

        if (pagerAdapter != null) {
            if (viewPager != null) {
                // The pager is detached before its pages are removed from the fragment manager, so
                // it never tries to lay out a page that is going away.
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
            }

            removeFragmentsInBackground(getSupportFragmentManager(), pagerAdapter, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    // The removal callback runs on the background thread, while the adapter, pager
                    // and views must only be touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An open floating menu is closed first, since its listeners are
                            // replaced by the initFloatingMenu call below.
                            if (GroupFAMenu.isOpenedFAMenu()) {
                                GroupFAMenu.closeFAMenu(false);
                            }

                            // Each pass removes the first page left, whatever its position.
                            for (int i = 0; i < oldCount; i++) {
                                GroupMainActivity.this.pagerAdapter.removeFragment(GroupMainActivity.this.pagerAdapter.getPosition(0));
                            }

                            // The offscreen limit here is 3 for an admin, 5 for a non-admin
                            // department admin and 4 otherwise; newsMode does not enter into it.
                            // The default position argument is 0.
                            setupViewPager(viewPager, GroupMainActivity.this.pagerAdapter, _group._id, _group.getName(), pageLimit, admin, newsMode, departmentAdmin, !admin ? (departmentAdmin ? 5 : 4) : 3, 0);
                            initTabs(GroupMainActivity.this.viewPager, tabContainer, admin, newsMode, departmentAdmin, 0);
                            // Re-run because initTabs and the rebuilt pages replaced the state its
                            // click and toggle listeners read from Tabs.
                            initFloatingMenu(floatingMenu, handler, admin, oiphoneShown);

                            viewPager.setCurrentItem(findPageIndex(Tabs.findPos(defaultTabPos, newsMode)));
                            // As in initView, the position is read back from the pager's actual
                            // item after selection, so a fallback to the first page is what Tabs
                            // records.
                            Tabs.setPosition(GroupMainActivity.this.pagerAdapter.getPosition(viewPager.getCurrentItem()));

                            int curPos = Tabs.getPosition();
                            // The action bar is restored from the newly selected page right away,
                            // because onPageSelected may not fire when the selected index does not
                            // change.
                            BaseFragment f = findFragment(curPos);
                            if (f != null && f.getToolbar() != null) {
                                setSupportActionBar(f.getToolbar());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean isCurrentTab(int tab) {
        // Without group info, the tab's position is computed as for a non-guest.
        return Tabs.getPosition() == Tabs.findPos(tab, getGDInfo() != null ? getGDInfo().isGuest() : false);
    }

    @Override
    public boolean isExistGroupUser(String groupId, String accountId) {
        return presenter != null ? presenter.isExistGroupUser(groupId, accountId) : false;
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        startMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 900 goes to the base permission activity. Every other result goes to the
        // presenter, and it is dropped if the presenter has already been released.
        if (requestCode != 900) {
            if (presenter == null) {
                return;
            }

            presenter.activityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAppBarInitViewDone() {
        // Called once a page finishes building its app bar. If the page now shown has a toolbar,
        // it becomes the action bar, covering pages whose toolbar was not ready when
        // onPageSelected ran.
        BaseFragment f = findFragment(Tabs.getPosition());
        if (f != null && f.getToolbar() != null) {
            setSupportActionBar(f.getToolbar());
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open floating menu; only when it is closed does back
        // leave for MainActivity.
        if (GroupFAMenu.isOpenedFAMenu()) {
            GroupFAMenu.closeFAMenu(true);
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        setTheme(R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organization_info_slide);

        // The activity passes itself both as context and as the contract view, then hands the
        // launch intent to the presenter.
        this.presenter = new GroupMainPresenter(this, this);
        this.presenter.init(getIntent());
        // Assigned after presenter.init. That still works, because the margin is only read when
        // the pager's scroll state changes.
        this.pageMargin = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
    }

    @Override
    protected void onDestroy() {
        // Tabs and GroupFAMenu keep their state outside this instance, so they are uninitialised
        // here to drop their references to this activity's views and listeners.
        super.onDestroy();

        GroupFAMenu.uninit();
        Tabs.uninit();

        if (viewPager != null) {
            this.viewPager.removeAllViews();
        }

        if (pagerAdapter != null) {
            // Entries are removed by index while counting up to the original size; afterwards the
            // field is cleared, so findFragment and getFragmentCount report nothing.
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                pagerAdapter.removeFragment(i);
            }
        }
        this.pagerAdapter = null;

        this.viewPager = null;
        this.tabContainer = null;
        this.floatingMenu = null;

        // Pending badge syncs are removed before the handler is cleared, so no queued message runs
        // against a torn-down screen; onSyncBadges checks the handler for null and stops posting
        // after this.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Clearing the handler also makes getHandler return null to any caller after destroy.
        this.handler = null;

        if (presenter != null) {
            // The presenter is told to detach before the field is cleared; every forwarding method
            // then sees null and returns.
            presenter.onDetachView();
        }
        presenter = null;
    }

    @Override
    public void onFragmentReceiver(Intent intent, int pos) {
        // Broadcasts meant for one page are dropped silently when no page sits at that position,
        // as for a tab hidden in news mode.
        BaseFragment f = findFragment(pos);
        if (f == null) {
            return;
        }
        f.onReceiver(intent);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent, int pos) {
        // The page gets the result through its own onActivityResult, as if it had started the
        // request itself.
        Fragment f = findFragment(pos);
        if (f == null) {
            return;
        }
        f.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onGetGroupUsers(String groupUserId, List<String> groupUserIds) {
        if (presenter == null) {
            return;
        }
        this.presenter.getGroupUsers(groupUserId, groupUserIds);
    }

    @Override
    public void onMenuClick(int menuId) {
        if (presenter == null) {
            return;
        }

        presenter.clickAppBarMenu(menuId);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (presenter != null) {
            presenter.init(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onReceiver(Intent intent) {
        // Once the presenter is gone, every broadcast is reported as consumed without being looked
        // at.
        if (presenter == null) {
            return true;
        }

        // The base activity gets the broadcast first. Only what it does not consume is handled
        // here, and true is returned either way.
        boolean consumed = super.onReceiver(intent);
        if (!consumed) {
            // Download-complete broadcasts are kept away from the presenter; all other unconsumed
            // actions go to presenter.onReceiver.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                findFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
            } else {
                presenter.onReceiver(intent);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.trace("### GroupMainActivity onResume {");
        if (presenter != null) {
            presenter.onResuming();
        }
        Debug.trace("### GroupMainActivity onResume }");
    }

    @Override
    public void onSyncBadges() {
        // Both the presenter and the handler are cleared in onDestroy, so either being null means
        // the screen is gone and no sync is queued.
        if (presenter == null || handler == null) {
            return;
        }

        // Debounce: each request cancels the pending one and starts a new 500 ms wait. Calls at 0,
        // 200 and 400 ms therefore produce a single presenter.syncBadges at about 900 ms.
        handler.removeMessages(SYNC_BADGES_MSG);
        handler.sendEmptyMessageDelayed(SYNC_BADGES_MSG, 500L);
    }

    @Override
    public void openFile(_File _file) {
        if (presenter == null) {
            return;
        }

        presenter.openFile(_file);
    }

    @Override
    public void setPresenter(GroupMainContract.Presenter presenter) {
    }

    /**
     * Reports the user's choice to the callback as a DialogInterface button code; a null callback
     * means the dialog is shown and the answer ignored.
     */
    public void showConfirmDownloadFileDlg(String filename, final Callbacks.Callback1 _doneCallback) {
        String message = getString(R.string.file_download_first) + filename + getString(R.string.file_download_last);
        MessageBox.showConfirmMessage(this, getString(R.string.file_download), message, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {
                // Back is reported as BUTTON_NEGATIVE, so callers treat dismissing the dialog the
                // same as pressing cancel.
                if (_doneCallback != null) {
                    _doneCallback.onDone(DialogInterface.BUTTON_NEGATIVE);
                }
            }

            @Override
            public void onClick(int whichType, int whichButton) {
                if (_doneCallback != null) {
                    _doneCallback.onDone(whichButton);
                }
            }
        });
    }

    @Override
    public void showConfirmFileDownloadDlg(final _File _file) {
        // Unlike showConfirmDownloadFileDlg, this version acts on the answer itself: only the
        // positive button starts a DownloadFileFromURL task for the file, and back does nothing.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.file_download_first) + _file.name + getString(R.string.file_download_last);
                MessageBox.showConfirmMessage(GroupMainActivity.this, getString(R.string.file_download), message, new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onClick(int whichType, int whichButton) {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            new DownloadFileFromURL(GroupMainActivity.this, _file).execute();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showErrorBox(final int place) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 marks an unknown code. Resource ids are positive, so only codes -100 to -103
                // show a message and any other code shows nothing.
                int resId = -1;

                switch (place) {
                    case -100:
                        resId = R.string.not_write;
                        break;
                    case -101:
                        resId = R.string.fail_write_permission;
                        break;
                    case -102:
                        resId = R.string.label_not_exist_department_sub;
                        break;

                    case -103:
                        resId = R.string.label_org_policy;
                        break;
                }

                if (resId > -1) {
                    showErrorBox(getString(resId));
                }
            }
        });
    }

    @Override
    public void showFileDownloading(final String filename) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorBox(String.format(getString(R.string.label_file_downloading), filename));
            }
        });
    }

    @Override
    public void showSharedListDlg(final Notice notice, final Timeline timeline, final Board board, final String category) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showShareListDlg(GroupMainActivity.this, notice, timeline, board, category);
            }
        });
    }

    @Override
    public void startChatActivity(final String groupId, final String groupName, final String roomId, final List<String> members, final boolean liveChat, final boolean pushAlert, final boolean party) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Live chat opens LiveChatActivity and carries only the caller and the first
                // member as receiver, so members must hold at least one entry. Regular chat opens
                // ChatActivityV2 with the room, the full member list and flags.
                Intent intent = new Intent(GroupMainActivity.this, !liveChat ? ChatActivityV2.class : LiveChatActivity.class);
                intent.putExtra("group_id", groupId);

                int flags = 0;
                if (!liveChat) {
                    if (!TextUtils.isEmpty(groupName)) {
                        intent.putExtra("group_name", groupName);
                    }
                    intent.putExtra("room_id", roomId);
                    // The list is cast to ArrayList for the extra, so callers must pass an
                    // ArrayList; any other List type throws ClassCastException.
                    intent.putStringArrayListExtra("members", (ArrayList<String>) members);
                    intent.putExtra("push_alert", pushAlert);
                    intent.putExtra("party", party);
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                } else {
                    // Live chat is the only branch that adds NEW_TASK, and it sends an empty group
                    // URL with the current account as caller.
                    intent.putExtra("group_url", "");
                    intent.putExtra("caller_id", App.getAccountId());
                    intent.putExtra("receiver_id", members.get(0));
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
                intent.addFlags(flags);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startChatroomRenameActivity(final String groupId, final String groupName, final String roomId, final List<String> members, final boolean pushAlert, final boolean party, final String title) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, ChatRoomRenameActivity.class);
                intent.putExtra("group_id", groupId);

                int flags = 0;
                // The group name extra is left out when empty, so the rename screen sees it as
                // absent rather than blank. The members list carries the same ArrayList
                // requirement as startChatActivity.
                if (!TextUtils.isEmpty(groupName)) {
                    intent.putExtra("group_name", groupName);
                }
                intent.putExtra("room_id", roomId);
                intent.putStringArrayListExtra("members", (ArrayList<String>) members);
                intent.putExtra("push_alert", pushAlert);
                intent.putExtra("party", party);
                intent.putExtra("title", title);

                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                intent.addFlags(flags);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startFidoActivity() {

    }

    @Override
    public void startGroupChartActivity(final String groupId, final String groupName, final String groupUserId, final boolean admin, final boolean departmentAdmin, final int shownOrg, final int totalGroupUserCount) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // shownOrg values 1 and 2 select the expandable chart; any other value opens the
                // plain chart. The value itself is sent as a string extra.
                Intent intent = new Intent(GroupMainActivity.this, shownOrg == 1 || shownOrg == 2 ? OrganiChartExpandableActivity.class : OrganizationChartActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("admin", admin);
                intent.putExtra("department_admin", departmentAdmin);
                intent.putExtra("group_user_id", groupUserId);
                intent.putExtra("shown_org", String.valueOf(shownOrg));
                intent.putExtra("total_member_count", totalGroupUserCount);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startGroupNewsActivity(final String groupId, final String groupName) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, GroupNewsActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startGroupOitalkPhoneActivity(final String groupId, final String groupName, final String groupUserId, final int shownOrg, final int remainingSeconds, final Class<?> clazz, final int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, clazz);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_user_id", groupUserId);
                intent.putExtra("shown_org", String.valueOf(shownOrg));
                intent.putExtra("group_user_remaining_sec", remainingSeconds);
                intent.putExtra("oicall_extra", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A positive request code starts the screen for a result, which comes back through
                // onActivityResult to the presenter; zero or a negative code starts it without
                // one.
                if (requestCode > 0) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void startGroupSettingsActivity(String groupId, String groupName, String groupUserId, boolean admin) {
        return;
    }

    @Override
    public void startGroupUserListActivity(final String groupId, final String groupName, final int shownOrg, final int position, final boolean inviteLiveChat, final int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is launched when no page sits at the given position. The invitation
                // result always comes back through onActivityResult.
                BaseFragment f = findFragment(position);
                if (f == null) {
                    return;
                }

                // Same shownOrg rule as the chart: 1 or 2 opens the expandable invitation screen,
                // and any other value opens the plain one.
                Intent intent = new Intent(GroupMainActivity.this, shownOrg == 1 || shownOrg == 2 ? OrganiChatExpandableActivity.class : OrgChatInvitationActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("invite_livechat", inviteLiveChat);
                intent.putExtra("shown_org", Integer.toString(shownOrg));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void startImportantNoticeListActivity(final String groupId, final String groupName, final String cateogry, final String keyword, final boolean notUseNorCateogry, final boolean admin) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, OrgImportantBoardListActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("board_type", 0);
                // select_all is true only for a null category. A non-null category that
                // isEmptyText accepts as empty gives select_all false and no category_id extra.
                intent.putExtra("select_all", cateogry == null);
                if (!isEmptyText(cateogry)) {
                    intent.putExtra("category_id", cateogry);
                }
                intent.putExtra("keyword", keyword);
                intent.putExtra("not_use_nor_category", notUseNorCateogry);
                intent.putExtra("admin", admin);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startImportantTimelineListActivity(final String groupId, final int boardType, final boolean admin, final String keyword) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, OrgImportantBoardListActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_type", boardType);
                intent.putExtra("admin", admin);
                intent.putExtra("keyword", keyword);
                // Unlike the notice list, the timeline list always asks for every category and
                // carries no group name.
                intent.putExtra("select_all", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startIndividualDetailMessage(final String groupId, final String boardId, final String threadId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, OrgMessageDetailActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_id", boardId);
                intent.putExtra("message_id", threadId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startMapDetailsActivity(final String groupId, final _Map map) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showTermsOfLocationBasedService(GroupMainActivity.this, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int whichButton, Object data) {
                        // The map opens only when the location-terms dialog reports button 0; any
                        // other answer leaves the user on this screen.
                        if (whichButton == 0) {
                            Intent intent = new Intent(GroupMainActivity.this, MapDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The map travels inside a Bundle under "data", next to mode 0,
                            // instead of as a direct extra.
                            bundle.putSerializable("map", map);
                            bundle.putInt("mode", 0);
                            intent.putExtra("group_id", groupId);
                            intent.putExtra("data", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void startModifyBoardActivity(final String groupId, final String groupName, final String boardId, final String notice_cat_id, final String boardType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, BaseEditBoardActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("_id", boardId);
                intent.putExtra("board_type", boardType);
                intent.putExtra("group_name", groupName);
                // Edit type 11 puts the shared edit screen into modify mode for an existing board,
                // whose id goes under "_id"; the category is sent only when non-empty.
                intent.putExtra("edit_type", 11);
                if (!TextUtils.isEmpty(notice_cat_id)) {
                    intent.putExtra("category_id", notice_cat_id);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startNoticeBoardDetailActivity(final String groupId, final String boardId, final String category, final boolean refresh) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, NoticeArticleDetailActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_id", boardId);
                // The category is sent under the "tran_id" key. refresh adds "replyon" set to
                // "on", and leaving it out sends no reply flag at all.
                intent.putExtra("tran_id", category);
                if (refresh) {
                    intent.putExtra("replyon", "on");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startOiphoneGuideActivity(final String groupId, final String groupName, final String groupUserId, final int shownOrg) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent guidIntent = new Intent(GroupMainActivity.this, OiphoneGuideActivity.class);
                guidIntent.putExtra("group_id", groupId);
                guidIntent.putExtra("group_name", groupName);
                guidIntent.putExtra("group_user_id", groupUserId);
                guidIntent.putExtra("shown_org", String.valueOf(shownOrg));
                guidIntent.putExtra("returned_to_foreground", false);
                guidIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(guidIntent);
            }
        });
    }

    @Override
    public void startOpenFile(final File file, final String type) {
        // A null file is reported at once, on the caller's thread, with a toast and no viewer
        // intent.
        if (file == null) {
            showToastMessage(getString(R.string.err_msg_not_found_launch));
            return;
        }

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // This flag is set before control passes to an outside viewer app, which happens
                // on every path past the null check.
                App.setNotCheckingPassword(true);

                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                Uri uri;
                // From API 24 (Nougat), file Uris cannot be handed to other apps, so a content Uri
                // from FileUtil is used with a read grant. Older versions pass a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileUtil.getUriForFile(GroupMainActivity.this, file);
                } else {
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    uri = Uri.fromFile(file);
                }
                viewIntent.setDataAndType(uri, type);
                startActivity(viewIntent);
            }
        });
    }

    @Override
    public void startProfileActivity(final String groupId, final String accountId, final String groupUserId, final String name, final boolean userDeleted) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (userDeleted) {
                    // A deleted user gets a message instead of a profile. Without group info the
                    // message still shows, with an empty group name.
                    showGroupUserDeletedBox(getGDInfo() != null ? getGDInfo().getGroupName() : "");
                } else {
                    // The group profile screen is used only when the group info says this group
                    // uses group profiles; without group info the account profile screen opens.
                    boolean isGroupProfile = getGDInfo() != null ? getGDInfo().isGroupProfile(groupId) : false;
                    Intent intent = new Intent(GroupMainActivity.this, !isGroupProfile ? ProfileActivity.class : GroupUserProfileActivity.class);


                    intent.putExtra("group_id", groupId);
                    intent.putExtra("group_user_id", groupUserId);
                    intent.putExtra("account_id", accountId);
                    intent.putExtra("name", name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void startProgress(final int progressId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                int _progressId = progressId;
                // -1 means no progress is showing. Any other id is hidden before a new loading
                // progress is opened, so two never overlap.
                if (_progressId != -1) {
                    hideProgress(_progressId);
                }

                // The new progress id is kept in the presenter so it can be stopped later. With no
                // presenter, no new progress is shown.
                if (presenter != null) {
                    presenter.setProgressId(showProgress(getString(R.string.label_loading_comment), false));
                }
            }
        });
    }

    @Override
    public void startScheduleDetailActivity(final String groupId, final String boardId, final boolean bigFile) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, ScheduleArticleDetailActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_id", boardId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startTimelineDetailActivity(final String groupId, final String boardId, final boolean refresh) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, TimelineArticleDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_id", boardId);
                if (refresh) {
                    intent.putExtra("replyon", "on");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void startTimelineListActivity(String groupId, BoardItem boardItem) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void startUrlLinked(String url) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                App.setNotCheckingPassword(true);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    @Override
    public void startWriteNoticeActivity(final String groupId, final String groupName, final boolean admin, final boolean departmentAdmin, final String categoryId, final String boardType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, BaseEditBoardActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("board_type", boardType);
                intent.putExtra("group_name", groupName);
                intent.putExtra("admin", admin);
                intent.putExtra("department_admin", departmentAdmin);
                if (!TextUtils.isEmpty(categoryId)) {
                    intent.putExtra("category_id", categoryId);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void startWriteScheduleActivity(final String groupId, final String groupName, final boolean admin, final boolean departmentAdmin, final boolean calendarSchedule, final long dateTime) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, BaseEditBoardActivity.class);
                intent.putExtra("group_id", groupId);
                // Schedule writing always uses board type "S". is_alone and date_time tell the
                // edit screen whether it was opened from the calendar and for which time.
                intent.putExtra("board_type", "S");
                intent.putExtra("group_name", groupName);
                intent.putExtra("admin", admin);
                intent.putExtra("department_admin", departmentAdmin);
                intent.putExtra("is_alone", calendarSchedule);
                intent.putExtra("date_time", dateTime);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startWriteTimelineActivity(final String groupId, final String groupName, final String boardId, final String boardType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupMainActivity.this, BaseEditBoardActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("board_id", boardId);
                intent.putExtra("board_type", boardType);
                startActivity(intent);
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        // Runs on the calling thread, unlike most view methods here, which switch to the main
        // thread first.
        hideProgress(progressId);
    }

    @Override
    public void tabSelected(boolean admin, boolean newsMode, boolean departmentAdmin, final int tab) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab id becomes a position through newsMode, then a pager index; a tab
                // without a page leads to the first page.
                int pos = Tabs.findPos(tab, newsMode);

                if (viewPager != null) {
                    viewPager.setCurrentItem(findPageIndex(pos));
                }
            }
        });
    }

    @Override
    public void toggleFAMenu() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the menu when closed and closes it when open, using GroupFAMenu's own
                // record of its state.
                if (!GroupFAMenu.isOpenedFAMenu()) {
                    GroupFAMenu.openFAMenu();
                } else {
                    GroupFAMenu.closeFAMenu(true);
                }
            }
        });
    }

    @Override
    public void updateBadgeUi(final int content_badgeCount, final int schedule_badgeCount, final int notice_badgeCount, final int comment_badgeCount, final int timeline_badgeCount, final int popup_badgeCount, final boolean newsMode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Tabs 0 to 4 get their own counts, with newsMode telling Tabs which tab layout
                // applies.
                Tabs.setBadgeCount(0, content_badgeCount, newsMode);
                Tabs.setBadgeCount(1, schedule_badgeCount, newsMode);
                Tabs.setBadgeCount(2, notice_badgeCount, newsMode);
                Tabs.setBadgeCount(3, comment_badgeCount, newsMode);
                Tabs.setBadgeCount(4, timeline_badgeCount, newsMode);

                // Unlike the tab counts, the popup count goes to every page under key 10003. Each
                // page is fetched by adapter index, and getFragmentCount returns 0 once the
                // adapter is released.
                int count = getFragmentCount();
                for (int i = 0; i < count; i++) {
                    BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(i);
                    if (fragment != null) {
                        fragment.setBadgeCount(10003, popup_badgeCount);
                    }
                }
            }
        });
    }

    @Override
    public void updateFragments() {
        int count = getFragmentCount();
        for (int i = 0; i < count; i++) {
            // Each page is cast to GroupChildFragment, so every page in the adapter must be one.
            // Each gets updateNotify, in adapter order.
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(i);
            if (fragment != null) {
                ((GroupChildFragment) fragment).updateNotify();
            }
        }
    }

    @Override
    public void updateGroupUserCount(int count) {
        Intent intent = new Intent("net.brabevel.oitalk.update_total_group_user_count");
        // The count is sent as a string extra under "totalGroupuserCount" to whichever screens
        // listen for this action.
        intent.putExtra("totalGroupuserCount", Integer.toString(count));
        sendBroadcast(intent);
    }

    @Override
    public void updateProgressBar(final int progressId, final int users, final int admins, final int useAlone, final int total, final String sec) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Rough estimate of the waiting time in seconds, at least 5
                int sum = users + admins + useAlone;
                // Two seconds are added per full thousand of the combined user count; below 1000
                // nothing is added.
                int secParCount = sum >= 1000 ? (sum / 1000) * 2 : 0;
                double secParPerson = !isEmptyText(sec) ? 4.5 : 2;

                // total is divided by 1000 in integers before the rate applies. Example: users
                // 1500, admins 300, useAlone 200 and a non-empty sec give 4 + (int)(2 * 4.5) = 13
                // for total 2500; with total 800 and sum 800 the result is 0, raised to 5.
                int totalSeconds = secParCount + (int) (((double) (total / 1000)) * secParPerson);
                if (totalSeconds < 5) {
                    totalSeconds = 5;
                }

                String message = String.format(getString(R.string.msg_wait_sync_group_users), Integer.toString(totalSeconds));
                // A progress is opened only when none is showing and total exceeds 200. An
                // existing one just gets the new text, and with no progress and 200 or fewer users
                // nothing is shown.
                if (progressId == -1 && total > 200) {
                    if (presenter != null) {
                        presenter.setProgressId(showProgress(message, false));
                    }
                } else if (progressId != -1) {
                    setProgressMessage(progressId, message);
                }
            }
        });
    }

    @Override
    public void updateUi(final boolean _secretPushCheck) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The secure-push notice waits until GroupFAMenu reports that its toggle has
                // finished, so it comes after the menu change.
                GroupFAMenu.toggle(checkGuestTab(), new Callbacks.Callback1() {
                    @Override
                    public void onDone(int data) {
                        if (_secretPushCheck) {
                            showSecPushBox();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void writeArticle(int tab, int subFAMenuId, boolean newsMode) {
        int position = Tabs.findPos(tab, newsMode);
        BaseFragment fragment = findFragment(position);
        if (fragment == null) {
            return;
        }

        // Only tab 1 acts here, and only when its page is a ScheduleFragment; the sub-menu id is
        // passed on, or -1 when none was chosen. Other tabs do nothing.
        if (tab == 1) {
            if (!(fragment instanceof ScheduleFragment)) {
                return;
            }
            ScheduleFragment scheduleFragment = (ScheduleFragment) fragment;
            scheduleFragment.clickWriteButton(subFAMenuId);
        }
    }

    @Override
    public void writeArticle(int tab, boolean newsMode) {
        // -1 stands for no sub-menu item, for callers that write without choosing one.
        writeArticle(tab, -1, newsMode);
    }
}
