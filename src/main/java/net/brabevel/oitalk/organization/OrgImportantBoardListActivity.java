/*
 * Shows a group's important notices or important timeline posts in a swipe-to-refresh list; the
 * board_type extra chooses which. Each reload runs on a background thread and reads categories or
 * board items, plus the important posts, from the local database into synchronized maps. Back on
 * the UI thread the posts are sorted by important_dt, newest first, and handed to the adapter.
 * Pull-to-refresh first syncs with the server and then reloads from the database. Tapping a
 * secured post goes through a phone-verification dialog and a ThinkCall request before the detail
 * screen opens. The row menu unmarks a post through the package's callback classes.
 */
package net.brabevel.oitalk.organization;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.board.base.CustomLayoutManager;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.organization.adapter.OrgImportantNoticeAdapter;
import net.brabevel.oitalk.thinkcall.ThinkCall;
import net.brabevel.oitalk.thinkcall.presenter.ThinkCallContract;

public class OrgImportantBoardListActivity extends BasePermissionActivity implements AbsListView.OnScrollListener {

    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private OrgImportantNoticeAdapter adapter = null;

    /**
     * Posts as Board, keyed by post id. loadImportantItems writes them on a background thread and
     * the UI thread reads them, which is why the map is wrapped as synchronized. Item clicks look
     * posts up here by the id the adapter reports.
     */
    private Map<String, Board> boardMap = Collections.synchronizedMap(new HashMap<String, Board>());
    /**
     * Category and board-item lookups handed to the adapter with the posts. Each is replaced only
     * when the database returns a non-empty list.
     */
    private Map<String, Category> categoryMap = Collections.synchronizedMap(new HashMap<String, Category>());
    private Map<String, BoardItem> boardItemMap = Collections.synchronizedMap(new HashMap<String, BoardItem>());

    /**
     * Left package-private because SyncNoticeCallback reads it to fetch the notice sync date.
     */
    String groupId = "";
    private String categoryId = "";
    private String boardId = "";
    private String groupName = "";
    private String keyword = "";
    private boolean admin = false;
    private boolean selectAll = false;
    private boolean notUseNorCategory = false;
    /**
     * Holds one of the two constants below. It comes from the board_type extra and defaults to
     * notice.
     */
    private int boardType = 0;
    public static final int BOARD_TYPE_NOTICE = 0;
    public static final int BOARD_TYPE_TIMELINE = 1;

    /**
     * Follows the dialog's checkbox while the dialog is open. It is saved to preferences only when
     * the confirm button is pressed.
     */
    private boolean doNotDisplay = false;
    private String pendingTranId = "";
    private ThinkCall thinkCall = null;
    /**
     * Group and post of the secured post awaiting verification. onThinkCallDone opens this post
     * with the returned transaction id.
     */
    private String pendingGroupId = "", pendingBoardId = "";

    private String getFormattedPhoneNumber(){
        String phoneNumber = App.getPhoneNumber();
        String nationNumber = DeviceUtil.getNation(OrgImportantBoardListActivity.this);
        return DeviceUtil.getPhoneNumberE164(phoneNumber, nationNumber);
    }

    private String getFormattedPhoneNumberForThinkCall(){
        String phoneNumber = App.getPhoneNumber();
        String nationNumber = DeviceUtil.getNation(OrgImportantBoardListActivity.this);
        return DeviceUtil.getPhoneNumberE164(phoneNumber, nationNumber);
    }

    /**
     * Builds the ThinkCall client. On success it opens the pending post with the transaction id;
     * on failure it shows a toast chosen by the error code.
     */
    private ThinkCall initThinkCall(){
        ThinkCall thinkCall = new ThinkCall(OrgImportantBoardListActivity.this, new ThinkCallContract.OnThinkCallListener(){
            @Override
            public void onThinkCallDone(String tranId) {
                openArticleDetail(pendingGroupId, pendingBoardId, tranId);
            }

            @Override
            public void onThinkCallError(int err) {
                showErrorToastMessage(err);
            }
        });
        return thinkCall;
    }

    final boolean isNoticeBoard(){
        return this.boardType == BOARD_TYPE_NOTICE;
    }

    final boolean isTimelineBoard(){
        return this.boardType == BOARD_TYPE_TIMELINE;
    }

    /**
     * Rebuilds boardMap from the database off the UI thread. The callback runs on that background
     * thread, so callers must switch to the UI thread before touching views, as refreshList does.
     * useAllBoard drops the narrowing filter. For notices, no category is passed. For timelines,
     * admins get null and everyone else gets the ids in boardItemMap.
     */
    private void loadImportantItems(final String groupId, final String categoryId, final String boardId, final boolean useAllBoard, final Callbacks.Callback0 callback){
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that posts no longer marked important drop out of the list.
                if(boardMap != null)
                    boardMap.clear();
                if(isNoticeBoard()) {
                    List<Category> categories = DBManager.getInstance().getCategories(groupId, "");
                    // Categories are replaced only when the query returns some; a null or empty
                    // result keeps the previous entries.
                    if(categories != null && !categories.isEmpty()){
                        clearCategories();
                        for(int i=0; i< categories.size(); i++)
                            addCategory(categories.get(i));
                    }
                    Map<String, Notice> mapNotices;
                    // With useAllBoard the category argument is left out. Otherwise a null or
                    // empty categoryId is sent as an empty string.
                    if(useAllBoard == true)
                        mapNotices = DBManager.getInstance().getImportantNotices(groupId, "", keyword, notUseNorCategory);
                    else
                        mapNotices = DBManager.getInstance().getImportantNotices(groupId, "", isEmptyText(categoryId) ? "" : categoryId, keyword, notUseNorCategory);
                    if(mapNotices != null && !mapNotices.isEmpty()){
                        for(String key : mapNotices.keySet()){
                            Notice notice = mapNotices.get(key);
                            // Null values are skipped, so getItems never receives a null post.
                            if(notice == null) continue;
                            boardMap.put(key, notice);
                        }
                    }
                }else if(isTimelineBoard()){
                    List<BoardItem> lst = DBManager.getInstance().getBoardList(groupId);
                    if(lst != null && !lst.isEmpty()){
                        clearBoardItems();
                        for(int i=0; i<lst.size(); i++)
                            addBoardItem(lst.get(i));
                    }
                    Map<String, Timeline> mapTimelines;
                    // getBoardItemIds reads boardItemMap, which was filled just above. A group
                    // with no board items therefore passes null for non-admins as well, the same
                    // argument admins get.
                    if(useAllBoard == true)
                        mapTimelines = DBManager.getInstance().getImportantTimelines(groupId, "", admin ? null : getBoardItemIds(), keyword);
                    else
                        mapTimelines = DBManager.getInstance().getImportantTimelines(groupId, "", boardId, keyword);
                    if(mapTimelines != null && !mapTimelines.isEmpty()){
                        for(String key : mapTimelines.keySet()){
                            Timeline timeline = mapTimelines.get(key);
                            if(timeline == null) continue;
                            boardMap.put(key, timeline);
                        }
                    }
                }
                // Reached in every case, including empty results, so refreshList always gets to
                // stop the spinner.
                if(callback != null) callback.onDone();
            }
        });
    }

    /**
     * Reloads from the database, then on the UI thread stops the swipe spinner and gives the
     * adapter a newly sorted list along with the lookup maps. It then redraws the list and finally
     * runs the optional callback.
     */
    final void refreshList(final Callbacks.Callback0 callback){
        loadImportantItems(groupId, categoryId, boardId, selectAll, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        if (getAdapter() != null)
                            getAdapter().setItems(getItems(), categoryMap, boardItemMap);
                        notifyAdapter();
                        if (callback != null) callback.onDone();
                    }
                });
            }
        });
    }

    /**
     * Sends an intent with the given action through the base class's sendBroadCast, carrying the
     * post id in the _id extra.
     */
    final void broadcastUpdate(String id, String action){
        Intent intent = new Intent(action);
        intent.putExtra("_id", id);
        sendBroadCast(intent);
    }

    /**
     * The menu label depends on board type. ItemMenuClickListener receives the board and group so
     * its callbacks can unmark, resync and refresh.
     */
    private void showItemMenu(final String groupId, final Board board){
        List<ListDlg.Item> items = new ArrayList<>();
        items.add(new ListDlg.Item(getString(isNoticeBoard() ? R.string.label_important_notice_remove : R.string.label_important_timeline_remove)));
        ListDlg.show(this, getString(R.string.choice_works), items);
        ListDlg.instance().setOnItemClickListener(new ItemMenuClickListener(this, board, groupId));
    }

    /**
     * Confirm dialog for a secured post. Only button code -1 acts: it saves the do-not-display
     * choice and, for type phone, stores the pending ids and requests a ThinkCall. Any other type
     * or button closes the dialog without further action.
     */
    private void showPhoneVerification(final String type, final String group_id, final String board_id) {
        doNotDisplay = false;
        MessageBox.showConfirmMessage(OrgImportantBoardListActivity.this,
                getString(R.string.security_post_title),
                getString(R.string.phone_verification_content),
                getString(R.string.do_not_display),
                new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {

                    }

                    @Override
                    public void onClick(int id, int button) {
                        if(button == -1){
                            PreferenceUtil.getInstance(OrgImportantBoardListActivity.this).setDoNotDisplay(doNotDisplay);
                            if (type.equals("phone")){

                                pendingGroupId = group_id;
                                pendingBoardId = board_id;
                                requestThinkCall();
                            }
                        }
                    }
                },
                new BaseDialog.OnDialogCheckedListener() {
                    @Override
                    public void onCheckedChagned(boolean isChecked) {
                        doNotDisplay = isChecked;
                    }
                }
        );
        MessageBox.setButtonPositiveText(R.string.action_check);
    }

    /**
     * Opens the notice or timeline detail screen for the post. tran_id is empty for unsecured
     * posts and holds the ThinkCall transaction id otherwise. SINGLE_TOP together with CLEAR_TOP
     * reuses an existing instance of that screen in the task and removes the activities above it,
     * rather than stacking a new copy.
     */
    private void openArticleDetail(String group_id, String board_id, String tran_id){
        Class<?> next = isNoticeBoard() ? NoticeArticleDetailActivity.class : TimelineArticleDetailActivity.class;
        Intent intent = new Intent(OrgImportantBoardListActivity.this, next);
        intent.putExtra("group_id", group_id);
        intent.putExtra("board_id", board_id);
        intent.putExtra("tran_id", tran_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        pendingTranId = "";
    }

    /**
     * Does nothing while thinkCall is null, that is before onCreate builds it or after onDestroy
     * clears it.
     */
    private void requestThinkCall(){
        if(thinkCall != null) {
            thinkCall.thinkCallRequest(getFormattedPhoneNumberForThinkCall(), DeviceUtil.getMobiKey(OrgImportantBoardListActivity.this));
        }
    }

    /**
     * Copies boardMap's values into a list and sorts them. Iterating a synchronized map's key set
     * needs a lock on the map itself, because the background load may change it in the meantime.
     * If iteration throws, the loop stops and the posts gathered so far are returned.
     */
    private List<Board> getItems(){
        List<Board> items = new ArrayList<>();
        if(boardMap != null && !boardMap.isEmpty()) {
            synchronized (boardMap) {
                Iterator<String> iterator = boardMap.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        items.add(boardMap.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        if(!items.isEmpty()) sort(items);
        return items;
    }

    /**
     * Binds the list, the swipe refresh and the adapter. It reads the fields parsed from the
     * extras, so onCreate must parse them first.
     */
    private void initView(){

        initAppBar(findViewById(R.id.v_app_bar));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout = swipe;
        recyclerView = (RecyclerView)findViewById(R.id.lv_list);

        swipe.setColorSchemeResources(
                android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Notice refresh syncs categories first, then notices. The notice sync is skipped
                // when the category sync returns a non-zero code, but every path reloads the list,
                // so the spinner always stops.
                if(isNoticeBoard()) {
                    final String groupSyncDate = getSyncDateCategory(groupId);
                    syncCategories2(groupId, groupSyncDate, new Callbacks.Callback1() {
                        @Override
                        public void onDone(int err) {
                            if (err == 0) {
                                final String groupSyncDate = getGroupSyncDate(groupId);
                                // The same stored date is passed as both the sync date and the
                                // last sync date.
                                syncNotice2(groupId, "", groupSyncDate, groupSyncDate, new Callbacks.Callback2() {
                                    @Override
                                    public void onDone(int err, Object object) {
                                        refreshList(null);
                                    }
                                });
                            } else {
                                refreshList(null);
                            }
                        }
                    });
                }else {
                    final String groupSyncDate = getGroupSyncDate(groupId);
                    // Timelines sync with an empty board id, and the list reloads whatever the
                    // result.
                    syncTimeline3(groupId, "", groupSyncDate, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int i, Object o) {
                            refreshList(null);
                        }
                    });
                }
            }
        });

        LinearLayoutManager layoutManager = new CustomLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 아이템 간격 추가
        int space = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        // Adds a top gap of space pixels to every row after the first.
        recyclerView.addItemDecoration(new CustomRecyclerDecoration(space));

        // With selectAll, the category and board filters given to the adapter are null; otherwise
        // they are the ones from the intent.
        adapter = new OrgImportantNoticeAdapter(this,
                GroupDB.getInstance().get(groupId),
                null,
                selectAll ? null : categoryId,
                selectAll ? null : boardId,
                boardType,
                new OrgImportantNoticeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String groupId, String boardId) {
                        // The adapter reports the post id as boardId. An id that is no longer in
                        // boardMap is ignored.
                        Board board = boardMap.get(boardId);
                        if (board == null) return;
                        // A non-empty sec.type marks a secured post. It gets the verification
                        // dialog unless the user chose not to see it again, in which case
                        // ThinkCall is requested straight away.
                        if (board.sec != null && !isEmptyText(board.sec.type)) {
                            boolean doNotDisplays = PreferenceUtil.getInstance(OrgImportantBoardListActivity.this).getDoNotDisplayt();
                            if (!doNotDisplays) {
                                showPhoneVerification(board.sec.type, board.group_id, board._id);
                            } else {
                                pendingGroupId = board.group_id;
                                pendingBoardId = board._id;
                                requestThinkCall();
                            }
                        } else {
                            openArticleDetail(groupId, boardId, "");
                        }
                    }

                    @Override
                    public void onItemMoreClick(String groupId, String boardId) {
                        Board board = boardMap.get(boardId);
                        if(board == null) return;
                        showItemMenu(groupId, boardMap.get(boardId));
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    private void notifyAdapter(){
        if(getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    private void addBoardItem(BoardItem item){
        boardItemMap.put(item._id, item);
    }

    private void addCategory(Category category){
        categoryMap.put(category._id, category);
    }

    private void clearBoardItems(){
        boardItemMap.clear();
    }

    private void clearCategories(){
        categoryMap.clear();
    }

    /**
     * Returns early if the activity is finishing. Otherwise it posts the warning box to the UI
     * thread, so callers on other threads can use it.
     */
    private void showErrorBox(final String message){
        try {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox.showMessage(OrgImportantBoardListActivity.this, getString(R.string.alert_warning), message);
                    MessageBox.setButtonNegativeText(R.string.action_check);
                }
            });
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Orders posts by important_dt descending as text, ignoring case. A null or empty date becomes
     * "" and so sorts after any non-empty date; for example "b" comes before "a", and both come
     * before an empty date.
     */
    private static final Comparator<Board> importantDateComparator = new Comparator<Board>() {
        @Override
        public int compare(Board first, Board second) {
            String date1 = !TextUtils.isEmpty(first.important_dt) ? first.important_dt : "";
            String date2 = !TextUtils.isEmpty(second.important_dt) ? second.important_dt : "";
            return date2.compareToIgnoreCase(date1);
        }
    };

    private void sort(List<Board> items){
        Collections.sort(items, importantDateComparator);
    }

    /**
     * Asks the server to set or clear a notice's important flag. On err -1 with API code -8 it
     * shows a write-permission box, but if the activity is finishing it returns before the
     * callback runs. Example: err -1 with param -8 shows the box, then calls callback(-1). err -1
     * with a null param treats the code as 0 and just calls callback(-1).
     */
    final void setNoticeImportant(String boardId, boolean bImportant, final Callbacks.Callback1 callback){
        ApiClient.getInstance().noticeImportant(boardId, bImportant, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object param, Object user) {
                if(err == -1){
                    int api_err = param != null ? (Integer)param : 0;
                    if(-8 == api_err){
                        if(isFinishing()) return;
                        showErrorBox(getString(R.string.fail_write_permission));
                    }
                }
                if(callback != null) callback.onDone(err);
            }
        });
    }

    /**
     * Does the same for a timeline post, with the same -8 handling and the same early return while
     * finishing.
     */
    final void setTimelineImportant(String boardId, boolean bImportant, final Callbacks.Callback1 callback){
        ApiClient.getInstance().timelineImportant(boardId, bImportant, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object param, Object user) {
                if(err == -1){
                    int api_err = param != null ? (Integer)param : 0;
                    if(-8 == api_err){
                        if(isFinishing()) return;
                        showErrorBox(getString(R.string.fail_write_permission));
                    }
                }
                if(callback != null) callback.onDone(err);
            }
        });
    }

    /**
     * Passes on only the category sync's error code; the response object is dropped.
     */
    private void syncCategories2(final String groupId, String syncDate, final Callbacks.Callback1 callback){
        ApiClient.getInstance().syncCategories(groupId, syncDate, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object param, Object user) {
                if(callback != null) callback.onDone(err);
            }
        });
    }

    /**
     * Both branches report err with a null object, so callers learn only the error code. A zero
     * err with a null response is still passed on as 0.
     */
    final void syncNotice2(String groupId, String sortId, String syncDate, String lastSyncDate, final Callbacks.Callback2 callback){
        ApiClient.getInstance().syncNotice(groupId, sortId, syncDate, lastSyncDate, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object param, Object user) {
                if(err != 0 || param == null){
                    if(callback != null) callback.onDone(err, null);
                    return;
                }
                if(callback != null) callback.onDone(err, null);
            }
        });
    }

    /**
     * Like syncNotice2, callers receive err and null whatever the response holds.
     */
    final void syncTimeline3(String groupId, String boardId, String syncDate, final Callbacks.Callback2 callback) {
        ApiClient.getInstance().syncTimeline(groupId, boardId, syncDate, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object param, Object user) {
                if(err != 0 || param == null) {
                    if (callback != null) callback.onDone(err, null); return;
                }
                if (callback != null) callback.onDone(err, null);
            }
        });
    }

    /**
     * Turns a ThinkCall error code into a toast. -29 gives the request-limit message, -4200 gives
     * the email-mismatch message, and any other code gives the generic failure message.
     */
    public void showErrorToastMessage(int errCode){
        String msg =  "";
        if(errCode == -29){
            //ERRCODE가 -29인 경우 요청 횟수 제한 오류 메시지 노출
            msg = getString(R.string.request_think_call_limit_msg);
        }else if(errCode == -4200){
            msg = getString(R.string.not_same_email_information);
        }else {
            msg = getString(R.string.fail_thinkcall_request);
        }
        showToastMessage(msg);
    }

    private OrgImportantNoticeAdapter getAdapter(){
        return adapter;
    }

    /**
     * Returns null, not an empty list, when the group has no board items.
     */
    private List<String> getBoardItemIds(){
        if(!boardItemMap.isEmpty()){
           return new ArrayList<>(boardItemMap.keySet());
        }
        return null;
    }

    /**
     * Reads the stored sync date column that matches the board type, with an empty string as the
     * second key.
     */
    public String getGroupSyncDate(String groupId) {
        String sync_name = isNoticeBoard() ? "notice_sync_dt" : "timeline_sync_dt";
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", sync_name);
    }

    /**
     * Category sync date; it is used only before a notice pull-to-refresh.
     */
    public String getSyncDateCategory(String groupId) {
        String sync_name = "category_sync_dt";
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", sync_name);
    }

    /**
     * Supplies no intent filter.
     */
    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Enables pull-to-refresh only when row 0 is the first visible row and the top child's top
     * edge is at or below the list top, so a swipe in mid-list scrolls instead. An empty list
     * counts as a top of 0 and so qualifies when firstVisibleItem is 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        boolean isB2cMode = isB2C(getIntent());
        setTheme(isB2cMode ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_notice_list);

        // The extras must be read before initView, because the adapter and the swipe handler use
        // groupId, the board type, the filters and selectAll.
        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        boardType = getIntent().getIntExtra("board_type", BOARD_TYPE_NOTICE);
        categoryId = getIntentStr(getIntent(), "category_id");
        selectAll = getIntent().getBooleanExtra("select_all", false);
        boardId = getIntentStr(getIntent(), "board_id");
        admin = getIntent().getBooleanExtra("admin", false);
        keyword = getIntentStr(getIntent(), "keyword");
        notUseNorCategory = getIntent().getBooleanExtra("not_use_nor_category", false);

        initView();

        thinkCall = initThinkCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ThinkCall and clears the field so that later requestThinkCall calls do nothing.
        if(thinkCall != null)
            thinkCall.uninit();
        thinkCall = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(isNoticeBoard() ? R.string.label_important_notice : R.string.label_important_timeline), "");
        // Reloads on every resume, so database changes made while another screen was in front
        // appear on return.
        refreshList(null);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void initActionBar() {

    }

    /**
     * Spacing for the list: a top offset between rows, and a divider drawn beneath each visible
     * child.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final int dividerHeight;

        public CustomRecyclerDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            divider = ContextCompat.getDrawable(OrgImportantBoardListActivity.this, R.drawable.list_item_divider_transparent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //0번 아이템 위에는 간격을 넣지 않기 위해서 0번이면 0, 그외는 모두 dividerHeight로 설정한다.
            outRect.top = (parent.getChildAdapterPosition(view) > 0) ? dividerHeight : 0;
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts at the child's bottom plus its bottom margin and is as tall
                // as the drawable's intrinsic height. It spans the width inside the list's
                // padding.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + divider.getIntrinsicHeight();

                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(canvas);
            }
        }
    }
}
