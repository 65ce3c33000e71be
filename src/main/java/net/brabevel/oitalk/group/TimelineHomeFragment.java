/*
 * Hosts a two-tab screen for the selected group: tab 0 shows a sectioned timeline of articles and
 * tab 1 a sectioned list of boards, both inside one swipe-to-refresh layout with a shared search
 * field and empty view. It is the view side of a presenter contract. onCreateView builds every
 * view first, then creates a TimelineHomePresenter from a model built on the fragment arguments
 * and starts it, and that presenter answers through updateUi, updateBoardListUi and the dialog and
 * progress methods. User actions go to that presenter or, for navigation, to the parent presenter
 * when it is a MainPresenter. A refresh or tab switch disables the tabs until an update callback
 * reaches finishRefresh, and the search and tab listeners live only between onResume and onPause.
 */
package net.brabevel.oitalk.group;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.customview.recyclerview.CustomRecyclerView;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.group.adapter.ArticleListDrawableDividerItemDecorator;
import net.brabevel.oitalk.group.adapter.ArticleSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.adapter.TimelineBoardListAdapter;
import net.brabevel.oitalk.group.adapter.TimelineBoardListDrawableDividerItemDecorator;
import net.brabevel.oitalk.group.adapter.TimelineListAdapter;
import net.brabevel.oitalk.group.model.TimelineHomeModel;
import net.brabevel.oitalk.group.presenter.TimelineHomeContract;
import net.brabevel.oitalk.group.presenter.TimelineHomePresenter;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

/**
 * Tab position 0 always means the timeline list and any other position the board list; every
 * visibility, hint and loading decision below branches on that index.
 */
public class TimelineHomeFragment extends BaseFragmentV2 implements TimelineHomeContract.View, ArticleType, TabLayout.OnTabSelectedListener {

    /**
     * Builder around the search field; set to null in onDestroyView, and its text listener is
     * attached in onResume and detached in onPause and during tab switches.
     */
    private EditTextView.Builder searchBuilder;
    /**
     * Set through newInstance or setParentPresenter; navigation clicks act only when it is a
     * MainPresenter and otherwise do nothing.
     */
    private BasePresenter parentPresenter;
    /**
     * Null before onCreateView and again after onDestroyView, which is why callbacks that can fire
     * outside that window check it first.
     */
    private TimelineHomeContract.Presenter presenter;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * One empty-state view shared by both tabs; updateUi and updateBoardListUi each toggle it
     * against their own list.
     */
    private View emptyView;
    private CustomRecyclerView timelineListView;
    private CustomRecyclerView boardListView;
    /**
     * Section wrapper around timelineAdapter and the adapter actually set on timelineListView;
     * click positions are mapped through it before items are read.
     */
    private ArticleSectionedRecyclerViewAdapter articleSectionAdapter;
    /**
     * Section wrapper around boardListAdapter and the adapter actually set on boardListView.
     */
    private SectionedRecyclerViewAdapter boardSectionAdapter;
    private TimelineListAdapter timelineAdapter;
    private TimelineBoardListAdapter boardListAdapter;
    private TabLayout tabLayout;
    private FrameLayout tabContainer;

    /**
     * Inflates the custom tab layout without attaching it, sets the given background selector, and
     * appends the tab, so tab indices follow call order.
     */
    private TabLayout.Tab addTab(TabLayout tabs, String title, @DrawableRes int backgroundRes) {
        LayoutInflater inflater = LayoutInflater.from(tabs.getContext());
        View tabView = inflater.inflate(R.layout.layout_timeline_tab_item, tabs, false);
        if (tabView == null) {
            throw new IllegalStateException("Add Tab View null");
        }
        tabView.setBackgroundResource(backgroundRes);
        // The title is shown only when the inflated root is itself a TextView; any other root
        // keeps its layout text.
        if (tabView instanceof TextView) {
            ((TextView) tabView).setText(title);
        }
        TabLayout.Tab tab = tabs.newTab().setCustomView(tabView);
        tabs.addTab(tab);
        return tab;
    }

    /**
     * Forwards to the presenter; before the view is created or after it is destroyed the call
     * returns without invoking the callback.
     */
    @Override
    public void clearBadges(Callbacks.Callback1 callback) {
        if(presenter == null){
            return;
        }
        Debug.trace("+++++ clearBadges TimelineHomeFragment");
        presenter.clearBadges(callback);
    }

    /**
     * Only a MainActivity host supplies the button; any other host gives null, and every caller
     * checks for that.
     */
    private FloatingActionButton getFloatingButton() {
        if (getParentActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getParentActivity();
            return mainActivity.getGroupFloatingActionButton();
        }
        return (FloatingActionButton) null;
    }

    /**
     * Converts a position through the sectioned adapter's getSectionedPosition, returning -1 when
     * the adapter does not exist yet.
     */
    private int toSectionedPosition(SectionedRecyclerViewAdapter sectionedAdapter, int adapterPosition) {
        if (sectionedAdapter == null) {
            return -1;
        }
        return sectionedAdapter.getSectionedPosition(adapterPosition);
    }

    /**
     * Builds the board tab list: the board adapter with stable ids is wrapped in a section
     * adapter, the divider decorator asks applyBoardItemSpacing for extra spacing per item, and
     * nested scrolling is off so the list scrolls on its own inside the refresh layout.
     */
    private void setupBoardList(View rootView) {
        this.boardListView = rootView.findViewById(R.id.rv_board_list);
        this.boardListAdapter = new TimelineBoardListAdapter(getContext(), position -> onBoardItemClicked(position));
        this.boardListAdapter.setHasStableIds(true);
        this.boardSectionAdapter = new SectionedRecyclerViewAdapter(getContext(), this.boardListAdapter, position -> onBoardSectionClick(position));
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.list_item_divider);
        this.boardListView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false, 1000));
        this.boardListView.addItemDecoration(new TimelineBoardListDrawableDividerItemDecorator(dividerDrawable, (position, outRect) -> applyBoardItemSpacing(position, outRect)));
        // Turns off the change cross-fade so rebinding an item updates it in place; the cast
        // assumes the default animator type.
        if (this.boardListView.getItemAnimator() != null) {
            SimpleItemAnimator animator = (SimpleItemAnimator) this.boardListView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }
        this.boardListView.setAdapter(this.boardSectionAdapter);
        this.boardListView.setNestedScrollingEnabled(false);
        // Watches touches without consuming them, recording the down point in fields shared with
        // the timeline list's identical listener and the scroll listener that reads isDragging.
        this.boardListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                switch (event.getActionMasked()) {
                    // ACTION_DOWN starts a new gesture, so the drag flag is cleared and the start
                    // point saved.
                    case 0:
                        TimelineHomeFragment.this.touchX = event.getX();
                        TimelineHomeFragment.this.touchY = event.getY();
                        TimelineHomeFragment.this.isDragging = false;
                        break;
                    // ACTION_UP clears the drag flag and reports a click on the list itself for
                    // accessibility.
                    case 1:
                        TimelineHomeFragment.this.isDragging = false;
                        rv.performClick();
                        break;
                    // ACTION_MOVE marks a drag once vertical travel reaches the touch slop; with a
                    // slop of 16 and a down at y=100, a move to y=110 leaves isDragging false and
                    // one to y=120 sets it, and every move closes the soft keyboard.
                    case 2:
                        float diffY = event.getY() - TimelineHomeFragment.this.touchY;
                        if (!TimelineHomeFragment.this.isDragging) {
                            TimelineHomeFragment.this.isDragging = Math.abs(diffY) >= ((float) TimelineHomeFragment.this.getTouchSlop());
                        }
                        SoftKeyboard.close(rv);
                        break;
                }
                // Returning false on every path lets the list and its items handle the gesture
                // normally.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        this.boardListView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
            @Override
            public void onScrollStateChange(int scrollState) {
            }

            @Override
            public void onLoading() {
                // The board list requests nothing more: when no load is running, the loader is
                // marked complete at once so the scroll trigger can fire again.
                if (TimelineHomeFragment.this.boardListView.isLoading()) {
                    return;
                }
                TimelineHomeFragment.this.boardListView.onEndlessLoadingCompleted();
            }
        });
    }

    /**
     * Re-arms endless scrolling only on the list of the selected tab; if that list has not been
     * built yet nothing happens.
     */
    private void initEndlessLoading() {
        CustomRecyclerView targetList;
        int tabIndex = getSelectedTabPosition();
        if (tabIndex == 0) {
            if (this.timelineListView == null) {
                return;
            }
            targetList = this.timelineListView;
        } else if (this.boardListView == null) {
            return;
        } else {
            targetList = this.boardListView;
        }
        targetList.initEndlessRecyclerOnScroll();
    }

    /**
     * Builds the timeline tab list: clicks on article parts are turned into Timeline items through
     * the section mapping and sent to the parent or local presenter, scrolling near the end pages
     * in older articles, and scrolling direction hides or shows the floating button.
     */
    private void setupTimelineList(View rootView) {
        this.timelineListView = rootView.findViewById(R.id.rv_list);
        this.timelineAdapter = new TimelineListAdapter(getContext(), new OnArticleRecyclerItemClickListener() {
            // Shared by all click callbacks and overwritten on each click; it holds no state
            // between clicks.
            Timeline item;

            @Override
            public void onItemClicked(int position) {
                // The raw position is mapped through the section adapter before lookup; a null
                // item, such as for an unmapped position, makes the click a no-op.
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    // Same detail screen as a reply click, but with the final flag false;
                    // onClickReply passes true.
                    parent.clickArticleDetail(item.group_id, "timeline", item._id, "", "", false);
                }
            }

            @Override
            public void onClickReply(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    parent.clickArticleDetail(item.group_id, "timeline", item._id, "", "", true);
                }
            }

            @Override
            public void onClickGood(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                // Passes the item's current liked state so the presenter can decide whether to add
                // or remove the like.
                presenter.clickGood(item._id, item.is_my_good);
            }

            @Override
            public void onClickFile(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                // With more than one file the article detail opens instead; with exactly one file
                // it is opened directly, and zero files or a null list do nothing.
                if (item.getFileCount() > 1) {
                    if (parentPresenter instanceof MainPresenter) {
                        MainPresenter parent = (MainPresenter) parentPresenter;
                        parent.clickArticleDetail(item.group_id, "timeline", item._id, "", "", false);
                    }
                    return;
                }
                List<_File> files = item.getFiles();
                if (files == null || files.isEmpty()) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    parent.clickFile(files.get(0));
                }
            }

            @Override
            public void onClickMap(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    // Opens the first map entry of the article.
                    parent.clickMap(item.group_id, item.maps.get(0));
                }
            }

            @Override
            public void onClickShare(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    parent.clickShared(item);
                }
            }

            @Override
            public void onClickMore(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (presenter != null) {
                    presenter.clickMenu(item._id);
                }
            }

            @Override
            public void onClickUrl(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    parent.clickUrl(item.preview_url);
                }
            }

            // Department-name clicks are ignored on this screen.
            @Override
            public void onClickDepartmentNames(int position) {
            }

            @Override
            public void onClickProfile(int position) {
                item = (Timeline) timelineAdapter.getItem(toSectionedPosition(articleSectionAdapter, position));
                if (item == null) {
                    return;
                }
                if (parentPresenter instanceof MainPresenter) {
                    MainPresenter parent = (MainPresenter) parentPresenter;
                    parent.clickGroupProfile(item.group_id, item.creator_id, item.creator_name);
                }
            }
        });
        this.timelineAdapter.setHasStableIds(true);
        // Taps on the important-article section header go to onImportantArticleClick.
        this.articleSectionAdapter = new ArticleSectionedRecyclerViewAdapter(getContext(), this.timelineAdapter, position -> onImportantArticleClick(position));
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.article_list_item_divider);
        this.timelineListView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false, 1000));
        this.timelineListView.addItemDecoration(new ArticleListDrawableDividerItemDecorator(dividerDrawable));
        this.timelineListView.setAdapter(this.articleSectionAdapter);
        // Same touch tracking as the board list; both write the same touchX, touchY and isDragging
        // fields.
        this.timelineListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                switch (event.getActionMasked()) {
                    case 0:
                        TimelineHomeFragment.this.touchX = event.getX();
                        TimelineHomeFragment.this.touchY = event.getY();
                        TimelineHomeFragment.this.isDragging = false;
                        break;
                    case 1:
                        TimelineHomeFragment.this.isDragging = false;
                        rv.performClick();
                        break;
                    case 2:
                        float diffY = event.getY() - TimelineHomeFragment.this.touchY;
                        if (!TimelineHomeFragment.this.isDragging) {
                            TimelineHomeFragment.this.isDragging = Math.abs(diffY) >= ((float) TimelineHomeFragment.this.getTouchSlop());
                        }
                        SoftKeyboard.close(rv);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        this.timelineListView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
            @Override
            public void onScrollStateChange(int scrollState) {
            }

            @Override
            public void onLoading() {
                // Skips when no presenter exists or a load is already running, so repeated scroll
                // triggers start only one request.
                if (presenter == null || timelineListView.isLoading()) {
                    return;
                }
                Debug.trace("******************** 더 불러오기");
                int itemCount = 0;
                if (timelineAdapter != null) {
                    itemCount = timelineAdapter.getItemCount();
                }
                Timeline lastItem = null;
                // The cursor for the next page is the last item's reg_dt, or an empty string when
                // the list is empty.
                if (timelineAdapter != null && itemCount > 0) {
                    lastItem = (Timeline) timelineAdapter.getItem(itemCount - 1);
                }
                String reg_dt = lastItem != null ? lastItem.reg_dt : "";
                // The presenter decides from that cursor whether older items exist; if not,
                // loading is closed immediately.
                boolean hasMore = presenter.isLoadMore(reg_dt);
                if (!hasMore) {
                    timelineListView.onEndlessLoadingCompleted();
                    return;
                }
                // The loading row is shown first, then the request runs 300 ms later; with 20
                // items the call becomes loadMore(lastRegDt, 20).
                timelineAdapter.startLoading();
                final String regDt = reg_dt;
                final int postCount = itemCount;
                timelineListView.postDelayed(() -> requestLoadMore(regDt, postCount), 300L);
            }

            // Rechecks the presenter because the view may be destroyed during the delay.
            private void requestLoadMore(String regDt, int postCount) {
                if (presenter != null) {
                    presenter.loadMore(regDt, postCount);
                }
            }
        });
        // Hides the button when a drag scrolls down and shows it when one scrolls up; scrolls not
        // started by a detected drag, such as flings after release or programmatic scrolls, leave
        // it alone.
        this.timelineListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                FloatingActionButton fab = TimelineHomeFragment.this.getFloatingButton();
                if (fab == null) {
                    return;
                }
                if (TimelineHomeFragment.this.isDragging) {
                    if (dy > 0 && fab.isShown()) {
                        fab.hide();
                    } else if (dy < 0 && !fab.isShown()) {
                        fab.show();
                    }
                    // Clearing the flag means each detected drag toggles the button at most once.
                    TimelineHomeFragment.this.isDragging = false;
                }
            }
        });
        this.timelineListView.setNestedScrollingEnabled(false);
    }

    /**
     * Adds the timeline tab first and the board tab second, fixing them at indices 0 and 1.
     */
    private void initTabs(View rootView) {
        this.tabContainer = rootView.findViewById(R.id.tab_container);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        addTab(this.tabLayout, rootView.getContext().getString(R.string.label_all_timeline), R.drawable.timeline_tab_left_selector);
        addTab(this.tabLayout, rootView.getContext().getString(R.string.label_timeline_board_list), R.drawable.timeline_tab_right_selector);
    }

    /**
     * Adds bottom spacing under the board item at sectioned position 0 when that item has an empty
     * _id; for example, a first row with _id "" gets the spacing dimension, while a row at
     * position 0 with an id, or any later row, gets none.
     */
    private void applyBoardItemSpacing(int adapterPosition, Rect outRect) {
        int sectionedPosition = toSectionedPosition(this.boardSectionAdapter, adapterPosition);
        if (sectionedPosition < 0) {
            return;
        }
        BoardItem item = this.boardListAdapter.getItem(sectionedPosition);
        if (sectionedPosition != 0 || item == null || !Utils.isEmpty(item._id)) {
            return;
        }
        outRect.bottom = getContext().getResources().getDimensionPixelSize(R.dimen.timeline_board_item_spacing);
    }

    /**
     * Resolves the tapped board through the section mapping and hands it, null included, to the
     * presenter.
     */
    private void onBoardItemClicked(int position) {
        if (this.presenter == null) {
            return;
        }
        int sectionedPosition = toSectionedPosition(this.boardSectionAdapter, position);
        BoardItem item = this.boardListAdapter.getItem(sectionedPosition);
        this.presenter.clickBoardItem(item);
    }

    /**
     * Board section header taps have no action.
     */
    private static void onBoardSectionClick(int position) {
    }

    /**
     * The position is ignored; the parent opens its important-article view for the timeline with
     * no further argument.
     */
    private void onImportantArticleClick(int position) {
        if (this.parentPresenter instanceof MainPresenter) {
            MainPresenter parent = (MainPresenter) this.parentPresenter;
            parent.clickImportantArticle("timeline", null);
        }
    }

    /**
     * The group id is stored in arguments only when non-null, and the parent presenter is held in
     * a field rather than in the bundle.
     */
    public static TimelineHomeFragment newInstance(String groupId, BasePresenter parentPresenter) {
        TimelineHomeFragment fragment = new TimelineHomeFragment();
        Bundle args = new Bundle();
        if (groupId != null) {
            args.putString("group_id", groupId);
        }
        fragment.setArguments(args);
        fragment.setParentPresenter(parentPresenter);
        return fragment;
    }

    /**
     * Wires the search field, empty message and refresh layout; both lists are set up under the
     * refresh layout, so when that layout is absent neither list is built and later null checks
     * skip them.
     */
    @Override
    public View initView(View rootView) {
        initTabs(rootView);
        this.searchBuilder = EditTextView.with(getContext()).setView(rootView.findViewById(R.id.et_search)).setBackgroundColor(R.color.color_transparent).setClearButtonActived(true).setHint(rootView.getContext().getString(R.string.label_article_search_hint)).setTextColorHint(R.color.color_common_edittext_hint).setInputType(InputType.TYPE_CLASS_TEXT).setSymbol(R.drawable.icon_search4).setOnEditTextViewListener(keyword -> setSearchKeyword(keyword)).build();
        this.emptyView = rootView.findViewById(R.id.v_empty);
        if (this.emptyView != null) {
            TextView emptyText = this.emptyView.findViewById(R.id.tv_msg);
            emptyText.setText(R.string.msg_empty_article_list);
        }
        this.swipeRefreshLayout = rootView.findViewById(R.id.v_swipe_refresh_layout);
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
            // Registers the children whose scroll position decides whether a pull may start a
            // refresh.
            this.swipeRefreshLayout.setSwipeableChildren(R.id.v_empty, R.id.rv_list, R.id.rv_board_list);
            setupTimelineList(this.swipeRefreshLayout);
            setupBoardList(this.swipeRefreshLayout);
            // Lets the empty view take down and move events so pulls on it can reach the refresh
            // layout.
            this.emptyView.setOnTouchListener((view, event) -> handleSearchTouch(view, event));
        }
        return rootView;
    }

    /**
     * Every committed search keyword goes to the presenter, which applies it to the active tab's
     * data.
     */
    private void setSearchKeyword(String keyword) {
        if (this.presenter != null) {
            this.presenter.setKeyword(keyword);
        }
    }

    /**
     * Reloads the selected tab, re-arms endless loading, and locks the tabs until an update
     * callback calls finishRefresh.
     */
    private void refreshData() {
        if (this.presenter != null) {
            this.presenter.refresh(getSelectedTabPosition());
        }
        initEndlessLoading();
        setTabsEnabled(false);
    }

    /**
     * Consumes down and move so the empty view keeps the gesture; on up it reports a click and
     * returns false, and other actions are not consumed.
     */
    private static boolean handleSearchTouch(View view, MotionEvent event) {
        switch (event.getAction() & 255) {
            case 0:
                return true;
            case 1:
                view.performClick();
                return false;
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears the search text and only then re-attaches the text listener, so the clearing itself
     * is not reported as a new keyword.
     */
    private void resetSearchText() {
        this.searchBuilder.setText("");
        this.searchBuilder.addTextChangedListener();
    }

    /**
     * Only a which value of -1 deletes; any other dismissal result leaves the article alone.
     */
    private void onDeleteConfirmed(String articleId, int which) {
        if (which != -1) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.clickDelete(articleId);
        }
    }

    /**
     * The menu item identity comes from the extra value cast to MENU_ID, not from the position.
     */
    private void onMenuItemSelected(String articleId, int which, Object extra) {
        if (this.presenter != null) {
            this.presenter.clickMenuItem(articleId, (MENU_ID) extra);
        }
    }

    /**
     * Only a which value of -1 proceeds with sharing; any other result is ignored.
     */
    private void onShareConfirmed(String articleId, int which) {
        if (which != -1) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.clickSharingOpned(articleId);
        }
    }

    /**
     * Ends the pull indicator and unlocks the tabs locked by refreshData or onTabSelected.
     */
    private void finishRefresh() {
        if (this.swipeRefreshLayout == null) {
            return;
        }
        this.swipeRefreshLayout.onRefreshDone();
        setTabsEnabled(true);
    }

    /**
     * Hides the empty view and shows only the list that belongs to the selected tab; the update
     * callbacks decide later whether the empty view returns.
     */
    private void showTabContent(int selectedTab) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
        if (this.timelineListView != null) {
            this.timelineListView.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
        }
        if (this.boardListView != null) {
            this.boardListView.setVisibility(selectedTab != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles the empty view against the timeline list only; the board tab handles its own
     * visibility in updateBoardListUi.
     */
    private void setEmptyVisible(boolean visible) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (this.timelineListView != null) {
            this.timelineListView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private void setTabContainerVisible(boolean visible) {
        if (this.tabContainer == null) {
            return;
        }
        this.tabContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Enables or disables each tab view so the user cannot switch tabs while a load for the
     * current one is in progress.
     */
    private void setTabsEnabled(boolean enabled) {
        if (this.tabLayout == null || this.tabLayout.getChildCount() <= 0) {
            return;
        }
        // The first child of the TabLayout holds the tab views
        View child = this.tabLayout.getChildAt(0);
        if (!(child instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabStrip = (ViewGroup) child;
        int count = tabStrip.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabChild = tabStrip.getChildAt(i);
            if (tabChild != null) {
                tabChild.setEnabled(enabled);
            }
        }
    }

    /**
     * Falls back to the timeline tab before the tabs exist.
     */
    private int getSelectedTabPosition() {
        if (this.tabLayout == null) {
            return 0;
        }
        return this.tabLayout.getSelectedTabPosition();
    }

    /**
     * Writing is offered only while the timeline tab is selected.
     */
    public boolean isWriteActived() {
        return getSelectedTabPosition() == 0;
    }

    /**
     * Views are built before the presenter is created and started, so any callback from onStart
     * finds its views in place.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timeline_home, container, false);
        View view = initView(root);
        TimelineHomeModel model = new TimelineHomeModel(getContext(), getArguments());
        setPresenter(new TimelineHomePresenter(this, model));
        this.presenter.onStart(null);
        return view;
    }

    /**
     * Stops the presenter and drops it before the view goes away, so later callbacks see a null
     * presenter and return.
     */
    @Override
    public void onDestroyView() {
        this.searchBuilder = null;
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
        this.presenter = null;
        super.onDestroyView();
    }

    /**
     * The progress id from showProgress is kept by the presenter so it can close the same
     * indicator later.
     */
    @Override
    public void startProgress() {
        if (this.presenter != null) {
            this.presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int nProgressId) {
        stopProgress(nProgressId, null);
    }

    /**
     * Hides the given indicator and resets the stored id to -1 so no stale id is reused.
     */
    @Override
    public void stopProgress(int nProgressId, Callbacks.Callback0 doneCallback) {
        hideProgress(nProgressId, doneCallback);
        if (this.presenter != null) {
            this.presenter.setProgressId(-1);
        }
    }

    /**
     * Errors are shown only while the fragment is resumed; -10002 and -8 each map to a message
     * box, and every other code is ignored.
     */
    @Override
    public void showErrorBox(int errorCode, String... params) {
        Debug.trace("***** TimelineHomeFragment showErrorBox = " + isResumed());
        if (!isResumed()) {
            return;
        }
        switch (errorCode) {
            case -10002:
                showMessageBox(getString(R.string.msg_db_not_found));
                return;
            case -8:
                showMessageBox(getString(R.string.fail_write_permission));
                return;
            default:
                return;
        }
    }

    /**
     * Badge updates have no effect on this screen.
     */
    @Override
    public void updateBadges() {

    }

    /**
     * Only the timeline adapter is notified; the board adapter is not touched.
     */
    @Override
    public void onNotifyDataSetChanged() {
        if (this.timelineAdapter != null) {
            this.timelineAdapter.onNotifyDataSetChanged();
        }
    }

    /**
     * Detaches the listeners attached in onResume and clears badges without a callback before
     * pausing.
     */
    @Override
    public void onPause() {
        if (this.searchBuilder != null) {
            this.searchBuilder.removeTextChangedListener();
        }
        if (this.tabLayout != null) {
            this.tabLayout.removeOnTabSelectedListener(this);
        }
        if(presenter != null){
            presenter.clearBadges(null);
        }
        Debug.trace("+++++ clearBadges TimelineHomeFragment onPause");
        super.onPause();
    }

    /**
     * Reads the request from the data bundle and ignores, while reporting as handled, any
     * broadcast whose group is empty or differs from the selected group.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getBundleExtra("data");
        Payload request = null;
        if (bundle != null) {
            request = new Payload(bundle);
        }
        // Group id used when the intent carries no data bundle.
        String groupId = "000000010000010001000000";
        if (request != null) {
            groupId = request.getGroupId();
        }
        if (Utils.isEmpty(groupId) || !groupId.equals(PreferenceUtil.getInstance().getSelectedGroupId())) {
            return true;
        }
        // A timeline sync for this group reloads the selected tab; all other actions go to the
        // base class.
        if ("net.brabevel.oitalk.sync_timeline".equals(action)) {
            if (this.presenter != null) {
                this.presenter.refresh(getSelectedTabPosition());
            }
            return true;
        }
        return super.onReceiver(intent);
    }

    /**
     * Resumes the presenter, then re-attaches the search and tab listeners removed in onPause and
     * re-arms endless loading on the visible list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }
        if (this.searchBuilder != null) {
            this.searchBuilder.addTextChangedListener();
        }
        if (this.tabLayout != null) {
            this.tabLayout.addOnTabSelectedListener(this);
        }
        initEndlessLoading();
    }

    public void setParentPresenter(BasePresenter presenter) {
        this.parentPresenter = presenter;
    }

    @Override
    public void setPresenter(TimelineHomeContract.Presenter displayEntity) {
        this.presenter = displayEntity;
    }

    /**
     * Asks for confirmation and passes the dismissal result to onShareConfirmed with the article
     * id.
     */
    @Override
    public void showSharingOpened(String itemCommonId) {
        ((MessageBox.Builder) MessageBox.with(getParentActivity()).setTitle(getString(R.string.alert_warning)).setMessage(getString(R.string.label_share_confirm_comment)).setButtonType(BaseDialog.BTNType.OKCANCEL).setOnDismissListener(which -> onShareConfirmed(itemCommonId, which))).show();
    }

    /**
     * Shows the menu items and sends each choice with its extra value to onMenuItemSelected.
     */
    @Override
    public void showMenuList(List<LBItem> items, String itemCommonId) {
        ((ListBox.Builder) ((ListBox.Builder) ListBox.with(getParentActivity(), items).setTitle(getString(R.string.choice_works))).setOnItemClickListener((position, extra) -> onMenuItemSelected(itemCommonId, position, extra))).show();
    }

    /**
     * Asks for confirmation with a delete button label; the result goes to onDeleteConfirmed.
     */
    @Override
    public void showDeleteArticle(String itemCommonId) {
        ((MessageBox.Builder) MessageBox.with(getParentActivity()).setTitle(getString(R.string.alert_delete_title)).setMessage(getString(R.string.alert_delete_comment)).setButtonType(BaseDialog.BTNType.OKCANCEL).setPositiveButton(getString(R.string.action_board_delete)).setOnDismissListener(which -> onDeleteConfirmed(itemCommonId, which))).show();
    }

    /**
     * Only code -100087 produces a toast, saying the content body is empty.
     */
    @Override
    public void showErrorToast(int errorCode) {
        if (errorCode != -100087) {
            return;
        }
        showToast(getString(R.string.toast_text_content_body_empty));
    }

    /**
     * Opens the edit screen for this article; SINGLE_TOP with CLEAR_TOP reuses an existing edit
     * activity on the stack instead of stacking a new one.
     */
    @Override
    public void startModifyActivity(String groupId, String groupName, String itemCommonId, String boardId) {
        Intent intent = new Intent(getParentActivity(), BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", itemCommonId);
        intent.putExtra("board_type", "T");
        intent.putExtra("group_name", groupName);
        intent.putExtra("edit_type", 11);
        intent.putExtra("board_id", boardId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When the board tab is selected, the timeline data is still stored, using the false-flag
     * variant, without touching the empty view; on the timeline tab an empty or null list shows
     * the empty view and leaves the adapters with their previous items.
     */
    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Timeline> items) {
        int selectedTab = getSelectedTabPosition();
        if (selectedTab != 0) {
            if (this.articleSectionAdapter != null) {
                this.articleSectionAdapter.setItems(sectionList, false);
            }
            if (this.timelineAdapter != null) {
                this.timelineAdapter.setItems(items, false);
            }
            if (this.timelineListView != null) {
                this.timelineListView.onEndlessLoadingCompleted();
            }
            finishRefresh();
            return;
        }
        // Either branch closes the loading state and unlocks the tabs.
        boolean empty = items == null || items.isEmpty();
        setEmptyVisible(empty);
        if (!empty) {
            if (this.articleSectionAdapter != null) {
                this.articleSectionAdapter.setItems(sectionList);
            }
            if (this.timelineAdapter != null) {
                this.timelineAdapter.setItems(items);
            }
        }
        if (this.timelineListView != null) {
            this.timelineListView.onEndlessLoadingCompleted();
        }
        finishRefresh();
    }

    /**
     * Same flow as the three-argument version, plus the tab strip visibility set first.
     */
    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Timeline> items, boolean showTabs, boolean dbNotFound) {
        setTabContainerVisible(showTabs);
        int selectedTab = getSelectedTabPosition();
        if (selectedTab != 0) {
            if (this.articleSectionAdapter != null) {
                this.articleSectionAdapter.setItems(sectionList, false);
            }
            if (this.timelineAdapter != null) {
                this.timelineAdapter.setItems(items, false);
            }
            if (this.timelineListView != null) {
                this.timelineListView.onEndlessLoadingCompleted();
            }
            finishRefresh();
            return;
        }
        // A missing database does not count as empty: with no items and dbNotFound true, the list
        // stays visible and the adapters receive the empty list.
        boolean empty = (items == null || items.isEmpty()) && !dbNotFound;
        setEmptyVisible(empty);
        if (!empty) {
            if (this.articleSectionAdapter != null) {
                this.articleSectionAdapter.setItems(sectionList);
            }
            if (this.timelineAdapter != null) {
                this.timelineAdapter.setItems(items);
            }
        }
        if (this.timelineListView != null) {
            this.timelineListView.onEndlessLoadingCompleted();
        }
        finishRefresh();
    }

    /**
     * Variant without sections; only the timeline adapter receives the items.
     */
    @Override
    public void updateUi(List<Timeline> items) {
        int selectedTab = getSelectedTabPosition();
        if (selectedTab != 0) {
            if (this.timelineAdapter != null) {
                this.timelineAdapter.setItems(items, false);
            }
            if (this.timelineListView != null) {
                this.timelineListView.onEndlessLoadingCompleted();
            }
            finishRefresh();
            return;
        }
        boolean empty = items == null || items.isEmpty();
        setEmptyVisible(empty);
        if (!empty && this.timelineAdapter != null) {
            this.timelineAdapter.setItems(items);
        }
        if (this.timelineListView != null) {
            this.timelineListView.onEndlessLoadingCompleted();
        }
        finishRefresh();
    }

    /**
     * Board data arriving while another tab is selected is stored with the false-flag variant and
     * the timeline loader is closed; on the board tab an empty list swaps in the empty view,
     * otherwise the board list is filled and shown.
     */
    @Override
    public void updateBoardListUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<BoardItem> boardList) {
        if (getSelectedTabPosition() != 1) {
            if (this.boardSectionAdapter != null) {
                this.boardSectionAdapter.setItems(sectionList, false);
            }
            if (this.boardListAdapter != null) {
                this.boardListAdapter.setItems(boardList, false);
            }
            if (this.timelineListView != null) {
                this.timelineListView.onEndlessLoadingCompleted();
            }
            finishRefresh();
            return;
        }
        boolean empty = boardList == null || boardList.isEmpty();
        if (empty) {
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
            if (this.boardListView != null) {
                this.boardListView.setVisibility(View.GONE);
            }
        } else {
            if (this.boardSectionAdapter != null) {
                this.boardSectionAdapter.setItems(sectionList);
            }
            if (this.boardListAdapter != null) {
                this.boardListAdapter.setItems(boardList);
            }
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.GONE);
            }
            if (this.boardListView != null) {
                this.boardListView.setVisibility(View.VISIBLE);
            }
        }
        if (this.boardListView != null) {
            this.boardListView.onEndlessLoadingCompleted();
        }
        finishRefresh();
    }

    /**
     * Opens the list for one board, using the free-board label when the board name is empty.
     */
    @Override
    public void startTimelineListActivity(String groupId, BoardItem item) {
        Intent intent = new Intent(getParentActivity(), TimelineListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", item._id);
        intent.putExtra("board_name", Utils.isEmpty(item.name) ? getString(R.string.label_free_board) : item.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Locks the tabs, switches the search hint and floating button to the new tab, shows its list,
     * and asks the presenter to load it; the search text is cleared on the next frame while its
     * listener is detached.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Debug.trace("!!!!!! onTabSelected = " + tab.getPosition());
        int selectedTab = tab.getPosition();
        setTabsEnabled(false);
        if (this.searchBuilder != null) {
            this.searchBuilder.getEditText().setHint(getString(selectedTab == 0 ? R.string.label_article_search_hint : R.string.label_timeline_board_search_hint));
        }
        FloatingActionButton fab = getFloatingButton();
        // The floating button is hidden on the board tab and shown on the timeline tab.
        if (fab != null && selectedTab != 0 && fab.isShown()) {
            fab.hide();
        } else if (fab != null && selectedTab == 0) {
            fab.show();
        }
        if (this.searchBuilder != null) {
            this.searchBuilder.removeTextChangedListener();
        }
        showTabContent(selectedTab);
        if (this.presenter != null) {
            this.presenter.clickTab(selectedTab);
        }
        if (this.searchBuilder != null) {
            this.searchBuilder.getView().post(() -> resetSearchText());
        }
        // Closes the keyboard that may still be open from the search field.
        SoftKeyboard.close(this.searchBuilder.getView());
    }

    /**
     * Reselecting the current tab does nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Leaving a tab needs no cleanup because onTabSelected handles the whole switch.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
