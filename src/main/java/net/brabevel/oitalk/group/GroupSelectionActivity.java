/*
 * Lists the user's groups, lets the user pick one and then sends the user to the next screen. A
 * presenter created in onCreate receives row taps, refreshes, the register-later button, back and
 * close presses, and the results from the agreement and point popup screens. The presenter answers
 * through the view methods here. It either returns the chosen group as this activity's result, or
 * opens the main, agreement, point popup, invitation or parking screens. initUi sets the headlines
 * and the register-later button according to the view type, and updateUi replaces the list after a
 * refresh.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.apt.AptAgreeActivity;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.group.model.GroupSelectionModel;
import net.brabevel.oitalk.group.presenter.GroupSelectionContract;
import net.brabevel.oitalk.group.presenter.GroupSelectionPresenter;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;

public class GroupSelectionActivity extends BasePermissionActivityV2 implements GroupSelectionContract.View {
    private GroupSelectionAdapter adapter;
    private CustomSwipeRefreshLayout swipeRefresh;
    private View emptyView;
    private TextView registerLaterButton;

    private GroupSelectionContract.Presenter presenter;

    private ViewType viewType = ViewType.DEFAULT;

    /**
     * Adds a leading gap above the first row and a trailing gap below the last row, on top of the
     * divider offsets from super. It is an inner class so it can read the activity's resources.
     */
    private class EdgeGapItemDecorator extends DrawableDividerItemDecorator {
        public EdgeGapItemDecorator(Drawable defaultDivider, boolean lastDividerEnabled) {
            super(defaultDivider, lastDividerEnabled);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            // Despite its name, this holds the index of the last row. With 5 groups it is 4, so
            // row 0 gets the top gap and row 4 the bottom gap. With a single group, row 0 gets
            // both.
            int itemCount = parent.getAdapter().getItemCount() - 1;

            if (pos == 0) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.group_selection_item_gap_start);
            }

            if (pos == itemCount) {
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.group_selection_item_gap);
            }
        }
    }

    private void initView() {
        swipeRefresh = findViewById(R.id.v_swipe_refresh);
        RecyclerView recyclerView = findViewById(R.id.rv_list);

        // Both the list and the empty view can start a refresh, because showGroups shows the empty
        // view whenever the list has no items.
        swipeRefresh.setSwipeableChildren(R.id.v_empty_view, R.id.rv_list);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);

        // The Glide request manager is bound to this activity, so image loads follow its
        // lifecycle.
        adapter = new GroupSelectionAdapter(
                this,
                this::onGroupClicked,
                GlideApp.with(this)
        );
        adapter.setHasStableIds(true);
        setupRecyclerView(recyclerView, adapter);

        registerLaterButton = findViewById(R.id.btn_after_registor);
        // The activity itself is the listener, and onClick matches this button's id.
        registerLaterButton.setOnClickListener(this);

        emptyView = findViewById(R.id.v_empty_view);
        TextView tv_msg = emptyView.findViewById(R.id.tv_msg);
        tv_msg.setText(getString(R.string.msg_empty_groups));
    }

    private void onRefreshDone() {
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.onRefreshDone();
    }

    private void setupRecyclerView(@NonNull RecyclerView rv, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.list_divider_item_decorator);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        rv.setLayoutManager(linearLayoutManager);
        rv.addItemDecoration(new EdgeGapItemDecorator(divider, true));
        rv.setAdapter(adapter);
    }

    private void onRefreshRequested() {
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    /**
     * The group is read from the adapter before the presenter check. The presenter then decides
     * between selecting the group, asking for agreement or other navigation.
     */
    private void onGroupClicked(int pos) {
        Group group = adapter.getItem(pos);
        if (presenter != null) {
            presenter.clickGroup(group);
        }
    }

    /**
     * Only the empty view's visibility is toggled here. The list stays visible and simply has no
     * rows when there are no groups.
     */
    private void showGroups(List<Group> items) {
        if (adapter == null) {
            return;
        }
        adapter.setItems(items);
        if (emptyView != null) {
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.GroupSelectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_selection);
        initView();

        setPresenter(new GroupSelectionPresenter(this, new GroupSelectionModel(this)));

        // Always starts from the launching intent. No saved state is restored here.
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * super is not called, so Back does not simply finish the activity. It goes through the same
     * presenter path as the register-later button and the close button.
     */
    @Override
    public void onBackPressed() {
        onClickClosed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_after_registor:
                if(presenter != null) {
                    presenter.clickRegistLater();
                }
                break;
            default:
                // Other ids are handled by the base activity.
                super.onClick(v);
        }
    }

    @Override
    protected int getAppBarCustomViewResId() {
        return R.layout.layout_appbar_custom_view_closed;
    }

    @Override
    public void onClickClosed() {
        if(presenter != null) {
            presenter.clickRegistLater();
        }
    }

    /**
     * The point popup result is passed on whatever the result code, so data may be null there. The
     * agreement result is used only when it is RESULT_OK and comes with data. Every other request
     * code, including the parking registration one, goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_CODE_POINT_POPUP_RESULT:
                if(presenter != null) {
                    presenter.setPointPopupResult(data);
                }
                break;

            case REQ_CODE_AGREE_RESULT:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    if(presenter != null) {
                        presenter.setAgreeResult(data);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setPresenter(GroupSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void refreshView() {
    }

    /**
     * An empty or null groupId selects the "chat" tab, and any other value selects "group_home".
     * The tab is saved in preferences and also sent as an extra. finish removes this screen from
     * the back stack once main is opened.
     */
    @Override
    public void startMainActivity(String groupId) {
        String tab = (Utils.isEmpty(groupId)) ?
                "chat" : "group_home";
        PreferenceUtil.getInstance().setMainCurrentPositionTag(tab);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the chosen group and the "group_home" tab to the caller with RESULT_OK, then closes.
     * The caller only gets this if it started the activity for a result.
     */
    @Override
    public void setSelectedGroup(String groupId) {
        Intent intent = new Intent();
        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", "group_home");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * When isGroup is false the apartment agreement screen opens, otherwise the group user
     * agreement screen opens. isFull is sent under "is_join". The outcome comes back through
     * onActivityResult with REQ_CODE_AGREE_RESULT.
     */
    @Override
    public void startAgreeActivity(String groupId, boolean isGroup, boolean isFull) {
        Intent intent;

        if(!isGroup) {
            intent = new Intent(this, AptAgreeActivity.class);
        } else {
            intent = new Intent(this, GroupUserAgreeActivity.class);
        }

        intent.putExtra("group_id", groupId);
        intent.putExtra("is_join", isFull);
        startActivityForResult(intent, REQ_CODE_AGREE_RESULT);
    }

    @Override
    public void startPointPopupActivity() {
        // The stored event point decides whether the popup shows its button. 0 hides it and any
        // positive value such as 100 shows it.
        int point = PreferenceUtil.getInstance().getEventPoint();

        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("point", point);
        intent.putExtra("btn_show", point > 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_POINT_POPUP_RESULT);
    }

    @Override
    public void startProgress() {
        if(presenter == null) {
            return;
        }
        // The id from showProgress is stored on the presenter so it can later stop this same
        // progress task.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int taskId) {
        stopProgress(taskId, null);
    }

    @Override
    public void stopProgress(int taskId, Callbacks.Callback0 onCompleted) {
        // The stored id is reset to -1 once the progress has been hidden.
        hideProgress(taskId, onCompleted);
        if(presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void showErrorBox(int errorCode, String... message) {

    }

    @Override
    public void initUi(String userName, List<Group> groups, ViewType viewType) {
        // In DEFAULT mode the user's name is formatted into the main headline, a sub-headline is
        // added and the register-later button is shown. Any other mode shows a generic headline
        // with an empty sub-headline and hides the button.
        if (viewType == ViewType.DEFAULT) {
            setHeadlines(
                    String.format(
                            getString(R.string.msg_exist_group_belong_to_you),
                            userName
                    ),
                    getString(R.string.msg_select_from_below)
            );
            if (registerLaterButton != null) {
                registerLaterButton.setVisibility(View.VISIBLE);
            }
        } else {
            setHeadlines(
                    getString(R.string.msg_select_group),
                    ""
            );
            if (registerLaterButton != null) {
                registerLaterButton.setVisibility(View.GONE);
            }
        }

        showGroups(groups);
    }

    @Override
    public void updateUi(List<Group> items) {
        // Called after a refresh, so the spinner is stopped once the new list is in place.
        showGroups(items);
        onRefreshDone();
    }

    @Override
    public void startGroupInvitationListActivity() {
        Intent intent = new Intent(this, GroupInvitationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startParkingRegistrationActivity(String groupId) {
        Intent intent = new Intent(this, ParkingRegistrationActivity.class);

        // The group id extra is added only when it is non-null.
        if (groupId != null) {
            intent.putExtra("group_id", groupId);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_REGISTRATION_RESULT);
    }
}
