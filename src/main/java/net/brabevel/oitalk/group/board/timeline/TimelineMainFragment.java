/*
 * Hosts a group's timeline screen: two tabs (all timelines and board list), a search box that
 * searches the selected tab after a short typing pause, and the sync logic that keeps boards and
 * timelines current. On resume it initialises boards and reloads the all-timelines list; on
 * becoming visible it fetches boards and syncs timelines when the stored sync time is over ten
 * seconds old. onReloadTimelines runs a fetch, sync, board-init and list-update chain built from
 * the package's small callback classes. Board and timeline data sit in Boards and Timelines, which
 * onDestroy releases.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.board.OnSearchListener;
import net.brabevel.oitalk.group.board.timeline.data.Boards;
import net.brabevel.oitalk.group.board.timeline.data.Timelines;
import net.brabevel.oitalk.organization.GroupChildFragment;
import net.brabevel.oitalk.organization.famenu.GroupFAMenu;

public class TimelineMainFragment extends GroupChildFragment implements View.OnClickListener, OnSearchListener {
    /**
     * Tab indexes follow the order in which initTabs adds the tabs, so they equal TabLayout
     * positions.
     */
    public static final int TAB_TIMELINE_ALL_LIST = 0;
    public static final int TAB_TIMELINE_BOARD_LIST = 1;

    private EditText searchEdit = null;
    private FrameLayout searchDeleteButton = null;
    private FrameLayout tabContainer = null;
    private TabLayout tabLayout = null;
    private View searchLayout = null;
    /**
     * Package-visible so the reload callback classes can reach these child lists; those classes
     * check them for null before use.
     */
    TimelineAllListFragment allListFragment = null;
    TimelineBoardListFragment boardListFragment = null;

    /**
     * Last index passed to switchTab; onTabSelected compares against it to ignore the tab already
     * shown, and isTabBoardList reads it.
     */
    private int currentTab = TAB_TIMELINE_ALL_LIST;

    /**
     * Current search text, written by the text watcher and read when the delayed search runs and
     * when resume or reload captures the keyword.
     */
    private String keyword = "";

    // 일정 타임(m seconds) 동안 글자 입력이 없으면 검색 함수 호출
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads keyword at run time, so only the text present when the delay expires is
            // searched; its completion needs no action.
            doSearch(keyword, new Callbacks.Callback0() {
                @Override
                public void onDone() {

                }
            });
        }
    };

    /**
     * Inflates the tab view without attaching it, sets its background selector and label, and
     * appends a new tab; a missing label view is tolerated, a null inflation throws.
     */
    private TabLayout.Tab addTab(TabLayout tabLayout, int bgResId, int titleResId) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_timeline_tab,tabLayout,false);
        if(view == null) {
            throw new IllegalStateException("Add Tab View null");
        }
        view.setBackgroundResource(bgResId);
        TextView label = (TextView)view.findViewById(R.id.tv_label);
        if(label != null) {
            label.setText(titleResId);
        }
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(view);
        tabLayout.addTab(tab);
        return tab;
    }

    /**
     * Returns an empty string while the search box is not yet bound.
     */
    private String getSearchText() {
        String text = "";
        if(searchEdit != null) {
            text = searchEdit.getText().toString();
        }
        return text;
    }


    /**
     * Treats the TabLayout's first child as the strip holding the tab views; returns null when
     * there is none or it is not a ViewGroup, which makes setEnableTabs a no-op.
     */
    private ViewGroup getTabStripGroup(TabLayout tabLayout) {
        if(tabLayout == null || tabLayout.getChildCount() <= 0) return null;
        View childView = tabLayout.getChildAt(0);
        if(childView == null || !(childView instanceof ViewGroup)) return null;
        return (ViewGroup)childView;
    }

    /**
     * Synchronized on this fragment, so only the call to Boards.init is serialised; the board-init
     * callback holds the fragment, groupId, admin flag, keyword and callback2 that
     * LoadTimelinesTask later reads.
     */
    final synchronized void initBoards(String groupId, final String groupUserId, final boolean admin, final String keyword, Callbacks.Callback2 callback2) {
        Boards.init(groupId, groupUserId, admin, new TimelineBoardInitCallback(this, groupId, admin, keyword, callback2));
    }

    /**
     * Fetches the board list, then on result 0 syncs timelines and reports the sync's result; a
     * failed fetch reports its own result and no sync runs. Example: the fetch returns 1,
     * onComplete gets 1 and doRefresh is never called.
     */
    private void fetchBoardsThenRefresh(String groupId, Callbacks.Callback1 onComplete) {
        doGetBoardList(groupId, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object object) {
                if (result == 0) {
                    doRefresh(groupId, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int result, Object object) {
                            if (onComplete != null) {
                                onComplete.onDone(result);
                            }
                        }
                    });
                } else {
                    if (onComplete != null) {
                        onComplete.onDone(result);
                    }
                }
            }
        });
    }

    private void setSearchDeleteVisible(boolean visible) {
        if(searchDeleteButton != null) {
            searchDeleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the child fragment for the index and records it; an unknown index changes no fragment
     * but is still stored in currentTab.
     */
    private void switchTab(int tabIndex) {
        switch (tabIndex) {
            case TAB_TIMELINE_ALL_LIST:
                replaceFragment(allListFragment);
                break;

            case TAB_TIMELINE_BOARD_LIST:
                replaceFragment(boardListFragment);
                break;
        }
        currentTab = tabIndex;
    }

    private void setSearchHint(String hint) {
        if(searchEdit != null) {
            searchEdit.setHint(hint);
        }
    }

    private void setSearchText(String text) {
        if(searchEdit != null) {
            searchEdit.setText(text);
        }
    }

    /**
     * Binds the search box inside the given layout; the text is cleared before the watcher is
     * attached, so that reset does not start a search.
     */
    private void initSearchLayout(View view) {
        if (view != null) {
            View v = view.findViewById(R.id.v_top_div);
            if(v != null) {
                v.setVisibility(View.VISIBLE);
            }
            searchEdit = view.findViewById(R.id.et_search);
            searchDeleteButton = view.findViewById(R.id.btn_search_delete);
            searchDeleteButton.setOnClickListener(this);

            setSearchText("");

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    final int textLength = editable.length();
                    setSearchDeleteVisible(textLength > 0);
                    // The search runnable reads this field, so it must be set before posting.
                    keyword = editable.toString();

                    // Debounce: each edit cancels the pending search and posts a new one, 300 ms
                    // later for non-empty text or at once when cleared. Typing 'a' at 0 ms and 'b'
                    // at 100 ms cancels the first post, so a single search for 'ab' runs at about
                    // 400 ms.
                    if(mHandler != null) {
                        mHandler.removeCallbacks(searchRunnable);
                        mHandler.postDelayed(searchRunnable, (textLength > 0) ? 300 : 0);
                    }
                }
            });
        }
    }

    /**
     * Adds the all-timelines tab first and the board-list tab second, matching the TAB_ constants.
     */
    private void initTabs(TabLayout tabLayout) {
        if (tabLayout == null) {
            throw new IllegalStateException("TabLayout null");
        }

        addTab(tabLayout, R.drawable.timeline_board_tab_left_selector, R.string.label_tab_timeline_all);
        addTab(tabLayout, R.drawable.timeline_board_tab_right_selector, R.string.label_tab_timeline_board_list);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-selecting the tab already shown causes no fragment replace and no text reset.
                if (currentTab == tab.getPosition()) {
                    return;
                }

                // Drops a pending search so it does not run against the new tab, since doSearch
                // picks its target from the selected position when it runs.
                if (mHandler != null) {
                    mHandler.removeCallbacks(searchRunnable);
                }
                switchTab(tab.getPosition());
                // Setting the text fires the watcher, which empties keyword and posts an immediate
                // search, now on the new tab's list.
                setSearchText("");
                setSearchHint(getString(tab.getPosition() == 0 ? R.string.label_timeline_all_search_hint : R.string.label_timeline_board_list_search_hint));

                // The floating menu is hidden on the board-list tab and restored on the
                // all-timelines tab.
                if (tab.getPosition() == 1) {
                    GroupFAMenu.hideFloatingActionMenu(true, null);
                } else {
                    GroupFAMenu.setFloatingActionMenuIcon(getContext(), 2);
                    GroupFAMenu.showFloatingActionMenu(true);
                }

                CommonUtil.hideKeypad(getContext(), tabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setSearchLayoutVisible(boolean visible) {
        if(searchLayout == null) return;
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from LoadTimelinesTask with whether any boards exist for the group; does nothing
     * before loadView binds the container.
     */
    final void setTabContainerVisible(boolean isVisible) {
        if(tabContainer == null) return;
        tabContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void checkUnknowIds(String groupId) {
        // Does nothing once detached; otherwise re-renders the all list with updateList(-1) after
        // the unknown-id check completes.
        if(getContext() == null) return;

        if(allListFragment != null) {
            allListFragment.doCheckUnknownIds(groupId, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    updateList(-1);
                }
            });
        }
    }

    @Override
    public void clearBadge() {
        // Resets both this fragment's count and the all list's badge, since getBadge prefers the
        // child's value.
        mBadgeCount = 0;
        if(allListFragment != null) {
            allListFragment.clearBadge();
        }
    }

    @Override
    public void clearData() {
        // Empties the shared board and timeline stores; unlike onDestroy it does not uninit them.
        Timelines.clear();
        Boards.clear();
    }

    public void doGetBoardList(String groupId, final Callbacks.Callback2 onResult) {
        // Forwards the API result and first object; the third callback argument is ignored.
        ApiClient.getInstance().getBoardList(groupId, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object object, Object object2) {
                if(onResult != null) onResult.onDone(result, object);
            }
        });
    }

    public void doRefresh(String groupId, final Callbacks.Callback2 onResult) {
        // Incremental sync: asks for timelines since the group's stored sync date and gives the
        // callback the result plus the server's new sync date, or null on failure.
        doSyncTimelines(groupId, "", getGroupSyncDate(groupId), new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object object) {
                if (onResult != null) onResult.onDone(result, object);
            }
        });
    }

    @Override
    public void doSearch(String keyword, Callbacks.Callback0 callback) {
        // Routes by the TabLayout's selection, not currentTab; with no TabLayout (-1) or a missing
        // child list it returns without calling callback.
        switch (getSelectedTabPosition()) {
            case TAB_TIMELINE_ALL_LIST:
                if(allListFragment == null) return;
                allListFragment.doSearch(keyword, callback);
                break;

            case TAB_TIMELINE_BOARD_LIST:
                if(boardListFragment == null) return;
                boardListFragment.doSearch(keyword, callback);
                break;
        }
    }

    public void doSyncTimelines(String groupId, String userId, String syncDate, final Callbacks.Callback2 onResult) {
        ApiClient.getInstance().syncTimeline(groupId, userId, syncDate, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object object, Object object2) {
                // Success needs result 0 and a response object; result 0 with no object is
                // reported as result 0 with a null object. Received timelines are added with a
                // null id list, and an empty list adds nothing.
                if (result == 0 && object != null) {
                    Api.FreeBoardSync.Data data = (Api.FreeBoardSync.Data)object;

                    if (data.timelines != null && data.timelines.size() > 0) {
                        Timelines.addItems(data.timelines, null);
                    }

                    if (onResult != null) onResult.onDone(result, data.sync_dt);

                } else {
                    if (onResult != null) onResult.onDone(result, null);
                }
            }
        });
    }


    @Override
    public int getBadge() {
        // mBadgeCount is used only while the all list is absent.
        if (allListFragment != null)
            return allListFragment.getBadge();
        return mBadgeCount;
    }

    public String getGroupSyncDate(String groupId) {
        // Reads the stored timeline sync time for the group with an empty second key;
        // setUserVisibleHint converts it from UTC for its ten-second check.
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", "timeline_sync_dt");
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_timeline_main;
    }

    public int getSelectedTabPosition() {
        // Returns -1 before loadView binds the TabLayout, which makes doSearch a no-op and
        // isShowFAMButton false.
        return (tabLayout != null) ? tabLayout.getSelectedTabPosition() : -1;
    }

    @Override
    public int getUnreadCount() {
        if (allListFragment != null)
            return allListFragment.getUnreadCount();
        return 0;
    }

    public boolean isFinishing() {
        // Treats a fragment with no context, that is not attached, as finishing.
        return (getContext() == null);
    }

    public boolean isShowFAMButton() {
        return (getSelectedTabPosition() == TAB_TIMELINE_ALL_LIST);
    }

    @Override
    public boolean isSyncDone() {
        return this.mIsSyncDone;
    }

    public boolean isTabBoardList() {
        return (currentTab == TAB_TIMELINE_BOARD_LIST);
    }

    public void loadTimelineFromDB(final String groupId, final List<String> ids, final String keyword, final Callbacks.Callback0 onLoaded) {
        // Reads the group's stored timelines filtered by keyword inside a runnable handed to
        // ThreadUtil, adds them to Timelines with ids (null for admins in the load chain), then
        // calls onLoaded from that same runnable, so it runs only after the items are added.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Timelines.addItems(DBManager.getInstance().getTimelines(groupId, "", null, keyword, ""), ids);

                if (onLoaded != null) onLoaded.onDone();
            }
        });
    }

    @Override
    public View loadView(View rootView) {
        // Tabs and the search layout are bound before switchTab and setSearchHint use them; the
        // all-timelines tab is shown first.
        tabContainer = rootView.findViewById(R.id.tab_container);

        tabLayout = rootView.findViewById(R.id.tabs);
        initTabs(tabLayout);

        searchLayout = rootView.findViewById(R.id.ll_search_layout);
        initSearchLayout(searchLayout);

        switchTab(TAB_TIMELINE_ALL_LIST);
        setSearchHint(getString(R.string.label_timeline_all_search_hint));
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_search_delete:
                // Clearing the text fires the watcher, which hides this button and runs an
                // immediate empty search.
                setSearchText("");
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both child lists are created once here and reused by every tab switch and by the
        // callback classes.
        allListFragment = new TimelineAllListFragment();
        boardListFragment = new TimelineBoardListFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending debounced search so it cannot run after destroy.
        if(mHandler != null && searchRunnable != null) {
            mHandler.removeCallbacks(searchRunnable);
        }

        // Resets the keyword and releases the board and timeline stores that the callback classes
        // read.
        keyword = "";
        Timelines.uninit();
        Boards.uninit();
    }

    @Override
    public void onPageChanged() {
        if(allListFragment != null) {
            allListFragment.onPageChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReceiver(Intent intent) {
        // BadgeCount 설정처리
        setBadgeCount(10003, BadgeManager.getInstance().getGroupBadgeCount(this.getGroupId(), "gnews"));

        // Forwards the intent after updating this fragment's badge count.
        if(allListFragment != null) {
            allListFragment.onReceiver(intent);
        }
    }

    /**
     * Captures the group settings and keyword up front so each later step uses the same values.
     * Chain: fetch boards, sync timelines, BoardSyncCallback (result 0 only), initBoards,
     * RefreshCallback updating the all list, CheckUnknownIdsCallback, NotifyAdapterCallback;
     * RefreshCallback also queues DeleteTimelinesTask.
     */
    public void onReloadTimelines() {
        final String groupId = getGroupId();
        final String groupUserId = getGroupUserId();
        final boolean admin = isAdmin();
        final boolean departmentAdmin = isDepartmentAdmin();
        final boolean notUseOpenArticle = isNotUseOpenArticle();
        final String searchKeyword = getKeyword();

        fetchBoardsThenRefresh(groupId, new BoardSyncCallback(this, groupId, groupUserId, admin, searchKeyword, departmentAdmin, notUseOpenArticle));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing loads until a group is set, and the badge update at the end is skipped too.
        if (getGroup() == null) return;

        final String groupId = getGroupId();
        final String groupUserId = getGroupUserId();
        final boolean admin = isAdmin();
        final boolean departmentAdmin = isDepartmentAdmin();
        final boolean notUseOpenArticle = isNotUseOpenArticle();
        final String searchKeyword = getKeyword();

        // Unlike onReloadTimelines, it neither calls fetchBoardsThenRefresh nor queues
        // DeleteTimelinesTask.
        initBoards(groupId, groupUserId, admin, searchKeyword, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object object) {
                List listData = null;
                if(object != null) {
                    listData = (List)object;
                }
                updateList(-1, groupId, searchKeyword, listData, admin, departmentAdmin, notUseOpenArticle, new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        // Marked only after the list has updated, then unknown ids are checked and
                        // the adapter redrawn.
                        mIsInitDone = true;
                        if(isGroupUserSyncDone()) {
                            isCurrentTab(2);
                        }

                        if (allListFragment != null) {
                            allListFragment.doCheckUnknownIds(groupId, new Callbacks.Callback0() {
                                @Override
                                public void onDone() {
                                    if (allListFragment != null) {
                                        allListFragment.notifyAdapter();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        setBadgeCount(10003, BadgeManager.getInstance().getGroupBadgeCount(this.getGroupId(), "gnews"));
    }

    public void replaceFragment(BaseFragment fragment) {
        // Each replace is pushed on the child back stack; any exception from the transaction is
        // printed and swallowed.
        try {
            FragmentManager frgManager = getChildFragmentManager();
            FragmentTransaction ft = frgManager.beginTransaction();
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.replace(R.id.frame_container, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableTabs(boolean enable) {
        // Enables or disables every tab view in the strip; does nothing if the strip is not found.
        if(tabLayout != null) {
            ViewGroup tabGroup = getTabStripGroup(tabLayout);
            if(tabGroup != null) {
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    View child = tabGroup.getChildAt(i);
                    if (child != null) {
                        child.setEnabled(enable);
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the page becomes visible to the user while resumed or visible and
        // isCurrentTab(2) is true. mIsSyncDone blocks overlapping syncs: it is cleared before
        // starting and set back to true on every path, failures included.
        if (isResumed() || isVisible() || isVisibleToUser) {
            if (isCurrentTab(2)) {
                if (isResumed() || isVisible()) {
                    if(isVisibleToUser) {
                        if (!mIsSyncDone) return;
                        mIsSyncDone = false;

                        final String groupId = getGroupId();
                        long syncTime = DateUtil.convertUTCToLocalTimeMillis(getGroupSyncDate(groupId));

                        // Syncs only when the last sync is over 10 s old: with a stored time of
                        // 1,000,000 ms and now 1,008,000 ms, 1,010,000 is not less, so it skips
                        // and just re-arms the flag.
                        if ((syncTime + (10 * 1000)) < DateUtil.getCurrentTimeMillis()) {
                            doGetBoardList(groupId, new Callbacks.Callback2() {
                                @Override
                                public void onDone(int result, Object object) {
                                    if (result == 0) {
                                        doRefresh(groupId, new Callbacks.Callback2() {
                                            @Override
                                            public void onDone(int result, Object object) {
                                                updateList(-1);

                                                mIsSyncDone = true;
                                            }
                                        });
                                    } else {
                                        mIsSyncDone = true;
                                    }
                                }
                            });
                        } else {
                            mIsSyncDone = true;
                        }
                    }
                }
            }
        }
    }

    public void showBoardListDlg(final Callbacks.Callback2 onSelected) {
        // Builds one radio item per board in Boards order, labelling a board with an empty _id as
        // the free board; the running index keeps each item's index equal to its list position,
        // which the positive button uses to look the board up.
        final List<BoardItem> boardItems = Boards.getItems();

        List<ListDlg.Item> listItems = new ArrayList<ListDlg.Item>();
        int index = 0;

        for(BoardItem boardItem : boardItems) {
            ListDlg.Item listItem = null;
            if(TextUtils.isEmpty(boardItem._id)) {
                listItem = new ListDlg.Item(getString(R.string.label_free_board), -1, -1, index++, false, boardItem._id);
            }
            else {
                listItem = new ListDlg.Item(boardItem.name, -1, -1, index++, false, boardItem._id);
            }
            listItems.add(listItem);
        }


        ListDlg.show(getContext(), getString(R.string.label_tab_timeline_board_list),listItems, 2
                , ListDlg.LIST_ITEM_TYPE_RADIO, -1, 0, false);

        ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Item taps only redraw the list so the radio mark follows the tap; the choice is
                // applied on the positive button.
                if(index < 0) return;

                try {
                    ArrayAdapter adapter = ListDlg.instance().getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });


        ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case Dialog.BUTTON_POSITIVE: {
                        // With no selection (-1) onSelected is not called; otherwise it gets
                        // result 0 and the chosen board's _id, or an empty string for a null
                        // entry.
                        int selectIndex = ListDlg.instance().getSelectIndex();
                        if(onSelected != null && selectIndex > -1) {
                            BoardItem boardItem = boardItems.get(selectIndex);
                            onSelected.onDone(0, (boardItem != null) ?boardItem._id : "");
                        }
                        break;
                    }
                }
            }
        });
    }

    public void updateList(int cat) {
        // Passes cat straight to the all list's updateList; does nothing without that fragment.
        if(allListFragment != null) {
            allListFragment.updateList(cat);
        }
    }

    public void updateList(int cat, String groupId, String keyword, List ids, boolean isAdmin, boolean isDepartmentAdmin, boolean notUseOpenArticle, Callbacks.Callback0 onLoaded) {
        // When the all list is missing, onLoaded is never called, so chains such as
        // RefreshCallback stop here.
        if(allListFragment != null ) {
            allListFragment.updateList(cat, groupId, keyword, ids, isAdmin, isDepartmentAdmin, notUseOpenArticle, onLoaded);
        }
    }
}
