/*
 * Shows one group's home screen: a collapsing app bar with a background image, a title and menu
 * buttons, above a tab row and a pager of child pages built for that group. onCreateView binds the
 * views through initView, then creates a GroupHomePresenter and starts it with the fragment
 * arguments; the GroupHomeContract.View callbacks below (initUi, updateUi, onUpdateAppBar and the
 * badge methods) then fill in buttons, title, background, tabs and badge counts. Tabs and pager
 * pages are added at matching indices, and each tab's tag holds its GroupTabType, which is how
 * tabs are found, styled and badged. Two presenters are in play: the inherited presenter, cast to
 * MainPresenter for app-wide actions, and groupHomePresenter for this group's data. Broadcast
 * intents and activity results are passed on to the page that is showing.
 */
package net.brabevel.oitalk.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import net.brabevel.common.imageloader.transformations.CropTransformation;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.MainFragmentPagerAdapter;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.chat.GroupChatroomListFragment;
import net.brabevel.oitalk.fragment.model.GroupHomeModel;
import net.brabevel.oitalk.fragment.presenter.GroupHomeContract;
import net.brabevel.oitalk.fragment.presenter.GroupHomePresenter;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.NoticeFragment;
import net.brabevel.oitalk.group.ScheduleFragmentV2;
import net.brabevel.oitalk.group.TimelineHomeFragment;
import net.brabevel.oitalk.group.ad.AdBizFragment;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.organization.GroupPatternImages;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class GroupHomeFragment extends BaseFragmentV2 implements GroupHomeContract.View {
    
    /**
     * Used both as an index into menuButtons and as an index into the badge array in
     * onUpdateBadges; it equals MENU_NOTIFY, so the menu badge views are looked up inside the
     * notification button.
     */
    private static final int MENU_BADGE_CHAT_POSITION = 1;
    /**
     * Slots in menuButtons; MENU_COUNT sizes the array and must stay one past the highest slot.
     */
    private static final int MENU_LIST = 0;
    private static final int MENU_NOTIFY = 1;
    private static final int MENU_CHATKIE = 2;
    private static final int MENU_OVERFLOW = 3;
    private static final int MENU_COUNT = 4;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView titleView;
    private View badgePoint;
    private View menuBadgePoint;
    private TextView menuBadgeText;
    private ImageView bgImage;
    /**
     * Filled by bindMenuButtons; a slot stays null when its id is missing from the toolbar, which
     * setButtonVisible tolerates.
     */
    private FrameLayout[] menuButtons = new FrameLayout[MENU_COUNT];
    /**
     * Group-level presenter, set in onCreateView; most callers null-check it because callbacks can
     * arrive before it exists.
     */
    private GroupHomePresenter groupHomePresenter;
    private MainFragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private CustomViewPagerV2 viewPager;
    private AppBarLayout appBarLayout;
    private int initialTabIndex = 0;
    /**
     * -1 means the scroll range is not known yet; onAppBarOffsetChanged caches it on its first
     * call and never updates it after that.
     */
    private int totalScrollRange = -1;
    /**
     * Last expanded state of the app bar on the notice page; it is restored when a tab that does
     * not force a collapse is selected.
     */
    private boolean appBarExpanded = true;
    /**
     * Kept in a field so the same listener instance can be added in initView and onResume and then
     * removed in onPause.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = this::onAppBarOffsetChanged;

    /**
     * Does nothing when the title view is not bound or the fragment is detached; the compound
     * drawables are always cleared and hasMore is not read.
     */
    private void setTitleText(String title, boolean hasMore) {
        if (titleView == null || getContext() == null) return;

        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Builds a tab from layout_tab_item with a bold label and places the badge on a circle around
     * the label. The radius is half the text width plus a third of its height, at 75 degrees; for
     * example, bounds of 60x30 px give 30 + 10 = 40 px. The tag is set to tabType so later lookups
     * can match by type, and the tab is appended, so its position is its insertion order.
     */
    private TabLayout.Tab createTab(TabLayout tabLayout, int titleResId, boolean selected, GroupTabType tabType) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);
        View customView = tab.getCustomView();
        if (customView != null) {
            customView.setPadding(0, 0, 0, 0);
            TextView textView = customView.findViewById(R.id.tv_label);
            if (textView != null) {
                textView.setText(titleResId);
                textView.setTextAppearance(getContext(), Utils.getResourceIdFromAttr(getContext(), R.attr.tabItemTextLabelLight));
                textView.setTypeface(null, Typeface.BOLD);

                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) customView;
                constraintSet.clone(constraintLayout);

                Rect bounds = new Rect();
                String text = textView.getText().toString();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                constraintSet.constrainCircle(R.id.tv_badge, R.id.tv_label, (bounds.width() / 2) + (bounds.height() / 3), 75);

                constraintSet.applyTo(constraintLayout);
            }
        }
        if (selected) {
            tab.select();
        }
        tab.setTag(tabType);
        tabLayout.addTab(tab);
        return tab;
    }

    /**
     * Rebuilds the tab row for the group and adds pager pages at the same indices. Guests get only
     * a chat tab. Other members get notice, schedule and timeline, then chat unless the group is
     * plus, then ad if the group is an ad group. Example: a plus ad group gets tabs notice,
     * schedule, timeline, ad and pages 0 to 3, which is why the ad page goes to index 3 instead of
     * 4.
     */
    private void populateTabs(@NonNull TabLayout tabLayout, Group group, GroupTabType tabType) {
        tabLayout.removeAllTabs();

        TabLayout.Tab selectedTab = null;
        Bundle args = new Bundle();
        // Only the ad page is built from this bundle; the other pages take the group id directly.
        args.putString("group_id", group._id);
        if (group.isGuest()) {
            // For guests the chat tab is not selected by createTab; only its label styling is set
            // later through updateTabSelection.
            selectedTab = createTab(tabLayout, R.string.label_chat, false, GroupTabType.CHAT);
            pagerAdapter.add(0, GroupChatroomListFragment.newInstance(group._id, null, tabType));
        }
        else {
            selectedTab = createTab(tabLayout, R.string.label_notice, true, GroupTabType.NOTICE);
            createTab(tabLayout, R.string.label_schedule, false, GroupTabType.SCHEDULE);
            createTab(tabLayout, R.string.label_timeline, false, GroupTabType.TIIMELINE);
            if (!group.isPlus()) {
                createTab(tabLayout, R.string.label_chat, false, GroupTabType.CHAT);
            }
            if (group.isAd()) {
                createTab(tabLayout, R.string.label_ad, false, GroupTabType.AD);
            }

            // The parent presenter is handed to these pages, not groupHomePresenter.
            pagerAdapter.add(0, NoticeFragment.newInstance(group._id, presenter));
            pagerAdapter.add(1, ScheduleFragmentV2.newInstance(group._id, presenter));
            pagerAdapter.add(2, TimelineHomeFragment.newInstance(group._id, presenter));
            if (!group.isPlus()) {
                pagerAdapter.add(3, GroupChatroomListFragment.newInstance(group._id, null, tabType));
            }
            if (group.isAd()) {
                pagerAdapter.add(group.isPlus() ? 3 : 4, AdBizFragment.newInstance(args));
            }
        }

        // Page indices must line up with tab positions, because the tab listener moves the pager
        // to tab.getPosition().
        pagerAdapter.notifyDataSetChanged();

        if (viewPager != null) {
            // Keeps every page alive by setting the offscreen limit to the number of tabs.
            viewPager.setOffscreenPageLimit(getTabCount());
        }

        // With no requested tab, only the label styling of the default tab is updated; with a
        // requested tab, onSelectedTab selects it, which runs the tab listener.
        if (tabType == null) {
            updateTabSelection(selectedTab);
        }
        else {
            onSelectedTab(tabType);
        }
    }

    // 탭 태그로 비교
    private boolean isSameTabType(TabLayout.Tab clickingTab, TabLayout.Tab selectedTab) {
        // Returns false when either tag is missing or is not a GroupTabType, so untagged tabs
        // never match.
        GroupTabType tabType1 = clickingTab.getTag() instanceof GroupTabType ? (GroupTabType) clickingTab.getTag() : null;
        GroupTabType tabType2 = selectedTab.getTag() instanceof GroupTabType ? (GroupTabType) selectedTab.getTag() : null;

        return (tabType1 != null && tabType2 != null) ? tabType1.equals(tabType2) : false;
    }

    /**
     * Null-safe equality; two nulls count as different.
     */
    private boolean isSameType(GroupTabType tabType1, GroupTabType tabType2) {
        return (tabType1 != null && tabType2 != null) ? tabType1.equals(tabType2) : false;
    }

    // 그룹 기본 배경 이미지
    private void loadBackground(String url, String pattern) {
        // Skipped when detached, since Glide and the crop size both need a context.
        if (getContext() == null) return;
        GlideRequest<Drawable> builder = null;
        CropTransformation cropTransformation = null;
        // With no image URL the group's pattern resource is loaded; otherwise the URL is loaded
        // with an error drawable and the transformed result cached on disk. Both branches
        // center-crop to the display width by the header height so the image fills the header
        // exactly.
        if (Utils.isEmpty(url)) {
            int resourceId = GroupPatternImages.getPatternResId(pattern);
            builder = GlideApp.with(this).load(resourceId);
            cropTransformation = new CropTransformation(getContext(),
                    DisplayUtil.getDisplayWidth(getContext()), computeHeaderHeight(),
                    CropTransformation.CropType.CENTER);

        } else {
            builder = GlideApp.with(this).load(url)
                    .error(R.drawable.icon_exclamationmark)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            cropTransformation = new CropTransformation(getContext(),
                    DisplayUtil.getDisplayWidth(getContext()), computeHeaderHeight(),
                    CropTransformation.CropType.CENTER);
        }

        if (builder != null) {
            builder
                    .transform(cropTransformation)
                    .into(bgImage);
        }
    }

    /**
     * Maps the pager's current index to its adapter item; every page must extend BaseFragmentV2 or
     * the cast throws. Returns null only before the pager is set up.
     */
    public BaseFragmentV2 getCurrentFragment() {
        return viewPager != null ? (BaseFragmentV2) pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
    }

    /**
     * A negative position, such as the -1 onTabSelected uses when there is no pager, gives null.
     */
    public BaseFragmentV2 findFragment(int position) {
        if (position < 0) return null;
        BaseFragmentV2 fragment = null;
        Fragment frag = pagerAdapter != null ? pagerAdapter.getItem(position) : null;
        if (frag != null) {
            fragment = (BaseFragmentV2) frag;
        }
        return fragment;
    }

    /**
     * Scans the pages in order and returns the first ScheduleFragmentV2, or null; onReceiver uses
     * it to deliver schedule syncs while another tab is showing.
     */
    private BaseFragmentV2 findScheduleFragment() {
        BaseFragmentV2 frag = null;
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment temp = pagerAdapter.getItem(i);
                if (temp instanceof ScheduleFragmentV2) {
                    frag = (BaseFragmentV2) temp;
                    break;
                }
            }
        }
        return frag;
    }

    // 하위 탭 명.
    private TabLayout.Tab findTabByName(String tabName) {
        // Matches the lowercase toString of each tag against tabName; callers pass
        // name().toLowerCase(), which lines up with an enum's default toString. Any tag that is
        // not a GroupTabType makes the cast throw.
        if (tabLayout == null || Utils.isEmpty(tabName)) return null;

        TabLayout.Tab target = null;
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab.getTag() != null) {
                GroupTabType tabType = GroupTabType.class.cast(tab.getTag());
                if (tabType.toString().toLowerCase().equals(tabName)) {
                    target = tab;
                    break;
                }
            }
        }

        return target;
    }

    /**
     * Stores the group id and, only when present, the child tab type and sec payload under fixed
     * argument keys; groupHomePresenter.onStart later receives these arguments.
     */
    public static GroupHomeFragment newInstance(String groupId, BasePresenter parent, GroupTabType tabType, Payload.Sec sec) {
        GroupHomeFragment fragment = new GroupHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        if (tabType != null) {
            bundle.putSerializable("child_tab_type", tabType);
        }

        if (sec != null) {
            bundle.putParcelable("sec", sec);
        }

        fragment.setArguments(bundle);
        fragment.setPresenter(parent);
        return fragment;
    }

    /**
     * Header height is the status bar height on Lollipop and above plus 23% of the display height.
     * Example: a 1920 px display with a 63 px status bar gives 63 + (int) 441.6 = 504. Returns 0
     * when detached.
     */
    private int computeHeaderHeight() {
        int headerHeight = 0;
        if (getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headerHeight += getStatusBarHeight();
            }
            headerHeight += (int) (DisplayUtil.getDisplayHeight(getContext()) * 0.23f);
        }
        return headerHeight;
    }

    /**
     * Returns the position of the first tab whose type tag matches the given tab, skipping tabs
     * without a custom view, or -1 when none matches.
     */
    private int indexOfTab(TabLayout.Tab tab) {
        int index = -1;
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab target = tabLayout.getTabAt(i);
            if (target != null && target.getCustomView() != null) {
                if (isSameTabType(target, tab)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns 0 before tabLayout is bound, so the loops that use it do nothing.
     */
    private int getTabCount() { return tabLayout != null ? tabLayout.getTabCount() : 0; }

    /**
     * Binds the four toolbar buttons by id and routes their clicks to onClick, which dispatches on
     * the view id.
     */
    private void bindMenuButtons(View view) {
        menuButtons[MENU_LIST] = view.findViewById(R.id.btn_oicall);
        menuButtons[MENU_NOTIFY] = view.findViewById(R.id.btn_noti);
        menuButtons[MENU_CHATKIE] = view.findViewById(R.id.btn_chart);
        menuButtons[MENU_OVERFLOW] = view.findViewById(R.id.btn_overflow_menu);
        // The notification button must exist here, or these lookups throw.
        menuBadgeText = menuButtons[MENU_BADGE_CHAT_POSITION].findViewById(R.id.tv_badge);
        menuBadgePoint = menuButtons[MENU_BADGE_CHAT_POSITION].findViewById(R.id.v_menu_badge_point);

        for (FrameLayout button : menuButtons) {
            // A missing button ends the loop, so the buttons after it get no click listener.
            if (button == null) return;
            button.setOnClickListener(this);
        }
    }

    /**
     * The selection listener drives everything a tab change needs: label styling, pager position,
     * app bar state, the floating button, and clearing the new page's badges.
     */
    private void setupTabLayout(@NonNull TabLayout tabLayout) {

        this.tabLayout = tabLayout;
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Read before the pager moves, so the page being left can still be found below.
                final int oldPosition = viewPager != null ? viewPager.getCurrentItem() : -1;

                updateTabSelection(tab);
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                GroupTabType tabType = tab.getTag() != null ? (GroupTabType)tab.getTag() : null;
                // Schedule, ad, timeline and chat always collapse the app bar; any other type
                // restores the state last remembered for the notice page.
                if (tabType != null && (tabType.equals(GroupTabType.SCHEDULE) || tabType.equals(GroupTabType.AD)
                    || tabType.equals(GroupTabType.TIIMELINE) || tabType.equals(GroupTabType.CHAT))) {
                    // Recorded as collapsed so that returning to notice also starts collapsed,
                    // unless the offset listener sees the bar expanded again.
                    appBarExpanded = false;
                    setAppBarExpanded(false);
                } else {
                    setAppBarExpanded(appBarExpanded);
                }

                final BaseFragmentV2 oldFragment = findFragment(oldPosition);
                final boolean chatFragment = getCurrentFragment() instanceof GroupChatroomListFragment;
                // The chat page uses the group-plus icon, every other page the writing icon.
                int drawable = chatFragment ?
                    R.drawable.icon_chatlist_group_plus : R.drawable.icon_chatlist_writing_02;
                // The button is shown when there was no previous page, when moving onto chat, or
                // when leaving chat. Example: notice to schedule leaves showFab false; chat to
                // notice sets it true.
                boolean showFab = false;
                if (oldFragment == null) {
                    showFab = true;
                }
                else if (chatFragment) {
                    showFab = true;
                }
                else if (!chatFragment && (oldFragment instanceof GroupChatroomListFragment)) {
                    showFab = true;
                }

                toggleFloatingActionMenu(drawable, showFab);

                BaseFragmentV2 newFragment = getCurrentFragment();
                if (newFragment == null) return;

                // The page clears its own badges; only a callback reporting page 0 makes the group
                // presenter fetch badges again.
                newFragment.clearBadges((page)-> {
                    if (groupHomePresenter != null && page == 0)
                        groupHomePresenter.getBadges();
                });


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
     * The adapter uses the child fragment manager, so the pages belong to this fragment. Paging is
     * disabled, so only tab taps change pages, and the pager does not save or restore its state
     * along with its parent.
     */
    private void setupViewPager(CustomViewPagerV2 viewPager, TabLayout tabLayout, int pageMargin) {
        this.viewPager = viewPager;
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setSaveFromParentEnabled(false);
        // The tab count is still zero at this point; populateTabs sets the real limit once tabs
        // exist.
        this.viewPager.setOffscreenPageLimit(getTabCount());
        this.viewPager.setPagingEnabled(false);
        // The TabLayout listener keeps the tab indicator in step with the pager; each scroll state
        // change also reapplies the page margin and closes the soft keyboard.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (viewPager != null) {
                    viewPager.setPageMargin(pageMargin);
                }
                SoftKeyboard.close(viewPager);
            }
        });
    }

    /**
     * Decides whether the floating write button is enabled: never for the ad page or when no page
     * exists, the group presenter decides for notice, the timeline page decides for itself, and
     * every other page is enabled.
     */
    private boolean isWriteActive() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null || fragment instanceof AdBizFragment) {
            return false;
        }
        else if (fragment instanceof NoticeFragment) {
            return groupHomePresenter != null && groupHomePresenter.isWriteActived() ? true : false;
        }
        else if (fragment instanceof TimelineHomeFragment) {
            return ((TimelineHomeFragment)fragment).isWriteActived();
        }

        return true;
    }

    /**
     * verticalOffset runs from 0 when expanded to minus the scroll range when collapsed. Example
     * with a range of 400: an offset of -400 sums to 0, so notice records collapsed; -399 sums to
     * 1 and records expanded. On schedule and ad pages, reaching full collapse asks again for the
     * collapsed state.
     */
    private void onAppBarOffsetChanged(AppBarLayout appbarLayout, int verticalOffset) {
        if (totalScrollRange == -1) {
            totalScrollRange = appbarLayout.getTotalScrollRange();
        }

        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment instanceof NoticeFragment) {
            appBarExpanded = totalScrollRange + verticalOffset > 0 ? true : false;
        } else if (fragment instanceof ScheduleFragmentV2 || fragment instanceof AdBizFragment) {
            if (totalScrollRange + verticalOffset <= 0) {
                setAppBarExpanded(false);
            }
        }
    }

    /**
     * Always animated; use setAppBarExpandedWithFlag for an instant change.
     */
    private void setAppBarExpanded(boolean expanded) {
        setAppBarExpandedWithFlag(expanded, true);
    }

    private void setAppBarExpandedWithFlag(boolean expanded, boolean animate) {
        if (appBarLayout == null) return;
        appBarLayout.setExpanded(expanded, animate);
    }

    private void setButtonVisible(FrameLayout layout, boolean visible) {
        if (layout == null) return;
        // GONE, not INVISIBLE, so hidden buttons give up their space in the toolbar.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Bolds and selects the label of every tab whose type matches the given tab and sets all
     * others to normal. The tab must be non-null, and each custom view must contain tv_label.
     */
    private void updateTabSelection(TabLayout.Tab tab) {
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab target = tabLayout.getTabAt(i);
            if (target == null) continue;
            View customView = target.getCustomView();
            if (customView == null) continue;

            TextView labelView = customView.findViewById(R.id.tv_label);

            if (isSameTabType(target, tab)) {
                labelView.setTypeface(null, Typeface.BOLD);
                customView.setSelected(true);
            }
            else {
                labelView.setTypeface(null, Typeface.NORMAL);
                customView.setSelected(false);
            }
        }
    }

    //[[ View interfaces
    @Override
    public void initUi(Group group) {
        // The presenter is cast without a check, so this overload needs a MainPresenter, unlike
        // the overload below.
        boolean isNewsVisible = ((MainPresenter)presenter).isNewsVisible();
        int total = ((MainPresenter)presenter).getGroupCount();

        // Call button needs both the group and the user call flags; chart button is hidden for
        // plus groups.
        setButtonVisible(menuButtons[MENU_LIST], group.isGroupOiCallEnabled() && group.isGroupUserOiCallEnabled());
        setButtonVisible(menuButtons[MENU_NOTIFY], isNewsVisible);
        setButtonVisible(menuButtons[MENU_CHATKIE], !group.isPlus() && group.isUserPolicyShownOrg());

        setTitleText(group.getName(), total > 1);
        loadBackground(group.getUrl(), group.getPatternName());
        // Passing no tab type selects the default tab.
        populateTabs(tabLayout, group, null);
    }

    @Override
    public void initUi(Group group, GroupTabType dependency) {
        // Null-safe version: without a presenter, news stays hidden and the group count is 0.
        boolean isNewsVisible = presenter != null && ((MainPresenter)presenter).isNewsVisible();
        int total = presenter != null ?
                ((MainPresenter)presenter).getGroupCount() : 0;

        setButtonVisible(menuButtons[MENU_LIST], group.isGroupOiCallEnabled() && group.isGroupUserOiCallEnabled());
        setButtonVisible(menuButtons[MENU_NOTIFY], isNewsVisible);
        setButtonVisible(menuButtons[MENU_CHATKIE], !group.isPlus() && group.getUserPolicyShownOrg() > 0);


        setTitleText(group.getName(), total > 1);
        loadBackground(group.getUrl(), group.getPatternName());
        // The dependency tab is selected once the tabs are built, or the default tab if it is
        // null.
        populateTabs(tabLayout, group, dependency);
    }

    @Override
    public View initView(View view) {
        // Every view below is looked up inside the app bar; if it is missing, the toolbar, title,
        // menu and tab row are never bound.
        appBarLayout = view.findViewById(R.id.appbar_layout);

        if (appBarLayout != null) {
            collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);
            bgImage = collapsingToolbar.findViewById(R.id.iv_bg);
            appBarLayout.addOnOffsetChangedListener(offsetListener);

            toolbar = collapsingToolbar.findViewById(R.id.toolbar);
            ConstraintLayout.MarginLayoutParams tlmlp = (ConstraintLayout.MarginLayoutParams) toolbar.getLayoutParams();
            // The top margin equal to the status bar height pushes the toolbar below the status
            // bar, since the header height includes it.
            tlmlp.setMargins(0, getStatusBarHeight(), 0, 0);
            ConstraintLayout.MarginLayoutParams vlmlp = (ConstraintLayout.MarginLayoutParams) toolbar.findViewById(R.id.v_toolbar).getLayoutParams();
            vlmlp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.toolbar_margin_t), 0, 0);

            titleView = toolbar.findViewById(R.id.tv_title);
            titleView.setOnClickListener(this);
            badgePoint = toolbar.findViewById(R.id.v_badge_point);

            bindMenuButtons(toolbar);

            View placeholder = collapsingToolbar.findViewById(R.id.toolbar_custom_view);
            setupTabLayout(appBarLayout.findViewById(R.id.tab_layout));

            int headerHeight = computeHeaderHeight();
            // The app bar and the placeholder share the header height, which the background crop
            // also uses.
            appBarLayout.getLayoutParams().height = headerHeight;
            placeholder.getLayoutParams().height = headerHeight;
            // Toolbar height is the action bar size plus the top tab size, both read from theme
            // attributes.
            toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(getResourceIdFromAttr(R.attr.actionBarSize)) +
                    getResources().getDimensionPixelSize(getResourceIdFromAttr(R.attr.topTabLayoutSize));


            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // A new Behavior replaces the layout's default so dragging can depend on the page:
            // schedule, timeline, chat and ad pages cannot drag the app bar, while notice or no
            // page can.
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    BaseFragmentV2 fragment = getCurrentFragment();

                    if (fragment instanceof ScheduleFragmentV2
                            || fragment instanceof TimelineHomeFragment
                            || fragment instanceof GroupChatroomListFragment
                            || fragment instanceof AdBizFragment) {
                        return false;
                    }
                    return true;
                }
            });
            params.setBehavior(behavior);
        }

        CustomViewPagerV2 viewPager = view.findViewById(R.id.view_pager);
        // Must run after setupTabLayout, because it reads the tabLayout field for the page change
        // listener.
        setupViewPager(viewPager, tabLayout, getResources().getDimensionPixelSize(R.dimen.main_page_margin));

        return view;
    }

    /**
     * Turns swipe paging back on or off; initially off.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        if (viewPager == null) return;
        viewPager.setPagingEnabled(pagingEnabled);
    }

    //]] View interfaces

    //[[ Contract interfaces
    @Override
    public void setPresenter(GroupHomeContract.Presenter presenter) {
        // Any presenter that is not a GroupHomePresenter makes this cast throw.
        groupHomePresenter = (GroupHomePresenter) presenter;
    }

    public int getToolbarHeight() {
        // Before the toolbar is bound, the height is estimated from the action bar dimension plus
        // the status bar height.
        return toolbar != null ? toolbar.getLayoutParams().height :
                getResources().getDimensionPixelSize(R.dimen.common_actionbar_size) + getStatusBarHeight();
    }

    @Override
    public void startProgress() {
        // The dialog id is stored on the group presenter so stopProgress and later progress
        // updates can refer to it.
        if (groupHomePresenter == null) return;
        int progressId = showProgress(getString(null, R.string.label_loading_comment), false);
        groupHomePresenter.setProgressId(progressId);
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callable) {
        hideProgress(progressId, callable);
        if (groupHomePresenter != null) {
            // Reset to -1, the value updateProgress treats as no dialog.
            groupHomePresenter.setProgressId(-1);
        }
    }

    @Override
    public void onUpdateBadges(int... badges) {
        if (groupHomePresenter != null) {
            updateTabBadges(groupHomePresenter.getSelectedGroupId(), groupHomePresenter.getSelectedGroup());
        }
        int total = badges != null ? badges.length : 0;
        if (badgePoint != null)
            badgePoint.setVisibility(View.GONE);
        if (menuBadgePoint != null) {
            // Shown only with at least two counts and a positive count at index 1; for example {0,
            // 3} shows it. The length check also keeps a null or one-element array from being
            // indexed.
            menuBadgePoint.setVisibility(total > 1 && (badges[MENU_BADGE_CHAT_POSITION] > 0) ? View.VISIBLE : View.GONE);
        }
    }
    //]] Contract interfaces

    @Override
    public void showErrorBox(int resourceId, String... params) {

    }

    @Override
    public void onUpdateAppBar() {
        Group group = groupHomePresenter != null ? groupHomePresenter.getSelectedGroup() : null;
        if (group == null) return;
        boolean isNewsVisible = presenter instanceof MainPresenter ? ((MainPresenter)presenter).isNewsVisible() : false;
        int total = presenter instanceof MainPresenter ? ((MainPresenter)presenter).getGroupCount() : 0;
        setButtonVisible(menuButtons[MENU_LIST], group.isGroupOiCallEnabled() && group.isGroupUserOiCallEnabled());
        setButtonVisible(menuButtons[MENU_NOTIFY], isNewsVisible);
        setButtonVisible(menuButtons[MENU_CHATKIE], !group.isPlus() && group.getUserPolicyShownOrg() > 0);
        setTitleText(group.getName(), total > 1);
    }

    @Override
    public void showErrorToast(int code) {

    }

    @Override
    public void onSelectTab(int index) {
        if (viewPager == null) return;

        int oldIndex = viewPager.getCurrentItem();

        viewPager.setCurrentItem(index);

        if (!(presenter instanceof MainPresenter)) return;

        // Asking for page 0 while already on page 0 opens the group list instead.
        if (oldIndex == 0 && index == 0) {
            ((MainPresenter) presenter).clickOpenGroupList();
        }
    }

    /**
     * Looks up the tab by its lowercase type name; selectTab runs the tab listener, then the
     * floating button is refreshed with its default icon.
     */
    public void onSelectedTab(GroupTabType tabType) {
        if (tabLayout == null || tabType == null) return;

        TabLayout.Tab targetTab = findTabByName(tabType.name().toLowerCase());
        if (targetTab == null) return;

        tabLayout.selectTab(targetTab);

        toggleFloatingActionMenu();
    }

    @Override
    public void updateUi(Group group, boolean isRoleUser, boolean reload, boolean refresh, boolean toast) {
        boolean isNewsVisible = presenter instanceof MainPresenter ? ((MainPresenter)presenter).isNewsVisible() : false;
        int total = presenter instanceof MainPresenter ? ((MainPresenter)presenter).getGroupCount() : 0;
        setButtonVisible(menuButtons[MENU_LIST], group.isGroupOiCallEnabled() && group.isGroupUserOiCallEnabled());
        setButtonVisible(menuButtons[MENU_NOTIFY], isNewsVisible);
        setButtonVisible(menuButtons[MENU_CHATKIE], !group.isPlus() && isRoleUser);

        setTitleText(group.getName(), total > 1);

        if (reload) {
            loadBackground(group.getUrl(), group.getPatternName());
        }
        if (refresh) {
            populateTabs(tabLayout, group, null);
        }
        toggleFloatingActionMenu();

        if (toast) {
            showToast(getString(R.string.label_sec_push_content));
        }
    }


    @Override
    public void onReturnedToForeground() {
        if (groupHomePresenter == null) return;
        groupHomePresenter.refresh();
    }

    /**
     * Members get three counts applied by position to the first three tabs (notice, schedule,
     * timeline). Plus groups stop there because they have no chat tab; guests and other members
     * get the chat badge matched by type.
     */
    public void updateTabBadges(String groupId, Group group) {
        if (group == null) return;
        if (!group.isGuest()) {
            setBadges(BadgeManager.getInstance().getGroupBadgeCount(groupId, "gn"),
                    BadgeManager.getInstance().getGroupBadgeCount(groupId, "gs"),
                    BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt"));

            if (group.isPlus()) return;
        }

        setBadge(GroupTabType.CHAT,
                BadgeManager.getInstance().getChatBadgeCount(groupId));
    }

    /**
     * Writes the count into every tab whose tag matches the type. Counts above 99 show as "99+",
     * and zero or negative counts hide the badge; 150 shows "99+", 0 hides it.
     */
    public void setBadge(GroupTabType type, int count) {

        TabLayout.Tab tab;
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            tab = tabLayout.getTabAt(i);
            if (tab == null) continue;

            if (tab.getTag() != null && isSameType((GroupTabType)tab.getTag(), type)) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView badgeView = customView.findViewById(R.id.tv_badge);
                    badgeView.setText(count > 99 ? "99+" : "" + count);
                    badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }


        }
    }

    /**
     * Positional: counts[i] goes to the tab at position i, so callers must pass counts in tab
     * order. Positions with no tab are skipped, and tabLayout must be bound.
     */
    public void setBadges(int... counts) {
        TabLayout.Tab tab;
        int total = counts.length;
        for (int i = 0; i < total; i++) {
            tab = tabLayout.getTabAt(i);
            if (tab == null) continue;

            if (tab.getTag() != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView badgeView = customView.findViewById(R.id.tv_badge);
                    badgeView.setText(counts[i] > 99 ? "99+" : "" + counts[i]);
                    badgeView.setVisibility(counts[i] > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void openChart(Group group, String chartId, int seq) {
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).openChart(group, chartId, seq);
        }
    }

    /**
     * Badge fetching is handled by MainPresenter; this does nothing under any other presenter.
     */
    public void refreshBadges() {
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).getBadges();
        }
    }

    @Override
    public void updateBadgesUi() {
        if (groupHomePresenter != null) {
            updateTabBadges(groupHomePresenter.getSelectedGroupId(), groupHomePresenter.getSelectedGroup());
        }
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).onBadgesDone();
        }
    }

    @Override
    public void updateProgress(int progressId, int total, int count, double rate) {

        if (total >= 1000) {
            total = total/1000 * 2;
        }
        else {
            total = 0;
        }

        int value = (int) (total + count / 1000 * rate);
        value = value < 5 ? 5 : value;
        String message = String.format(
                getString(null, R.string.msg_wait_sync_group_users), value + "");
        // An open dialog gets its message updated through the host activity; without one, a dialog
        // is opened only once count exceeds 200, and its id is stored.
        if (progressId != -1) {
            if (getParentActivity() instanceof BaseActivityV2) {
                ((BaseActivityV2)getParentActivity()).setProgressMessage(progressId, message);
            }
        }
        else if (groupHomePresenter != null && count > 200){
            groupHomePresenter.setProgressId(showProgress(message, false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }

        updateBadgesUi();
    }

    @Override
    public void onPause() {
        // Removed so offset callbacks stop while the fragment is paused.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = initView(inflater.inflate(R.layout.fragment_group_home, container, false));
        setPresenter(new GroupHomePresenter(this, new GroupHomeModel(getContext())));
        groupHomePresenter.onStart(getArguments());
        this.toggleFloatingActionMenu();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        BaseFragmentV2 fragment = getCurrentFragment();

        if (fragment == null) return super.onReceiver(intent);

        // Talk notification syncs go to the current page whatever group they name.
        if (action.equals("net.brabevel.oitalk.sync_noti_talk")) {
            fragment.onReceiver(intent);
            return true;
        }
        else {
            String selectedGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
            // Other actions are consumed without effect unless their group_id equals the selected
            // group id, so broadcasts for other groups never reach the base handler.
            if (Utils.isEmpty(selectedGroupId) || !selectedGroupId.equals(intent.getStringExtra("group_id"))) {
                return true;
            }

            switch (action) {
                case "net.brabevel.oitalk.update_badges": {
                    updateBadgesUi();
                    break;
                }
                case "net.brabevel.oitalk.sync_notice":
                case "net.brabevel.oitalk.sync_timeline":
                case "net.brabevel.oitalk.sync_schedule":
                case "net.brabevel.oitalk.sync_chat_room":
                case "net.brabevel.oitalk.sync_group_chatroom": {
                    // Schedule syncs always go to the schedule page, even when another tab is
                    // showing; other sync actions go to the current page.
                    if (action.equals("net.brabevel.oitalk.sync_schedule") && !(fragment instanceof ScheduleFragmentV2)) {
                        fragment = findScheduleFragment();
                    }

                    if (fragment != null) {
                        fragment.onReceiver(intent);
                    }

                    return true;
                }
            }
        }
        // Actions for the selected group that are not listed above fall through to the base
        // handler.
        return super.onReceiver(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oicall:
                if (presenter instanceof MainPresenter)
                    ((MainPresenter) presenter).clickOicall(groupHomePresenter != null ? groupHomePresenter.getSelectedGroupId() : "");
                break;
            case R.id.btn_noti:
                if (presenter instanceof MainPresenter)
                    ((MainPresenter) presenter).clickGroupNews();
                break;
            case R.id.btn_chart:
                if (groupHomePresenter != null)
                    groupHomePresenter.clickChart();
                break;
            case R.id.btn_overflow_menu:
                if (presenter instanceof MainPresenter)
                    ((MainPresenter) presenter).clickGroupSettings();
                break;

            //Event of groups.
            case R.id.tv_title:
                if (presenter instanceof MainPresenter)
                    ((MainPresenter) presenter).clickOpenGroupList();
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void onDestroyView() {
        if (pagerAdapter != null) {
            pagerAdapter.remove();
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Only a MainActivity host shows the group floating button; its enabled state comes from
     * isWriteActive.
     */
    public void toggleFloatingActionMenu() {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).showGroupFloatingActionButton(isWriteActive());
        }
    }

    /**
     * Same as above, but also sets the button's icon and passes the activated flag worked out in
     * the tab listener.
     */
    public void toggleFloatingActionMenu(int background, boolean activated) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).showGroupFloatingActionButton(background, isWriteActive(), activated);
        }
    }
}
