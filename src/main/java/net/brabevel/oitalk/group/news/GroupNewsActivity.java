/*
 * Shows one group's news feed, which merges notices, schedules and timeline posts into one list
 * that can be searched and refreshed by pulling down. onCreate reads the group id and name from
 * the intent, builds the views and sets up the ThinkCall phone check. On the first onResume the
 * GroupNews store is initialized and shown, then changes since syncDt are fetched and the list is
 * redrawn. Typing in the search box filters the shared item list on a background thread and hands
 * the result to the adapter on the UI thread. Tapping a post opens its detail screen, but a post
 * with a security type first goes through ThinkCall, which opens pendingBoard when it completes.
 */
package net.brabevel.oitalk.group.news;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.news.adapter.GroupNewsAdapter;
import net.brabevel.oitalk.group.news.data.GroupNews;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.thinkcall.ThinkCall;
import net.brabevel.oitalk.thinkcall.presenter.ThinkCallContract;

/**
 * Serves as its own listener for the search clear button, for list item taps, for list scrolling
 * (which decides when pull-to-refresh is allowed) and for scroll changes of the empty view.
 */
public class GroupNewsActivity extends BasePermissionActivityV2 implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ViewTreeObserver.OnScrollChangedListener {
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private View emptyView;
    private TextView emptyHintText = null;
    private TextView emptyTitleText = null;
    private TextView titleText = null;
    private TextView nameText = null;
    private GroupNewsAdapter adapter = null;
    private Group group;
    /**
     * Sync marker passed to getGroupNews. initView loads it from the local DB, and each successful
     * response replaces it with its sync_dt, so the next request asks only for what came after.
     */
    private String syncDt = "";
    /**
     * Owns the board list that the adapter and the filter read. uninit sets it to null, and from
     * then on getItems returns null while addBoard and sort do nothing.
     */
    private GroupNews news = new GroupNews();

    private String m_groupId = "";
    private String m_groupName = "";

    /**
     * Post tapped most recently. onThinkCallDone reads it to build the detail intent, and it is
     * not cleared after use.
     */
    private Board pendingBoard = null;
    private ThinkCall thinkCall = null;
    /**
     * Holds the dialog checkbox state. It is reset to false each time the dialog opens and saved
     * to preferences only when OK is pressed.
     */
    private boolean doNotDisplay = false;

    private void initThinkCall() {
        // When the check completes, opens the detail screen of the pending post and adds the
        // returned message as tran_id if it is non-empty. When the check fails, shows a toast
        // chosen by the result code.
        thinkCall = new ThinkCall(this, new ThinkCallContract.OnThinkCallListener() {
            @Override
            public void onThinkCallDone(String message) {
                if (pendingBoard == null) return;
                Intent intent = createDetailIntent(pendingBoard);
                if (!Utils.isEmpty(message)) {
                    intent.putExtra("tran_id", message);
                }
                startActivity(intent);
            }

            @Override
            public void onThinkCallError(int result) {
                showErrorToastMessage(result);
            }
        });
    }

    /**
     * Stays true until initNews first completes in onResume, and picks between a full init and a
     * plain reload.
     */
    boolean firstLoad = true;

    /**
     * If the activity is finishing, reports -1 at once without touching any view. Otherwise it
     * posts the view update to the UI thread and reports 0 there after the list is redrawn. An
     * exception thrown while posting reports -1.
     */
    final void refreshList(final Callbacks.Callback1 callback) {
        try {
            if (isFinishing()) {
                if (callback != null)
                    callback.onDone(-1);
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                    // Puts every stored item into the adapter, which replaces any list filtered by
                    // the current search text.
                    setAdapterItems(getItems());
                    notifyAdapter();
                    // A count of zero shows the empty view and also hides the search bar.
                    showEmptyView(getAdapter().getCount() == 0);
                    if (callback != null) {
                        callback.onDone(0);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null)
                callback.onDone(-1);
        }
    }

    private GroupNewsAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the store's own list rather than a copy, so the adapter and filterItems read the
     * same object that addBoard fills.
     */
    public List<Board> getItems() {
        if (news != null)
            return news.getNews();

        return null;
    }

    private void addBoard(Board board) {
        if (news != null)
            news.addNews(board);
    }

    /**
     * Looks the user up among the members of the current group and returns an empty string when
     * there is no match.
     */
    private String getGroupUserName(String userId) {
        Account user = GroupUserManager.findGroupUser(m_groupId, userId);

        return (user != null) ? user.getName() : "";
    }

    private String getBodyText(Board board) {
        if (board.content != null && !TextUtils.isEmpty(board.content.body)) {
            return board.content.body;
        }
        return "";
    }

    private void sort(final List<Board> dataList) {
        if (news == null)
            return;

        news.sort(dataList);
    }

    /**
     * On code 0 with data, each notice, schedule and timeline is tagged with its board_type, given
     * its files from the local DB and added to the store, and then syncDt advances. The callback
     * gets the code whether or not the call succeeded.
     */
    private void loadGroupNews(final String groupId, final Callbacks.Callback1 callback) {
        ApiClient.getInstance().getGroupNews(groupId, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object o, Object extra) {
                if (code == 0 && o != null) {
                    Api.GroupNews.Data data = (Api.GroupNews.Data) o;

                    for (Notice notice : data.notices) {
                        // board_type is read later by createDetailIntent through
                        // Board.getTypeValue to choose the detail screen.
                        notice.board_type = "noti";
                        notice.files = DBManager.getInstance().getNoticeFiles(notice._id);

                        addBoard(notice);
                    }

                    for (Schedule schedule : data.schedules) {
                        schedule.board_type = "schedule";
                        schedule.files = DBManager.getInstance().getScheduleFiles(schedule._id);

                        addBoard(schedule);
                    }

                    for (Timeline timeline : data.timelines) {
                        timeline.board_type = "timeline";
                        timeline.files = DBManager.getInstance().getTimelineFiles(timeline._id);

                        addBoard(timeline);
                    }

                    // syncDt changes only on success, so a failed call is retried from the same
                    // point next time.
                    syncDt = data.sync_dt;
                }

                if (callback != null) {
                    callback.onDone(code);
                }

                // The badge request goes out after every response, including failed ones.
                updateNewsBadge(groupId);
            }
        });
    }

    /**
     * Asks the server to set the "gnews" badge for this account and group. The local count in
     * BadgeManager is updated only after the server returns 0.
     */
    private void updateNewsBadge(final String groupId) {
        ApiClient.getInstance().setBadges(App.getAccountId(), groupId, "", "gnews", new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object o1, Object o2) {
                if (code == 0) {
                    BadgeManager.getInstance().setGroupNewsBadgeCount(groupId, "gnews");
                }
            }
        });
    }

    final void reloadNews(final String groupId, final Callbacks.Callback1 callback) {
        loadGroupNews(groupId, callback);
    }

    /**
     * Formats the stored phone number as E.164 using the device's nation. It is sent with the
     * mobile key in the ThinkCall request.
     */
    private String getFormattedPhoneNumber() {
        return DeviceUtil.getPhoneNumberE164(App.getPhoneNumber(), DeviceUtil.getNation(GroupNewsActivity.this));
    }

    /**
     * A type value of 0 opens the notice detail screen, 1 opens the schedule screen and any other
     * value opens the timeline screen. CLEAR_TOP with SINGLE_TOP reuses a detail screen already in
     * the task instead of stacking a new one.
     */
    private Intent createDetailIntent(Board board) {
        int type = Board.getTypeValue(board.board_type);
        Intent intent = null;
        if (type == 0) {
            intent = new Intent(this, NoticeArticleDetailActivity.class);
        } else if (type == 1) {
            intent = new Intent(this, ScheduleArticleDetailActivity.class);
        } else {
            intent = new Intent(this, TimelineArticleDetailActivity.class);
        }

        intent.putExtra("group_id", board.group_id);
        intent.putExtra("board_id", board._id);
        intent.putExtra("access_type", "news");

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_group_news), m_groupName);

        final String groupId = this.m_groupId;

        // First resume: initNews, then firstLoad becomes false, then refreshList shows the stored
        // items. Unless the activity is finishing, it then fetches changes from the server and
        // redraws the list a second time.
        if (firstLoad) {
            initNews(groupId, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    firstLoad = false;
                    refreshList(new Callbacks.Callback1() {
                        @Override
                        public void onDone(int result) {
                            if (result == -1) return;

                            reloadNews(groupId, new Callbacks.Callback1() {
                                @Override
                                public void onDone(int result) {
                                    refreshList(null);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Later resumes skip the reload while a keyword is present, because refreshList would
            // replace the filtered results with every item.
            if (TextUtils.isEmpty(searchKeyword)) {
                reloadNews(groupId, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        refreshList(null);
                    }
                });
            }
        }
    }

    private void initAppBar() {
        View toolbar = findViewById(R.id.v_app_bar);
        if (toolbar != null) {
            Toolbar bar = (Toolbar) toolbar.findViewById(R.id.toolbar);
            titleText = (TextView) toolbar.findViewById(R.id.tv_title);
            nameText = (TextView) toolbar.findViewById(R.id.tv_name);

            setSupportActionBar(bar);
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**
     * The callback runs in both branches, so the onResume chain goes on even after news was
     * cleared.
     */
    final private void initNews(final String groupId, final Callbacks.Callback0 callback) {
        if (news != null) {
            news.init(groupId, callback);
        } else {
            if (null != callback) {
                callback.onDone();
            }
        }
    }

    /**
     * Last keyword passed to filterItems. When it is non-empty, onResume does not reload.
     */
    private String searchKeyword = "";
    /**
     * Runs on a background thread and calls back there with code 0 and a new list. An empty
     * keyword copies every item, secured posts included. A non-empty keyword keeps only posts
     * whose sender name or body matches and whose sec.type is empty.
     */
    private void filterItems(final String keyword, final Callbacks.Callback2 callback) {
        searchKeyword = keyword;
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Board> boardItems = getItems();
                List<Board> searchItems = new ArrayList<>();
                if (Utils.isEmpty(keyword)) {
                    searchItems.addAll(boardItems);
                } else {
                    // A keyword whose first character is not English is matched once as typed.
                    // Otherwise it is tried in lowercase and then in uppercase. For example "Kim"
                    // is checked as "kim" and then as "KIM", and the guard on the second add keeps
                    // a post that matches both from being added twice.
                    boolean chSearchPossible = false;
                    if (SoundSearcher.isEng(keyword.charAt(0)) == false) {
                        chSearchPossible = true;
                    }

                    int size = boardItems.size();
                    for (int i = 0; i < size; i++) {
                        Board board = boardItems.get(i);
                        // Uses the member name from GroupUserManager when one is found, and
                        // otherwise the creator_name stored on the post.
                        String senderName = board.creator_name;

                        if (!TextUtils.isEmpty(getGroupUserName(board.creator_id))) {
                            senderName = getGroupUserName(board.creator_id);
                        }

                        if (chSearchPossible) {
                            if (SoundSearcher.matchString(senderName, keyword) || SoundSearcher.matchString(getBodyText(board), keyword)) {
                                if (TextUtils.isEmpty(board.sec.type))
                                    searchItems.add(board);
                            }
                        } else {
                            boolean isMatchName1 = false;
                            boolean isMatchName2 = false;
                            boolean isMatchName3 = false;
                            boolean isMatchName4 = false;

                            isMatchName1 = SoundSearcher.matchString(senderName, keyword.toLowerCase());
                            isMatchName2 = SoundSearcher.matchString(getBodyText(board), keyword.toLowerCase());
                            if (isMatchName1 || isMatchName2) {
                                if (TextUtils.isEmpty(board.sec.type)) {
                                    searchItems.add(board);
                                }
                            }

                            isMatchName3 = SoundSearcher.matchString(senderName, keyword.toUpperCase());
                            isMatchName4 = SoundSearcher.matchString(getBodyText(board), keyword.toUpperCase());
                            if ((isMatchName3 || isMatchName4) && !(isMatchName1 || isMatchName2)) {
                                if (TextUtils.isEmpty(board.sec.type)) {
                                    searchItems.add(board);
                                }
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onDone(0, searchItems);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * uninit releases ThinkCall and clears the news store before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        uninit();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Switches between the list and the empty view and hides the search bar when the feed is
     * empty. When showing the empty view it turns swipe refresh on, so an empty screen can still
     * be pulled to reload.
     */
    private void showEmptyView(boolean show) {
        if (null != listView) {
            listView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (null != emptyView) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (null != searchLayout) {
            searchLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (show) {
            setRefreshEnabled(true);
        }
    }

    private void setRefreshEnabled(boolean enable) {
        if (null != swipeRefresh) {
            swipeRefresh.setEnabled(enable);
        }
    }

    private void stopRefreshing() {
        if (null != swipeRefresh) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }


    /**
     * Remembers the post in pendingBoard. A post with no security type opens at once. Otherwise
     * the saved preference decides: if it is false the confirmation dialog opens, and if it is
     * true the phone check starts at once and the post opens from onThinkCallDone.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Board board = null;
        if (getAdapter() != null) {
            board = getAdapter().getItem(position);
        }

        if (board != null) {
            pendingBoard = board;

            final Intent intent = createDetailIntent(board);
            final Sec sec = board.sec;

            if (null != sec && Utils.isEmpty(sec.type) == false) {
                boolean show = PreferenceUtil.getInstance(this).getDoNotDisplayt();
                if (show == false) {
                    showSecurityConfirm(board.sec.type, board.group_id, board._id, null);
                } else {
                    requestThinkCall();
                }
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * On OK, saves the checkbox state, and only for the action type "phone" starts the check.
     * Closing the dialog any other way does nothing.
     */
    private void showSecurityConfirm(final String actionType, String groupId, String recvId, Callbacks.Callback3 callback) {
        doNotDisplay = false;
        MessageBox.showConfirmMessage(this, getString(R.string.security_post_title)
                , getString(R.string.phone_verification_content), getString(R.string.do_not_display)
                , new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(int id, int which) {
                if (which == BaseDialog.BTN_OK) {
                    PreferenceUtil.getInstance(GroupNewsActivity.this).setDoNotDisplay(doNotDisplay);
                    if (actionType.equals("phone")) {
                        requestThinkCall();
                    }
                }
            }

            @Override
            public void onBackPressed() {
            }
        }, new BaseDialog.OnDialogCheckedListener() {
            @Override
            public void onCheckedChagned(boolean isChecked) {
                doNotDisplay = isChecked;
            }
        });

        // Relabels the positive button of the dialog just shown.
        MessageBox.setButtonPositiveText(R.string.action_check);
    }

    /**
     * Does nothing after uninit has set thinkCall to null.
     */
    private void requestThinkCall() {
        if (thinkCall != null) {
            thinkCall.thinkCallRequest(getFormattedPhoneNumber(), DeviceUtil.getMobiKey(this));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Pull-to-refresh is allowed only when item 0 is the first visible item and its top is at or
     * below the list edge. For example, if item 0 is visible but its top is -12, refresh stays off
     * and the drag scrolls the list instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int top = 0;
        if (null != listView && listView.getChildCount() != 0) {
            View v = listView.getChildAt(0);
            top = v.getTop();
        }
        boolean enable = (firstVisibleItem == 0) && (top >= 0);

        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated from the
        // layout.
        setTheme(R.style.GroupNewsTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupnews);
        // The scaled touch slop in pixels, which is the distance a finger must move before the
        // list touch handler treats the gesture as a drag.
        touchSlop4 = ViewConfiguration.get(this).getScaledTouchSlop();

        m_groupId = getIntent().getStringExtra("group_id");
        m_groupName = getIntent().getStringExtra("group_name");

        // A group found in the local DB overrides the group name passed in the intent.
        this.group = GroupDB.getInstance().get(m_groupId);
        if (this.group != null){
            m_groupName = group.getName();
        }

        initView();
        initThinkCall();

        firstLoad = true;
    }

    /**
     * While the empty view is visible, refresh is allowed only when it is scrolled to the top.
     * This takes the place of onScroll, which is tied to the hidden list. The cast to ScrollView
     * relies on the layout, and any exception is caught and printed.
     */
    @Override
    public void onScrollChanged() {
        try {
            if (emptyView.getVisibility() != View.VISIBLE) return;
            ScrollView scrollView = (ScrollView) emptyView;

            if (scrollView != null) {
                if (scrollView.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private View searchLayout;
    private FrameLayout searchDeleteButton;

    private void setSearchDeleteVisible(final boolean show) {
        if (searchDeleteButton != null) {
            searchDeleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private float downX;
    private float downY;

    private boolean isDragging; // 드래깅 중임을 나타내는 상태 변수
    private float touchSlop4; // 드래깅으로 판단하는 최소한의 드래깅 이동 거리

    private void initView() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search text first makes the text watcher filter again with an empty
                // keyword, and then the server reload runs. When the list has been redrawn, the
                // keypad is hidden.
                setSearchText("");
                loadGroupNews(GroupNewsActivity.this.m_groupId, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        refreshList(new Callbacks.Callback1() {
                            @Override
                            public void onDone(int result) {
                                CommonUtil.hideKeypad(GroupNewsActivity.this, searchLayout);
                            }
                        });
                    }
                });
            }
        });

        listView = (ListView) findViewById(R.id.lv_listview);
        emptyView = findViewById(R.id.v_empty);
        emptyHintText = (TextView) emptyView.findViewById(R.id.tv_hint);
        emptyTitleText = (TextView) emptyView.findViewById(R.id.empty_mews_title);

        emptyHintText.setText(R.string.msg_empty_group_news);

        // The adapter starts with the same list object that the store holds.
        adapter = new GroupNewsAdapter(this, 0, getItems(), this.m_groupId, GlideApp.with(this));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Once the finger moves past the slop, the keypad is hidden for the rest of the gesture.
        // For example, a move of dx=3, dy=4 gives a distance of 5, which is not a drag when the
        // slop is 8. Returning false lets the ListView still handle scrolling and taps.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        isDragging = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float dx = motionEvent.getX() - downX;
                        float dy = motionEvent.getY() - downY;
                        if (isDragging == false)
                            isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop4;
                        if (isDragging == true) {
                            CommonUtil.hideKeypad(GroupNewsActivity.this, view);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (isDragging == true) isDragging = false;
                        // performClick runs on every release, whether or not the gesture was a
                        // drag.
                        view.performClick();
                        break;
                    }
                }
                return false;
            }
        });

        searchLayout = findViewById(R.id.ll_search_layout);
        if (searchLayout != null) {
            mEtSearch = (EditText) searchLayout.findViewById(R.id.et_search);
            searchDeleteButton = (FrameLayout) searchLayout.findViewById(R.id.btn_search_delete);
            searchDeleteButton.setOnClickListener(this);

            mEtSearch.setHint(R.string.search_news_hint);
            mEtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    // The clear button shows only while there is text.
                    setSearchDeleteVisible(editable.length() > 0);

                    String keyword = editable.toString();
                    filterItems(keyword, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int result, final Object obj) {
                            // The filter calls back on a background thread, so the adapter and
                            // view changes are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (obj != null) {
                                        setAdapterItems((List<Board>) obj);
                                    }
                                    notifyAdapter();
                                    boolean bShowEmptyView = isListEmpty();
                                    // With a keyword, an empty result switches the title to the
                                    // no-results message and hides the hint, and showListOrEmpty
                                    // leaves the search bar visible so the user can edit the
                                    // keyword. With no keyword, the default title and hint come
                                    // back and showEmptyView hides the search bar if the feed
                                    // itself is empty.
                                    if (editable.length() > 0) {
                                        if (bShowEmptyView) {
                                            emptyTitleText.setText(R.string.msg_empty_search_result);
                                            emptyHintText.setVisibility(View.GONE);
                                        }
                                        showListOrEmpty(bShowEmptyView);
                                    } else {
                                        emptyTitleText.setText(R.string.empty_mews_title);
                                        emptyHintText.setVisibility(View.VISIBLE);
                                        showEmptyView(bShowEmptyView);
                                    }
                                }
                            });
                        }
                    });
                }
            });

            // Setting the text here runs the watcher once with an empty keyword, which loads the
            // full list into the adapter.
            setSearchText("");
        }

        // Starts syncDt from the last sync value stored locally for this group, so the first fetch
        // asks only for newer items.
        syncDt = DBManager.getInstance().getGroupPartyNewsSyncDt(this.m_groupId);

        if (emptyView != null) {
            // Lets onScrollChanged control pull-to-refresh while the empty view is showing.
            emptyView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    private boolean isListEmpty() {
        return getAdapter() == null || getAdapter().getCount() <= 0;
    }

    public EditText mEtSearch;

    /**
     * Maps ThinkCall result codes to messages, with -1 and -22 sharing one message. Any other code
     * shows a toast with empty text.
     */
    public void showErrorToastMessage(int result) {
        String errorMessage = "";
        switch (result) {
            case -1: {
                errorMessage = getString(R.string.fail_thinkcall_request);
                break;
            }
            case -4200: {
                errorMessage = getString(R.string.not_same_email_information);
                break;
            }
            case -29: {
                errorMessage = getString(R.string.request_think_call_limit_msg);
                break;
            }
            case -22: {
                errorMessage = getString(R.string.fail_thinkcall_request);
                break;
            }
        }
        showToast(errorMessage);
    }

    /**
     * Releases resources and hides the keypad, then finishes 50 ms later through a post on the
     * search field. Without a search field it finishes at once.
     */
    @Override
    public void onClickNavi() {
        uninit();
        if (null != mEtSearch) {
            CommonUtil.hideKeypad(this, mEtSearch);
            mEtSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 50L);
        } else {
            finish();
        }
    }

    /**
     * Unlike showEmptyView, this leaves the search bar and the swipe refresh state as they are.
     */
    private void showListOrEmpty(boolean bHide) {
        if (listView != null) {
            listView.setVisibility(bHide == true ? View.GONE : View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(bHide == true ? View.VISIBLE : View.GONE);
        }
    }

    private void setAdapterItems(List<Board> items) {
        if (getAdapter() != null) {
            getAdapter().setItems(items);
        }
    }

    private void notifyAdapter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void setSearchText(String keyword) {
        if (mEtSearch != null) {
            mEtSearch.setText(keyword);
        }
    }

    /**
     * Afterwards thinkCall and news are null and the group id and name are empty strings.
     */
    private void uninit() {
        if (thinkCall != null) {
            thinkCall.uninit();
        }

        thinkCall = null;
        m_groupId = "";
        m_groupName = "";

        if (news != null) {
            news.uninit();
            news = null;
        }
    }

    /**
     * The clear button empties the search text, and the watcher then filters back to every item.
     * All other clicks go to the base class.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_search_delete) {
            setSearchText("");
        } else {
            super.onClick(view);
        }
    }
}
