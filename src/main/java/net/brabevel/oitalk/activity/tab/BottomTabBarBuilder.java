/*
 * Builds a bottom tab bar from a TabLayout, a CustomViewPagerV2 and a BaseFragmentPagerAdapter,
 * with one TabInfo per tab giving its icon, label and string tag. Callers pass these in through
 * the fluent setters, addTabInfo and addFragment, then call build. build inflates the tabs, ties
 * tab selection to the pager and the OnTabSelectedListener, and selects the starting tab. The
 * selection callback and the getters share currentPosition and lastPosition, so the listener
 * learns both the new tab and the previous one. updateBadges refreshes the badges by tag, and
 * uninit drops the references.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

/**
 * T is the concrete builder subtype, so each fluent method's cast returns that subtype and chained
 * calls keep the subclass type.
 */
public class BottomTabBarBuilder<T extends BottomTabBarBuilder> {

    private Context context;
    private CustomViewPagerV2 viewPager;
    private TabLayout tabLayout;
    private BaseFragmentPagerAdapter adapter;
    private List<TabInfo> tabInfos = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * The previously selected position; -1 means there was none, and the listener then receives a
     * null lastTabInfo.
     */
    private int lastPosition = 0;
    /**
     * Before build this holds the tab to select first; setCurrentTag sets it to -1 for an unknown
     * tag, and build then selects nothing itself.
     */
    private int currentPosition = 0;
    private final int pageMargin;

    public BottomTabBarBuilder(Context context) {
        this.context = context;
        this.pageMargin = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
    }

    private int getCurrentPosition() {
        return currentPosition;
    }

    private int indexOfTag(String tag) {
        for (int i = 0, n = tabInfos.size(); i < n; i++) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo.getTag().equals(tag)) {
                return i;
            }
        }

        return -1;
    }

    private int getLastPosition() {
        return lastPosition;
    }

    /**
     * Example: with current 1, updatePosition(3) leaves lastPosition at 1 and currentPosition at
     * 3.
     */
    private void updatePosition(int newPosition) {
        lastPosition = currentPosition;
        currentPosition = newPosition;
    }

    /**
     * Appends after the adapter's existing pages, so fragments must be added in the same order as
     * their TabInfo entries; without an adapter the fragment is dropped, so setAdapter must come
     * first.
     */
    public T addFragment(BaseFragmentV2 fragment) {
        if (adapter == null) {
            return (T) this;
        }

        int position = adapter.getCount();
        adapter.add(position, fragment);

        return (T) this;
    }

    public T addTabInfo(TabInfo tabInfo) {
        if (tabInfos == null) {
            return (T) this;
        }

        tabInfos.add(tabInfo);

        return (T) this;
    }

    /**
     * Needs a non-null adapter whenever a tab layout or pager is set, and needs the TabInfo
     * entries added beforehand.
     */
    public T build() {
        if (tabLayout != null) {
            populateTabs(tabLayout);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    updatePosition(position);

                    if (viewPager != null) {
                        // false jumps straight to the page without smooth scrolling.
                        viewPager.setCurrentItem(position, false);
                    }

                    if (listener != null) {
                        listener.onSelected(position, tabInfos.get(position), getLastPosition() > -1 ? tabInfos.get(getLastPosition()) : null, (BaseFragmentV2) adapter.getItem(position));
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

        if (viewPager != null) {
            // With this false, the pager's state is neither saved nor restored when its parent
            // dispatches instance state.
            viewPager.setSaveFromParentEnabled(false);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive off screen.
            viewPager.setOffscreenPageLimit(adapter.getCount());

            if (tabLayout != null) {
                // A swipe selects the matching tab, which runs onTabSelected above, so positions
                // and the listener follow swipes too; the page margin is reapplied on each scroll
                // state change.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);

                        if (viewPager != null) {
                            viewPager.setPageMargin(pageMargin);
                        }
                    }
                });
            }
        }

        // Select the initial tab only when its position lies within the adapter's range.
        if (tabLayout != null) {
            int selectedPosition = getCurrentPosition();
            if (selectedPosition >= 0 && selectedPosition <= adapter.getCount() - 1) {
                Debug.trace("++++ botom tab build");
                // populateTabs already selected tab 0 through addTab before the listener was
                // attached. So for position 0, select() reaches only onTabReselected. The direct
                // call below makes sure the listener hears about the initial tab in that case.
                TabLayout.Tab initialTab = tabLayout.getTabAt(selectedPosition);
                boolean alreadySelected = initialTab.isSelected();
                if (!alreadySelected) {
                    // onTabSelected moves currentPosition into lastPosition.
                    currentPosition = getLastPosition();
                }
                // Example: setCurrentTag for a tag at index 2 leaves last at -1 and current at 2;
                // current becomes -1 above, then onTabSelected sets last to -1 and current to 2,
                // so the listener gets a null lastTabInfo rather than tab 2 as its own
                // predecessor.
                initialTab.select();
                if (alreadySelected && listener != null) {
                    // select() leaves lastPosition unchanged here: it is -1 after setCurrentTag,
                    // otherwise its initial 0, in which case tab 0 is reported as its own previous
                    // tab.
                    listener.onSelected(selectedPosition, tabInfos.get(selectedPosition), getLastPosition() > -1 ? tabInfos.get(getLastPosition()) : null, (BaseFragmentV2) adapter.getItem(selectedPosition));
                }
            }
        }

        return (T) this;
    }

    public T clear() {
        if (tabInfos != null) {
            tabInfos.clear();
        }

        return (T) this;
    }

    public BaseFragmentV2 getCurrentFragment() {
        Fragment fragment = adapter != null ? adapter.getItem(getCurrentPosition()) : null;

        return fragment != null ? (BaseFragmentV2) fragment : null;
    }

    public TabInfo getCurrentTabInfo() {
        return tabInfos != null && getCurrentPosition() >= 0 && getCurrentPosition() <= tabInfos.size() - 1 ? tabInfos.get(getCurrentPosition()) : null;
    }

    public CustomViewPagerV2 getViewPager() {
        return viewPager;
    }

    public void onNotifyDataSetChanged() {
        if (adapter != null) {
            adapter.getCount();
        }
    }

    /**
     * Removes existing tabs first, so repeated calls don't duplicate them, then skips null entries
     * and tabs whose custom view is missing. Each tab starts with its label shown and its badge
     * hidden, and carries its string tag, which updateBadges switches on.
     */
    private void populateTabs(TabLayout tabLayout) {
        tabLayout.removeAllTabs();

        for (int i = 0, n = tabInfos.size(); i < n; i++) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo != null) {
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_bottom_tab_view);
                View customView = tab.getCustomView();
                if (customView != null) {
                    View iconView = customView.findViewById(R.id.v_icon);
                    TextView badgeView = (TextView) customView.findViewById(R.id.tv_badge);
                    TextView labelView = (TextView) customView.findViewById(R.id.tv_label);

                    if (iconView != null) {
                        iconView.setBackgroundResource(tabInfo.getResId());
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                        labelView.setText(tabInfo.getLabelId());
                    }
                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE);
                    }

                    tab.setTag(tabInfo.getTag());

                    tabLayout.addTab(tab);
                }
            }
        }
    }

    public T setAdapter(BaseFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        return (T) this;
    }

    /**
     * Only records the starting tab for build; lastPosition -1 marks that no tab was selected
     * before it.
     */
    public T setCurrentTag(String tag) {
        lastPosition = -1;
        currentPosition = indexOfTag(tag);

        return (T) this;
    }

    public T setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        return (T) this;
    }

    public T setViewPager(CustomViewPagerV2 viewPager) {
        this.viewPager = viewPager;
        return (T) this;
    }

    /**
     * Empties and nulls the tab list, removes all tabs, calls adapter.remove(), detaches the
     * adapter from the pager and nulls the view, adapter, listener and context fields; afterwards
     * addTabInfo and clear do nothing.
     */
    public void uninit() {
        if (tabInfos != null) {
            tabInfos.clear();
        }
        tabInfos = null;

        if (tabLayout != null) {
            tabLayout.removeAllTabs();
        }
        tabLayout = null;

        if (adapter != null) {
            adapter.remove();
        }
        adapter = null;

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }
        viewPager = null;

        listener = null;
        context = null;
    }

    private TextView findBadgeView(View v) {
        return v != null ? (TextView) v.findViewById(R.id.tv_badge) : null;
    }

    /**
     * Hides the badge for zero or negative counts; otherwise it shows the count in decimal, e.g.
     * 12 shows "12".
     */
    private void updateBadge(View v, int count) {
        TextView textView = findBadgeView(v);
        if (textView == null) {
            return;
        }

        if (count <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Integer.toString(count));
        }
    }

    /**
     * Passes from through to BadgeManager for each tab's count. The chat case matches the chat
     * tabs of both MainTabBar and GroupMainTabBar, since both constants hold the same string, and
     * the three group tags each pass their own key to getGroupBadgeCount.
     */
    public void updateBadges(String from) {
        TabLayout.Tab tab;

        // Tabs with an unknown tag show no badge.
        int count = 0;
        for (int i = 0, n = tabLayout.getTabCount(); i < n; i++) {
            tab = tabLayout.getTabAt(i);

            String t = (String) tab.getTag();
            switch (t) {
                case MainTabBar.TB_CHAT:
                    count = BadgeManager.getInstance().getChatBadgeCount(from);
                    break;

                case GroupMainTabBar.TB_TIMELINE:
                    count = BadgeManager.getInstance().getGroupBadgeCount(from, "gt");
                    break;

                case GroupMainTabBar.TB_NOTICE:
                    count = BadgeManager.getInstance().getGroupBadgeCount(from, "gn");
                    break;

                case GroupMainTabBar.TB_SCHEDULE:
                    count = BadgeManager.getInstance().getGroupBadgeCount(from, "gs");
                    break;

                default:
                    count = 0;
                    break;
            }

            updateBadge(tab.getCustomView(), count);
        }
    }
}
