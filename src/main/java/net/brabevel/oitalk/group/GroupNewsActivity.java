/*
 * Shows a searchable, pull-to-refresh list of board articles and opens a detail screen for the
 * article that is tapped. The activity only relays input: search text, refresh swipes and item
 * taps go to a presenter created in onCreate. The presenter answers through updateUi, the progress
 * methods and startArticleDetailActivity. The presenter reference is cleared in onDestroy, so each
 * method that reaches it checks for null first. The search field's text listener is removed in
 * onPause and added again in onResume, so keyword changes are forwarded only while the screen is
 * in the foreground.
 */
package net.brabevel.oitalk.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.group.adapter.GroupNewsListAdapter;
import net.brabevel.oitalk.group.model.GroupNewsModel;
import net.brabevel.oitalk.group.presenter.GroupNewsContract;
import net.brabevel.oitalk.group.presenter.GroupNewsPresenter;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class GroupNewsActivity extends BasePermissionActivityV2 implements GroupNewsContract.View, ArticleType {
    private GroupNewsListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private CustomSwipeRefreshLayout swipeRefresh;
    private FrameLayout searchContainer;
    /**
     * Kept after build so onPause and onResume can detach and reattach its text listener.
     */
    private EditTextView.Builder searchView;

    private GroupNewsContract.Presenter presenter;

    /**
     * Must run after setContentView, because every view here is looked up by id in the inflated
     * layout.
     */
    private void initView() {
        searchContainer = findViewById(R.id.et_search_container);
        searchView = EditTextView.with(this)
                .setView(findViewById(R.id.et_search))
                .setBackgroundColor(R.color.color_transparent)
                .setClearButtonActived(true)
                .setHint(getString(R.string.label_parties_news_search_hint))
                .setTextColorHint(R.color.color_text_type84)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.icon_search4)
                .setOnEditTextViewListener(this::onSearchKeywordChanged)
                .build();

        swipeRefresh = findViewById(R.id.v_swipe_refresh);
        recyclerView = findViewById(R.id.rv_list);
        emptyView = setupEmptyView(findViewById(R.id.v_empty));

        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        // Both the list and the empty placeholder are registered because updateUi shows only one
        // of them at a time, and the pull gesture has to work on whichever is visible.
        swipeRefresh.setSwipeableChildren(R.id.rv_list, R.id.v_empty);
        adapter = new GroupNewsListAdapter(this, this::onItemClicked);
        // Stable ids let the RecyclerView match rows across setItems calls by id instead of by
        // position.
        adapter.setHasStableIds(true);
        setupRecyclerView(recyclerView, adapter);

        // Closes the soft keyboard as soon as the user drags the list. The listener always returns
        // false, so it never takes over the gesture and scrolling and row clicks work as usual.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SoftKeyboard.close(rv);
                        break;
                    default:
                        // Reached for ACTION_UP, ACTION_CANCEL and pointer events. ACTION_DOWN is
                        // left alone so a plain tap does not close the keyboard.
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

        // A method reference works here because onContainerTouch is static and matches the
        // View.OnTouchListener signature.
        emptyView.setOnTouchListener(GroupNewsActivity::onContainerTouch);
    }

    /**
     * Called from updateUi. The null check covers a call made before initView has run.
     */
    private void onRefreshDone() {
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.onRefreshDone();
    }

    private void setupRecyclerView(@NonNull RecyclerView rv, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(rv.getContext(), R.drawable.list_item_divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        rv.setLayoutManager(linearLayoutManager);
        rv.addItemDecoration(new DrawableDividerItemDecorator(divider));
        rv.setAdapter(adapter);
    }

    /**
     * Reuses a shared empty-state layout. The icon is resized to 36dp and the texts are replaced.
     * The second description and the start button are made INVISIBLE, not GONE, so they keep their
     * space and the layout does not shift.
     */
    private View setupEmptyView(View view) {
        View symbol = view.findViewById(R.id.v_symbol);
        symbol.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dimen_36dp);
        symbol.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimen_36dp);
        symbol.setBackgroundResource(R.drawable.icon_pencil);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_parties_news);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(R.string.msg_empty_group_news);
        view.findViewById(R.id.tv_desc1).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.btn_start).setVisibility(View.INVISIBLE);
        return view;
    }

    private void onSearchKeywordChanged(String keyword) {
        if (presenter != null) {
            presenter.setKeyword(keyword);
        }
    }

    private void onRefreshRequested() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Turns the adapter position into its Board and leaves the decision about what to open to the
     * presenter. The presenter may then call startArticleDetailActivity.
     */
    private void onItemClicked(int pos) {
        if (presenter == null) {
            return;
        }
        Board board = adapter.getItem(pos);
        presenter.clickItem(board);
    }

    /**
     * The action is masked with ACTION_MASK so the pointer index bits do not break the
     * comparisons. Returning true on down and move consumes the gesture, so the view keeps getting
     * its events and the keyboard closes on touch. On up, performClick is called so click handling
     * and accessibility still fire, and false is returned.
     */
    private static boolean onContainerTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                SoftKeyboard.close(view);
                return true;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to the views
        // inflated by setContentView.
        setTheme(R.style.GroupNewsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_news);
        initView();
        // The views are set up before the presenter is created, so they exist before the presenter
        // can call back into them.
        setPresenter(new GroupNewsPresenter(this, new GroupNewsModel(this)));

        // On a fresh launch the presenter reads its arguments from the intent. After recreation it
        // restores the state it wrote in onSaveInstanceState.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told to clean up and then dropped, so any late callbacks fall through
        // their null checks.
        searchView = null;
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (searchView != null) {
            searchView.removeTextChangedListener();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subtitle comes from the presenter. It falls back to an empty string when no
        // presenter is set.
        setTitle(getString(R.string.label_group_news), presenter != null ? presenter.getSubTitle() : "");

        if (searchView != null) {
            searchView.addTextChangedListener();
        }

        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setPresenter(GroupNewsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * showProgress returns a task id. The presenter keeps that id so it can later pass it to
     * stopProgress.
     */
    @Override
    public void startProgress() {
        if (presenter != null) {
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int taskId) {
        stopProgress(taskId, null);
    }

    @Override
    public void stopProgress(int taskId, Callbacks.Callback0 onCompleted) {
        // After the progress is hidden, the stored id is reset to -1 so the presenter knows no
        // progress is showing.
        hideProgress(taskId, onCompleted);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void showErrorBox(int errorCode, String... message) {

    }

    /**
     * A null or empty list shows the placeholder and hides the list. Otherwise the list is shown.
     * For example, an empty result with searchActive true gives a visible placeholder, a hidden
     * list and a visible search bar. The refresh spinner is stopped every time, so a finished
     * pull-to-refresh always ends here.
     */
    @Override
    public void updateUi(List<Board> items, boolean searchActive) {
        boolean empty = (items == null || items.isEmpty());
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);

        searchContainer.setVisibility(searchActive ? View.VISIBLE : View.GONE);

        if (adapter != null) {
            adapter.setItems(items);
        }

        onRefreshDone();
    }

    /**
     * boardType must not be null, because equals is called on it. "N" opens the notice detail, "S"
     * opens the schedule detail, and any other value opens the timeline detail.
     */
    @Override
    public void startArticleDetailActivity(String groupId, String boardType, String boardId, String sec, String tranId) {
        Class target;
        String typeKey;

        if (boardType.equals("N")) {
            typeKey = "notice";
        } else if (boardType.equals("S")) {
            typeKey = "schedule";
        } else {
            typeKey = "timeline";
        }

        switch (typeKey) {
            case "notice":
                target = NoticeArticleDetailActivity.class;
                break;
            case "timeline":
                target = TimelineArticleDetailActivity.class;
                break;
            case "schedule":
                target = ScheduleArticleDetailActivity.class;
                break;
            default:
                return;
        }

        Intent intent = new Intent(this, target);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", boardId);
        // sec and tranId are added only when they are non-empty, so the detail screen sees them as
        // absent rather than as empty strings.
        if (!Utils.isEmpty(sec)) {
            intent.putExtra("sec", sec);
        }
        if (!Utils.isEmpty(tranId)) {
            intent.putExtra("tran_id", tranId);
        }
        intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
        // With CLEAR_TOP and SINGLE_TOP together, an instance of the target already in the task is
        // brought to the front and reused, and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
    }
}
