/*
 * Mileage screen showing a total, a list of mileage items and a history of usage logs, with
 * pull-to-refresh and a button that opens the exchange screen. onCreate builds a presenter over a
 * model and starts it from the intent or from saved state. The presenter answers through the
 * updateUi overloads and the progress methods. A pull calls presenter.refresh, and the full
 * updateUi stops the refresh indicator. A successful exchange restarts the presenter so the data
 * reloads.
 */
package net.brabevel.oitalk.settings.driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.settings.driver.adapter.MileageHistoryListAdapter;
import net.brabevel.oitalk.settings.driver.adapter.MileageListAdapter;
import net.brabevel.oitalk.settings.driver.model.MileageModel;
import net.brabevel.oitalk.settings.driver.model.data.MileageInfoItem;
import net.brabevel.oitalk.settings.driver.presenter.MileageContract;
import net.brabevel.oitalk.settings.driver.presenter.MileagePresenter;

public class MileageActivity extends BasePermissionActivityV2 implements
		MileageContract.View {

	private MileageContract.Presenter presenter;
	private TextView mileageView;
	private TextView sectionTitleView;
	private MileageListAdapter mileageAdapter;
	private MileageHistoryListAdapter historyAdapter;
	private RecyclerView historyList;
	private CustomSwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Stops the pull-to-refresh indicator; called at the end of the full updateUi.
	 */
	private void onRefreshDone() {
		if(this.swipeRefreshLayout != null) {
			this.swipeRefreshLayout
					.onRefreshDone();
		}
	}

	private void onRefresh() {
		if(this.presenter != null)
			this.presenter.refresh();
	}

	private void onRequestClicked(View v) {
		if(this.presenter != null)
			this.presenter.clickRequestMileage();

	}

	private static void onMileageItemClicked(int position) {

	}

	private static void onHistoryItemClicked(int position) {

	}

	/**
	 * Shared setup for both lists; layoutId is a drawable resource used as the divider,
	 * transparent for the mileage list and visible for the history list.
	 */
	private void setupList(@NonNull RecyclerView list,
	                       @NonNull BaseRecyclerViewAdapter adapter,
	                       int layoutId) {
		Context ctx = list.getContext();

		Drawable itemDecorator =
				ContextCompat.getDrawable(ctx,
						layoutId);

		RecyclerView.LayoutManager lm =
				new LinearLayoutManager(ctx,
						LinearLayoutManager.VERTICAL,
						false);
		lm.setItemPrefetchEnabled(true);
		list.setLayoutManager(lm);
		list.addItemDecoration(new DrawableDividerItemDecorator(itemDecorator));
		list.setAdapter(adapter);

		// The default animator is a SimpleItemAnimator; turning off change animations redraws
		// items updated in place without a cross-fade. This is skipped when no animator is set.
		if(list.getItemAnimator() != null)
			((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
	}

	private void initView() {
		this.swipeRefreshLayout = findViewById(R.id.v_swipe_refresh);
		this.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
		this.swipeRefreshLayout.setSwipeableChildren(R.id.v_scroll);

		this.mileageView = findViewById(R.id.tv_mileage);

		this.findViewById(R.id.btn_request).setOnClickListener(this::onRequestClicked);

		TextView descView = this.findViewById(R.id.tv_desc);

		StringBuilder sb = new StringBuilder();
		sb.append("＊ ").append(getString(R.string.msg_request_calculate_desc));
		descView.setText(sb.toString());

		this.mileageAdapter =
				new MileageListAdapter(this,
						MileageActivity::onMileageItemClicked);
		// Stable ids require each adapter's getItemId to return a fixed id per item.
		this.mileageAdapter.setHasStableIds(true);

		this.historyAdapter =
				new MileageHistoryListAdapter(this, MileageActivity::onHistoryItemClicked);
		this.historyAdapter.setHasStableIds(true);

		this.sectionTitleView = findViewById(R.id.tv_section1);

		this.historyList = findViewById(R.id.rv_histroy_list);
		RecyclerView mileageList = findViewById(R.id.rv_list);
		setupList(mileageList, this.mileageAdapter,
				R.drawable.list_item_divider_transparent);
		setupList(this.historyList, this.historyAdapter,
				R.drawable.list_item_divider);
	}

	@Override
	public void updateUi(String totalMileage, List<MileageInfoItem> mileage, List<UsageMileageLog> logs, int totalPoints) {
		if(this.mileageView != null)
			this.mileageView.setText(totalMileage);

		if(this.mileageAdapter != null)
			this.mileageAdapter.setItems(mileage);

		updateUi(logs, totalPoints);

		onRefreshDone();
	}

	@Override
	public void updateUi(List<UsageMileageLog> logs, int totalPoints) {
		// A null or empty log list hides both the section title and the history list; the
		// adapter's earlier items are not cleared, just hidden.
		if(logs == null || logs.isEmpty()) {
			this.sectionTitleView.setVisibility(View.GONE);
			this.historyList.setVisibility(View.GONE);
		} else {
			// The points count is turned into a string and inserted into the localized "recent
			// history" label.
			this.sectionTitleView.setText(String.format(
					getString(R.string.label_recent_history),
					totalPoints + ""));
			this.sectionTitleView.setVisibility(View.VISIBLE);
			this.historyList.setVisibility(View.VISIBLE);
			if (this.historyAdapter != null)
				this.historyAdapter.setItems(logs);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only exchange results are handled here; on RESULT_OK the presenter restarts with a null
		// intent to reload, and any other result leaves the screen as it is.
		if(requestCode == REQ_CODE_MILEAGE_EXCHANGE) {
			switch (resultCode) {
			case RESULT_OK:
				if(this.presenter != null)
					this.presenter.onStart(null);
				break;
			default:
				break;
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MileageTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage);

		initView();

		setPresenter(new MileagePresenter(this, new MileageModel(this)));

		// A fresh launch starts the presenter from the intent; a recreated activity restores its
		// saved state instead.
		if(savedInstanceState == null)
			this.presenter.onStart(getIntent());
		else
			this.presenter.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The presenter is torn down and cleared so later callbacks find it null.
		if(this.presenter != null)
			this.presenter.onDestroy();
		this.presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(getString(R.string.label_my_mileage));
	}

	@Override
	public void setPresenter(MileageContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void startProgress() {
		// The id from showProgress is kept by the presenter for the matching stopProgress call.
		if(this.presenter != null)
			this.presenter.setProgressId(showProgress());
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);

		// After hiding, -1 is stored so the presenter holds no active progress id.
		if(this.presenter != null)
			this.presenter.setProgressId(-1);
	}

	@Override
	public void showErrorToast(int errCode) {

	}

	@Override
	public void showErrorBox(int errCode, String... messages) {

	}

	@Override
	public void startRequestMileageActivity() {
		// Opens the exchange screen for a result, which returns through onActivityResult under
		// REQ_CODE_MILEAGE_EXCHANGE; the flags reuse an existing exchange screen instead of
		// stacking another.
		Intent i = new Intent(this,
				MileageExchangeActivity.class);

		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQ_CODE_MILEAGE_EXCHANGE);
	}
}
