/*
 * Shows the user's groups in a pull-to-refresh list inside a host screen and passes user actions
 * to a GroupSelectionContract presenter created in onCreateView. The presenter sends data back
 * through initUi and updateUi. Both go through updateGroupList to fill the adapter and toggle the
 * empty view, and updateUi also ends the refresh animation. A chosen group is wrapped in an Intent
 * and handed to the parent presenter when that is a MainPresenter. Agreement, parking and point
 * screens are started from the parent activity, and their results are routed back to the presenter
 * in onActivityResult. The presenter field is nulled in onDestroyView, so most handlers read it
 * into a local and check for null first.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.apt.AptAgreeActivity;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.group.model.GroupSelectionModel;
import net.brabevel.oitalk.group.presenter.GroupSelectionContract;
import net.brabevel.oitalk.group.presenter.GroupSelectionPresenter;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;

public class GroupSelectionFragment extends BaseFragmentV2 implements GroupSelectionContract.View {
    private CustomSwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    /**
     * Host presenter supplied through newInstance; it is used only when it is a MainPresenter, for
     * view refreshes and group selection.
     */
    private BasePresenter parentPresenter;

    private GroupSelectionContract.Presenter presenter;
    private GroupSelectionAdapter adapter;
    /**
     * Shown instead of the list when there are no groups; it also carries its own message text set
     * in initView.
     */
    private View emptyView;

    private ViewType viewType = ViewType.DEFAULT;

    /**
     * Dismiss handler for the withdraw dialog built in showErrorBox. Only the positive button
     * acts, and values[0] is sent as the id, so the presenter must pass at least one value with
     * that error code.
     */
    private void onDeleteRequestConfirmed(String[] values, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }

        // Copying the field into a local keeps the null check and the call on one reference; the
        // field becomes null after onDestroyView.
        GroupSelectionContract.Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.clickDeleteRequestJoin(values[0]);
        }
    }

    /**
     * The position comes from the adapter's click callback and is looked up in the same adapter.
     */
    private void onGroupClicked(int position) {
        Group group = adapter.getItem(position);
        GroupSelectionContract.Presenter presenter = this.presenter;

        if (presenter != null) {
            presenter.clickGroup(group);
        }
    }

    private void requestRefresh() {
        GroupSelectionContract.Presenter presenter = this.presenter;

        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    /**
     * Builds a vertical, non-reversed list with item prefetch. Dividers come from a drawable
     * resource, and the last item also gets a divider.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Context context = recyclerView.getContext();
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.group_selection_list_divider_item_decorator);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(divider, true));
        recyclerView.setAdapter(adapter);
    }

    private void hideRefreshIndicator() {
        CustomSwipeRefreshLayout swipeRefresh = this.swipeRefresh;

        if (swipeRefresh != null) {
            swipeRefresh.onRefreshDone();
        }
    }

    /**
     * Returns before initView has created the adapter. A null or empty list makes the empty view
     * VISIBLE, and any other list sets it to GONE.
     */
    private void updateGroupList(List<Group> groups) {
        BaseRecyclerViewAdapter adapter = this.adapter;

        if (adapter == null) {
            return;
        }

        adapter.setItems(groups);

        View emptyView = this.emptyView;
        if (emptyView != null) {
            emptyView.setVisibility((groups == null || groups.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The parent presenter is kept in a field rather than in fragment arguments.
     */
    public static GroupSelectionFragment newInstance(BasePresenter basePresenter) {
        GroupSelectionFragment fragment = new GroupSelectionFragment();
        fragment.setParentPresenter(basePresenter);
        return fragment;
    }

    @Override
    public void initUi(String groupId, final List<Group> groups, ViewType viewType) {
        titleView.setText(getString(R.string.msg_select_group));
        updateGroupList(groups);
    }

    @Override
    public View initView(View view) {
        // Places the top guideline below both the action bar and the status bar. For example, a
        // 168px action bar plus a 72px status bar puts the guideline at 240px.
        Guideline gd_top = view.findViewById(R.id.gd_top);
        gd_top.setGuidelineBegin(getResources().getDimensionPixelSize(R.dimen.common_actionbar_size) +
                                 DisplayUtil.getStatusBarHeight(getContext()));

        swipeRefresh = view.findViewById(R.id.v_swipe_refresh);
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);

        // The empty view is passed as a swipeable child next to the body container, so
        // pull-to-refresh is also set up for the empty state.
        swipeRefresh.setSwipeableChildren(R.id.v_empty_view, R.id.body_container);
        swipeRefresh.setOnRefreshListener(() -> requestRefresh());

        // Stable ids must be switched on before setupRecyclerView attaches the adapter, because
        // RecyclerView throws if this is changed while the adapter has observers.
        adapter = new GroupSelectionAdapter(getContext(), position -> onGroupClicked(position), GlideApp.with(this));
        adapter.setHasStableIds(true);

        setupRecyclerView(recyclerView, adapter);

        titleView = view.findViewById(R.id.tv_title);
        emptyView = view.findViewById(R.id.v_empty_view);
        ((TextView)emptyView.findViewById(R.id.tv_msg)).setText(getString(R.string.msg_empty_groups));
        return view;
    }

    /**
     * Agreement and parking results reach the presenter only with RESULT_OK and non-null data. The
     * point popup result is passed on for any result code, so data may be null there. Other
     * request codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
        case REQ_CODE_AGREE_RESULT:
            if (resultCode == Activity.RESULT_OK && data != null) {
                GroupSelectionContract.Presenter presenter = this.presenter;

                if (presenter != null) {
                    presenter.setAgreeResult(data);
                }
            }
            break;
        case REQ_CODE_PARKING_REGISTRATION_RESULT:
            if (resultCode == Activity.RESULT_OK && data != null) {
                GroupSelectionContract.Presenter presenter = this.presenter;

                if (presenter != null) {
                    presenter.setParkingRegisterResult(data);
                }
            }
            break;
        case REQ_CODE_POINT_POPUP_RESULT:
            GroupSelectionContract.Presenter presenter = this.presenter;

            if (presenter != null) {
                presenter.setPointPopupResult(data);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The btn_after_registor button calls clickRegistLater; every other view is handled by the
     * base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_after_registor) {
            GroupSelectionContract.Presenter presenter = this.presenter;
            if (presenter != null) {
                presenter.clickRegistLater();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * The view is built before the presenter starts, so the adapter, title and empty view already
     * exist if onStart calls back into initUi or updateUi. A new presenter is created each time
     * the view is created, and it starts with no intent.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = initView(inflater.inflate(R.layout.fragment_group_selection, container, false));
        setPresenter(new GroupSelectionPresenter(this, new GroupSelectionModel(getContext())));
        presenter.onStart(null);

        return root;
    }

    /**
     * The presenter is destroyed and nulled before the base teardown, so any later callbacks find
     * null and do nothing.
     */
    @Override
    public void onDestroyView() {
        BasePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onDestroy();
        }

        this.presenter = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A group invitation broadcast triggers a refresh and is reported as handled even when no
     * presenter is present. Other actions go to the base class.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();

        if ("net.brabevel.oitalk.group_invitaion".equals(action)) {
            GroupSelectionContract.Presenter presenter = this.presenter;

            if (presenter != null) {
                presenter.onRefresh();
            }

            return true;
        }

        return super.onReceiver(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        BasePresenter presenter = this.presenter;

        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing unless the host presenter is a MainPresenter.
     */
    @Override
    public void refreshView() {
        if(parentPresenter instanceof MainPresenter) {
            ((MainPresenter) parentPresenter).refreshView();
        }
    }

    public void setParentPresenter(BasePresenter parentPresenter) {
        this.parentPresenter = parentPresenter;
    }

    @Override
    public void setPresenter(GroupSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An empty id is ignored. Otherwise group_id and tab_tag are sent to the host through
     * MainPresenter.onSelectedGroup, and nothing happens for other host presenters.
     */
    @Override
    public void setSelectedGroup(String groupId) {
        Debug.trace("setSelectGroup = " + groupId);
        if (Utils.isEmpty(groupId)) {
            return;
        }

        Intent intent = new Intent();

        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", Utils.isEmpty(groupId) ? "chat" : "group_home");

        if(parentPresenter instanceof MainPresenter) {
            ((MainPresenter) parentPresenter).onSelectedGroup(intent);
        }

    }

    /**
     * Known codes map to dialogs. -100095 and -100093 each show a single message box. -100094 asks
     * for confirmation with OK/Cancel and passes values to onDeleteRequestConfirmed. Every other
     * code is ignored.
     */
    @Override
    public void showErrorBox(int errorCode, final String... values) {
        switch (errorCode) {
        case -100095:
            showMessageBox(getString(R.string.label_expiration_popup));
            break;
        case -100093:
            showMessageBox(getString(R.string.label_group_pause));
            break;
        case -100094:
            ((MessageBox.Builder) MessageBox
                    .with(getParentActivity())
                    .setMessage(getString(R.string.alert_group_delete_ask))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setPositiveButton(getString(R.string.label_draw))
                    .setNagativeButton(getString(R.string.label_cancel))
                    .setOnDismissListener(dialog -> onDeleteRequestConfirmed(values, dialog)))
                    .show();
            break;
        default:
            break;
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    /**
     * isGroupUser chooses the agreement screen. The parent activity starts it with
     * REQ_CODE_AGREE_RESULT, the code that onActivityResult matches.
     */
    @Override
    public void startAgreeActivity(String groupId, boolean isGroupUser, boolean isJoin) {
        Intent intent = new Intent(getParentActivity(),
                isGroupUser ? GroupUserAgreeActivity.class : AptAgreeActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_join", isJoin);
        getParentActivity().startActivityForResult(intent, REQ_CODE_AGREE_RESULT);
    }

    /**
     * Opens the invitation list only when the parent activity is a MainActivity.
     */
    @Override
    public void startGroupInvitationListActivity() {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity)getParentActivity()).startGroupInvitationListActivity();
        }
    }

    /**
     * Gives the same hand-off to the host as setSelectedGroup, then logs the id.
     */
    @Override
    public void startMainActivity(String groupId) {
        if (Utils.isEmpty(groupId)) {
            return;
        }

        Intent intent = new Intent();

        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", Utils.isEmpty(groupId) ? "chat" : "group_home");

        if(parentPresenter instanceof MainPresenter) {
            ((MainPresenter) parentPresenter).onSelectedGroup(intent);
        }

        Debug.trace("startMainActivity = " + groupId);
    }

    /**
     * group_id is added only when it is non-null. SINGLE_TOP with CLEAR_TOP reuses an existing
     * ParkingRegistrationActivity in the task and clears the activities above it.
     */
    @Override
    public void startParkingRegistrationActivity(String groupId) {
        Intent intent = new Intent(getParentActivity(), ParkingRegistrationActivity.class);

        if (groupId != null) {
            intent.putExtra("group_id", groupId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getParentActivity().startActivityForResult(intent, REQ_CODE_PARKING_REGISTRATION_RESULT);
    }

    /**
     * The saved event point is read from preferences. btn_show is true only when it is positive: 0
     * gives false and 50 gives true.
     */
    @Override
    public void startPointPopupActivity() {
        int savePointEvent = PreferenceUtil.getInstance().getEventPoint();

        Intent intentEvent = new Intent(getParentActivity(), PointSaveResultActivity.class);
        intentEvent.putExtra("point", savePointEvent);
        intentEvent.putExtra("btn_show", savePointEvent > 0);
        intentEvent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getParentActivity().startActivityForResult(intentEvent, REQ_CODE_POINT_POPUP_RESULT);
    }

    @Override
    public void startProgress() {
    }

    @Override
    public void stopProgress(final int progressId) {

    }

    @Override
    public void stopProgress(final int progressId, final Callbacks.Callback0 callback) {

    }

    /**
     * Presenter data after a load or a pull-to-refresh; the refresh spinner is stopped once the
     * list is updated.
     */
    @Override
    public void updateUi(final List<Group> list) {
        updateGroupList(list);
        hideRefreshIndicator();
    }

    /**
     * Inner, not static, so it can read the fragment's resources for the gap sizes.
     */
    private class ItemOffsetDecoration extends DrawableDividerItemDecorator {
        public ItemOffsetDecoration(Drawable divider, boolean showLastDivider) {
            super(divider, showLastDivider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base divider offsets are computed first; the first and last rows then replace
            // top or bottom with their own gaps.
            super.getItemOffsets(outRect, view, parent, state);

            // With a single item, position 0 is both first and last, so it gets the top gap and
            // the bottom gap.
            int childPosition = parent.getChildAdapterPosition(view);
            int itemLastPosition = parent.getAdapter().getItemCount() - 1;

            if (childPosition == 0) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.group_selection_item_gap_start);
            }

            if (childPosition == itemLastPosition) {
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.group_selection_item_gap);
            }
        }
    }
}
