/*
 * Shows a group's timeline posts and its board list as two RecyclerViews, switched by a two-tab
 * TabLayout, with a search box, pull-to-refresh and endless loading for the timeline. User input
 * from the tabs, search box, lists and adapter callbacks goes to the TimelinePresenter created in
 * onCreate. The presenter answers through the TimelineContract.View methods, which hop to the UI
 * thread, store data in an adapter and post notifyDataSetChanged through mHandler. The listViews
 * array, the adapters and the presenter are shared by all of these paths; the presenter is nulled
 * in onDestroy, so each callback checks it first. loadView must run before any helper that touches
 * the tab layout, search views or lists, because it fills those fields.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.RowRecyclerAdapter;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.board.CustomRecyclerView;
import net.brabevel.oitalk.group.board.timeline.presenter.TimelineContract;
import net.brabevel.oitalk.group.board.timeline.presenter.TimelinePresenter;
import net.brabevel.oitalk.organization.GroupChildFragment;
import net.brabevel.oitalk.organization.famenu.GroupFAMenu;
import net.brabevel.oitalk.organization.tab.Tabs;

/**
 * Besides the presenter's View contract, this class takes AbsListView scroll callbacks to gate
 * pull-to-refresh and ViewTreeObserver scroll-change callbacks, whose handler is empty.
 */
public class TimelineFragment extends GroupChildFragment implements TimelineContract.View
        , AbsListView.OnScrollListener
        , ViewTreeObserver.OnScrollChangedListener {

    /**
     * Tab positions double as indexes into listViews, so they must match the order in which
     * initTabs adds the two tabs.
     */
    public static final int TAB_TIMELINE = 0;
    public static final int TAB_BOARD = 1;

    private EditText searchEditText = null;
    private FrameLayout searchDeleteButton = null;
    private FrameLayout tabContainer = null;
    private TabLayout tabLayout = null;
    private View searchLayout = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Slot TAB_TIMELINE holds the timeline list and slot TAB_BOARD holds the board list; both are
     * filled in initListViews.
     */
    private CustomRecyclerView listViews[] = new CustomRecyclerView[2];
    private View emptyView;
    private TimelineAdapter timelineAdapter = null;
    private BoardAdapter boardAdapter = null;
    private TimelineContract.Presenter presenter = null;
    /**
     * Last position handled by onTabSelected, starting at the first tab, so a repeated selection
     * of the same position is ignored.
     */
    private int currentTab = 0;

    /**
     * Debounced search posted by the text watcher; it runs the search for the tab selected when it
     * fires, not when it was posted.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                // When the tab layout is not set up, getSelectedTabPosition returns -1, so this
                // branch falls to the board search.
                if (getSelectedTabPosition() == TAB_TIMELINE) {
                    presenter.searchTimeline(-1);
                } else {
                    presenter.searchBoard(-1);
                }
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            int txtSize = s.length();
            setSearchDeleteVisible(txtSize > 0);
            // Without a handler neither the keyword nor the search is updated.
            if (mHandler != null) {
                mHandler.removeCallbacks(searchRunnable);
                if (presenter != null) presenter.setKeyword(s.toString());
                mHandler.postDelayed(searchRunnable, txtSize > 0 ? 300 : 0);
            }
        }
    };

    /**
     * Shows the clear button only while the box holds text, as decided by the text watcher.
     */
    private void setSearchDeleteVisible(boolean visible) {
        if (searchDeleteButton != null) {
            searchDeleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns an empty string before the search views exist, which callers treat as no keyword.
     */
    private String getSearchKeyword() {
        return searchEditText != null ? searchEditText.getText().toString() : "";
    }

    /**
     * Inflates the custom tab view, sets its background selector and label, and appends the tab;
     * tabs keep the order of these calls. A null inflate result ends in IllegalStateException.
     */
    private TabLayout.Tab addTab(TabLayout tabLayout, int backgroundResId, int titleResId) {
        View v = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_timeline_tab, tabLayout, false);
        if (v != null) {
            v.setBackgroundResource(backgroundResId);
            TextView label = v.findViewById(R.id.tv_label);
            if (label != null) {
                label.setText(titleResId);
            }
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(v);
            tabLayout.addTab(tab);
            return tab;
        } else {
            throw new IllegalStateException("Add Tab View null");
        }
    }

    /**
     * Returns the TabLayout's first child when it is a ViewGroup, the strip that holds the tab
     * views; otherwise null, which makes setEnableTabs do nothing.
     */
    private ViewGroup findTabGroup(TabLayout tabLayout) {
        if (tabLayout != null) {
            if (tabLayout.getChildCount() > 0) {
                View v = tabLayout.getChildAt(0);
                if (v != null) {
                    if (v instanceof ViewGroup) {
                        return (ViewGroup) v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Enables or disables every tab view in the strip; pull-to-refresh disables them and
     * swipeRefreshDone re-enables them, so the user cannot switch tabs mid-refresh.
     */
    public void setEnableTabs(boolean enabled) {
        ViewGroup tabGroup = tabLayout != null ? findTabGroup(tabLayout) : null;
        if (tabGroup != null) {
            int child_count = tabGroup.getChildCount();
            for (int i = 0; i < child_count; i++) {
                View tabView = tabGroup.getChildAt(i);
                if (tabView != null) {
                    tabView.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Adds the timeline tab first and the board tab second, matching TAB_TIMELINE and TAB_BOARD,
     * then reports real tab changes to the given listener.
     */
    private void initTabs(View root, OnTabChangedListener listener) {
        tabContainer = root.findViewById(R.id.tab_container);
        tabLayout = root.findViewById(R.id.tabs);
        addTab(tabLayout, R.drawable.timeline_board_tab_left_selector, R.string.label_tab_timeline_all);
        addTab(tabLayout, R.drawable.timeline_board_tab_right_selector, R.string.label_tab_timeline_board_list);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Guards against re-selection and against selecting the already current position,
                // so the listener fires only on a real change.
                if (currentTab == tab.getPosition()) return;
                currentTab = tab.getPosition();
                if (listener != null) listener.onTabChanged(tab.getPosition());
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
     * Wires the clear button and resets the keyword before attaching the text watcher, so this
     * first reset starts no search; if the presenter already exists its keyword is reset too.
     */
    private void initSearchViews(View root) {
        searchLayout = root.findViewById(R.id.ll_search_layout);
        View v = searchLayout.findViewById(R.id.v_top_div);
        if (v != null) v.setVisibility(View.VISIBLE);
        searchEditText = searchLayout.findViewById(R.id.et_search);
        searchDeleteButton = searchLayout.findViewById(R.id.btn_search_delete);
        searchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing text here fires the watcher, which posts the search immediately because
                // the length is zero.
                setSearchKeyword("");
            }
        });
        setSearchKeyword("");
        setSearchHint(getString(R.string.label_timeline_all_search_hint));
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Pull-to-refresh resets endless scrolling for the shown list and locks the tabs until
     * swipeRefreshDone runs from an update callback.
     */
    private void initSwipeRefresh(View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter == null) return;
                resetEndlessScroll(getSelectedTabPosition());
                setEnableTabs(false);
                presenter.onRefresh(true);
            }
        });

    }

    /**
     * Skips -1, the value returned when no tab layout exists; otherwise it restarts the
     * endless-scroll state of that list.
     */
    private void resetEndlessScroll(int position) {
        if (position < 0) return;
        if (listViews[position] != null) {
            listViews[position].initEndlessRecyclerOnScroll();
        }
    }

    /**
     * Sets up both lists with the same layout manager type and one shared empty view, builds both
     * adapters that forward clicks to the presenter, and shows the timeline list first.
     */
    private void initListViews(View root) {
        emptyView = root.findViewById(R.id.v_empty);
        listViews[0] = root.findViewById(R.id.timeline_list);
        listViews[1] = root.findViewById(R.id.board_list);
        for (int i = 0; i < listViews.length; i++) {
            listViews[i].setLayoutManager(new ScrollingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false, 1000));
            listViews[i].setEmptyView(emptyView);
            listViews[i].setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
                @Override
                public void onLoading() {
                    if (presenter == null) return;
                    final int tabPosition = getSelectedTabPosition();
                    if (tabPosition == TAB_BOARD) {
                        completeEndlessLoading(tabPosition);
                        return;
                    }
                    if (listViews[0].isLoading()) return;
                    final String lastItemRegDate = timelineAdapter != null ? timelineAdapter.getLastItemRegDate() : "";
                    if (!presenter.isLoadMore(lastItemRegDate)) {
                        completeEndlessLoading(tabPosition);
                        return;
                    }
                    // The count is taken before setLoading is called on the adapter and is handed
                    // to onLoadMore together with the date.
                    final int count = timelineAdapter != null ? timelineAdapter.getItemCount() : 0;
                    if (timelineAdapter != null) timelineAdapter.setLoading(null);
                    if (listViews[0] != null) {
                        listViews[0].postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter != null) {
                                    // The results come back through updateTimelineList, which
                                    // closes this load when the list still reports loading.
                                    presenter.onLoadMore(lastItemRegDate, count);
                                }
                            }
                        }, 300);
                    }
                }
                @Override
                public void onScrollStateChange(int newState) {
                    if (presenter != null && getSelectedTabPosition() == TAB_TIMELINE) {
                        boolean pull_refresh = swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
                        presenter.onScrollStateChanged(newState > RecyclerView.SCROLL_STATE_IDLE, listViews[0].isLoading(), pull_refresh);
                    }
                }
            });
        }
        // Registers this fragment on the empty view's tree observer; onDestroyView removes it
        // through the window's decor view observer.
        if (emptyView != null) {
            emptyView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        // Every callback returns early when the presenter is gone, because onDestroy clears it
        // while views may still dispatch clicks.
        timelineAdapter = new TimelineAdapter(root.getContext(), mGlideRequestManager, new OnTimelineEventListener() {
            @Override
            public void onClickItem(Timeline timeline) {
                if (presenter == null) return;
                presenter.clickItem(timeline);
            }

            @Override
            public void onClickReply(Timeline timeline) {
                if (presenter == null) return;
                presenter.clickReplyButton(timeline);
            }

            @Override
            public void onClickGood(String timelineId, boolean good) {
                if (presenter == null) return;
                presenter.clickGoodButton(timelineId, good);
            }

            @Override
            public void onClickMoreButton(String timelineId) {
                if (presenter == null) return;
                presenter.clickMoreButton(timelineId);
            }

            @Override
            public void onClickProfile(String userId, String profile, String thumb, String email, boolean groupMember) {
                if (presenter == null) return;
                presenter.clickProfile(userId, profile, thumb, email, groupMember);
            }

            @Override
            public void onClickFile(String fileUrl) {
                if (presenter == null) return;
                presenter.clickFile(fileUrl);
            }

            @Override
            public void onClickMap(_Map _map) {
                if (presenter == null) return;
                presenter.clickMap(_map);
            }

            @Override
            public void onClickUrl(String url) {
                if (presenter == null) return;
                presenter.clickUrl(url);
            }

            @Override
            public void getUrlPreview(String text, String timelineId) {
                if (presenter == null) return;
                presenter.getUrlPreview(text, timelineId);
            }

            @Override
            public void findUrlPreview(String url, String timelineId) {
                if (presenter == null) return;
                presenter.findUrlPreview(url, timelineId);
            }

            @Override
            public void onClickShare(Timeline timeline) {
                if (presenter == null) return;
                presenter.clickShared(timeline);
            }

            @Override
            public void onItemClickImportantTimeline() {
                if (presenter == null) return;
                presenter.clickImportantTimeline();
            }
        }, new RowRecyclerAdapter.ImageClickListener() {
            @Override
            public void ImageClickIndex(String photoUrl, String positUrl, String pivotUrl, int index) {
                if (presenter == null) return;
                presenter.clickImage(photoUrl);
            }
        });
        boardAdapter = new BoardAdapter(root.getContext(), "", null, mGlideRequestManager, new BoardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BoardItem item) {
                if (presenter == null) return;
                presenter.clickBoardItem(item);
            }
        });
        // Stable ids must be set before setAdapter, since RecyclerView refuses the change once the
        // adapter has registered observers.
        timelineAdapter.setHasStableIds(true);
        listViews[TAB_TIMELINE].setAdapter(timelineAdapter);
        listViews[TAB_BOARD].setAdapter(boardAdapter);
        showListForTab(TAB_TIMELINE);

    }

    /**
     * Tells the list that its endless load finished so the next scroll to the end can trigger
     * onLoading again.
     */
    private void completeEndlessLoading(int position) {
        if (listViews[position] != null) {
            listViews[position].onEndlessLoadingCompleted();
        }
    }

    /**
     * Returns -1 until the tab layout exists; callers such as resetEndlessScroll and
     * postNotifyDataSetChanged then do nothing.
     */
    public int getSelectedTabPosition() {
        return tabLayout != null ? tabLayout.getSelectedTabPosition() : -1;
    }

    public boolean isTabBoardListSelected() {
        return getSelectedTabPosition() == TAB_BOARD;
    }

    /**
     * Posts the refresh instead of calling it, so it runs on a later pass of the handler's queue;
     * positions other than the two tabs are ignored.
     */
    private void postNotifyDataSetChanged(int position) {
        switch (position) {
            case TAB_TIMELINE:
                if (getTimelineAdapter() == null) return;
                mHandler.post(timelineNotifyRunnable);
                break;
            case TAB_BOARD:
                if (getBoardAdapter() == null) return;
                mHandler.post(boardNotifyRunnable);
                break;
        }
    }

    /**
     * Kept as fields so that onDestroy can remove pending posts with removeCallbacks.
     */
    private Runnable timelineNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (getTimelineAdapter() != null) getTimelineAdapter().notifyDataSetChanged();
        }
    };

    private Runnable boardNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (getBoardAdapter() != null) getBoardAdapter().notifyDataSetChanged();
        }
    };

    private TimelineAdapter getTimelineAdapter() {
        return timelineAdapter;
    }

    private BoardAdapter getBoardAdapter() {
        return boardAdapter;
    }

    private void setSearchHint(String hint) {
        if (searchEditText != null) searchEditText.setHint(hint);
    }

    /**
     * Setting the text fires the watcher once it is attached, which also stores the keyword and
     * schedules a search; the keyword is then stored again here.
     */
    private void setSearchKeyword(String keyword) {
        if (searchEditText != null) searchEditText.setText(keyword);
        if (presenter != null) presenter.setKeyword(keyword);
    }

    /**
     * Shows exactly one list for a known tab; any other value, such as -1, leaves both
     * visibilities as they are.
     */
    private void showListForTab(int whichTab) {
        switch (whichTab) {
            case TAB_TIMELINE:
                listViews[0].setVisibility(View.VISIBLE);
                listViews[1].setVisibility(View.GONE);
                break;
            case TAB_BOARD:
                listViews[0].setVisibility(View.GONE);
                listViews[1].setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isTabContainerVisible() {
        return tabContainer != null && tabContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_timeline;
    }

    /**
     * Tabs are set up first because the search, refresh and list setup read tabLayout through
     * getSelectedTabPosition.
     */
    @Override
    public View loadView(final View root) {
        initTabs(root, new OnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                // On a tab change the new list is shown, the keyword is cleared (which starts an
                // immediate search for the new tab through the watcher), and the hint and floating
                // menu are switched to match the tab.
                showListForTab(position);
                setSearchKeyword("");
                setSearchHint(getString(position == TAB_TIMELINE ? R.string.label_timeline_all_search_hint : R.string.label_timeline_board_list_search_hint));
                if (position == TAB_BOARD) {
                    GroupFAMenu.hideFloatingActionMenu(true, null);
                } else {
                    GroupFAMenu.setFloatingActionMenuIcon(root.getContext(), 2);
                    GroupFAMenu.showFloatingActionMenu(true);
                }
                CommonUtil.hideKeypad(root.getContext(), root);
            }
        });
        initSearchViews(root);
        initSwipeRefresh(root);
        initListViews(root);
        return root;
    }

    /**
     * Shows or hides the search layout; update callbacks keep it visible when tabs show, a keyword
     * is typed, or items exist, and hide it only when all three are false.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (searchLayout == null)
            return;
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding the tabs forces the first tab and the timeline list; selecting tab 0 fires
     * onTabSelected only if another tab was current. Showing them restores the list of the
     * selected tab.
     */
    private void setTabContainerVisible(boolean visible) {
        if (tabContainer == null)
            return;
        tabContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            if (tabLayout != null) tabLayout.getTabAt(0).select();
            showListForTab(0);
        } else {
            showListForTab(getSelectedTabPosition());
        }
    }

    private void setSwipeRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Ends the refresh spinner if it runs and always unlocks the tabs locked when the refresh
     * started.
     */
    private void swipeRefreshDone() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        }
        setEnableTabs(true);
    }

    /**
     * The presenter field is assigned only here; setPresenter ignores its argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TimelinePresenter(getContext(), this, mOnGroupMainListener);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onReceiver(Intent intent) {
        if (presenter == null)
            return;
        presenter.onReceiver(intent);
    }

    /**
     * Only the selected tab's adapter is notified, so data stored for the hidden tab shows when
     * that tab is later refreshed.
     */
    @Override
    public void updateList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postNotifyDataSetChanged(getSelectedTabPosition());
            }
        });
    }

    @Override
    public void updateNotify() {
        updateList();
    }

    @Override
    public void updateTabUi(boolean visible) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setTabContainerVisible(visible);

            }
        });
    }

    @Override
    public void clearBadge(boolean clearTab) {
        if (presenter == null)
            return;
        presenter.onClearBadge(clearTab);
    }

    @Override
    public void setPresenter(TimelineContract.Presenter presenter) {

    }

    /**
     * Only when isCurrentTab(2) holds, the shown list's endless state is reset and the presenter
     * resumes with the current keyword and whether the timeline tab is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            if (isCurrentTab(2)) {
                resetEndlessScroll(getSelectedTabPosition());
                presenter.onResuming(getSearchKeyword(), getSelectedTabPosition() == TAB_TIMELINE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The observer is checked for isAlive because ViewTreeObserver throws IllegalStateException
     * when a dead observer is used.
     */
    @Override
    public void onDestroyView() {
        if (emptyView != null && getActivity() != null) {
            ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
            if (observer.isAlive()) observer.removeOnScrollChangedListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Pending search and notify posts are removed so none runs after teardown, then the presenter
     * is detached and cleared, which every later callback checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            mHandler.removeCallbacks(searchRunnable);
            mHandler.removeCallbacks(timelineNotifyRunnable);
            mHandler.removeCallbacks(boardNotifyRunnable);
        }
        if (presenter != null) {
            presenter.onDetachView();
            presenter = null;
        }
    }

    /**
     * For example, not resumed, visible and visible to the user passes both checks, while any call
     * with isVisibleToUser false returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isResumed() && !isVisible() && !isVisibleToUser) {
            return;
        }
        // Proceeds only when resumed or visible, and visible to the user
        if ((!isResumed() && !isVisible()) || !isVisibleToUser) {
            return;
        }
        if (!isCurrentTab(2)) {
            return;
        }
        if (presenter != null) {
            presenter.setUserVisibleHint();
        }
    }

    /**
     * The progress id is stored in the presenter so that a later stopProgress or
     * updateTimelineList call can hide the same indicator; nothing is shown once the presenter is
     * gone.
     */
    @Override
    public void startProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) return;
                int progressId = App.showProgress(getLifecycleActivity());
                presenter.setProgressId(progressId);
            }
        });
    }

    /**
     * Hides the indicator and resets the presenter's stored id to -1.
     */
    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    /**
     * The local currentTab shadows the field, which stays untouched. Pull-to-refresh is enabled
     * only at the very top: first visible item 0 with its top at 0 or more; a first item scrolled
     * up by 20 px has top -20 and disables it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int currentTab = getSelectedTabPosition();
        ViewGroup viewGroup = listViews[currentTab];
        int top = (viewGroup == null || viewGroup.getChildCount() == 0) ? 0 : viewGroup.getChildAt(0).getTop();
        setSwipeRefreshEnabled(firstVisibleItem == 0 && top >= 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScrollChanged() {

    }

    /**
     * Items are stored even while the timeline tab shows, but only the board tab triggers a
     * refresh.
     */
    private void setBoardItems(final List<BoardItem> items, final String currentBoardId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getBoardAdapter() == null)
                    return;
                getBoardAdapter().setItems(items, currentBoardId);
                if (getSelectedTabPosition() != TAB_TIMELINE) {
                    postNotifyDataSetChanged(TAB_BOARD);
                }
            }
        });
    }

    /**
     * Passes the notice count to the group tab badge and the timeline count to this fragment's
     * badge, on the UI thread.
     */
    @Override
    public void updateBadgeUi(final int noticeCount, final int timelineCount, final boolean animate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tabs.setBadgeCount(2, noticeCount, animate);
                setBadgeCount(10003, timelineCount);

            }
        });
    }

    /**
     * Stores the page in the adapter, refreshes if the timeline shows, ends pull-to-refresh,
     * updates the search bar, and closes an endless load still marked as loading.
     */
    @Override
    public void updateTimelineList(final List<Timeline> items, final int totalCount, final String lastDate, final boolean appendLineFeed, final boolean smoothScroll, final boolean reload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getTimelineAdapter() == null)
                    return;

                getTimelineAdapter().setItems(items, totalCount, lastDate, appendLineFeed, smoothScroll, reload);

                if (getSelectedTabPosition() == TAB_TIMELINE) {
                    postNotifyDataSetChanged(TAB_TIMELINE);
                }
                swipeRefreshDone();
                boolean isEmptyKeyword = TextUtils.isEmpty(getSearchKeyword());
                // For example, tabs hidden, empty keyword and an empty or null list hides the
                // search bar; any one of them being otherwise keeps it.
                setEmptyViewVisible(isTabContainerVisible() || !isEmptyKeyword || (items != null && !items.isEmpty()));
                if (listViews[TAB_TIMELINE].isLoading()) completeEndlessLoading(TAB_TIMELINE);
            }
        });
    }

    /**
     * The progress indicator is stopped with the given id before the UI work is posted; unlike the
     * other overload, this one does not close an endless load.
     */
    @Override
    public void updateTimelineList(final List<Timeline> items, final Map<String, BoardItem> boardInfos, final int totalCount, final String lastDate, final boolean appendLineFeed, final boolean jumpLatest, final boolean disableAnimation, int progressId) {
        stopProgress(progressId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getTimelineAdapter() == null)
                    return;
                getTimelineAdapter().setItems(items, boardInfos, totalCount, lastDate, appendLineFeed, jumpLatest, disableAnimation);
                if (getSelectedTabPosition() == TAB_TIMELINE) {
                    postNotifyDataSetChanged(TAB_TIMELINE);
                }
                swipeRefreshDone();
                boolean isEmptyKeyword = TextUtils.isEmpty(getSearchKeyword());
                setEmptyViewVisible(isTabContainerVisible() || !isEmptyKeyword || (items != null && !items.isEmpty()));
            }
        });
    }

    /**
     * Tab visibility follows showDialog, and board items are stored only when it is true; if the
     * board adapter is missing, the early return also skips swipeRefreshDone, leaving the tabs
     * locked.
     */
    @Override
    public void updateBoardList(final List<BoardItem> items, final String currentBoardId, final boolean showDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTabContainerVisible(showDialog);
                if (showDialog) {

                    if (getBoardAdapter() == null)
                        return;
                    getBoardAdapter().setItems(items, currentBoardId);
                    if (getSelectedTabPosition() != TAB_TIMELINE) {
                        postNotifyDataSetChanged(TAB_BOARD);
                    }
                }
                swipeRefreshDone();
            }
        });
    }

    /**
     * Errors from showing the dialog are printed and swallowed, so callers go on.
     */
    private void showMessageDialog(String msg) {
        try {
            MessageBox.showMessage(getLifecycleActivity(), msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the BTN_OK button leads to deletion; other buttons and back do nothing. The positive
     * label is set after the dialog is shown.
     */
    @Override
    public void showConfirmDeleteTimelineDlg(final Timeline timeline) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showConfirmMessage(getLifecycleActivity()
                        , getString(R.string.alert_delete_title)
                        , getString(R.string.alert_delete_comment)
                        , new BaseDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(int which, int id) {
                                switch (id) {
                                    case BaseDialog.BTN_OK:
                                        if (presenter != null) presenter.deleteTimeline(timeline);
                                        break;
                                }
                            }

                            @Override
                            public void onBackPressed() {

                            }
                        }
                );
                MessageBox.setButtonPositiveText(R.string.action_board_delete);
            }
        });
    }

    /**
     * Same confirm flow as deletion, but OK calls sharedTimeline.
     */
    @Override
    public void showConfirmSharedDlg(final Timeline timeline) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showConfirmMessage(getLifecycleActivity()
                        , getString(R.string.alert_warning)
                        , getString(R.string.label_share_confirm_comment)
                        , new BaseDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(int which, int id) {
                                switch (id) {
                                    case BaseDialog.BTN_OK:
                                        if (presenter != null) presenter.sharedTimeline(timeline);
                                        break;
                                }
                            }

                            @Override
                            public void onBackPressed() {

                            }
                        }
                );
                MessageBox.setButtonPositiveText(R.string.label_ok);
            }
        });
    }

    /**
     * Nothing is shown once the presenter is gone. Code -30001 shows a toast, -8 and -30000 show a
     * message dialog with their strings, and any other code shows nothing.
     */
    @Override
    public void showErrorBox(final int errorCode) {
        if (presenter == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = "";

                switch (errorCode) {
                    case -30001:
                        errMsg = getString(R.string.toast_text_content_body_empty);
                        showToastMessage(errMsg);
                        return;
                    case -8:
                        errMsg = getString(R.string.fail_write_permission);
                        break;
                    case -30000:
                        errMsg = getString(R.string.deleted_fail);
                        break;
                    default:

                        return;
                }

                showMessageDialog(errMsg);
            }
        });
    }

    @Override
    public void updateBoardList(List<BoardItem> items, String currentBoardId) {
        setBoardItems(items, currentBoardId);
    }

    @Override
    public void clickWriteButton() {
        if (presenter == null) return;
        presenter.clickWriteButton();
    }

    /**
     * Shows the board list as a radio list; tapping a row only redraws the list so the radio mark
     * moves, while the button callback with which equal to -1 starts writing to the selected
     * board.
     */
    @Override
    public void showBoardListDlg(final List<ListDlg.Item> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListDlg.show(getContext(), getString(R.string.label_tab_timeline_board_list), items, 2, ListDlg.LIST_ITEM_TYPE_RADIO, -1, 0, false);
                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position < 0) return;
                        try {
                            ArrayAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == -1) {
                            final int selectedIndex = ListDlg.instance().getSelectIndex();
                            if (selectedIndex < 0) return;
                            // The selected item's obj must be a String board id, as the cast
                            // requires; an item without obj starts nothing.
                            ListDlg.Item selectedItem = items.get(selectedIndex);
                            String cid = "";
                            if (selectedItem != null) {
                                if (selectedItem.obj != null) {
                                    cid = (String) selectedItem.obj;
                                    if (presenter != null) presenter.writeTimeline(cid);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Each menu item's obj must hold an Integer menu id, which is unboxed and passed to the
     * presenter with the timeline.
     */
    @Override
    public void showMoreMenuDlg(final Timeline timeline, final List<ListDlg.Item> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListDlg.show(getLifecycleActivity(), getString(R.string.choice_works), items);
                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ListDlg.Item selectedItem = items.get(position);
                        int selectedMenuID = -1;
                        if (selectedItem != null) {
                            if (selectedItem.obj != null) {
                                selectedMenuID = (int) selectedItem.obj;
                                if (presenter != null)
                                    presenter.clickMoreMenu(timeline, selectedMenuID);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the new tab position from initTabs to loadView, which switches lists, search hint
     * and floating menu.
     */
    public interface OnTabChangedListener {
        void onTabChanged(int position);
    }

}
