/*
 * Shows the open groups the user can sign up to: one banner group from the server as the list
 * header, and below it the request-join groups sorted by reg_dt. Each onResume reloads both lists
 * in a fixed order: the banner group first, then the request-join groups, then a refresh of the
 * adapter on the UI thread. bannerGroup and mGroups hold the state that the fetch callbacks share
 * with the adapter. Tapping a sign button opens the agreement screen for a result. On RESULT_OK
 * that result is passed back to this screen's caller and this screen closes.
 */
package net.brabevel.oitalk.organization;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.board.base.CustomLayoutManager;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.intro.SplashScreenActivity;

/**
 * 오픈조직 서명화면
 */

public class SignOpenGroupActivity extends BasePermissionActivity implements View.OnClickListener {
	/**
	 * Request code that lets onActivityResult pick out the result of the agreement screen started
	 * by openAgreeScreen.
	 */
	private static final int REQUEST_AGREE = 30001;
	/**
	 * Orders groups by reg_dt as plain strings, ignoring case, and treats a null or empty reg_dt
	 * as "" so those groups sort first; for example "" sorts before "B1", and "ab" before "AC".
	 */
	private static final Comparator<Group> GROUP_REG_DATE_COMPARATOR = new Comparator<Group>() {
		@Override
		public int compare(Group o1, Group o2) {
			String r1 = !TextUtils.isEmpty(o1.reg_dt) ? o1.reg_dt : "";
			String r2 = !TextUtils.isEmpty(o2.reg_dt) ? o2.reg_dt : "";
			return r1.compareToIgnoreCase(r2);
		}
	};

	private Toolbar toolbar = null;         // toolbar
	private FrameLayout btnClose = null;    // 닫기버튼
	private TextView tvGroupName = null;

	private RecyclerView rvList = null;
	protected SignOpenGroupAdapter mAdapter = null;

	private String groupId = "";
	private String groupName = "";

	/**
	 * Set only by fetchBannerGroup and shown as the adapter header; addGroup keeps it out of
	 * mGroups.
	 */
	private Group bannerGroup = null;

	/**
	 * Request-join groups keyed by _id. Iterating the map gives no defined order, so getItems
	 * sorts a copy before it reaches the adapter.
	 */
	protected ConcurrentHashMap<String, Group> mGroups = new ConcurrentHashMap<>();
	/*
	 * 그룹정보를 처리한다.
	 */
	private void addGroup(Group group) {
		if (group == null) {
			return;
		}

		// Drops the banner group so it does not show both as the header and as a row.
		if (bannerGroup != null && bannerGroup._id.equals(group._id)) {
			return;
		}

		// Keyed by _id, so a repeated group replaces the earlier entry. mGroups is cleared on each
		// successful request-join load, so only the latest groups stay listed.
		mGroups.put(group._id, group);
	}
	/*
	 * 그룹정보를 처리한다.
	 */
	private void addGroups(final List<Group> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}

		for (Group group : groups) {
			addGroup(group);
		}
	}
	/**
	 * Passes the banner sync result on to the listener unchanged.
	 */
	private void loadBannerGroups(final Callbacks.Callback3 listener) {
		ApiClient api = ApiClient.getInstance();
		api.syncGroupsBanner(new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, @Nullable Object obj1, @Nullable Object obj2) {
				if (listener != null) {
					listener.onDone(resultCode, obj1, obj2);
				}
			}
		});
	}

	/**
	 * Passes on the result code and first object only; the sync's second object is dropped.
	 */
	private void loadRequestJoinGroups(final Callbacks.Callback2 listener) {
		ApiClient api = ApiClient.getInstance();
		api.syncGroupsRequestJoin(new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, @Nullable Object obj1, @Nullable Object obj2) {
				if (listener != null) {
					listener.onDone(resultCode, obj1);
				}
			}
		});
	}
	/*
	 * 서버에서 배너조직과 가입신청 조직들을 가져와 아답터에 반영한다.
	 */
	private void reloadGroups(final Callbacks.Callback0 listener) {
		// The banner is fetched first so that addGroup can already skip its _id when the
		// request-join groups arrive. The request-join fetch and the final listener run only when
		// mAdapter exists.
		fetchBannerGroup(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				if (mAdapter != null) {
					if (bannerGroup != null) {
						mAdapter.setHeader(bannerGroup);
					}

					fetchRequestJoinGroups(new Callbacks.Callback0() {
						@Override
						public void onDone() {
							if (mAdapter != null) {
								// setItems also updates the adapter's item count, which decides
								// whether the header's divider lines are shown.
								mAdapter.setItems(getItems());
							}

							if (listener != null) {
								listener.onDone();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void initActionBar() {
		hideActionBar();
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void onActionBarHomeButtonClicked() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_close) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_open_group_layout);

		readIntentExtras(getIntent());
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including the return from the agreement screen. runOnUiThread
		// makes the full refresh happen on the main thread, whatever thread the callback arrives
		// on.
		reloadGroups(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyAdapter();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK with data is passed on; a cancel or a null intent leaves this screen
		// open.
		if (requestCode == REQUEST_AGREE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Writes org_agree back as an explicit boolean, so the caller sees false when the
				// agreement screen left it unset.
				data.putExtra("org_agree", data.getBooleanExtra("org_agree", false));

				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	/*
	 * 인텐트에서 조직 정보를 읽는다.
	 */
	private void readIntentExtras(Intent intent) {
		// groupId is the key for the local DB lookups further down.
		groupId = getIntentStr(intent, "group_id");
		groupName = getIntentStr(intent, "group_name");
	}
	/*
	 * 조직들을 업데트한다.
	 */
	private void fetchRequestJoinGroups(final Callbacks.Callback0 listener) {
		loadRequestJoinGroups(new Callbacks.Callback2() {
			@Override
			public void onDone(int resultCode, @Nullable Object obj) {
				// On a non-zero result mGroups keeps its earlier contents, but the listener is
				// still called so the reload chain finishes.
				if (resultCode == 0) {
					List<Group> invites = (List<Group>)obj;
					// Cleared before adding, so groups the server no longer returns drop out of
					// the list.
					mGroups.clear();
					if (invites != null && !invites.isEmpty()) {
						addGroups(invites);
					}

					if (listener != null) {
						listener.onDone();
					}
				} else {
					if (listener != null) {
						listener.onDone();
					}
				}
			}
		});
	}
	/*
	 * 배너조직을 업데이트한다.
	 */
	private void fetchBannerGroup(final Callbacks.Callback0 listener) {
		loadBannerGroups(new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, @Nullable Object obj1, @Nullable Object obj2) {
				// On success the first returned group becomes the banner. An empty list keeps the
				// previous bannerGroup.
				if (resultCode == 0) {
					List<Group> groups = (List<Group>)obj1;
					if (groups.size() > 0) {
						bannerGroup = groups.get(0);
					}

					if (listener != null) {
						listener.onDone();
					}
				} else {
					if (listener != null) {
						listener.onDone();
					}
				}
			}
		});
	}
	/*
	 * 다음 화면으로 이동한다.
	 */
	private void openAgreeScreen(Group group) {
		// Hands the chosen group to the agreement screen: name, id, image, pattern and
		// description. The "is_" extras copy the request_join.member_info flags and the
		// "is_essential_" extras copy the request_join.essential_info flags.
		Intent intent = new Intent(this, BannerGroupAgreeActivity.class);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("group_id", group._id);
		intent.putExtra("image_url", group.photo.getThumbUrl());
		intent.putExtra("pattern_name", group.photo.getPatternName());

		intent.putExtra("is_email", group.request_join.member_info.email);
		intent.putExtra("is_name", group.request_join.member_info.name);
		intent.putExtra("is_mobi_phone", group.request_join.member_info.mobi_phone);
		intent.putExtra("is_address", group.request_join.member_info.home_addr);
		intent.putExtra("is_sex", group.request_join.member_info.sex);
		intent.putExtra("is_birthday", group.request_join.member_info.birthday);
		intent.putExtra("is_recommender", group.request_join.member_info.recommender);

		// 필수수집 행목들
		intent.putExtra("is_essential_email", group.request_join.essential_info.email);
		intent.putExtra("is_essential_name", group.request_join.essential_info.name);
		intent.putExtra("is_essential_mobi_phone", group.request_join.essential_info.mobi_phone);
		intent.putExtra("is_essential_home_addr", group.request_join.essential_info.home_addr);
		intent.putExtra("is_essential_sex", group.request_join.essential_info.sex);
		intent.putExtra("is_essential_birthday", group.request_join.essential_info.birthday);
		intent.putExtra("is_essential_recommender", group.request_join.essential_info.recommender);

		// 그룹설명
		intent.putExtra("group_exp", group.desc);
		// With CLEAR_TOP and SINGLE_TOP, an agreement screen already in the task is reused instead
		// of a second one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivityForResult(intent, REQUEST_AGREE);

	}
	/*
	 * 스플래시화면으로 이동한다.
	 */
	private void goToSplash() {
		// Goes to the splash screen, clearing anything above it in the task, and closes this
		// screen.
		Intent intent = new Intent(this, SplashScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}


	/**
	 * Copies a snapshot of the map's values into a new list and sorts it by reg_dt; with no groups
	 * it returns an empty list.
	 */
	private List<Group> getItems() {
		List<Group> out = new ArrayList<>();
		if (mGroups != null) {
			out.addAll(mGroups.values());

			sort(out);
		}
		return out;
	}
	/*
	 * 그룹들을 local DB로부터 가져온다.
	 */
	public Group loadFromLocalDB() {
		// Looks up the banner group stored locally for the groupId read from the intent.
		Group group = DBManager.getInstance().getBannerGroup(groupId);
		return group;
	}
	public List<Group> getRequestJoinFromLocalDB() {
		List<Group> out = DBManager.getInstance().getRequestJoinGroups(groupId);
		return out;
	}

	/*
	 * view들을 초기화한다.
	 */
	private void initView() {
		btnClose = (FrameLayout) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		tvGroupName = (TextView) findViewById(R.id.tv_group_name);

		rvList = (RecyclerView) findViewById(R.id.rv_list);
		CustomLayoutManager layoutManager = new CustomLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		rvList.setLayoutManager(layoutManager);

		// This height becomes the top gap above every row, through CustomRecyclerDecoration.
		int divierHeight = getResources().getDimensionPixelSize(R.dimen.common_list_divier);
		rvList.addItemDecoration(new CustomRecyclerDecoration(divierHeight));

		// A tap on a header or row sign button arrives here with its Group and opens the agreement
		// screen.
		mAdapter = new SignOpenGroupAdapter(this, new SignOpenGroupAdapter.OnClickListener() {
			@Override
			public void onClick(Group group) {
				if (group == null) {
					return;
				}
				openAgreeScreen(group);
			}
		});

		rvList.setAdapter(mAdapter);
	}
	protected void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyAdapter();
		}
	}
	/*
	 * 리사이클러뷰아이템들을 구역을 작성하는데 사용되는 클라스이다.
	 */
	public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
		/**
		 * dividerHeight sets the gap reserved above each row; the drawable is painted at its own
		 * intrinsic height, not at dividerHeight.
		 */
		private final int dividerHeight;
		private Drawable divider;

		public CustomRecyclerDecoration(int divierHeight) {
			this.dividerHeight = divierHeight;
			this.divider = ContextCompat.getDrawable(SignOpenGroupActivity.this, R.drawable.list_item_divider);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.top = this.dividerHeight;
		}

		@Override
		public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			// Runs after the children are drawn, so each divider paints over them. It spans the
			// padded width and starts just under the child's bottom margin.
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0 ; i < childCount ; i++)
			{
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}

	}
	/*
	 * 그룹리스트에 대한 정렬을 진행한다.
	 */
	private void sort(List<Group> groups) {
		// Sorts the list in place by GROUP_REG_DATE_COMPARATOR.
		Collections.sort(groups, GROUP_REG_DATE_COMPARATOR);
	}
}
