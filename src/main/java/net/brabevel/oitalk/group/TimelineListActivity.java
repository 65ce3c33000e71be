/*
 * Shows a list of timeline articles and acts as the View side of a presenter contract. It builds
 * the search box, the swipe-to-refresh list, the department drawer and the floating write button,
 * and passes user actions on to the presenter. The presenter calls back into methods such as
 * updateUi, showMenuList or startArticleDetailActivity, which render data, open dialogs or launch
 * other screens. Dialog and list-box answers return through private handlers that call the
 * presenter again. The presenter is only created in onCreate after initView and is cleared in
 * onDestroy, so handlers check it for null before use.
 */
package net.brabevel.oitalk.group;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.customview.recyclerview.CustomRecyclerView;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fab.FABMenu;
import net.brabevel.oitalk.group.adapter.ArticleListDrawableDividerItemDecorator;
import net.brabevel.oitalk.group.adapter.ArticleSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.adapter.TimelineListAdapter;
import net.brabevel.oitalk.group.board.timeline.DepartmentListDrawerLayout;
import net.brabevel.oitalk.group.model.TimelineModel;
import net.brabevel.oitalk.group.presenter.TimelineContract;
import net.brabevel.oitalk.group.presenter.TimelinePresenter;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class TimelineListActivity extends BasePermissionActivityV2 implements TimelineContract.View {
    /**
     * Assigned through setPresenter during onCreate and set to null in onDestroy, so every handler
     * that uses it first checks for null.
     */
    private TimelineContract.Presenter presenter;

    private EditTextView.Builder searchBuilder;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private CustomRecyclerView recyclerView;
    private View emptyView;
    /**
     * Wraps timelineAdapter and is the adapter actually attached to the RecyclerView. It adds the
     * section rows from updateUi around the timeline rows, and its important-article rows call
     * onImportantArticleClicked.
     */
    private ArticleSectionedRecyclerViewAdapter sectionedAdapter;
    private TimelineListAdapter timelineAdapter;
    private FABMenu.Builder fabMenuBuilder = null;
    private DepartmentListDrawerLayout drawerLayout = null;

    /**
     * Converts a list position through the sectioned adapter. Returns -1 when setupRecyclerView
     * has not created that adapter yet, and the item handlers pass that value straight to
     * timelineAdapter.getItem.
     */
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    /**
     * 부서 메뉴 구성
     */
    private DepartmentListDrawerLayout createDepartmentDrawer() {
        // Builds the department drawer from the toolbar and drawer layout of the current content
        // view, so it must run after setContentView. The drawer is built in B2C mode or not
        // according to isB2C().
        Toolbar toolbar = findViewById(R.id.toolbar);
        DrawerLayout drawerLayout =  findViewById(R.id.drawer_layout);
        return new DepartmentListDrawerLayout(isB2C(), this, toolbar, drawerLayout, null, new DepartmentListDrawerLayout.OnDrawerListener() {
            @Override
            public void onClosed() {

            }

            // Reloads the drawer items each time it opens. The listener reads the activity field,
            // which is only assigned after initView stores this method's return value, hence the
            // null check.
            @Override
            public void onOpened() {
                if(TimelineListActivity.this.drawerLayout == null)
                    return;
                TimelineListActivity.this.drawerLayout.setItems();
            }
        });
    }

    /**
     * Called from onRefresh, onResume and the list-refresh activity result, so the recycler's
     * endless-scroll setup runs again whenever the list is reloaded or the screen comes back.
     */
    private void initEndlessScroll() {
        if(recyclerView != null) {
            recyclerView.initEndlessRecyclerOnScroll();
        }
    }

    /**
     * FAB 메뉴 생성
     */
    private FABMenu.Builder createFabMenu(View targetView) {
        // A click on the main button goes through onWriteClicked to presenter.clickWrite. The
        // closed listener is a no-op. The icon is applied to the builder only after build().
        FABMenu.Builder builder = FABMenu.with(this).setView(targetView)
                .setBackgroundColor(R.color.b2b_floating_button_selector)
                .setOnClosedListener(TimelineListActivity::onFabClosed)
                .setOnClickedListener(this::onWriteClicked)
                .build();
        builder.setMainButtonIcon(R.drawable.icon_chatlist_writing_02);
        return builder;
    }

    /**
     * 아티클 리스트 생성
     */
    private void setupRecyclerView(View containerView) {
        // The list is looked up inside the swipe-refresh container passed in by initView, not in
        // the whole activity.
        recyclerView = containerView.findViewById(R.id.rv_list);
        (timelineAdapter = new TimelineListAdapter(this, false, new OnArticleRecyclerItemClickListener() {
            Timeline timeline;

            @Override
            public void onItemClicked(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                presenter.clickArticleDetail(timeline.group_id, timeline._id, false);
            }


            @Override
            public void onClickFile(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                // Routes by attachment count. With three files the article detail opens. With
                // exactly one file, clickFile receives that first file. When the count is not
                // above one but the file list is null or empty, nothing happens.
                if(timeline.getFileCount() > 1) {
                    presenter.clickArticleDetail(timeline.group_id, timeline._id, false);
                }else {
                    List<_File> fileList = timeline.getFiles();
                    if(fileList == null || fileList.isEmpty())
                        return;
                    presenter.clickFile(fileList.get(0));
                }
            }

            @Override
            public void onClickReply(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                // Opens the same detail screen as a plain item click, but with the reply flag set.
                // startArticleDetailActivity turns that flag into the "replyon" extra.
                presenter.clickArticleDetail(timeline.group_id, timeline._id, true);
            }

            @Override
            public void onClickMore(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                presenter.clickMenu(timeline._id);
            }

            @Override
            public void onClickProfile(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                presenter.clickGroupProfile(timeline.group_id, timeline.creator_id, timeline.creator_name);
            }

            @Override
            public void onClickMap(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                // Only the article's first map entry is passed on.
                presenter.clickMap(timeline.group_id, timeline.maps.get(0));
            }

            @Override
            public void onClickUrl(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                presenter.clickUrl(timeline.preview_url);
            }

            @Override
            public void onClickDepartmentNames(int position) {
            }

            @Override
            public void onClickShare(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                presenter.clickShared(timeline);
            }

            @Override
            public void onClickGood(int position) {
                timeline = (Timeline) timelineAdapter.getItem(toSectionedPosition(position));
                if(timeline == null || presenter == null)
                    return;
                // Sends the item's current is_my_good flag along with its id, so the presenter
                // receives the state before the tap.
                presenter.clickGood(timeline._id, timeline.is_my_good);
            }
        })).setHasStableIds(true);
        // The sectioned adapter is built after the timeline adapter because it wraps that adapter.
        // Setting it on the recycler below makes the recycler's positions sectioned positions.
        sectionedAdapter = new ArticleSectionedRecyclerViewAdapter(this, timelineAdapter, this::onImportantArticleClicked);
        final Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.article_list_item_divider);
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(this, RecyclerView.VERTICAL, false, 1000));
        ArticleListDrawableDividerItemDecorator decorator = new ArticleListDrawableDividerItemDecorator(dividerDrawable);
        recyclerView.addItemDecoration(decorator);
        recyclerView.setAdapter(sectionedAdapter);

        // Watches gestures without consuming them: the method always returns false, so normal
        // scrolling and item clicks still reach the list. Its only job is to keep the inherited
        // isDragging flag current for the scroll listener below.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    // A new touch records the start point and clears the drag flag left from any
                    // earlier gesture.
                    case MotionEvent.ACTION_DOWN:
                        touchX = e.getX();
                        touchY = e.getY();
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging is set once the vertical distance from the start reaches the
                        // touch slop. For example, with a start at y=100, a move to y=80 and a
                        // slop of 16, |−20| ≥ 16 sets the flag. Any move also closes the soft
                        // keyboard.
                        float dy = e.getY() - touchY;
                        if (!isDragging)
                            isDragging = Math.abs(dy) >= getTouchSlop();
                        SoftKeyboard.close(rv);
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        rv.performClick();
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
        // Paging hook. The recycler calls onLoading when more rows are wanted, and the presenter
        // later answers through updateUi.
        recyclerView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
            private void loadMoreAfter(String lastReg_dt, int lastItemCount) {
                if (presenter != null) {
                    presenter.loadMore(lastReg_dt, lastItemCount);
                }
            }

            // Skips the request when there is no presenter or a load is already running. The
            // reg_dt of the last timeline item, read by timeline-adapter index, is the paging
            // cursor; it is "" for an empty list. For example, with 20 items the call becomes
            // loadMore(reg_dt of item 19, 20) after a 300 ms delay. If the presenter reports
            // nothing more for that cursor, loading is closed at once so the recycler does not
            // wait.
            @Override
            public void onLoading() {
                if (presenter == null)
                    return;
                if (recyclerView.isLoading())
                    return;
                final int currentItemCount = timelineAdapter != null ? timelineAdapter.getItemCount() : 0;
                final Board lastBoard = timelineAdapter != null && currentItemCount > 0 ? (Timeline) timelineAdapter.getItem(currentItemCount - 1) : null;
                final String lastReg_dt = lastBoard != null ? lastBoard.reg_dt : "";
                if (!presenter.isLoadMore(lastReg_dt)) {
                    recyclerView.onEndlessLoadingCompleted();
                    return;
                }
                // Puts the adapter into its loading state before the delayed request. The delayed
                // lambda reuses the cursor and count captured here, not values read when it runs.
                timelineAdapter.startLoading();
                recyclerView.postDelayed(() -> loadMoreAfter(lastReg_dt, currentItemCount), 300);
            }

            @Override
            public void onScrollStateChange(int newState) {

            }
        });

        // Moves the FAB only while the touch listener has marked a drag. Content scrolling with dy
        // > 0 hides a shown button, and dy < 0 shows a hidden one. The flag is cleared after each
        // callback, and the next move past the slop sets it again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FloatingActionButton fabButton = TimelineListActivity.this.getFloatingActionButton();
                if (fabButton == null)
                    return;

                if (isDragging) {
                    if (dy > 0 && fabButton.isShown()) {
                        fabButton.hide();
                    } else if (dy < 0 && !fabButton.isShown()) {
                        fabButton.show();
                    }
                }
                isDragging = false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
    }

    private static void onFabClosed(FloatingActionButton button) {

    }

    /**
     * Target of the FAB main-button click.
     */
    private void onWriteClicked() {
        if(presenter == null)
            return;
        presenter.clickWrite();
    }

    /**
     * Any important-article row goes to the same presenter call; the clicked position is not used.
     */
    private void onImportantArticleClicked(int position) {
        if(presenter == null)
            return;
        presenter.clickImportantArticle();
    }

    /**
     * Receives text changes from the search box. They only arrive between onResume and onPause,
     * because the listener is detached in onPause.
     */
    private void onKeywordChanged(String keyword) {
        if(presenter != null)
            presenter.setKeyword(keyword);
    }

    /**
     * Pull-to-refresh handler. It reloads through the presenter and re-initialises endless
     * scrolling even when the presenter is null.
     */
    private void onRefresh() {
        if(presenter != null) {
            presenter.refresh();
        }
        initEndlessScroll();
    }

    /**
     * Only a dismiss value of -1 deletes the article; any other value closes the dialog without
     * action.
     */
    private void onDeleteConfirmed(String targetArticleId, int which) {
        switch (which) {
            case -1:
                if(presenter != null) {
                    presenter.clickDelete(targetArticleId);
                }
                break;
        }
    }

    /**
     * A dismiss value of -1 starts the download of this file with this activity as context; any
     * other value does nothing.
     */
    private void onFileDownloadConfirmed(_File file, int which) {
        switch (which) {
            case -1:
                new DownloadFileFromURL(this, file).execute();
                break;
        }
    }

    /**
     * The list items' data payloads are cast to MENU_ID and passed to the presenter together with
     * the article id captured when the menu was shown.
     */
    private void onMenuItemSelected(String articleId, int position, Object data) {
        if (presenter != null) {
            presenter.clickMenuItem(articleId, (MENU_ID) data);
        }
    }

    /**
     * Same as onMenuItemSelected, but for the share menu, which also carries the whole Board
     * rather than just its id.
     */
    private void onSharedMenuItemSelected(Board board, int position, Object data) {
        if (presenter == null)
            return;
        presenter.clickSharedMenuItem((MENU_ID) data, board);
    }

    /**
     * A dismiss value of -1 forwards the share text to the presenter; any other value drops it.
     */
    private void onSharingConfirmed(String shareText, int which) {
        switch (which) {
            case -1:
                if(presenter != null)
                    presenter.clickSharingOpned(shareText);
                break;
        }
    }

    /**
     * Callback of the location-terms prompt. Navigation happens only when the result is 0. The map
     * goes inside a nested Bundle under "data" with mode 0, while the group id is a top-level
     * extra. CLEAR_TOP with SINGLE_TOP reuses an existing MapDetailsActivity instance in the task
     * instead of stacking a new one.
     */
    private void onMapTermsResult(_Map map, String groupId, int result, Object data) {
        if(result != 0)
            return;
        Intent intent = new Intent(this, MapDetailsActivity.class);
        Bundle mapBundle = new Bundle();
        mapBundle.putSerializable("map", map);
        mapBundle.putInt("mode", 0);
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", mapBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Null until initView has created the FAB menu; the scroll listener relies on that null check.
     */
    private FloatingActionButton getFloatingActionButton() {
        return fabMenuBuilder != null ? fabMenuBuilder.getFloatingActionButton() : null;
    }

    /**
     * Wires the search box to onKeywordChanged before its text listener is attached in onResume.
     * The recycler is only set up when the swipe-refresh layout exists, so recyclerView can stay
     * null, and later methods check it. The drawer and FAB are created after the list, and the
     * overflow-menu button leads to onClickOverflowMenu.
     */
    private void initView() {
        searchBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_search))
                .setBackgroundColor(R.color.color_transparent)
                .setClearButtonActived(true)
                .setHint(getString(R.string.label_article_search_hint))
                .setTextColorHint(R.color.color_common_edittext_hint)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.icon_search4)
                .setOnEditTextViewListener(this::onKeywordChanged)
                .build();
        emptyView = findViewById(R.id.v_empty);
        if(emptyView != null) {
            ((TextView)emptyView.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_article_list);
        }
        swipeRefreshLayout = findViewById(R.id.v_swipe_refresh_layout);
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
            // Registers both the empty view and the list, the two views updateUi switches between,
            // so pull-to-refresh works whichever one is visible.
            swipeRefreshLayout.setSwipeableChildren(R.id.v_empty, R.id.rv_list);
            setupRecyclerView(swipeRefreshLayout);
        }
        drawerLayout = createDepartmentDrawer();
        fabMenuBuilder = createFabMenu(findViewById(R.id.v_fab));
        setToolbar(findViewById(R.id.toolbar));
        setOverflowMenuVisible(true);
        setOverflowMenuIcon(R.drawable.icon_overflow_menu_light_selector);
    }

    /**
     * Ends the swipe-refresh indicator. Every path through both updateUi variants ends here.
     */
    private void onRefreshDone() {
        if(swipeRefreshLayout == null)
            return;
        swipeRefreshLayout.onRefreshDone();
    }

    /**
     * 부서 목록 반환
     */
    public List<Department> getDepartments() {
        // Returns null when no presenter is set, for example after onDestroy.
        return presenter != null ? presenter.getDepartments() : null;
    }

    @Override
    public void initUi(String subTitle, String countString) {
        // Passes the count string first and the subtitle second to the inherited setTitle.
        setTitle(countString, subTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // REQ_CODE_LIST_REFRESH comes from startImportantArticleListActivity. Returning from that
        // screen reloads the list whatever the result code. Other codes, such as REQ_CODE_SHARE,
        // go to the base class.
        if(requestCode == REQ_CODE_LIST_REFRESH) {
            if(presenter != null){
                presenter.refresh();
            }
            initEndlessScroll();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open department drawer and only finishes the activity when no
        // drawer is open.
        if(drawerLayout != null && drawerLayout.isOpened())
            drawerLayout.toggleMenu();
        else
            finish();
    }

    @Override
    public void onClickOverflowMenu(View view) {
        // The overflow button toggles the drawer and hides the keyboard over it, so the drawer is
        // not covered by the search box's input.
        if(drawerLayout != null) {
            drawerLayout.toggleMenu();
            if(drawerLayout.getDrawerLayout() != null)
                SoftKeyboard.close(drawerLayout.getDrawerLayout());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.TimelineListTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_list_v2);

        // Views are built before the presenter exists, so callbacks the presenter makes while
        // starting find them ready. A fresh launch starts from the intent, while a recreated
        // activity restores the presenter from the saved bundle instead.
        initView();
        setPresenter(new TimelinePresenter(this, new TimelineModel(this)));
        if(savedInstanceState == null) {
            presenter.onStart(getIntent());
        }else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter gets its onDestroy before the reference is dropped, and the null presenter
        // then makes later callbacks no-ops.
        searchBuilder = null;
        if(presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with addTextChangedListener in onResume, so keyword changes reach the presenter
        // only while the screen is in front.
        if(searchBuilder != null) {
            searchBuilder.removeTextChangedListener();
        }
        super.onPause();
    }

    @Override
    protected void onReceive(Intent intent) {
        super.onReceive(intent);
    }

    @Override
    protected void onResume() {
        // The presenter resumes first, then the search listener is reattached and endless
        // scrolling is set up again.
        super.onResume();
        if(presenter != null) {
            presenter.onResume();
        }
        if(searchBuilder != null) {
            searchBuilder.addTextChangedListener();
        }
        initEndlessScroll();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void openFile(File file, String type) {
        if(file == null) {
            showToast(getString(R.string.err_msg_not_found_launch));
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileUtil.getUriForFile(this, file);
            }else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, type);
            startActivity(intent);
        }catch (ActivityNotFoundException anfe) {
            showToast(getString(R.string.err_msg_not_found_launch));
        }
    }

    @Override
    public void sendShared(String shareText) {
        // Shares the text through ACTION_SEND as text/plain. The result comes back under
        // REQ_CODE_SHARE, which onActivityResult hands to the base class.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        startActivityForResult(intent, REQ_CODE_SHARE);
    }


    @Override
    public void setPresenter(TimelineContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDeleteArticle(String targetArticleId) {
        // The delete confirmation feeds its dismiss value and the captured article id into
        // onDeleteConfirmed.
        MessageBox.with(this)
                .setTitle(getString(R.string.alert_delete_title))
                .setMessage(getString(R.string.alert_delete_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.action_board_delete))
                .setOnDismissListener(which -> TimelineListActivity.this.onDeleteConfirmed(targetArticleId, which))
                .show();
    }

    @Override
    public void showErrorBox(int errorCode, String... params) {
        // Maps error codes to dialogs: -8 and -100085 show their string messages in a box, and
        // -100087 is shown as a toast through showErrorToast. Any other code is ignored.
        switch (errorCode) {
            case -8:
                showMessageBox(getString(R.string.fail_write_permission));
                break;
            case -100085:
                showMessageBox(getString(R.string.deleted_fail));
                break;
            case -100087:
                showErrorToast(errorCode);
                break;
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
        // Only -100087 has a toast; other codes show nothing.
        switch (errorCode) {
            case -100087:
                showToast(getString(R.string.toast_text_content_body_empty));
                break;
        }
    }

    @Override
    public void showFileDownload(_File file) {
        // The message is the prefix string, then the file name, then the suffix string.
        String downloadFileMsg = getString(R.string.file_download_first) + file.name + getString(R.string.file_download_last);
        MessageBox.with(this)
                .setTitle(getString(R.string.file_download))
                .setMessage(downloadFileMsg)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> TimelineListActivity.this.onFileDownloadConfirmed(file, which))
                .show();
    }

    @Override
    public void showMenuList(List<LBItem> menuList, String articleId) {
        // The chosen item is handled in onMenuItemSelected with the article id captured here.
        ListBox.with(this, menuList)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((position, data) -> TimelineListActivity.this.onMenuItemSelected(articleId, position, data))
                .show();
    }

    @Override
    public void showSharedList(List<LBItem> menuList, Board board) {
        ListBox.with(this, menuList)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((position, data) -> TimelineListActivity.this.onSharedMenuItemSelected(board, position, data))
                .show();
    }

    @Override
    public void showSharingOpened(String url) {
        // The url passed in here is what onSharingConfirmed sends back to the presenter as the
        // share text.
        MessageBox.with(this)
                .setTitle(getString(R.string.alert_warning))
                .setMessage(getString(R.string.label_share_confirm_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> TimelineListActivity.this.onSharingConfirmed(url, which))
                .show();
    }

    @Override
    public void startActionView(String url) {
        // Parses the string and delegates to the inherited Uri overload.
        startActionView(Uri.parse(url));
    }

    @Override
    public void startArticleDetailActivity(String groupId, String articleId, boolean isReply) {
        // The article id travels as "board_id". "replyon" is present only for reply opens, and
        // CLEAR_TOP with SINGLE_TOP reuses a detail screen already in the task.
        Intent intent = new Intent(this, TimelineArticleDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", articleId);
        if(isReply)
            intent.putExtra("replyon", "on");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startGroupProfileActivity(String groupId, String deleteUserFullName, String userId, String groupUserId, String myGroupUserId, boolean userDelete, boolean groupUserIdFirst) {
        // For a deleted user, only a message with the user's name is shown and no screen opens.
        // Otherwise groupUserIdFirst selects GroupUserProfileActivity, and false selects
        // ProfileActivity, with the same extras in both cases.
        if(userDelete) {
            showMessageBox(String.format(getString(R.string.msg_group_user_deleted), deleteUserFullName));
            return;
        }
        Class<?> clazz = !groupUserIdFirst ? ProfileActivity.class : GroupUserProfileActivity.class;
        Intent intent = new Intent(this, clazz);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("account_id", userId);
        intent.putExtra("name", myGroupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startImportantArticleListActivity(String groupId, String boardId, String keyword, boolean isAdmin) {
        // select_all is true exactly when boardId is null. The result code makes onActivityResult
        // refresh this list when the screen returns.
        Intent intent = new Intent(this, ImportantTimelineListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("select_all", boardId == null);
        intent.putExtra("board_id", boardId);
        intent.putExtra("admin", isAdmin);
        intent.putExtra("keyword", keyword);
        startActivityForResult(intent, REQ_CODE_LIST_REFRESH);
    }

    @Override
    public void startMapDetailsActivity(String groupId, _Map map) {
        // The map screen opens only through the location-terms prompt; onMapTermsResult decides
        // whether to navigate.
        CommonUtil.showTermsOfLocationBasedService(this, (result, data) -> onMapTermsResult(map, groupId, result, data));
    }

    @Override
    public void startModifyActivity(String groupId, String groupName, String articleId, String myGroupUserId) {
        // Opens the same editor as startWriteActivity, but with the article id under "_id",
        // edit_type 11 and task flags that reuse an existing editor instance.
        Intent intent = new Intent(this, BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", articleId);
        intent.putExtra("board_type", "T");
        intent.putExtra("group_name", groupName);
        intent.putExtra("edit_type", 11);
        intent.putExtra("board_id", myGroupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        // The id returned by the inherited showProgress is stored in the presenter, and
        // stopProgress resets it to -1. Without a presenter no progress is shown.
        if(presenter == null)
            return;
        presenter.setProgressId(showProgress());
    }

    @Override
    public void startWriteActivity(String groupId, String groupName, String myGroupUserId) {
        Intent intent = new Intent(this, BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("board_id", myGroupUserId);
        intent.putExtra("board_type", "T");
        startActivity(intent);
    }

    @Override
    public void stopProgress(int progressId) {
        // Delegates to the two-argument overload with no completion callback.
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // Hides the progress first, then clears the stored id in the presenter.
        hideProgress(progressId, callback);
        if(presenter != null)
            presenter.setProgressId(-1);
    }

    /**
     * Replaces only the timeline items. Sections and the empty view are left unchanged, which
     * suits appending a loaded page. It then ends endless loading and the refresh indicator.
     */
    @Override
    public void updateUi(List<Timeline> boardList) {
        if (timelineAdapter != null) {
            timelineAdapter.setItems(boardList);
        }
        if(recyclerView != null) {
            recyclerView.onEndlessLoadingCompleted();
        }
        onRefreshDone();
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Timeline> boardList) {
        // Full reload. The drawer items are refreshed first. A null or empty list shows the empty
        // view and hides the list, but leaves the adapters' old items in place. Otherwise the list
        // is shown, and the sections are set before the items they group.
        if (drawerLayout != null) {
            drawerLayout.setItems();
        }
        if (boardList == null || boardList.isEmpty()) {
            if(emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if(recyclerView != null)
                recyclerView.setVisibility(View.GONE);
            if(recyclerView != null) {
                recyclerView.onEndlessLoadingCompleted();
            }
            onRefreshDone();
            return;
        }
        if(emptyView != null)
            emptyView.setVisibility(View.GONE);
        if(recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (timelineAdapter != null) {
            timelineAdapter.setItems(boardList);
        }
        if(recyclerView != null) {
            recyclerView.onEndlessLoadingCompleted();
        }
        onRefreshDone();
    }
}
