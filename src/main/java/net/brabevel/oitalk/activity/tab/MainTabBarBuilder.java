/*
 * Builds the main bottom tab bar on top of BottomTabBarBuilder: the setters keep local references
 * to the views, adapter, presenter and listener, and build(intent) then creates three pages in
 * fixed order. The private tags list mirrors that order, so a tag's index is both its tab position
 * and its adapter position. Call the setters first, because build passes the presenter to each
 * fragment and only applies paging and the reselect listener if the views are already set. The
 * listener given to setOnTabSelectedListener is wrapped, so every selection is saved to the
 * preferences before it is passed on. After uninit the references are gone and the setters must be
 * called again before another build.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.ChatHomeFragment;
import net.brabevel.oitalk.fragment.HomeFragment;
import net.brabevel.oitalk.fragment.MoreFragment;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

/**
 * The main screen's bottom tab bar: group home (MainTabBar.TB_GROUP_HOME), chat (TB_CHAT) and more
 * (TB_MORE), one page each. build(intent) opens the tab the intent's
 * "tab_tag" names (else the last one shown); setData(intent) switches tab and group later. The
 * selected tab is kept as the main position tag in the preferences, and tapping the group home
 * tab again asks for the group list.
 */
public class MainTabBarBuilder<T extends MainTabBarBuilder> extends BottomTabBarBuilder<T> {

    private TabLayout tabLayout;
    private CustomViewPagerV2 viewPager;
    private BaseFragmentPagerAdapter adapter;
    private BasePresenter presenter;
    private OnTabSelectedListener listener;
    /**
     * Applied to the pager only inside build; changing it later has no effect until the next
     * build.
     */
    private boolean pagingEnabled = true;
    /**
     * Parallel to the tab and page positions; findFragment and selectTag turn a tag into an index
     * through indexOf.
     */
    private final List<String> tags = new ArrayList<>();

    public MainTabBarBuilder(Context context) {
        super(context);
    }

    @Override
    public T setTabLayout(TabLayout tabLayout) {
        // Kept here as well as in the base class for selectTag, updateBadges and the reselect
        // listener.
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

    public T setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
        return (T) this;
    }

    /**
     * Passed to each fragment's newInstance in build, so it must be set before build.
     */
    public T setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
        return (T) this;
    }

    /**
     * The listener also hears onChanged when another tab is chosen, and onShowGroupSelect when
     * the group home tab is tapped while it is already shown.
     */
    @Override
    public T setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        // The tag is saved before the null check, so the last tab is remembered even with no outer
        // listener.
        return super.setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onSelected(int position, TabInfo tabInfo, TabInfo lastTabInfo, BaseFragmentV2 fragment) {
                if (tabInfo != null) {
                    PreferenceUtil.getInstance().setMainCurrentPositionTag(tabInfo.getTag());
                }
                if (MainTabBarBuilder.this.listener == null) return;
                // Compared by reference: onChanged fires before onSelected only when a different
                // TabInfo object was selected.
                if (lastTabInfo != tabInfo) {
                    MainTabBarBuilder.this.listener.onChanged(position);
                }
                MainTabBarBuilder.this.listener.onSelected(position, tabInfo, lastTabInfo, fragment);
            }

            @Override
            public void onShowGroupSelect() {
                if (MainTabBarBuilder.this.listener != null) MainTabBarBuilder.this.listener.onShowGroupSelect();
            }

            @Override
            public void onChanged(int newPosition) {
                if (MainTabBarBuilder.this.listener != null) MainTabBarBuilder.this.listener.onChanged(newPosition);
            }
        });
    }

    private void addTab(String tag, int labelId, int iconId, BaseFragmentV2 fragment) {
        // Call order fixes the positions: group home 0, chat 1, more 2.
        tags.add(tag);
        addTabInfo(new TabInfo(tag, labelId, iconId));
        addFragment(fragment);
    }

    /**
     * The tab to open first: the intent's "tab_tag", else the tag last shown, else group home
     * when a group is selected and chat otherwise.
     */
    private String getStartTag(Intent intent) {
        String tag = intent != null ? intent.getStringExtra("tab_tag") : null;
        if (Utils.isEmpty(tag)) tag = PreferenceUtil.getInstance().getMainCurrentPositionTag();
        // An unknown tag is not tried against the saved tag. E.g. an intent tag "x" with no saved
        // group id gives TB_CHAT, and with a saved group id gives TB_GROUP_HOME.
        if (Utils.isEmpty(tag) || !tags.contains(tag)) {
            tag = Utils.isEmpty(PreferenceUtil.getInstance().getSelectedGroupId()) ? MainTabBar.TB_CHAT : MainTabBar.TB_GROUP_HOME;
        }
        return tag;
    }

    public T build(Intent intent) {
        // Resets the base builder and the tag list, so a rebuild does not add a second set of
        // tabs.
        clear();
        tags.clear();

        Bundle extras = intent != null ? intent.getExtras() : null;
        String groupId = intent != null ? intent.getStringExtra("group_id") : null;
        addTab(MainTabBar.TB_GROUP_HOME, R.string.default_group, R.drawable.main_tab_bar_group_selector,
                HomeFragment.newInstance(groupId != null ? groupId : "", extras, presenter));
        addTab(MainTabBar.TB_CHAT, R.string.default_chat, R.drawable.main_tab_bar_chat_selector,
                ChatHomeFragment.newInstance(extras != null ? new Bundle(extras) : new Bundle(), presenter));
        addTab(MainTabBar.TB_MORE, R.string.label_more, R.drawable.main_tab_bar_news_selector,
                MoreFragment.newInstance(presenter));

        // Set before super.build so the first page shown is the start tag.
        setCurrentTag(getStartTag(intent));

        if (viewPager != null) {
            viewPager.setPagingEnabled(pagingEnabled);
        }

        // The tabs exist only after the base build, so the reselect listener is added afterwards.
        T result = super.build();

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselect is used only for group home; a normal change of tab goes through
                    // the wrapped listener.
                    if (MainTabBar.TB_GROUP_HOME.equals(tab.getTag()) && listener != null) {
                        listener.onShowGroupSelect();
                    }
                }
            });
        }
        // Badges are filled in right away, not only after the first update event.
        updateBadges();
        return result;
    }

    /**
     * The page of the tab with the tag, or null.
     */
    public BaseFragmentV2 findFragment(String tag) {
        int index = tags.indexOf(tag);
        // Guards against a tag that is not registered and against an adapter that holds fewer
        // pages than tags.
        if (adapter == null || index < 0 || index >= adapter.getCount()) return null;
        return (BaseFragmentV2) adapter.getItem(index);
    }

    private void selectTag(String tag) {
        int index = tags.indexOf(tag);
        if (tabLayout == null || index < 0) return;
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // An already selected tab is left alone, so TabLayout reports no reselection and the group
        // selection is not prompted.
        if (tab != null && !tab.isSelected()) tab.select();
    }

    /**
     * Switches to the tab in "tab_tag". For group home the page is rebuilt for "group_id" (or
     * the selected group) and opens the child tab the intent names.
     */
    public void setData(Intent data) {
        if (data == null) return;
        String tag = data.getStringExtra("tab_tag");
        // Unlike build, a missing tag means group home and not the saved tag.
        if (Utils.isEmpty(tag)) tag = MainTabBar.TB_GROUP_HOME;

        if (MainTabBar.TB_GROUP_HOME.equals(tag)) {
            BaseFragmentV2 fragment = findFragment(MainTabBar.TB_GROUP_HOME);
            // If the page is not attached yet, no group switch takes place, but the tab below
            // still changes.
            if (fragment instanceof HomeFragment && fragment.isAdded()) {
                String groupId = data.getStringExtra("group_id");
                if (Utils.isEmpty(groupId)) groupId = PreferenceUtil.getInstance().getSelectedGroupId();
                // The child tab type goes to whichever slot matches its class; the other slot gets
                // null.
                Serializable childTabType = data.getSerializableExtra("child_tab_type");
                Payload.Sec sec = data.getParcelableExtra("sec");
                ((HomeFragment) fragment).onSwitchFragment(groupId,
                        childTabType instanceof GroupTabType ? (GroupTabType) childTabType : null,
                        childTabType instanceof AptTabType ? (AptTabType) childTabType : null,
                        sec,
                        data.getBundleExtra("payload"));
            }
        }
        // Switches tab after the page has been rebuilt, so it appears with the new group.
        selectTag(tag);
        updateBadges();
    }

    /**
     * Opens the child tab the intent names inside group home.
     */
    public void onSelectedChildTab(Intent data) {
        if (data == null) return;
        // Switches to group home first, so the child tab opens on the visible page.
        selectTag(MainTabBar.TB_GROUP_HOME);
        BaseFragmentV2 fragment = findFragment(MainTabBar.TB_GROUP_HOME);
        if (fragment instanceof HomeFragment && fragment.isAdded()) {
            ((HomeFragment) fragment).onSelectedTab(data);
        }
    }

    /**
     * Reloads the page group home shows now (for an apartment, its home pages).
     */
    public void onRefreshMyHome() {
        BaseFragmentV2 fragment = findFragment(MainTabBar.TB_GROUP_HOME);
        if (fragment instanceof HomeFragment && fragment.isAdded()) {
            BaseFragmentV2 child = ((HomeFragment) fragment).getChildFragment();
            if (child != null) child.refresh();
        }
    }

    /**
     * Rebuilds group home for the group now selected.
     */
    public void onRefreshGroupHome() {
        BaseFragmentV2 fragment = findFragment(MainTabBar.TB_GROUP_HOME);
        if (fragment instanceof HomeFragment && fragment.isAdded()) {
            ((HomeFragment) fragment).onSwitchFragment();
        }
        updateBadges();
    }

    public void onReturnedToForeground() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded()) fragment.onReturnedToForeground();
        updateBadges();
    }

    public void onUpdateAppBar() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded()) fragment.onUpdateAppBar();
    }

    /**
     * Chat tab: unread chats; group home tab: the selected group's new posts plus invitations.
     */
    public void updateBadges() {
        // Without a tab layout nothing is drawn, and the current page is not told either.
        if (tabLayout == null) return;
        BadgeManager badges = BadgeManager.getInstance();
        String groupId = PreferenceUtil.getInstance().getSelectedGroupId();
        for (int i = 0, n = tabLayout.getTabCount(); i < n; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            Object tag = tab.getTag();
            int count;
            if (MainTabBar.TB_CHAT.equals(tag)) {
                count = badges.getChatB2BTotalBadgeCount();
            } else if (MainTabBar.TB_GROUP_HOME.equals(tag)) {
                // Three counters for the selected group plus the invitation count, which is not
                // per group. E.g. 2 + 0 + 1 + 3 shows 6.
                count = badges.getGroupBadgeCount(groupId, "gn") + badges.getGroupBadgeCount(groupId, "gs")
                        + badges.getGroupBadgeCount(groupId, "gt") + badges.getGroupInvCount();
            } else {
                continue;
            }
            View customView = tab.getCustomView();
            TextView badgeView = customView != null ? (TextView) customView.findViewById(R.id.tv_badge) : null;
            if (badgeView == null) continue;
            // A count of 0 hides the badge; the text is still set, so it is correct when the badge
            // shows again.
            badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            badgeView.setText(Integer.toString(count));
        }
        BaseFragmentV2 current = getCurrentFragment();
        // Lets the visible page refresh its own badges after the tab badges.
        if (current != null && current.isAdded()) current.onUpdateBadges();
    }

    @Override
    public void uninit() {
        // References are dropped after the base cleanup so the views, adapter and presenter are
        // not kept alive by the builder.
        super.uninit();
        tabLayout = null;
        viewPager = null;
        adapter = null;
        presenter = null;
        listener = null;
        tags.clear();
    }
}
