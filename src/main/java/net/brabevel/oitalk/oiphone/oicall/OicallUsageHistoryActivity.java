/*
 * Usage history screen that only connects its views and lifecycle to a presenter. onCreate builds
 * the presenter, then starts it from the intent on a fresh launch or restores it from the saved
 * bundle. onSaveInstanceState lets the presenter write its state, and onDestroy shuts it down. The
 * presenter holds the progress id between startProgress and stopProgress.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.oiphone.oicall.model.OicallUsageHistoryModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallUsageHistoryContract;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallUsageHistoryPresenter;

public class OicallUsageHistoryActivity
		extends BasePermissionActivityV2
		implements OicallUsageHistoryContract.View {
	
	private TextView emptyView;
	
	private RecyclerView list;
	
	private OicallUsageHistoryContract.Presenter presenter;
	
	private void initView() {
		emptyView = findViewById(R.id.tv_empty);
		list = findViewById(R.id.rv_list);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is active when the window and layout are
		// created.
		setTheme(R.style.DefaultTheme_OicallUsageHistory);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_oicall_usage_history);
		
		initView();

		setPresenter(
				new OicallUsageHistoryPresenter(
						this, new OicallUsageHistoryModel(this)
				)
		);
		
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The presenter is told to clean up before the reference is dropped; any later callback
		// then sees null and does nothing.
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
		
		// The title is reapplied on every resume.
		setTitle(getString(R.string.label_usage_history));
	}

	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void setPresenter(OicallUsageHistoryContract.Presenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void showErrorBox(int statusCode, String... extra) {
	
	}
	
	@Override
	public void showErrorToast(int statusCode) {
	
	}
	
	@Override
	public void startProgress() {
		if (presenter != null) {
			// Stores the id from showProgress in the presenter so the matching stopProgress can
			// hide that indicator.
			presenter.setProgressId(showProgress());
		}
	}
	
	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}
	
	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);
		
		if (presenter != null) {
			// -1 marks that no indicator is showing.
			presenter.setProgressId(-1);
		}
	}
	
	
	@Override
	public void updateUi() {
	
	}
}
