/*
 * Base screen for lists of important articles. onCreate applies the theme before super and
 * inflates the layout, then initView wires pull-to-refresh and the recycler view. Subclasses
 * attach their adapter through setAdapter, load data in onRefresh and report through isEndless
 * whether end-of-list loading applies. A pull gesture resets endless-scroll state before asking
 * the subclass to reload, and onResume also resets it. When data arrives, subclasses call
 * onRefreshDone, which ends the spinner and any pending endless load. startArticleDetailActivity
 * maps an article type string to its detail screen and opens it for a result.
 */
package net.brabevel.oitalk.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.customview.recyclerview.CustomRecyclerView;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;

/**
 * 게시기능 중 중요 게시물 불러오기하는 베이스 액티비티
 */
public abstract class ImportantArticleListActivity extends BasePermissionActivityV2 implements ArticleType {
	private CustomSwipeRefreshLayout swipeRefreshLayout; // 당겨서 새로고침 대상
	private CustomRecyclerView recyclerView;

	/**
	 * 초기화
	 */
	private void initView() {

		// 당겨서 새로고침 초기화
		swipeRefreshLayout = findViewById(R.id.v_swipe_refresh);
		// A pull goes through refreshList so endless-scroll state is reset before the subclass
		// reloads.
		swipeRefreshLayout.setOnRefreshListener(() -> refreshList());
		swipeRefreshLayout.setSwipeableChildren(R.id.rv_list);

		recyclerView = findViewById(R.id.rv_list);
		Drawable divider = ContextCompat.getDrawable(this, R.drawable.important_article_list_divider);

		recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, 1000));
		recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
		// Remove blinking effect on list refresh
		if (recyclerView.getItemAnimator() != null) {
			((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		}
		// Nested scrolling is turned off for the list inside the swipe-refresh container.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
			@Override
			public void onLoading() {
				// Ignores end-of-list callbacks when the view is gone, a load is already in
				// progress, or the subclass disables endless loading.
				if (recyclerView == null || recyclerView.isLoading() || !isEndless()) {
					return;
				}

				recyclerView.onEndlessLoadingCompleted();
			}

			@Override
			public void onScrollStateChange(int newState) {
			}
		});
	}

	/**
	 * 중요 게시물을 더 요청하는지 여부
	 */
	public abstract boolean isEndless();

	/**
	 * 엔드리스 스크롤 새로고침
	 */
	private void initEndlessScroll() {
		// Null-safe because this runs from onResume and from pull-to-refresh.
		if (recyclerView == null) {
			return;
		}

		recyclerView.initEndlessRecyclerOnScroll();
	}

	/**
	 * 중요 게시물 불러오기 중이면 불러오기 취소
	 */
	private void stopEndlessLoading() {
		if (recyclerView == null) {
			return;
		}

		// Only a pending load is completed; an idle list is left untouched.
		if (recyclerView.isLoading()) {
			recyclerView.onEndlessLoadingCompleted();
		}
	}

	/**
	 * 리스트 새로 고침
	 */
	private void refreshList() {
		// Reset paging first, then request fresh data, so the new first page starts a clean
		// endless-scroll cycle.
		initEndlessScroll();
		onRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for the window and
		// inflated views to use it.
		setTheme(R.style.ImportantArticleTheme);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_important_article_list);

		// initView runs after setContentView because its findViewById calls need the inflated
		// layout.
		initView();
	}

	/**
	 * 중요 게시물 목록 새로 고침
	 */
	public abstract void onRefresh();

	@Override
	protected void onDestroy() {
		// 당겨서 새로고침 객체 제거
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.uninit();
		}

		// Nulling the field makes a late onRefreshDone after destruction return early.
		swipeRefreshLayout = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 중요 게시물 목록 새로 고침 완료
	 */
	public void onRefreshDone() {
		// After onDestroy this returns early, so results arriving late neither touch the released
		// layout nor stop endless loading.
		if (swipeRefreshLayout == null) {
			return;
		}
		swipeRefreshLayout.onRefreshDone();
		stopEndlessLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();

		initEndlessScroll();
	}

	/**
	 * 어댑터 설정
	 */
	public void setAdapter(BaseRecyclerViewAdapter adapter) {
		// Adapters passed before initView are dropped; subclasses call this only after
		// super.onCreate.
		if (recyclerView == null) {
			return;
		}
		if (adapter != null) {
			// Stable ids are enabled before the adapter is attached, because RecyclerView.Adapter
			// rejects that change once observers are registered.
			adapter.setHasStableIds(true);
		}
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 중요 게시물 게시글 조회
	 */
	public void startArticleDetailActivity(String group_id, String type, String article_id) {
		Class<?> clazz = null;

		// type must be non-null, since switching on a null String throws; unknown types leave
		// clazz null and nothing starts.
		switch (type) {
			case "notice":
				clazz = NoticeArticleDetailActivity.class;
				break;

			case "schedule":
				clazz = ScheduleArticleDetailActivity.class;
				break;
			case "timeline":
				clazz = TimelineArticleDetailActivity.class;
				break;
		}

		if (clazz == null) {
			return;
		}

		Intent intent = new Intent(this, clazz);
		intent.putExtra("group_id", group_id);
		// The article id is passed under the "board_id" key the detail screens read.
		intent.putExtra("board_id", article_id);
		// CLEAR_TOP with SINGLE_TOP brings an existing detail instance forward instead of stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
	}
}
