package net.brabevel.oitalk.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.ChatroomListAdapter;
import net.brabevel.oitalk.chat.OnChatroomListItemClickListener;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.settings.model.ChatNotificationSettingsModel;
import net.brabevel.oitalk.settings.presenter.ChatNotificationSettingsContract;
import net.brabevel.oitalk.settings.presenter.ChatNotificationSettingsPresenter;

/**
 * Lists chatrooms with a switch button for chat push notifications. The presenter drives it
 * through the Contract.View callbacks, and every callback tolerates a presenter that was cleared
 * in onDestroy.
 */
public class ChatNotificationSettingsActivity extends BasePermissionActivityV2 implements ChatNotificationSettingsContract.View {

    private ChatNotificationSettingsContract.Presenter presenter;
    private CustomSwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private ChatroomListAdapter adapter = null;
    private View emptyView = null;

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.v_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this::refreshList);
        // Both the list and the empty view are registered as swipeable, so pull-to-refresh still
        // works when the list is hidden and only the empty view shows.
        swipeRefreshLayout.setSwipeableChildren(R.id.rv_list, R.id.v_empty);

        // The listener reads the adapter field when a click happens, not when it is built, so the
        // field is assigned by the time any click arrives.
        adapter = new ChatroomListAdapter(this, new OnChatroomListItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                final Chatroom item = adapter.getItem(position);
                // After onDestroy the presenter is null, so late clicks are dropped.
                if (item == null || presenter == null) {
                    return;
                }
                presenter.clickItem(item);
            }

            @Override
            public void onItemLongClicked(int position) {

            }
        }, GlideApp.with(this), ChatroomListAdapter.BtnType.SWITCH);
        // Stable ids must be set before setupRecyclerView attaches the adapter. RecyclerView
        // rejects a change of stable-id mode once the adapter has registered observers.
        adapter.setHasStableIds(true);

        recyclerView = findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, adapter);

        emptyView = findViewById(R.id.v_empty);
        // INVISIBLE rather than GONE keeps these views' layout space, so the empty view's layout
        // does not shift.
        emptyView.findViewById(R.id.tv_desc).setVisibility(View.INVISIBLE);
        emptyView.findViewById(R.id.tv_desc1).setVisibility(View.INVISIBLE);
        emptyView.findViewById(R.id.btn_start).setVisibility(View.INVISIBLE);
    }

    // set up recycler view
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull ChatroomListAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider, true));
        recyclerView.setAdapter(adapter);
        // With change animations off, toggling a switch rebinds the row in place instead of
        // cross-fading it. The cast assumes the default animator, which is a SimpleItemAnimator.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void refreshList() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(R.style.ChatNotificationSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_notification_settings);

        // Views and the adapter must exist before presenter.onStart, which may call back into
        // updateUi.
        initView();

        setPresenter(new ChatNotificationSettingsPresenter(this, new ChatNotificationSettingsModel(this)));
        presenter.onStart(getIntent());
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Clearing the reference turns all later view callbacks that touch the presenter into
        // no-ops.
        presenter = null;
        super.onDestroy();
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called after {@link #onRestoreInstanceState}, {@link #onRestart}, or
     * {@link #onPause}, for your activity to start interacting with the user.
     * This is a good place to begin animations, open exclusive-access devices
     * (such as the camera), etc.
     *
     * Keep activity stuff in this realm as quick as possible, because this
     * activity won't be clickable/interactive until after this method is executed.
     *
     * Derived classes must call through to the super class's
     * implementation of this method. If they do not, an exception will be
     * thrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String title = ChatNotificationSettingsActivity.this.getString(R.string.label_chat_push_notification);
        String subTitle = "";
        // The subtitle comes from the presenter on every resume. It stays empty when the presenter
        // is gone.
        if (presenter != null) {
            subTitle = presenter.getTitle();
        }
        setTitle(title, subTitle);
    }

    @Override
    public void setPresenter(ChatNotificationSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @param errorCode int
     * @param args      String...
     */
    @Override
    public void showErrorBox(int errorCode, String... args) {

    }

    /**
     * @param errorCode int
     */
    @Override
    public void showErrorToast(int errorCode) {
        // Only -1 maps to the network message; every other code is ignored.
        if (errorCode == -1) {
            showToast(getString(R.string.msg_unstable_network_connection_please_check_your_connection_and_try_again));
        }
    }

    /**
     * 클라이언트 api 호출 중 progress 다이얼로그를 보여주기 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void startProgress() {
        // The id returned by showProgress is handed to the presenter, which passes it back to
        // stopProgress or updateUi.
        if (presenter != null) {
            presenter.setProgressId(showProgress("", true, false));
        }
    }

    /**
     * 클라이언트 api 호출 후 progress 다이얼로그를 중지 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId, null);
    }

    /**
     * @param progressId int
     * @param callback   a Callback
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // The presenter's id is reset to -1 before hiding, so the presenter no longer holds a
        // stale progress id.
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
        hideProgress(progressId, callback);
    }

    /**
     * @param chatrooms List<Chatroom> data
     * @param progressId ProgressId
     */
    @Override
    public void updateUi(List<Chatroom> chatrooms, int progressId) {
        // chatrooms must not be null. Its size decides between the list and the empty view below.
        final int filteredSize = chatrooms.size();
        // -1 means no progress dialog is open for this update.
        if (progressId != -1) {
            hideProgress(progressId);
        }

        // The refresh indicator stops on every result, including an empty one.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.onRefreshDone();
        }

        if (adapter != null) {
            adapter.setItems(chatrooms);
        }

        // A non-empty result shows the list and hides the empty view. A size of 0 does the
        // reverse.
        if (filteredSize > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the two-argument overload, this one leaves the empty view, the list visibility and
     * the refresh indicator untouched.
     */
    @Override
    public void updateUi(List<Chatroom> chatrooms, String message, int progressId) {
        if (progressId != -1) {
            hideProgress(progressId);
        }

        if (adapter != null) {
            // A non-empty message uses plain setItems and is also shown as a toast. Otherwise
            // setItems is called with true.
            if (!Utils.isEmpty(message)) {
                adapter.setItems(chatrooms);
            }
            else {
                adapter.setItems(chatrooms, true);
            }
        }

        if (!Utils.isEmpty(message)) {
            showToast(message);
        }
    }

    @Override
    public void updateUi() {
        // Rebinds every row from the adapter's current items without replacing the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
