/*
 * Shows a pull-to-refresh list of groups split into sections, and sends taps on the list to a
 * presenter. onCreateView builds the views, then creates a ParkingListPresenter backed by a
 * ParkingListModel and starts it. The presenter sends data back through updateUi and asks the
 * fragment to open the agreement or parking settings screen. When those screens return,
 * onActivityResult reloads the list or passes the agreement result back to the presenter. The
 * presenter exists only between onCreateView and onDestroyView, so each call into it first checks
 * for null.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.settings.parking.adapter.ParkingListAdapter;
import net.brabevel.oitalk.settings.parking.adapter.ParkingListSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.parking.model.ParkingListModel;
import net.brabevel.oitalk.settings.parking.presenter.ParkingListContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingListPresenter;

public class ParkingListFragment extends BaseFragmentV2 implements ParkingListContract.View {
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to decide what
     * the presenter does next.
     */
    private static final int REQUEST_GROUP_USER_AGREE = 1017;
    private static final int REQUEST_PARKING_SETTINGS = 1016;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ParkingListContract.Presenter presenter;
    private ParkingListAdapter listAdapter;
    private ParkingListSectionedRecyclerViewAdapter sectionedAdapter;

    private void requestRefresh() {
        // A pull-to-refresh after onDestroyView finds the presenter null and does nothing.
        if (presenter != null) presenter.refresh();
    }

    private void onListItemClick(int position) {
        if (presenter != null) {
            // The tapped position is converted through the sectioned adapter before the lookup,
            // and toSectionedPosition gives -1 when that adapter is missing. The presenter gets a
            // null id and false when no item is found.
            Group item = listAdapter.getItem(toSectionedPosition(position));
            presenter.clickItem(item != null ? item._id : null, item != null && item.isAgree());
        }
    }

    private static void onHeaderClick(int position) {
        // nothing to do
    }

    /**
     * Returns -1 when initView has not yet created the sectioned adapter.
     */
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(dividerDrawable));
        // Turning off change animations makes items updated in place redraw without the
        // cross-fade. The cast assumes the default animator is a SimpleItemAnimator.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemAnimator() != null)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * @return A new instance of fragment ParkingListFragment
     */
    public static ParkingListFragment newInstance() {
        return new ParkingListFragment();
    }

    @Override
    public View initView(View view) {
        swipeRefreshLayout = view instanceof CustomSwipeRefreshLayout ? ((CustomSwipeRefreshLayout) view) : null;
        swipeRefreshLayout.setOnRefreshListener(() -> requestRefresh());
        // Both the list and the empty view are registered as swipeable children, so the refresh
        // gesture works whether the list or the empty message is showing.
        swipeRefreshLayout.setSwipeableChildren(R.id.rv_list, R.id.v_empty);
        recyclerView = view.findViewById(R.id.rv_list);
        emptyView = view.findViewById(R.id.v_empty);
        ((TextView) emptyView.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_shop);
        listAdapter = new ParkingListAdapter(getParentActivity(), position -> onListItemClick(position), GlideApp.with(this));
        // Stable ids are turned on for the inner list adapter before it is wrapped in the
        // sectioned adapter that gets attached to the RecyclerView.
        listAdapter.setHasStableIds(true);
        sectionedAdapter = new ParkingListSectionedRecyclerViewAdapter(getParentActivity(), listAdapter, position -> onHeaderClick(position));
        setupRecyclerView(recyclerView, sectionedAdapter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_PARKING_SETTINGS:
                // Coming back from parking settings reloads the list whatever the result code is.
                if (presenter != null) presenter.reload();
                break;
            case REQUEST_GROUP_USER_AGREE:
                if (presenter != null) presenter.onAgreeResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are built before the presenter exists, so any updateUi call from presenter.onStart
        // finds the adapters and views ready.
        View view = initView(inflater.inflate(R.layout.fragment_parking_list, container, false));
        presenter = new ParkingListPresenter(this, new ParkingListModel(getParentActivity()));
        // Started with a null intent; the fragment passes it no arguments.
        presenter.onStart(null);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.onDestroy();
        // Cleared after onDestroy so later callbacks skip the presenter.
        presenter = null;
        super.onDestroyView();
    }

    @Override
    public void onInitialize() {
        if (presenter != null) presenter.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(ParkingListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int errorCode, String... formatArgs) {
        // nothing to do
    }

    @Override
    public void showErrorToast(int errorCode) {
        // nothing to do
    }

    @Override
    public void startGroupUserAgreeActivity(String groupId) {
        Intent intent = new Intent(getParentActivity(), GroupUserAgreeActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getParentActivity().startActivityForResult(intent, REQUEST_GROUP_USER_AGREE);
    }

    @Override
    public void startParkingSettingsActivity(String groupId, int trialLeftDays) {
        Intent intent = new Intent(getParentActivity(), ParkingSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        // The mode extra is added only when trialLeftDays is 0 or more, so -1 means no mode. For
        // example, 0 puts mode 0 and -1 puts nothing.
        if (trialLeftDays > -1) intent.putExtra("mode", trialLeftDays);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getParentActivity().startActivityForResult(intent, REQUEST_PARKING_SETTINGS);
    }

    @Override
    public void startProgress() {
        // The id returned by showProgress is stored in the presenter so the matching stopProgress
        // can hide the same indicator.
        if (presenter != null) presenter.setProgressId(((BaseActivityV2) getParentActivity()).showProgress());
    }

    @Override
    public void stopProgress(int reqId) {
        stopProgress(reqId, null);
    }

    @Override
    public void stopProgress(int reqId, Callbacks.Callback0 callback) {
        ((BaseActivityV2) getParentActivity()).hideProgress(reqId, callback);
        // -1 marks that no progress indicator is active.
        if (presenter != null) presenter.setProgressId(-1);
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> groups) {
        // The refresh spinner is stopped on every update, including empty ones.
        swipeRefreshLayout.onRefreshDone();
        if (groups != null && !groups.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapters are updated only when there are groups. With a null or empty list they
            // keep their previous items behind the hidden RecyclerView. Sections are set before
            // the groups they divide.
            if (sectionedAdapter != null) sectionedAdapter.setItems(sections);
            if (listAdapter != null) listAdapter.setItems(groups);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
