/*
 * Shows a group's boards in a pull-to-refresh list whose items come from the static Boards cache.
 * onResume and the swipe gesture reload that cache from the database on a worker thread, then
 * filter it by the parent TimelineMainFragment's keyword. The filtered list is handed to
 * showBoardItems, which posts the adapter update through mHandler and ends the refresh. A
 * pull-to-refresh disables the parent's tabs until swipeRefreshDone turns them back on. Tapping a
 * row opens TimelineListActivity for that board, and the scroll callbacks allow the swipe gesture
 * only while the list or the empty view is scrolled to its top.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.group.board.CustomRecyclerView;
import net.brabevel.oitalk.group.board.OnSearchListener;
import net.brabevel.oitalk.group.board.timeline.data.Boards;
import net.brabevel.oitalk.organization.GroupChildFragment;

public class TimelineBoardListFragment
        extends GroupChildFragment
        implements AbsListView.OnScrollListener, ViewTreeObserver.OnScrollChangedListener, OnSearchListener
{
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private CustomRecyclerView recyclerView = null;

    private View emptyView;
    private TimelineBoardListAdapter adapter = null;

    /**
     * Returns "" when there is no parent, which doSearch treats as no filter, so every cached
     * board is shown.
     */
    private String getKeyword()
    {
        return getParent() != null ? getParent().getKeyword() : "";
    }

    private void notifyAdapter()
    {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private TimelineBoardListAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Without a parent the adapter starts with null; otherwise it starts with the full sorted
     * list, which begins with the blank-id entry that Boards.getItems() adds.
     */
    private List<BoardItem> getBoardItems()
    {
        if (getParent() == null) {
            return null;
        }
        return Boards.getItems();
    }

    private void completeEndlessLoading()
    {
        if (recyclerView != null) {
            recyclerView.onEndlessLoadingCompleted();
        }
    }

    private void updateAdapterItems(List<BoardItem> items)
    {
        if (getAdapter() != null) {
            getAdapter().setItems(items);
        }
    }

    /**
     * Acts only while a refresh is already running, so it can stop the indicator but never start
     * it.
     */
    private void setSwipeRefreshing(boolean isRefreshing)
    {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    private void setSwipeRefreshEnabled(boolean enabled)
    {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * The blank-id entry is sent with this fragment's group id and, having no name, the free-board
     * label; real boards carry their own group_id. CLEAR_TOP with SINGLE_TOP reuses a
     * TimelineListActivity already on the back stack instead of stacking another one.
     */
    private void openBoard(BoardItem item)
    {
        Intent intent = new Intent(this.getLifecycleActivity(),
                TimelineListActivity.class);
        intent.putExtra("group_id",
                TextUtils.isEmpty(item._id) ? getGroupId() : item.group_id);
        intent.putExtra("board_id", item._id);
        intent.putExtra("board_name", TextUtils.isEmpty(item.name)
                ? getString(R.string.label_free_board) : item.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Worker threads deliver their results here, and all view work is posted through mHandler
     * rather than run on the caller's thread. Nothing happens once the fragment has no context.
     * Every caller in this class passes -1 as the progressId for hideProgress.
     */
    private void showBoardItems(final List<BoardItem> items,
            final int progressId)
    {
        if (getContext() == null || mHandler == null) {
            return;
        }
        synchronized (this) {
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    updateAdapterItems(items);
                    notifyAdapter();
                    swipeRefreshDone();
                    hideProgress(progressId);
                }
            });
        }
    }

    /**
     * On a worker thread, an empty keyword yields every board, led by the blank entry. Any other
     * keyword yields boards whose name contains it plus boards shared with departments that
     * DBManager matches to the keyword. doneCallback runs on the worker thread right after the
     * post, possibly before the adapter has been updated.
     */
    @Override
    public void doSearch(final String keyword, final Callbacks.Callback0 doneCallback)
    {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run()
            {
                String groupId = getGroupId();
                List<BoardItem> boardList = null;
                if (getParent() != null) {
                    if (TextUtils.isEmpty(keyword)) {
                        boardList = Boards.getItems();
                    } else {
                        List<String> departmentIds = DBManager.getInstance()
                                .getDepartmentIds(groupId, keyword);
                        boardList = Boards.getItems(groupId, keyword,
                                departmentIds);
                    }
                }
                showBoardItems(boardList, -1);
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_timeline_board_list;
    }

    /**
     * Casts whatever parent fragment exists, so hosting this under any other fragment type throws
     * ClassCastException.
     */
    public TimelineMainFragment getParent()
    {
        return getParentFragment() != null
                ? (TimelineMainFragment) getParentFragment() : null;
    }

    public boolean isRefreshing()
    {
        return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing()
                : false;
    }

    @Override
    public View loadView(View contentView)
    {
        swipeRefreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // A refresh runs as a chain: the tabs are disabled, the parent fetches the board list,
        // Boards.init reloads the cache, and doSearch re-filters and posts. The tabs come back
        // only when showBoardItems calls swipeRefreshDone. The ids and admin flag are read here
        // before the asynchronous steps begin.
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh()
                    {
                        if (getParent() != null) {
                            getParent().setEnableTabs(false);
                            final String groupId = getGroupId();
                            final String groupUserId = getGroupUserId();
                            final boolean admin = isAdmin();
                            getParent().doGetBoardList(groupId,
                                    new Callbacks.Callback2() {
                                        @Override
                                        public void onDone(int resultVal,
                                                Object resultObj)
                                        {
                                            Boards.init(groupId, groupUserId,
                                                    admin,
                                                    new Callbacks.Callback0() {
                                                        @Override
                                                        public void onDone()
                                                        {
                                                            doSearch(
                                                                    getKeyword(),
                                                                    null);
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            // Without a parent nothing is fetched, so the spinner is stopped at
                            // once to keep it from hanging.
                            swipeRefreshDone();
                        }
                    }
                });

        emptyView = contentView.findViewById(R.id.v_empty);

        recyclerView = (CustomRecyclerView) contentView
                .findViewById(R.id.rv_list);
        // Rows with a null item are ignored on click, so openBoard never dereferences null.
        adapter = new TimelineBoardListAdapter(getContext(), this,
                getBoardItems(),
                new TimelineBoardListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BoardItem item)
                    {
                        if (item == null) {
                            return;
                        }
                        openBoard(item);
                    }
                });

        recyclerView.setLayoutManager(
                new LinearLayoutManager(this.getLifecycleActivity()));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        // Every endless-loading request is marked complete straight away; no further pages are
        // fetched here.
        recyclerView
                .setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
                    @Override
                    public void onLoading()
                    {
                        completeEndlessLoading();
                    }

                    @Override
                    public void onScrollStateChange(int newState)
                    {
                    }
                });

        // Registers on the empty view's tree so onScrollChanged can gate the swipe while the empty
        // view is showing.
        if (emptyView != null) {
            emptyView.getViewTreeObserver()
                    .addOnScrollChangedListener(TimelineBoardListFragment.this);
        }

        return contentView;
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        if (emptyView != null && getActivity() != null) {
            ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, so the isAlive check is required.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onReceiver(Intent intent)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getParent() == null) {
            return;
        }

        // Boards.init starts its own worker thread, so the filtering in its callback runs on that
        // second thread. The keyword is read before the reload begins.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run()
            {
                final String groupId = getGroupId();
                final String keyword = getParent().getKeyword();
                Boards.init(getGroupId(), getGroupUserId(), isAdmin(), new Callbacks.Callback0() {
                    @Override
                    public void onDone()
                    {
                        List<BoardItem> items = null;

                        if (TextUtils.isEmpty(keyword)) {
                            items = Boards.getItems();
                        } else {
                            List<String> departmentIds = DBManager
                                    .getInstance().getDepartmentIds(groupId,
                                            keyword);
                            items = Boards.getItems(groupId, keyword,
                                    departmentIds);
                        }
                        showBoardItems(items, -1);
                    }
                });
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        // A first child scrolled partly off the top has a negative top. For example,
        // firstVisibleItem 0 with top -12 disables the swipe, and top 0 enables it.
        int top = (recyclerView != null && recyclerView.getChildCount() != 0)
                ? recyclerView.getChildAt(0).getTop() : 0;
        setSwipeRefreshEnabled(firstVisibleItem == 0 && top >= 0);
    }

    @Override
    public void onScrollChanged()
    {
        try {
            if (emptyView == null || emptyView.getVisibility() != View.VISIBLE) {
                return;
            }
            // The empty view is cast to ScrollView; any other view type throws ClassCastException,
            // which the catch prints and ignores.
            ScrollView scrollView = (ScrollView) emptyView;
            if (scrollView != null) {
                setSwipeRefreshEnabled(scrollView.getScrollY() == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Re-filters the current cache with the current keyword without reloading it from the
     * database.
     */
    public void refreshBoard()
    {
        doSearch(getKeyword(), null);
    }

    /**
     * Ends a pull-to-refresh: the indicator stops and the parent's tabs are enabled again.
     */
    public void swipeRefreshDone()
    {
        setSwipeRefreshing(false);
        if (getParent() != null) {
            getParent().setEnableTabs(true);
        }
    }
}
