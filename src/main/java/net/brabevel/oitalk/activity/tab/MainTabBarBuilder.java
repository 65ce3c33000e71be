package net.brabevel.oitalk.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.ChatHomeFragment;
import net.brabevel.oitalk.fragment.HomeFragment;
import net.brabevel.oitalk.fragment.MoreFragment;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

/**
 * The main screen's bottom tabs: home (group_home), chat and more. build(intent) adds the three
 * tabs with their fragments and opens the tab named by the intent's tab_tag (home when none).
 * Later intents (setData, onSelectedChildTab) switch tabs and pass the group choice on to the home
 * tab.
 */
public class MainTabBarBuilder<T extends MainTabBarBuilder> extends BottomTabBarBuilder<T> {

    /** Badge key of the personal (non-group) chats, as in BadgeManager.getBadgeTotalCount. */
    private static final String PERSONAL_CHAT_BADGE_ID = "000000010000010001000000";

    private final List<String> tags = new ArrayList<>();
    private TabLayout tabLayout;
    private CustomViewPagerV2 viewPager;
    private BaseFragmentPagerAdapter adapter;
    private OnTabSelectedListener listener;
    private BasePresenter presenter;
    private boolean pagingEnabled = true;

    public MainTabBarBuilder(Context context) {
        super(context);
    }

    @Override
    public T setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        return super.setTabLayout(tabLayout);
    }

    @Override
    public T setViewPager(CustomViewPagerV2 viewPager) {
        this.viewPager = viewPager;
        return super.setViewPager(viewPager);
    }

    @Override
    public T setAdapter(BaseFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        return super.setAdapter(adapter);
    }

    @Override
    public T setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return super.setOnTabSelectedListener(listener);
    }

    public T setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
        return (T) this;
    }

    public T setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
        return (T) this;
    }

    private void addTab(String tag, int labelId, int iconId, BaseFragmentV2 fragment) {
        tags.add(tag);
        addTabInfo(new TabInfo(tag, labelId, iconId));
        addFragment(fragment);
    }

    /**
     * group_id and payload go to the home tab, the extras to the chat tab.
     */
    public T build(Intent intent) {
        String groupId = intent != null ? intent.getStringExtra("group_id") : null;
        Bundle payload = intent != null ? intent.getBundleExtra("payload") : null;
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();

        clear();
        tags.clear();
        addTab(MainTabBar.TB_GROUP_HOME, R.string.label_group, R.drawable.main_tab_bar_group_selector,
                HomeFragment.newInstance(groupId, payload, presenter));
        addTab(MainTabBar.TB_CHAT, R.string.label_chat, R.drawable.main_tab_bar_chat_selector,
                ChatHomeFragment.newInstance(extras, presenter));
        addTab(MainTabBar.TB_MORE, R.string.label_more, R.drawable.icon_settings,
                MoreFragment.newInstance(presenter));

        String tabTag = intent != null ? intent.getStringExtra("tab_tag") : null;
        setCurrentTag(tags.contains(tabTag) ? tabTag : MainTabBar.TB_GROUP_HOME);

        if (viewPager != null) {
            viewPager.setPagingEnabled(pagingEnabled);
        }

        super.build();

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (listener != null) {
                        listener.onChanged(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                /**
                 * Tapping the home tab again asks for the group list.
                 */
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (listener != null && MainTabBar.TB_GROUP_HOME.equals(tab.getTag())) {
                        listener.onShowGroupSelect();
                    }
                }
            });
        }

        updateBadges();

        return (T) this;
    }

    /**
     * The fragment of the tab with this tag, or null.
     */
    public BaseFragmentV2 findFragment(String tag) {
        int position = tags.indexOf(tag);
        if (position < 0 || adapter == null || position >= adapter.getCount()) {
            return null;
        }
        return (BaseFragmentV2) adapter.getItem(position);
    }

    private void select(String tag) {
        int position = tags.indexOf(tag);
        if (position < 0 || tabLayout == null || tabLayout.getTabAt(position) == null) {
            return;
        }
        tabLayout.getTabAt(position).select();
    }

    private HomeFragment getHomeFragment() {
        BaseFragmentV2 fragment = findFragment(MainTabBar.TB_GROUP_HOME);
        return fragment instanceof HomeFragment ? (HomeFragment) fragment : null;
    }

    /**
     * group_id and tab_tag as sent by onSwitchWindow or a new intent. A group id (or the home
     * tag) rebuilds the home tab for the selected group; the tab_tag tab, or home, is then
     * shown.
     */
    public void setData(Intent data) {
        if (data == null) {
            return;
        }

        String groupId = data.getStringExtra("group_id");
        String tabTag = data.getStringExtra("tab_tag");
        if (!tags.contains(tabTag)) {
            tabTag = !Utils.isEmpty(groupId) ? MainTabBar.TB_GROUP_HOME : null;
        }

        if (MainTabBar.TB_GROUP_HOME.equals(tabTag)) {
            HomeFragment homeFragment = getHomeFragment();
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.onSwitchFragment();
            }
        }

        if (tabTag != null) {
            select(tabTag);
        }
    }

    /**
     * Same group, another child tab (child_tab_type): the home tab is shown and handles it.
     */
    public void onSelectedChildTab(Intent data) {
        if (data == null) {
            return;
        }

        String tabTag = data.getStringExtra("tab_tag");
        select(tags.contains(tabTag) ? tabTag : MainTabBar.TB_GROUP_HOME);

        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null && homeFragment.isAdded() && getCurrentFragment() == homeFragment) {
            homeFragment.onSelectedTab(data);
        }
    }

    public void onRefreshGroupHome() {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.onSwitchFragment();
        }
    }

    /**
     * Reloads the page the home tab shows now.
     */
    public void onRefreshMyHome() {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment == null || !homeFragment.isAdded()) {
            return;
        }
        BaseFragmentV2 child = homeFragment.getChildFragment();
        if (child != null) {
            child.refresh();
        }
    }

    public void onReturnedToForeground() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onReturnedToForeground();
        }
    }

    public void onUpdateAppBar() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onUpdateAppBar();
        }
    }

    /**
     * The chat tab counts the personal chats; the home and chat fragments update their own
     * badges.
     */
    public void updateBadges() {
        if (tabLayout == null) {
            return;
        }

        updateBadges(PERSONAL_CHAT_BADGE_ID);

        for (String tag : tags) {
            BaseFragmentV2 fragment = findFragment(tag);
            if (fragment != null && fragment.isAdded()) {
                fragment.onUpdateBadges();
            }
        }
    }

    @Override
    public void uninit() {
        tags.clear();
        tabLayout = null;
        viewPager = null;
        adapter = null;
        listener = null;
        presenter = null;
        super.uninit();
    }
}
