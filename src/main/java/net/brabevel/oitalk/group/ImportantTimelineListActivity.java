/*
 * Shows important timeline posts using a presenter, with the same lifecycle as the notice list.
 * onCreate wires the adapter, then starts or restores the presenter. A row tap opens timeline
 * detail directly through the base class instead of the presenter, while "more" goes to the
 * presenter. Returning RESULT_OK from detail reloads the list. The presenter is nulled in
 * onDestroy, so callbacks check it first.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.adapter.ImportantTimelineListAdapter;
import net.brabevel.oitalk.group.adapter.OnImportantArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.ImportantTimelineListModel;
import net.brabevel.oitalk.group.presenter.ImportantTimelineListContract;
import net.brabevel.oitalk.group.presenter.ImportantTimelineListPresenter;

/**
 * 타임라인 중요 게시물 리스트
 */
public class ImportantTimelineListActivity extends ImportantArticleListActivity
		implements ImportantTimelineListContract.View {
	private ImportantTimelineListAdapter adapter;
	private ImportantTimelineListContract.Presenter presenter;

	@Override
	public boolean isEndless() {
		// Returning true lets the base end-of-list callback pass its isEndless check.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_ARTICLE_DETAIL: {
				// Only RESULT_OK from the detail screen triggers a reload.
				if (resultCode == Activity.RESULT_OK) {
					if (presenter != null) {
						presenter.onRefresh();
					}
				}
			}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ImportantTimelineListAdapter(this, new OnImportantArticleRecyclerItemClickListener() {
			@Override
			public void onClickMore(int position) {
				Timeline item = adapter.getItem(position);
				// Clicks at positions with no item are ignored.
				if (item == null) {
					return;
				}
				if (presenter != null) {
					presenter.clickMore(item);
				}
			}

			@Override
			public void onItemClicked(int position) {
				Timeline item = adapter.getItem(position);
				if (item == null) {
					return;
				}
				// Uses the base mapping, where "timeline" selects TimelineArticleDetailActivity,
				// with the item's _id as board_id.
				startArticleDetailActivity(item.group_id, "timeline", item._id);
			}
		});
		setAdapter(adapter);

		// The presenter is set before the next lines use it without a null check.
		setPresenter(new ImportantTimelineListPresenter(this, new ImportantTimelineListModel(this)));
		// A fresh launch reads the intent; recreation restores the bundle written in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			// The presenter is shut down before the base class tears down the refresh layout.
			presenter.onDestroy();
		}

		presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onRefresh() {
		if (presenter != null) {
			presenter.onRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title is reapplied on every resume.
		setTitle(getString(R.string.label_important_timeline));
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}

	@Override
	public void setPresenter(ImportantTimelineListContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showErrorBox(int errorCode, String... messages) {
		switch (errorCode) {
			// Only code -8 produces a message box; other codes are ignored.
			case -8:
				showMessageBox(getString(R.string.fail_write_permission));
				break;
		}
	}

	@Override
	public void showErrorToast(int errorCode) {
	}

	@Override
	public void showMenuList(List<LBItem> list, String group_id) {
		ListBox.Builder builder = (ListBox.Builder) ListBox.with(this, list)
				.setTitle(getString(R.string.choice_works))
				.setOnItemClickListener((which, data) -> {
					dispatchMenuItemClick(group_id, which, data);
				});
		builder.show();
	}

	private void dispatchMenuItemClick(String group_id, int which, Object data) {
		if (presenter != null) {
			// Menu item data must be a MENU_ID for this cast to succeed.
			presenter.clickMenuItem(group_id, (MENU_ID) data);
		}
	}

	@Override
	public void startProgress() {
		if (presenter != null) {
			// The progress id is stored in the presenter so the same indicator can be hidden
			// later.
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
			// -1 clears the stored id after hiding.
			presenter.setProgressId(-1);
		}
	}

	@Override
	public void updateUi(List<Timeline> list, Group groups, String board_order) {
		if (adapter != null) {
			adapter.setItems(list, groups, board_order);
		}
		// Stops the refresh spinner and any pending endless load, even when the adapter is null.
		onRefreshDone();
	}
}
