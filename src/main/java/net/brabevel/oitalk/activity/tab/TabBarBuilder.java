/*
 * Builds a tab bar whose tabs and fragments are added in pairs, tying a TabLayout to a
 * CustomViewPagerV2 and a BaseFragmentPagerAdapter. Unlike BottomTabBarBuilder, each tab's tag is
 * its whole TabInfo, and the starting tab is chosen by position. Call setTabLayout and setAdapter
 * before add, then build to wire selection to the pager and the TabBar.OnTabSelectedListener and
 * to select the starting tab.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class TabBarBuilder<T extends TabBarBuilder> {

    private Context context;
    private CustomViewPagerV2 viewPager;
    private TabLayout tabLayout;
    private BaseFragmentPagerAdapter adapter;
    private TabBar.OnTabSelectedListener listener;
    private List<TabInfo> tabInfos = null;
    private int currentPosition = 0;
    private final int pageMargin;

    public TabBarBuilder(Context context) {
        // Keeps the application context, so the builder holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.pageMargin = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
    }

    private void appendFragment(BaseFragmentV2 fragment) {
        if (adapter == null) {
            return;
        }

        adapter.add(fragment);
    }

    /**
     * The tab is added before its tag is set; the label is written only when the layout root is a
     * TextView and labelId is not -1.
     */
    private void addTab(@NonNull TabLayout.Tab tab, @NonNull TabInfo tabInfo) {
        if (tabLayout == null) {
            return;
        }

        tabLayout.addTab(tab);
        tab.setTag(tabInfo);

        View customView = tab.getCustomView();
        if (customView == null) {
            return;
        }

        if (customView instanceof TextView && tabInfo.getLabelId() != -1) {
            TextView labelView = (TextView) customView;
            labelView.setText(tabInfo.getLabelId());
        }
    }

    /**
     * newTab needs a tab layout, and without an adapter the fragment is dropped while the tab is
     * still added, so both setters must come first.
     */
    public T add(TabInfo tabInfo, BaseFragmentV2 fragment) {
        addTab(tabLayout.newTab().setCustomView(R.layout.layout_default_tab_view), tabInfo);
        appendFragment(fragment);

        return (T) this;
    }

    public T build() {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();

                    currentPosition = position;

                    if (viewPager != null) {
                        // Without a second argument the pager scrolls smoothly to the page.
                        viewPager.setCurrentItem(position);
                    }

                    if (listener != null) {
                        listener.onSelected(position, tab.getTag() != null ? (TabInfo) tab.getTag() : null, adapter != null ? (BaseFragmentV2) adapter.getItem(position) : null);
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
            viewPager.setSaveFromParentEnabled(false);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive.
            viewPager.setOffscreenPageLimit(adapter.getCount());

            if (tabLayout != null) {
                // A swipe selects the matching tab, which runs onTabSelected and notifies the
                // listener; the margin is reapplied on each scroll state change.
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

        if (tabLayout != null) {
            // addTab already selected the first tab, so for position 0 this reaches only
            // onTabReselected and the listener is not called for the starting tab.
            tabLayout.getTabAt(currentPosition).select();
        }

        return (T) this;
    }

    public BaseFragmentV2 getFragment(int position) {
        return adapter != null ? (BaseFragmentV2) adapter.getItem(position) : null;
    }

    public int getTabCount() {
        return tabLayout != null ? tabLayout.getTabCount() : 0;
    }

    /**
     * Selecting a different tab runs onTabSelected, which moves the pager and notifies the
     * listener; selecting the current tab only triggers a reselect.
     */
    public void select(int position) {
        if (tabLayout != null) {
            tabLayout.getTabAt(position).select();
        }
    }

    public T setAdapter(BaseFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        return (T) this;
    }

    /**
     * Only build reads this, to choose the starting tab; after build it follows tab selection.
     */
    public T setCurrentPosition(int position) {
        this.currentPosition = position;
        return (T) this;
    }

    public T setInfos(List<TabInfo> tabInfos) {
        this.tabInfos = tabInfos;
        return (T) this;
    }

    public T setOnTabSelectedListener(TabBar.OnTabSelectedListener listener) {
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
     * Removes all tabs, calls adapter.remove(), detaches the adapter from the pager and nulls the
     * view, adapter and listener fields.
     */
    public void uninit() {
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
    }
}
