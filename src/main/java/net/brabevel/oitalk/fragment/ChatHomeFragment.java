/*
 * Hosts the main chat screen: a collapsing app bar with toolbar buttons, a two-tab TabLayout
 * (contacts and chat rooms) and a non-swipeable view pager that holds one list fragment per tab.
 * Tab selection drives the pager, and the pager drives the tab indicator through a page-change
 * listener. The last chosen tab is saved in PreferenceUtil, and that saved value decides the
 * pager's page order and starting page. App-bar offset changes switch pull-to-refresh on each page
 * on or off. Badge broadcasts update the chat tab's count, and returning to the foreground
 * refreshes account data on a background thread.
 */
package net.brabevel.oitalk.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainContract;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.MainFragmentPagerAdapter;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.AccountWorker;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.chat.ChatroomListFragment;
import net.brabevel.oitalk.contact.ContactListFragment;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class ChatHomeFragment extends BaseFragmentV2
{

    /**
     * Tab identity stored as each tab's tag; its name() text is what gets saved to preferences and
     * matched by findTabByName.
     */
    public enum ChatTabType { CONTACT, CHAT }

    /**
     * Menu badge dot, looked up inside the QR-scan button's view rather than the menu button's.
     */
    private View menuBadgePoint;
    private TextView titleView;
    private FrameLayout driveButton; // 드라이브
    private FrameLayout oicallButton; // 오아이콜
    private FrameLayout qrCodeScanButton; // QR 코드 touch
    private FrameLayout menuButton; // 메뉴
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    /**
     * Holds one page per tab; paging by swipe is disabled, so pages change only through
     * setCurrentItem.
     */
    private CustomViewPagerV2 viewPager;
    private TabLayout tabLayout;
    private MainFragmentPagerAdapter pagerAdapter;

    private int tabIndexOffset = 0;
    /**
     * -1 means not measured yet; the first offset callback caches the app bar's total scroll range
     * here.
     */
    private int totalScrollRange = -1;
    /**
     * Written by the offset listener and read by the drag callback in initView, so both see the
     * same expanded state.
     */
    private boolean expanded = true;
    private boolean pendingFlag = false;

    /**
     * Always applies the state without animation, whatever animate is; a null app bar (before
     * initView) is ignored.
     */
    private void setAppBarExpanded(boolean expanded, boolean animate) {
        if (appBarLayout == null)
            return;
        appBarLayout.setExpanded(expanded, false);
    }

    /**
     * Bolds and marks selected the tab whose tag matches selectedTab, and resets every other tab;
     * tabs without a custom view are skipped.
     */
    private void updateTabStyles(TabLayout.Tab selectedTab) {
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null)
                continue;
            View customView = tab.getCustomView();
            if (customView == null)
                continue;
            TextView tvLabel = customView.findViewById(R.id.tv_label);
            if (isSameTab(tab, selectedTab)) {
                tvLabel.setTypeface(null, Typeface.BOLD);
                customView.setSelected(true);
            } else {
                tvLabel.setTypeface(null, Typeface.NORMAL);
                customView.setSelected(false);
            }
        }
    }

    /**
     * Builds one tab from layout_tab_item, labels it in bold, places its badge and tags it with
     * tabType so isSameTab, setBadge and findTabByName can identify it later.
     */
    private TabLayout.Tab addChatTab(TabLayout tabLayout, int labelStringId, boolean selected, ChatTabType tabType) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tvLabel = customView.findViewById(R.id.tv_label);
            if (tvLabel != null) {
                tvLabel.setText(labelStringId);
                tvLabel.setTypeface(null, Typeface.BOLD);
            }
            ConstraintSet constraintSet = new ConstraintSet();
            // The cast assumes the root of layout_tab_item is a ConstraintLayout; the constraint
            // set is cloned from it so only the badge constraint changes.
            ConstraintLayout constraintLayout = (ConstraintLayout)customView;
            constraintSet.clone(constraintLayout);
            Rect rect = new Rect();
            String text = tvLabel.getText().toString();
            tvLabel.getPaint().getTextBounds(text, 0, text.length(), rect);
            // place the badge on a circle around the label, sized by the label's text bounds
            int radius = rect.width() / 2 + rect.height() / 3;
            // The angle is in degrees clockwise from the top, so 75 puts the badge up and to the
            // right of the label. For a label 60 px wide and 30 px tall, the radius is 30 + 10 =
            // 40 px.
            constraintSet.constrainCircle(R.id.tv_badge, R.id.tv_label, radius, 75);
            constraintSet.applyTo(constraintLayout);
        }
        if (selected)
        {
            tab.select();
        }
        // The tag must be set, because tabs with a null or non-ChatTabType tag never match in
        // isSameTab.
        tab.setTag(tabType);
        tabLayout.addTab(tab);
        return tab;
    }

    /**
     * Rebuilds the tab strip with contacts first and selected, then chat, and styles them so the
     * contacts label starts highlighted.
     */
    private void setupTabs(@NonNull TabLayout tabLayout) {
        tabLayout.removeAllTabs();
		// 연락처 near
		TabLayout.Tab tab = addChatTab(tabLayout, R.string.label_contact, true, ChatTabType.CONTACT);
		// 채팅 near
		addChatTab(tabLayout, R.string.label_chat, false, ChatTabType.CHAT);

        updateTabStyles(tab);
    }

    /**
     * Compares by tag rather than by object, so a tab found again by index still matches; untagged
     * tabs never compare equal.
     */
    private boolean isSameTab(@NonNull TabLayout.Tab tab, @NonNull TabLayout.Tab otherTab) {
        ChatTabType tabTag1 = null;
        if (tab.getTag() instanceof ChatTabType)
            tabTag1 = (ChatTabType)tab.getTag();
        ChatTabType tabTag2 = null;
        if (otherTab.getTag() instanceof ChatTabType)
            tabTag2 = (ChatTabType)otherTab.getTag();
        if (tabTag1 == null || tabTag2 == null)
            return false;
        return isSameTabType(tabTag1, tabTag2);
    }

    private boolean isSameTabType(ChatTabType tabType1, ChatTabType tabType2) {
        if (tabType1 == null || tabType2 == null)
            return false;
        return tabType1.equals(tabType2);
    }

    /**
     * Factory that passes the caller's arguments (for example set_chat_tab) and the presenter
     * before the view is created.
     */
    public static ChatHomeFragment newInstance(Bundle bundle, BasePresenter presenter) {
        ChatHomeFragment fragment = new ChatHomeFragment();
        fragment.setArguments(bundle);
        fragment.setPresenter(presenter);
        return fragment;
    }

    /**
     * Matches the lowercased enum name against name as given, so "chat" finds the CHAT tab but
     * "CHAT" does not; returns null when there is no tab layout or name is empty.
     */
    private TabLayout.Tab findTabByName(@Nullable String name) {
        if (tabLayout == null || Utils.isEmpty(name))
            return null;
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab.getTag() != null && ChatTabType.class.cast(tab.getTag()).toString().toLowerCase().equals(name))
                return tab;
        }
        return null;
    }

    /**
     * Returns the position of the tab whose tag matches otherTab, or -1 if none matches; tabs
     * without a custom view are never counted as matches.
     */
    private int indexOfTab(TabLayout.Tab otherTab) {
        int result = -1;
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tab.getCustomView() == null)
                continue;
            if (isSameTab(tab, otherTab)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns 0 when no tab layout exists yet, which keeps loops over tabs safe before initView.
     */
    private int getTabCount() {
        if (tabLayout == null)
            return 0;
        return tabLayout.getTabCount();
    }

    /**
     * Tabs are built before the listener is added, so their initial selection does not trigger the
     * preference write or page change below.
     */
    private void setTabLayout(@NonNull TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        setupTabs(this.tabLayout);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyles(tab);
                // The floating button is updated only while this fragment is the activity's
                // current screen.
                if (isCurrentChatHome())
                    toggleFloatingActionMenu();
				// Saves the enum name (for example "CHAT"), and falls back to CONTACT for an
				// untagged tab; setupViewPager and onCreateView read this value back.
				String tabName = tab.getTag() != null ? tab.getTag().toString() : ChatHomeFragment.ChatTabType.CONTACT.toString();
				PreferenceUtil.getInstance().setChatHomeTab(tabName);
                if (viewPager != null)
                    viewPager.setCurrentItem(tab.getPosition());
                onTabChanged(tab);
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
     * Finds the toolbar's custom controls, routes their clicks to onClick, sets the title to the
     * app name and swaps the menu icon for the settings icon at its own size.
     */
    private void initToolbarViews(@NonNull Toolbar toolbar) {
        View customView = toolbar.findViewById(R.id.toolbar_custom_view);
        titleView = customView.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        driveButton = customView.findViewById(R.id.btn_drive); // 드라이브
        driveButton.setOnClickListener(ChatHomeFragment.this);
        oicallButton = customView.findViewById(R.id.btn_oicall); // 오아이콜
        oicallButton.setOnClickListener(ChatHomeFragment.this);
        qrCodeScanButton = customView.findViewById(R.id.btn_qr_code_scan); // QR 코드 touch
        qrCodeScanButton.setOnClickListener(ChatHomeFragment.this);
		menuBadgePoint = qrCodeScanButton.findViewById(R.id.v_menu_badge_point);
        menuButton = customView.findViewById(R.id.btn_menu); // 메뉴
        menuButton.setOnClickListener(ChatHomeFragment.this);
        titleView.setText(titleView.getContext().getString(R.string.app_name));
		View iconView = menuButton.findViewById(R.id.v_icon);
		iconView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.icon_settings_w);
		iconView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.icon_settings_h);
		iconView.setBackgroundResource(R.drawable.icon_settings);
    }

    /**
     * Fills the pager with the contact and chat room list fragments. The saved tab decides which
     * of the two add sequences is used, and the pager is wired back to tabLayout.
     */
    private void setupViewPager(@NonNull CustomViewPagerV2 viewPager, TabLayout tabLayout, int pageMargin) {
        this.viewPager = viewPager;
        String tabTag = PreferenceUtil.getInstance().getChatHomeTab();
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager());
        int index = 0;
		if (ChatTabType.CONTACT.toString().equals(tabTag)) {
			// 연락처 near
			pagerAdapter.add(index++, ContactListFragment.newInstance());
			pagerAdapter.add(index, ChatroomListFragment.newInstance("000000010000010001000000", ""));
		} else {
			// 채팅 near
			pagerAdapter.add(ChatroomListFragment.newInstance("000000010000010001000000", ""));
			pagerAdapter.add(index, ContactListFragment.newInstance());
		}

        pagerAdapter.notifyDataSetChanged();
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setSaveFromParentEnabled(false);
        // Keeps every page alive off screen (two with the current tabs), so switching tabs does
        // not recreate the list fragments.
        this.viewPager.setOffscreenPageLimit(getTabCount());
        this.viewPager.setPagingEnabled(false);
        // TabLayoutOnPageChangeListener moves the tab indicator when the page changes
        // programmatically; the override also resets the page margin and closes the keyboard on
        // each scroll-state change.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (ChatHomeFragment.this.viewPager != null)
                    ChatHomeFragment.this.viewPager.setPageMargin(pageMargin);
				SoftKeyboard.close(ChatHomeFragment.this.viewPager);
			}
        });
    }

    /**
     * Shows the floating action button only when the current page is the chat room list.
     */
    private void toggleFloatingActionMenu() {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).showFloatingActionButton(isSelectedChatTab());
        }
    }

    private boolean isCurrentChatHome() {
        if (getParentActivity() instanceof MainActivity)
            return ((MainActivity)getParentActivity()).isCurrentChatHomeFragment();
        return false;
    }

    /**
     * verticalOffset is 0 when fully expanded and minus the scroll range when fully collapsed.
     * With a range of 200, an offset of -150 gives 50 (expanded) and -200 gives 0 (collapsed).
     * Each page's pull-to-refresh is then enabled exactly when the bar is expanded.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (totalScrollRange == -1) {
            totalScrollRange = appBarLayout.getTotalScrollRange();
        }
        expanded = verticalOffset + totalScrollRange > 0;
        int count = 0;
        if (pagerAdapter != null) {
            count = pagerAdapter.getCount();
        }
        BaseFragmentV2 fragment = null;
        for (int i = 0; i < count; i++) {
            fragment = findFragment(i);
            // Stops at the first page that is missing, so later pages keep their previous setting.
            if (fragment == null)
                break;
            if ((!expanded && fragment.isSwipeRefreshEnabled()) || (expanded && !fragment.isSwipeRefreshEnabled())) {
                fragment.setSwipeRefreshEnabled(expanded);
            }
        }
	}

    private static void onAccountsLoaded(boolean status, int statusCode) {
    }

    /**
     * Runs off the main thread (see sendUpdateAccounts); asks AccountWorker for the accounts whose
     * ids AccountDB stores under the current user, and skips the request when there are none.
     */
    private static void fetchAccounts() {
    	// list ids
        List ids = AccountDB.getInstance().getIds(MyAccount.getInstance().getId());
        if (ids.isEmpty())
			return;
        // The completion callback goes to onAccountsLoaded, which ignores the result.
        AccountWorker.getInstance().gets(new AccountWorker.Item(new AccountDatas("2", ids, ""),
				(status, statusCode) -> onAccountsLoaded(status, statusCode)));
    }

    private void onTabChanged(TabLayout.Tab tab) {
	}

    private void expandAppBar(boolean display) {
        setAppBarExpanded(display, true);
    }

    /**
     * Order matters: the tab layout is set up before setupViewPager, which reads getTabCount for
     * the offscreen limit and attaches its listener to tabLayout.
     */
    @Override
    public View initView(View rootView) {
        View statusBarView = rootView.findViewById(R.id.v_top);
        // Sizes the top spacer to the status bar height so the app bar starts below it.
        statusBarView.getLayoutParams().height = this.getStatusBarHeight();
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        collapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);
        toolbar = collapsingToolbarLayout.findViewById(R.id.toolbar);
        initToolbarViews(toolbar);
        setTabLayout(appBarLayout.findViewById(R.id.tab_layout));
        final CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Installs a new app-bar behavior only to add the drag callback below.
        final AppBarLayout.Behavior appBarLayoutBehavior = new AppBarLayout.Behavior();
        appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                int count = 0;
                if (pagerAdapter != null) {
                    count = pagerAdapter.getCount();
                }
                BaseFragmentV2 fragment = null;
                for (int i = 0; i < count; i++) {
                    fragment = findFragment(i);
                    if (fragment == null)
                        return false;
                    if (expanded && !fragment.isSwipeRefreshEnabled()) {
                        fragment.setSwipeRefreshEnabled(true);
                    }
                }
                return false;
            }
        });
        appBarLayoutParams.setBehavior(appBarLayoutBehavior);
        setupViewPager(rootView.findViewById(R.id.view_pager), tabLayout,
                getResources().getDimensionPixelSize(R.dimen.main_page_margin));
        return rootView;
    }

    /**
     * Decided by the fragment behind the selected tab, not by the tab's tag.
     */
    public boolean isSelectedChatTab() {
        Fragment fragment = getCurrentFragment();
        return fragment instanceof ChatroomListFragment;
    }

    /**
     * Routes the four toolbar buttons to the presenter, which is cast to MainPresenter; nothing
     * happens when no presenter is set, and other views go to the base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_drive: // 드라이브
                if (presenter != null)
                    ((MainPresenter) presenter).clickDrive();
                break;
            case R.id.btn_oicall: // 오아이콜
                if (presenter != null)
                    ((MainPresenter) presenter).clickOicall();
                break;
            case R.id.btn_qr_code_scan: // QR 코드 touch
                if (presenter != null)
                    ((MainPresenter) presenter).clickQrcode();
                break;
            case R.id.btn_menu: // 메뉴
                if (presenter != null)
                    ((MainPresenter) presenter).clickSettings();
                break;
            default: super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // The pager exists only after initView, so the starting page is chosen afterwards.
        View rootView = initView(inflater.inflate(R.layout.fragment_chat_home, container, false));
		// A true set_chat_tab argument opens page 1 (chat). Otherwise the saved tab picks page 0
		// for CONTACT or an empty value and page 1 for anything else; the pager listener then
		// moves the tab indicator to match.
		if (args != null && args.getBoolean("set_chat_tab", false)) {
			if (viewPager != null)
				viewPager.setCurrentItem(1);
		} else {
			String tabTag = PreferenceUtil.getInstance().getChatHomeTab();
			if (viewPager != null)
				viewPager.setCurrentItem(ChatTabType.CONTACT.toString().equals(tabTag) || Utils.isEmpty(tabTag) ? 0 : 1);
		}
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter's pages and detaches it from the pager before the base class
        // destroys the view.
        if (pagerAdapter != null)
            pagerAdapter.remove();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
        super.onPause();
    }

    /**
     * A chat-room sync broadcast is handled only by the chat room list page, and only while that
     * page is current, and its result is returned directly.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        BaseFragmentV2 fragment = getCurrentFragment();
		if ("net.brabevel.oitalk.sync_chat_room".equals(action) && fragment instanceof ChatroomListFragment) {
            return fragment.onReceiver(intent);
        }
        if ("net.brabevel.oitalk.update_badges".equals(action)) {
            // The chat tab badge is the badge count minus the unread total ChatroomDB reports for
            // the same key, and never below zero. For example, 12 - 5 shows 7, and 3 - 5 hides the
            // badge. The intent then still goes to the base class.
            int unread = BadgeManager.getInstance().getChatBadgeCount("000000010000010001000000");
            unread = unread - ChatroomDB.getInstance().getAptTotalUnread("000000010000010001000000");
            setBadge(ChatTabType.CHAT, unread > 0 ? unread : 0);
        }
        return super.onReceiver(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }
        // Shows the call button only when the presenter reports the feature enabled.
        if (presenter instanceof MainContract.Presenter) {
            if (oicallButton != null)
                oicallButton.setVisibility(((MainPresenter)presenter).isOicallEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forwards the event to the visible page and then refreshes accounts; does nothing if the
     * pager or that page is missing.
     */
    @Override
    public void onReturnedToForeground() {
        if (viewPager == null)
            return;
        BaseFragmentV2 fragment = findFragment(viewPager.getCurrentItem());
        if (fragment == null)
            return;
        fragment.onReturnedToForeground();
        sendUpdateAccounts();
    }

    /**
     * tabName must be the lowercased enum name (see findTabByName). Selecting the tab fires the
     * tab listener, which saves it and changes the page.
     */
    public void onSelectedTabChanged(String tabName) {
        if (tabLayout == null)
            return;
        TabLayout.Tab tab = findTabByName(tabName);
        if (tab == null)
            return;
        tabLayout.selectTab(tab);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Uses only the first state as the chat badge count, or 0 when no states are given, and always
     * hides the menu badge dot.
     */
    @Override
    public void onUpdateBadges(int... states) {
        int state = 0;
        int length = states != null ? states.length : 0;
        if (length > 0)
            state = states[0];
        setBadge(ChatTabType.CHAT, state);
        if (menuBadgePoint != null)
        {
            menuBadgePoint.setVisibility(View.GONE);
        }
    }

    public void refreshBadges() {
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).getBadges();
        }
    }

    /**
     * Page 1 holds the chat room list when pages are in contacts-then-chat order.
     */
    public void changeChatTab() {
        if (viewPager == null)
            return;
        viewPager.setCurrentItem(1);
    }

	/**
	 * Returns the adapter's page at index cast to BaseFragmentV2, or null for a negative index or
	 * no adapter.
	 */
	public BaseFragmentV2 findFragment(int index) {
		BaseFragmentV2 fragment = null;
		if (pagerAdapter != null && index >= 0) {
			Fragment other = pagerAdapter.getItem(index);
			if (other != null)
				fragment = (BaseFragmentV2)other;
		}
		return fragment;
	}

	/**
	 * Maps the tab to its position by tag and returns that page, or null when no tab matches.
	 */
	public BaseFragmentV2 findFragment(TabLayout.Tab otherTab) {
        BaseFragmentV2 fragment = null;
        int index = indexOfTab(otherTab);
        if (pagerAdapter != null && index >= 0) {
            Fragment other = pagerAdapter.getItem(index);
            if (other != null)
                fragment = (BaseFragmentV2)other;
        }
        return fragment;
    }

    /**
     * getSelectedTabPosition is -1 when no tab is selected, which findFragment turns into null.
     */
    public BaseFragmentV2 getCurrentFragment() {
        if (tabLayout == null)
            return null;
        return findFragment(tabLayout.getSelectedTabPosition());
    }

    /**
     * Keeps the database read and network request off the calling thread.
     */
    public void sendUpdateAccounts() {
        executeBackgroundThread(() -> { fetchAccounts(); });
    }

    /**
     * Updates the badge of each tab tagged tabType. Counts above 99 show "99+", and zero or less
     * hides the badge; for example, 150 shows "99+" and 0 hides it.
     */
    public void setBadge(ChatTabType tabType, int count) {
        TextView tvBadge;
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tab.getTag() == null)
                continue;
            if (isSameTabType((ChatTabType)tab.getTag(), tabType)) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    tvBadge = customView.findViewById(R.id.tv_badge);
                    tvBadge.setText(count > 99 ? "99+" : (""+count));
                    tvBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void setPagingEnabled(boolean enabled) {
        if (viewPager == null)
            return;
        viewPager.setPagingEnabled(enabled);
    }

	/**
	 * Held in a field so the same listener instance can be removed in onPause and added again in
	 * onResume.
	 */
	private final AppBarLayout.OnOffsetChangedListener offsetChangedListener = (appBarLayout, verticalOffset) -> {
		onAppBarOffsetChanged(appBarLayout, verticalOffset);
	};

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

}
