/*
 * Shows a driver's call logs in a sectioned list with pull-to-refresh and an empty-state message,
 * driven by a presenter that loads the data and calls updateUi. The call log adapter is wrapped by
 * a sectioned adapter. Its cancel button opens a confirmation box whose positive button sends the
 * log's conf_slip to the presenter. On a fresh launch the presenter starts from the intent; after
 * recreation it restores from the bundle it filled in onSaveInstanceState.
 */
package net.brabevel.oitalk.settings.driver;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.driver.adapter.OidriverCallLogsAdapter;
import net.brabevel.oitalk.settings.driver.adapter.OidriverCallLogsSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.driver.model.OidriverCallLogsModel;
import net.brabevel.oitalk.settings.driver.presenter.OidriverCallLogsContract;
import net.brabevel.oitalk.settings.driver.presenter.OidriverCallLogsPresenter;

public class OidriverCallLogsActivity extends BasePermissionActivityV2
		implements
		OidriverCallLogsContract.View {

	private OidriverCallLogsContract.Presenter presenter;

	private CustomSwipeRefreshLayout swipeRefreshLayout;
	private View emptyView;
	private RecyclerView listView;

	private OidriverCallLogsSectionedRecyclerViewAdapter sectionedAdapter;
	private OidriverCallLogsAdapter callLogsAdapter;

	private void initView() {
		swipeRefreshLayout = findViewById(R.id.v_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
		// Both the empty view and the list are registered as swipeable, so a pull refresh works
		// whichever of them is visible.
		swipeRefreshLayout.setSwipeableChildren(R.id.v_empty, R.id.rv_list);

		emptyView = setupEmptyView(findViewById(R.id.v_empty));

		listView = findViewById(R.id.rv_list);
		callLogsAdapter = new OidriverCallLogsAdapter(this, this::onCancelClick);
		// Stable ids are set on the inner adapter before it is wrapped and attached to the list.
		callLogsAdapter.setHasStableIds(true);
		sectionedAdapter = new OidriverCallLogsSectionedRecyclerViewAdapter(this, callLogsAdapter, OidriverCallLogsActivity::onSectionClick);
		setupRecyclerView(listView, sectionedAdapter);
	}

	private void setupRecyclerView(@NonNull RecyclerView view, @NonNull SectionedRecyclerViewAdapter adapter) {
		Drawable dividerDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.talk_list_item_divider);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
		layoutManager.setItemPrefetchEnabled(true);
		view.setLayoutManager(layoutManager);
		view.addItemDecoration(new DrawableDividerItemDecorator(dividerDrawable));
		view.setAdapter(adapter);
	}

	private View setupEmptyView(View view) {
		TextView msgView = view.findViewById(R.id.tv_msg);
		msgView.setText(R.string.msg_empty_oidriver_call_logs);
		return view;
	}

	private void onRefresh() {
		if (presenter != null) presenter.refresh();
	}

	/**
	 * Only the positive button triggers the cancel; dismissing the box any other way does nothing.
	 */
	private void onCancelConfirmed(OidriverCallLog log, int which) {
		if (presenter != null && which == DialogInterface.BUTTON_POSITIVE) {
			presenter.clickCancel(log.conf_slip);
		}
	}

	private void onCancelClick(int position) {
		if (presenter == null) return;
		// The position is looked up on the inner call log adapter; a null item ends the click
		// without showing the box.
		OidriverCallLog log = callLogsAdapter.getItem(position);
		if (log == null) return;
		MessageBox.with(this)
				.setMessage(getString(R.string.msg_you_want_cancel))
				.setButtonType(BaseDialog.BTNType.OKCANCEL)
				.setOnDismissListener(which -> onCancelConfirmed(log, which))
				.show();
	}

	private static void onSectionClick(int position) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.OidriverCallLogsTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oidriver_call_logs);

		initView();

		setPresenter(new OidriverCallLogsPresenter(this, new OidriverCallLogsModel(this)));

		// A null bundle means a fresh start, so the presenter reads the launch intent; otherwise
		// it rebuilds its state from the saved bundle instead.
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.onDestroy();
		}
		presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.label_driver_call_logs));
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// The presenter adds its state to the same bundle after the framework's own, and onCreate
		// hands that bundle back to onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}

	@Override
	public void setPresenter(OidriverCallLogsContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showErrorToast(int resultCode) {
	}

	@Override
	public void showErrorBox(int resultCode, String... args) {
	}

	@Override
	public void startProgress() {
		if (presenter != null)
			presenter.setProgressId(showProgress());
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		// Clears the stored progress id to -1 after hiding, matching the id stored by
		// startProgress.
		hideProgress(progressId, callback);
		if (presenter != null)
			presenter.setProgressId(-1);
	}

	@Override
	public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<OidriverCallLog> logs) {
		// With no logs the adapters are not updated, so they keep their previous items behind the
		// hidden list.
		if (logs == null || logs.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			if (sectionedAdapter != null)
				sectionedAdapter.setItems(sections);
			if (callLogsAdapter != null)
				callLogsAdapter.setItems(logs);
		}
		// Reached on both branches, so the refresh indicator stops after every update, empty or
		// not.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.onRefreshDone();
		}
	}
}
