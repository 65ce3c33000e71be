/*
 * Shows the user's polls in a vertical list with pull-to-refresh, and hands loading and item
 * clicks to a presenter created in onCreate. Three things ask the presenter to refresh: the swipe
 * gesture, one broadcast action and returning to the foreground. The presenter sends results back
 * through updateUi, which fills the adapter, shows or hides the empty view and ends the refresh
 * spinner. The views are built before the presenter is set and started, so the view fields are
 * ready by the time it can call back. onDestroy nulls the presenter, which is why each callback
 * checks it first.
 */
package net.brabevel.oitalk.chat.poll;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.poll.data.PollListModel;
import net.brabevel.oitalk.chat.poll.presenter.PollListContract;
import net.brabevel.oitalk.chat.poll.presenter.PollListPresenter;
import net.brabevel.oitalk.customview.CustomSwipeRefreshLayout;

@SuppressWarnings("unused")
public class PollListActivity extends BasePermissionActivityV2 implements PollListContract.View {

	private PollListContract.Presenter presenter;
	private CustomSwipeRefreshLayout swipeRefreshLayout;
	private View emptyView;
	private RecyclerView recyclerView;
	private PollListAdapter adapter;
	
	private void initView() {
		swipeRefreshLayout = findViewById(R.id.v_swipe_refresh_layout);
		// Pulling down only asks the presenter to reload; the spinner keeps running until updateUi
		// calls onRefreshDone.
		swipeRefreshLayout.setOnRefreshListener(this::refreshPolls);
		
		// Both the empty view and the list are passed because only one of them is visible at a
		// time, depending on whether polls exist.
		swipeRefreshLayout.setSwipeableChildren(R.id.v_empty_view, R.id.rv_list);
		
		emptyView = findViewById(R.id.v_empty_view);
		TextView tvEmptyMsg = (TextView)emptyView.findViewById(R.id.tv_msg);
		tvEmptyMsg.setText(R.string.msg_no_voting_in_progress);
		
		recyclerView = (RecyclerView)findViewById(R.id.rv_list);
		// Clicks arrive as adapter positions and are turned back into a Poll in onItemClick.
		adapter = new PollListAdapter(this, this::onItemClick);
		// Stable ids come from PollListAdapter.getItemId, which uses each poll's own id.
		adapter.setHasStableIds(true);
		setupList(recyclerView, adapter);
	}

	private void onRefreshDone() {
		if (swipeRefreshLayout == null)
			return;
			
		swipeRefreshLayout.onRefreshDone();
	}
	
	/**
	 * The cast relies on the RecyclerView's default item animator, which is a SimpleItemAnimator.
	 * Turning off change animations stops rows from cross-fading when an item is updated in place.
	 */
	private void setupList(@NonNull RecyclerView listView, @NonNull BaseRecyclerViewAdapter listAdapter) {
		Drawable divider = ContextCompat.getDrawable(listView.getContext(), R.drawable.list_item_divider);
		LinearLayoutManager layoutManager = new LinearLayoutManager(listView.getContext(), LinearLayoutManager.VERTICAL, false);
		layoutManager.setItemPrefetchEnabled(true);
		listView.setLayoutManager(layoutManager);
		listView.addItemDecoration(new DrawableDividerItemDecorator(divider));
		listView.setAdapter(listAdapter);
		((SimpleItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);
	}
	
	private void refreshPolls() {
		if (presenter != null)
			presenter.refresh();
	}
	
	/**
	 * The position comes from the adapter's click listener; the presenter decides what to open for
	 * that poll.
	 */
	private void onItemClick(int position) {
		if (presenter == null)
			return;
		Poll poll = adapter.getItem(position);
		presenter.clickItem(poll);
	}
	
	/**
	 * This is the only action registered here; onReceive turns it into a list refresh.
	 */
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.brabevel.oitalk.add_noti_talk");
		return intentFilter;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so it applies when the window is created.
		setTheme(R.style.PollListTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poll_list);

		initView();

		setPresenter(new PollListPresenter(this, new PollListModel(this)));
		// On a fresh launch the presenter reads the starting intent; after recreation it restores
		// what it wrote into the bundle in onSaveInstanceState.
		if (savedInstanceState == null)
			presenter.onStart(getIntent());
		else
			presenter.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (presenter != null)
			presenter.onDestroy();
		// After this, broadcasts, foreground returns and progress calls that arrive late all
		// return early.
		presenter = null;
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onReceive(Intent intent) {
		switch (intent.getAction()) {
		case "net.brabevel.oitalk.add_noti_talk":
			if (presenter == null)
				break;
			presenter.refresh();
			break;
		default:
			// Any other action goes to the base class handling.
			super.onReceive(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The title is set again on every resume, with an empty second argument.
		setTitle(getString(R.string.label_vote_list), "");
	}

	@Override
	public void onReturnedToForeground() {
		if (presenter == null)
			return;
		
		presenter.refresh();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (presenter != null)
			presenter.onSaveInstanceState(outState);
	}

	@Override
	public void setPresenter(PollListContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showErrorBox(int titleResID, String... msgs) {

	}

	@Override
	public void showErrorToast(int stringID) {

	}

	@Override
	public void startPollDetailActivity(String organId, String owner, String msgId, String msgidx) {
		Intent intent = new Intent(this, PollDetailActivity.class);
		intent.putExtra("group_id", organId);
		intent.putExtra("room_id", owner);
		intent.putExtra("chat_id", msgId);
		intent.putExtra("poll_id", msgidx);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startProgress() {
		if (presenter == null)
			return;
		
		// The presenter keeps the returned id so it can pass it back to stopProgress later.
		presenter.setProgressId(showProgress("", false, false));
	}

	@Override
	public void stopProgress(int progressID) {
		stopProgress(progressID, null);
	}

	@Override
	public void stopProgress(int progressID, Callbacks.Callback0 callback) {
		hideProgress(progressID, callback);
		// -1 tells the presenter that no progress indicator is showing.
		if (presenter != null)
			presenter.setProgressId(-1);
	}

	@Override
	public void updateUi(List<Poll> polls) {
		if (adapter != null)
			adapter.setItems(polls);
		
		if (emptyView != null) {
			// The empty view shows when polls is null or empty; a list with one poll hides it.
			int visibility = polls != null && polls.isEmpty() == false ? View.GONE : View.VISIBLE;
			emptyView.setVisibility(visibility);
		}
		
		// The spinner is stopped whether or not any polls came back.
		onRefreshDone();
	}

}
