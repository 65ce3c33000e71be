/*
 * Shows a group's members, or one department's members, in a searchable and sortable list built
 * from the local database, and lets the user open a profile or place an Oicall from a row. Loading
 * runs on background threads: loadGroupUsersCursor fills groupUserMap from a cursor capped at 1000
 * rows, and ReloadCallback and ReloadUiUpdate then update counts and labels on the UI thread.
 * Typing in the search box posts a delayed search through the host activity's handler.
 * searchGroupUsersAsync, MoreUsersCallback and loadMoreUsers then fill departmentUserMap in
 * batches from moreCursor, and MoreUsersDoneCallback and MoreUsersUiUpdate refresh the label. On
 * the first resume the local list is shown first, then departments and then users are synced with
 * the server, and the list is reloaded when new users arrive. Phone state callbacks hand the call
 * result back to the host activity in Oicall mode 1.
 */
package net.brabevel.oitalk.group.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.customview.DividerItemDecoration;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.board.CustomRecyclerView;
import net.brabevel.oitalk.group.board.OnSearchListener;
import net.brabevel.oitalk.oiphone.OicallWatingForConnectionActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class GroupUserListFragment extends BaseFragment implements TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener,
		AbsListView.OnScrollListener, ViewTreeObserver.OnScrollChangedListener, OnSearchListener {

	/**
	 * Cap on the rows read into the main list. When the member total exceeds it,
	 * getSortedGroupUsers appends a search footer so the remaining members can be reached through
	 * search.
	 */
	public static final int GROUP_USER_LIMIT_NUM = 1000;
	/**
	 * Batch size for search results: each loadMoreUsers pass adds at most this many users before
	 * the list offers a "more" footer.
	 */
	public static final int GROUP_USER_MORE_LIMIT_NUM = 1000;

	/**
	 * These values match the item indices of the sort dialog (0 name, 1 registration), which
	 * onClick maps directly.
	 */
	public static final int SORT_NAME = 0;
	public static final int SORT_REGIST = 1;

	// UI Elements
	private TextView labelView = null;
	private TextView countView = null;
	private LinearLayout sortContainer = null;
	private TextView sortTypeView = null;
	private EditText searchEdit = null;
	private FrameLayout searchDeleteButton = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	CustomRecyclerView listView = null;
	private View emptyView;
	private GroupUserListAdapter adapter = null;

	private FrameLayout emptyContainer = null;

	// Data
	String groupId = "";
	private String groupName = "";
	String departmentId = "";
	private boolean oiCallExtra = false;
	private Group group = null; //그룹 정보
	/**
	 * Set from the arguments and replaced by the server value in onResume during Oicall mode; it
	 * decides which branch onOiCallRequested takes.
	 */
	private int remainingTime = 0; // 잔여시간
	private String selectedPhoneNumber = "";

	/**
	 * Main list keyed by group user _id, so a row that is read again replaces its entry instead of
	 * being duplicated. It is a concurrent map because background loaders write it while the UI
	 * thread reads it.
	 */
	private Map<String, GroupUser> groupUserMap = new ConcurrentHashMap<>();
	/**
	 * Search results, also keyed by _id; cleared at the start of each search and filled in batches
	 * from moreCursor.
	 */
	private Map<String, GroupUser> departmentUserMap = new ConcurrentHashMap<>();
	private Map<String, String> departmentNames = new ConcurrentHashMap<>();

	/**
	 * Stays open after a load and is closed before the next one. A null value in onResume means
	 * nothing has been loaded yet, which selects the first-load path.
	 */
	private Cursor groupUserCursor = null;
	/**
	 * Cursor of the current search. Its row count is shown as the search total and is compared
	 * with the loaded users to decide whether the "more" footer appears.
	 */
	Cursor moreCursor = null;
	private int pendingCount = 0;
	int totalMemberCount = 0;
	private int sortType = SORT_NAME;
	private String searchText = "";
	private boolean showProgressOnResume = false;
	private boolean hideNotInstalled = false; // 미설치 사용자 보여줄지 숨길지
	private boolean enterMain = false;

	/**
	 * Read from the database in onCreate. Mode 0 goes through the waiting screen or hands the
	 * number back to the host activity; mode 1 requests the call through the server.
	 */
	private int oicallMode = 0;
	private String receiverPhoneNumber = "";
	/**
	 * Set on off-hook in mode 1 and consumed by onCallStateIdle, which then puts the number and
	 * transaction id into the host activity's result.
	 */
	private boolean pendingOicallReturn = false;

	private String tranId = "";
	private List<String> oicallPhoneNumbers = new ArrayList<>();

	/**
	 * Reused for every mode 1 request; startOiCall overwrites its name and E.164 number each time.
	 */
	Receiver receiver = new Receiver();

	private View searchLayout = null;
	private RelativeLayout sectionBar = null;

	/**
	 * Taken from the host activity in setActivity. While it is null, typing in the search box
	 * starts no search and does not reset the list.
	 */
	private Handler handler = null;
	/**
	 * Posted by the text watcher after a pause in typing. It reads searchText when it runs, so
	 * only the latest text is searched, and it turns pull to refresh off for the duration of the
	 * search.
	 */
	private Runnable searchRunnable = new Runnable() {
		public void run() {
			setSwipeRefreshEnabled(false);
			doSearch(searchText, new Callbacks.Callback0() {
				@Override
				public void onDone() {}
			});
		}
	};

	/**
	 * True only when the group's UI settings ask to hide mobile numbers; a missing group or
	 * missing settings count as false. The result picks the search hint and is passed as the last
	 * flag of the search query.
	 */
	private boolean isHideMobiPhone() {
		if (group != null && group.ui != null) {
			if (group.ui.hide_mobi_phone) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same fallback as isHideMobiPhone. Reloads, searches and member counts all consult
	 * it to decide whether not-installed users are left out.
	 */
	public boolean isHideNotInstallUser() {
		if (group != null && group.ui != null) {
			if (group.ui.hide_not_install_user) {
				return true;
			}
		}

		return false;
	}

	public boolean isOiCall() {
		return oiCallExtra;
	}

	public GroupUserListFragment() {
		// Required empty public constructor
	}

	public Group getGroup() {
		return group;
	}

	public boolean isRefreshing() {
		return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_groupuser_list;
	}

	@Override
	public View loadView(View view) {
		labelView = (TextView)view.findViewById(R.id.tv_label);
		countView = (TextView)view.findViewById(R.id.tv_num);
		sortContainer = (LinearLayout)view.findViewById(R.id.v_sort_container);
		sortTypeView = (TextView)view.findViewById(R.id.tv_sort_type);
		sortContainer.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh asks the server only for changes since the last stored sync
				// time. An empty time makes syncGroupUsers request a full sync instead.
				final String lastSyncUserDt = DBManager.getInstance().getGroupUserSyncDt(groupId);

				syncGroupUsers(groupId, 0, 0, lastSyncUserDt, new Callbacks.Callback2() {
					@Override
					public void onDone(int result, Object data) {
						// The list is reloaded only when the server returned at least one user,
						// and the reload's UI step stops the indicator. Otherwise the indicator is
						// stopped here on the UI thread, since this callback is not guaranteed to
						// run there.
						boolean doWork = false;
						if (result == 0) {
							if (data != null && ((Api.GroupUsers.Data) data).group_users.size() > 0) {
								doWork = true;
							}
						}
						if (doWork) {
							reloadGroupUsers(groupId, departmentId, -1, null);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									swipeRefreshDone();
								}
							});
						}
					}
				});
			}
		});

		emptyContainer = (FrameLayout)view.findViewById(R.id.v_empty_container);

		emptyView = view.findViewById(R.id.v_empty);
		if( emptyView != null ) {
			TextView tv1 = (TextView) emptyView.findViewById(R.id.tv_msg);
			if( tv1 != null ) {
				tv1.setText(R.string.msg_empty_search_group_user);
			}
		}

		listView = (CustomRecyclerView)view.findViewById(R.id.rv_list);
		adapter = new GroupUserListAdapter(getLifecycleActivity(), this, null, mGlideRequestManager, new OnUserItemClickListener() {
			@Override
			public void oiCallBtn(GroupUser user) {
				// The chosen number is stored before onOiCallRequested checks the remaining time.
				selectedPhoneNumber = user.getPhoneNumber();

				onOiCallRequested(user);
			}

			@Override
			public void showProfile(GroupUser user) {
				openUserProfile(user,true);
			}

			@Override
			public void checkUserPhonenumber(GroupUser user) {

			}

			@Override
			public void onClickMore() {
				// 더보기 클릭
				loadMoreUsers(moreCursor, new Callbacks.Callback0() {
					@Override
					public void onDone() {
						getLifecycleActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setMemberLabel(getString(R.string.search), moreCursor != null ? moreCursor.getCount() : 0);
								setSortVisible(false);
								notifyAdapter();
							}
						});
					}
				});
			}

			@Override
			public void onClickSearch() {
				// The adapter's search footer behaves like tapping the search box: it gives the
				// box focus and shows the keypad.
				onClick(searchEdit);
			}
		});

		listView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
		listView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), R.drawable.list_item_divider, getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onScrollStateChange(int newState) {

			}
		});

		// This lets onScrollChanged allow pull to refresh only while the empty view is scrolled to
		// its top.
		if (emptyView != null) {
			emptyView.getViewTreeObserver().addOnScrollChangedListener(this);
		}

		searchLayout = view.findViewById(R.id.ll_search_layout);
		sectionBar = (RelativeLayout)view.findViewById(R.id.v_sectionbar);

		initSearchLayout(searchLayout);

		// The empty container starts hidden; ReloadUiUpdate shows it once a reload finds zero
		// members.
		setEmptyVisible(false);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			groupId = args.getString("group_id", "");
			groupName = args.getString("group_name", "");
			// Defaults to null when absent. ReloadUiUpdate treats both null and empty as the whole
			// group.
			departmentId = args.getString("department_id", null);
			oiCallExtra = args.getBoolean("oicall_extra");
			remainingTime = args.getInt("total_time", 0);
			enterMain = args.getBoolean("enter_main");
		}

		oicallMode = DBManager.getInstance().getOicallMode();

		group = GroupDB.getInstance().get(groupId);
		// Captured once here from the stored group record.
		hideNotInstalled = group != null && group.ui != null && group.ui.hide_not_install_user;
		// For the whole group with not-installed users hidden, the count comes from installed
		// users in the database. Otherwise the caller's total_member_count is used, and without
		// arguments the count stays 0 until the first reload.
		if (hideNotInstalled && departmentId == null) {
			this.totalMemberCount = GroupUserDB.getInstance().getInstGroupUserCount(this.groupId);
		} else {
			if (args == null) {
				return;
			}
			this.totalMemberCount = args.getInt("total_member_count", 0);
		}
	}

	@Override
	public void onDestroyView() {
		// Removal goes through the window's decor view observer, and only while that observer is
		// alive, because a dead ViewTreeObserver throws IllegalStateException on removal.
		if (emptyView != null && getActivity() != null) {
			ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
			if (observer.isAlive()) observer.removeOnScrollChangedListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still waiting on the shared handler is dropped so it cannot run after the
		// fragment is gone. Both maps are then emptied and both cursors closed.
		if( handler != null && searchRunnable != null ) {
			handler.removeCallbacks(searchRunnable);
		}
		searchText = "";
		clearData();
		if( departmentNames != null ) departmentNames.clear();
		closeGroupUserCursor();
		closeMoreCursor();
	}

	@Override
	public void onResume() {
		super.onResume();

		// With mobile numbers hidden, the hint offers name search only.
		setSearchHintSafe(getString(isHideMobiPhone() ? R.string.label_name : R.string.search_hint_name_and_phone));

		// First load: the local data is shown at once, then departments are synced, then users
		// changed since the last sync, in that order. When new users arrive, the list is reloaded,
		// the server total is adopted and an update_chart broadcast is sent.
		if( groupUserCursor == null ) {
			setMemberLabel(getString(R.string.label_group_member), totalMemberCount);
			final int progressId = showProgressOnResume ? showProgress() : -1;
			reloadGroupUsers(groupId, departmentId, progressId, new Callbacks.Callback0() {
				@Override
				public void onDone() {
					// The sync time is read after the local reload and before either network call
					// starts.
					final String lastSyncUserDt = DBManager.getInstance().getGroupUserSyncDt(groupId);
					syncDepartmentList(groupId, new Callbacks.Callback1() {
						@Override
						public void onDone(int result) {
							// 유저 정보 싱크
							syncGroupUsers(groupId, 0, 0, lastSyncUserDt, new Callbacks.Callback2() {
								@Override
								public void onDone(int result, Object data) {
									if (result == 0) {
										boolean doWork = false;
										Api.GroupUsers.Data nd = null;
										if (data != null) {
											nd = (Api.GroupUsers.Data) data;
										}

										if (nd != null && nd.group_users.size() > 0) {
											doWork = true;
										}

										if (doWork) {
											totalMemberCount = nd.total_count;
											reloadGroupUsers(groupId, departmentId, -1, null);
											Intent intent = new Intent("net.brabevel.oitalk.update_chart");
											getLifecycleActivity().sendBroadcast(intent);
										}
									}
								}
							});
						}

					});
				}
			});
		} else {
			// When returning to the screen, only the current user's own entry is refreshed, and
			// only if it is already listed, so an unlisted self is not added. The full list is
			// reapplied only when no search is active, so search results stay in place.
			Account me = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
			if( me != null ) {
				if(groupUserMap.containsKey(me._id)){
					((Map) groupUserMap).put(me._id, me);
				}
				if (getAdapter() != null && TextUtils.isEmpty(searchText)) {
					getAdapter().setItems(getSortedGroupUsers());
				}
				notifyAdapter();
			}
		}

		// In Oicall mode the group info is fetched on every resume. A disabled user sees a message
		// and the activity finishes on dismiss; otherwise the server's remaining seconds replace
		// the value from the arguments.
		if (isOiCall()) {
			syncGroupInfo(groupId, new Callbacks.Callback2() {
				@Override
				public void onDone(int result, Object data) {
					if (result == 0 && data != null) {
						Api.GetGroupInfo.Data info = (Api.GetGroupInfo.Data) data;
						if (!info.group_user.oicall.enabled) {
							runOnUiThread(new Runnable() {
								public void run() {
									String msg = String.format(getString(R.string.label_oicall_user_disable), info.group.name);

									MessageBox.with(getContext())
											.setButtonType(BaseDialog.BTNType.OK)
											.setMessage(msg)
											.setOnDismissListener(which -> {	if( getLifecycleActivity() != null ) getLifecycleActivity().finish(); })
											.show();
								}
							});
						} else {
							// 남은 시간 얻어야 함
							runOnUiThread(new Runnable() {
								public void run() {
									remainingTime = info.group_user.oicall.remaining_sec;
								}
							});
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);

		// The host's handler drives the search delay. Only GroupUserListActivity also gets a
		// progress dialog during the first load.
		if( activity instanceof GroupUserListActivity) {
			GroupUserListActivity glActivity = (GroupUserListActivity)activity;
			this.handler = glActivity.mHandler;

			showProgressOnResume = true;
		} else if( activity instanceof OrganizationChartActivity) {
			OrganizationChartActivity ocActivity = (OrganizationChartActivity)activity;
			this.handler = ocActivity.mHandler;
		}
	}

	final void setMemberLabel( String title, int total ) {
		if( labelView != null ) {
			labelView.setText(title);
		}
		setCountText(total);
	}

	/**
	 * A zero or negative total hides the count view and leaves its previous text in place.
	 */
	private void setCountText( int total ) {
		if( countView != null ) {
			if( total > 0 ) countView.setText(Integer.toString(total));
			countView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 넘어온 개수를 표시한다.
	 * @param total
	 */
	public void setTotalMemberCount( int total ) {
		// This value holds only until the reload's UI step recomputes the count from the database.
		totalMemberCount = total;

		reloadGroupUsers(groupId, departmentId, -1, null);
	}

	/**
	 * The empty state and the list controls are shown exclusively: showing the empty container
	 * hides the search box and the section bar, and hiding it shows them again.
	 */
	final void setEmptyVisible( boolean visible ) {
		if( emptyContainer != null ) {
			emptyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		if( searchLayout != null ) {
			searchLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		if( sectionBar != null ) {
			sectionBar.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	final void setSortVisible( boolean visible ) {
		if( sortContainer != null ) {
			sortContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setSearchText(String text) {
		if( searchEdit != null ) searchEdit.setText(text);
	}

	private void setSearchDeleteVisible( boolean visible ) {
		if( searchDeleteButton != null ) searchDeleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setSearchHint(String hint) {
		if( searchEdit != null ) searchEdit.setHint(hint);
	}

	private void setSearchHintSafe(String hint) {
		if (searchEdit == null)
			return;

		searchEdit.setHint(hint);
	}


	private static void ignoreSortChoice(int which) {

	}

	/**
	 * Only the clicked index reaches the callback; the item data is not passed on.
	 */
	private static void notifyCallback(Callbacks.Callback1 callback, int which, Object data) {
		if (callback != null) {
			callback.onDone(which);
		}
	}

	private void showSortDialog(final Callbacks.Callback1 callback) {
		String[] items = getResources().getStringArray(R.array.label_sort_option);

		List<LBItem> lbItems = new ArrayList<LBItem>();
		LBItem item = null;
		for (int i = 0; i < items.length; i++) {
			// Each item's data is its position, which onClick maps to SORT_NAME or SORT_REGIST.
			item = new LBItem(items[i], i);
			lbItems.add(item);
		}

		ListBox.with(getContext(), lbItems)
				.setTitle(getString(R.string.label_sort)).setChoiceMode(BaseDialog.CHOICE_MODE_NONE).setOnItemClickListener((which, data) -> {
				notifyCallback(callback, which, data);
				})
				.setOnClickListener((which) -> {	ignoreSortChoice(which); })
				.show();
	}

	private void initSearchLayout(View view) {
		if( view == null ) return;

		View view_div = view.findViewById(R.id.v_top_div);
		if( view_div != null ) {
			view_div.setVisibility(View.VISIBLE);
		}

		searchEdit = (EditText)view.findViewById(R.id.et_search);
		searchDeleteButton = (FrameLayout)view.findViewById(R.id.btn_search_delete);
		searchDeleteButton.setOnClickListener(this);

		setSearchHint(getString(R.string.label_name));

		// The text is cleared before the watcher is attached, so this neither starts a search nor
		// resets the list.
		setSearchText("");

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit cancels the pending search, and non-empty text schedules it again 500
				// ms later, so a quick burst of typing runs one search with the final text.
				// Clearing the text restores the main list right away.
				int len = editable.length();

				setSearchDeleteVisible(len > 0);

				searchText = editable.toString();
				if (handler != null) {
					handler.removeCallbacks(searchRunnable);

					if( !TextUtils.isEmpty(searchText) ) {
						handler.postDelayed(searchRunnable, len > 0 ? 500 : 0);
					} else {
						// The full group list is rebuilt from groupUserMap, which a search never
						// touches; old results stay in departmentUserMap until the next search
						// clears them.
						getAdapter().setItems( getSortedGroupUsers() ); // reset

						getLifecycleActivity().runOnUiThread( new Runnable() {
							@Override
							public void run() {
								setSwipeRefreshEnabled(true);
								setMemberLabel(getString(R.string.label_group_member), totalMemberCount);
								setSortVisible(true);
								notifyAdapter();
								if( listView != null ) listView.scrollToPosition(0);
							}
						});
					}
				}
			}
		});

		searchEdit.setOnClickListener(this);
	}

	final void notifyAdapter() {
		if (getAdapter() != null) getAdapter().notifyDataSetChanged();
	}

	private void showCallConfirmDialog( final Context context, final GroupUser user, final String title, final String msg, final boolean hasCallConfrim ) {
		// Without confirmation the box is only a notice with an OK button. With confirmation it
		// offers OK and Cancel, and the call starts from onOiCallDismiss.
		if( !hasCallConfrim ) {
			MessageBox.with(getContext())
					.setTitle(title)
					.setMessage(msg)
					.setButtonType(BaseDialog.BTNType.OK)
					.setOnDismissListener(which -> {	ignoreDismiss(which); }).show();
		} else {
			MessageBox.with(getContext())
					.setTitle(title)
					.setMessage(msg)
					.setButtonType(BaseDialog.BTNType.OKCANCEL)
					.setOnDismissListener(which -> {	onOiCallDismiss(hasCallConfrim, context, user, which); }).show();
		}
	}

	private static void ignoreDismiss(int which) {

	}

    private void onOiCallDismiss(boolean hasCallConfrim, Context context, GroupUser user, int which){
        // A call starts only when the dismissal value is -1 and confirmation was asked for. Mode 0
        // skips the waiting screen when the user chose not to display it; mode 1 goes straight to
        // the server request.
        if( which == -1 && hasCallConfrim ) {
            if( oicallMode == 0 ) {
                if( PreferenceUtil.getInstance( context ).getOiPhoneWationgDoNotDisplay() ) {
                    startOiCall(user);
                } else {
                    startOiCallWaiting(user);
                }
            }
            else if( oicallMode == 1 ) {
                startOiCall(user);
            }

        }
    }

	/**
	 * An empty number does nothing. Between 1 and 300 remaining seconds the user is asked first
	 * and shown the time left (for example, 125 seconds becomes 2 minutes 5 seconds). Above 300
	 * the call starts at once according to the mode, and at 0 or less only a not-enough-time
	 * notice appears.
	 */
	private void onOiCallRequested( final GroupUser user ) {
		final String phoneNumber = user.getPhoneNumber();
		if( !phoneNumber.isEmpty() ) {
			String title = "";
			String msg = "";
			boolean confirmCall = false;
			Context context = null;

			if( remainingTime > 0 && remainingTime <= 300 ) {
				// 전화 걸겠다고 확인
				context = getLifecycleActivity();
				title = getString(R.string.label_oicall_call_time_title);
				msg = String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(remainingTime));
				confirmCall = true;
			} else {
				if( remainingTime > 0 ) {
					if( oicallMode == 0 ) {
						if( PreferenceUtil.getInstance( getLifecycleActivity() ).getOiPhoneWationgDoNotDisplay() ) {
							startOiCall(user);
						} else {
							startOiCallWaiting(user);
						}
					}
					else if( oicallMode == 1 ) {
						startOiCall(user);
					}
					return;
				} else {
					context = getLifecycleActivity();
					title = getString(R.string.label_oicall_call_time_lack_title);
					msg = getString(R.string.label_oicall_call_time_lack_comment);
					confirmCall = false;
				}
			}
			showCallConfirmDialog(context, user, title, msg, confirmCall);
		}
	}

	/**
	 * Works like startOiCallWaiting but opens the inbound waiting screen, and also passes
	 * enter_main and the chosen virtual number; both use request code 1001.
	 */
	private void startInboundOiCallWaiting(GroupUser user, String selectedHandoutNumber) {
		Intent waitIntent = new Intent(getLifecycleActivity(), OicallWatingForConnectionInboundActivity.class);
		waitIntent.putExtra("group_id", groupId);
		waitIntent.putExtra("group_name", groupName);
		waitIntent.putExtra("recevier_phone_number", toE164PhoneNumber(user.getPhoneNumber()));
		waitIntent.putExtra("available_time", formatCallTime(remainingTime));
		waitIntent.putExtra("recevier_name", user.name);
		waitIntent.putExtra("enter_main", enterMain);
		waitIntent.putExtra("virtual_num", selectedHandoutNumber);

		waitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(waitIntent, 1001);
	}

	private void startOiCallWaiting(GroupUser user ) {
		Intent waitIntent = new Intent(getLifecycleActivity(), OicallWatingForConnectionActivity.class);
		waitIntent.putExtra("group_id", groupId);
		waitIntent.putExtra("group_name", groupName);
		waitIntent.putExtra("recevier_phone_number", toE164PhoneNumber(user.getPhoneNumber()));
		waitIntent.putExtra("available_time", formatCallTime(remainingTime));
		waitIntent.putExtra("recevier_name", user.name);

		waitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(waitIntent, 1001);
	}

	private void startOiCall(GroupUser user) {
		// The number is converted to E.164 using the SIM's region before it is stored or sent.
		String phoneNumber = toE164PhoneNumber(user.getPhoneNumber());

		receiverPhoneNumber = phoneNumber;

		receiver.name = user.name;
		receiver.phone_e164 = phoneNumber;

		oicallPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber( groupId );
		// With more than one registered number, the second one is sent as the outgoing number;
		// otherwise an empty string is sent.
		String selectedHandoutNumber = oicallPhoneNumbers != null && oicallPhoneNumbers.size() > 1 ? oicallPhoneNumbers.get(1) : "";

		// In mode 1 the server places the call, and its transaction id is kept here and in static
		// fields of both host activities. In other modes the number is handed back to the host as
		// an OK result and this screen closes.
		if( oicallMode == 1 ) {
			requestOicall(getLifecycleActivity(), oicallMode, groupId, selectedHandoutNumber, receiver, false, new Callbacks.Callback2() {
				@Override
				public void onDone(int result, Object data) {
					if (result == 0) { // ok.
						OicallLog log = (OicallLog) data;
						tranId = log.tran_id;
						OrganizationChartActivity.smTranId = tranId;
						GroupUserListActivity.smGuListActivityTranId = tranId;
					} else {
						showToastMessage("fail");
					}
				}
			});
		}
		else {
			getLifecycleActivity().getIntent().putExtra("oicall_receiver_phone_number" , receiverPhoneNumber);
			getLifecycleActivity().getIntent().putExtra("oicall_direct_connect" , true);
			getLifecycleActivity().setResult(Activity.RESULT_OK, getLifecycleActivity().getIntent());
			getLifecycleActivity().finish();
		}
	}

	private String toE164PhoneNumber(String number) {
		String region = DeviceUtil.getSimRegionCode(getContext());
		return DeviceUtil.getPhoneNumberE164(number, region);
	}

	private void openUserProfile(GroupUser user, boolean showOiCall) {
		Intent intent = null;

		// Groups that use group profiles (not B2C, with the UI option on) open
		// GroupUserProfileActivity; all others open ProfileActivity.
		if (!useGroupProfile(groupId)) {
			intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
		} else {
			intent = new Intent(getLifecycleActivity(), GroupUserProfileActivity.class);
		}

		intent.putExtra("group_id", groupId);
		intent.putExtra("group_user_id", user._id);
		intent.putExtra("account_id", user.account_id);
		if (showOiCall) intent.putExtra("oicall_extra", true);
		intent.putExtra("name", user.name);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Splits the seconds into hours, minutes and seconds and picks the string that shows only the
	 * nonzero parts, except that hours together with seconds always use the three-part form. For
	 * example, 3725 gives 1, 2 and 5 with label_call_time_4, and 3600 gives label_call_time_6 with
	 * 1. Zero or a negative value falls to the last branch with "0".
	 */
	private String formatCallTime(int seconds) {
		int hours = 0;
		int minutes = 0;

		hours = seconds / 3600;
		seconds = seconds % 3600;
		minutes = seconds / 60;
		seconds = seconds % 60;

		if (hours > 0 && seconds > 0) {
			return String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hours), Integer.toString(minutes), Integer.toString(seconds));
		} else if (hours > 0 && minutes > 0 && seconds == 0) {
			return String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hours), Integer.toString(minutes));
		} else if (hours > 0 && minutes == 0 && seconds == 0) {
			return String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hours));
		} else if (hours == 0 && minutes > 0 && seconds > 0) {
			return String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(minutes), Integer.toString(seconds));
		} else if (hours == 0 && minutes == 0 && seconds > 0) {
			return String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(seconds));
		} else if (hours == 0 && minutes > 0 && seconds == 0) {
			return String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(minutes));
		} else {
			return String.format(getResources().getString(R.string.label_call_time_1), "0");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull to refresh is allowed only when the first item is visible and its top edge is not
		// above the list. An empty list counts as being at the top.
		int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
		setSwipeRefreshEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
	}

	@Override
	public void onScrollChanged() {
		try{
			// Only allow refresh while the visible empty view is scrolled to the top.
			if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
				// If the empty view is not a ScrollView, the cast throws and is caught, and the
				// refresh state stays as it was.
				ScrollView scrollView = (ScrollView) emptyView;
				if (scrollView != null) {
					setSwipeRefreshEnabled(scrollView.getScrollY() == 0);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setSwipeRefreshEnabled(boolean enabled) {
		if( swipeRefreshLayout != null ) swipeRefreshLayout.setEnabled(enabled);
	}

	private void addGroupUser( GroupUser user ) {
		groupUserMap.put(user._id, user);
	}

	/**
	 * Reading starts at the cursor's current row and adds at most GROUP_USER_LIMIT_NUM users to
	 * groupUserMap through addGroupUser; null rows are skipped without counting. A null or empty
	 * cursor adds nothing.
	 */
	private void loadUsersFromCursor(Cursor cursor, Map<String, GroupUser> map ) {
		if( cursor == null || cursor.getCount() == 0 ) return;

		int userCount = 0;

		do {
			GroupUser user = DBManager.getInstance().getGroupUser(cursor);
			if( user == null ) continue;

			addGroupUser(user);
			++userCount;
		}
		while( userCount < GROUP_USER_LIMIT_NUM && cursor.moveToNext() );
	}

	private void addDepartmentUser(GroupUser user) {
		if( user == null ) return;

		departmentUserMap.put(user._id, user);
	}

	final void loadMoreUsers(final Cursor source, final Callbacks.Callback0 callback) {
		// Runs on a background thread. Reading starts at the cursor's current row and stops once
		// the running count is a multiple of GROUP_USER_MORE_LIMIT_NUM or the rows run out, so one
		// pass adds up to 1000 users. The cursor is left on the last row read; the next pass reads
		// that row again, and the _id key absorbs the repeat.
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				int userCount = 0;
				if (source != null) {
					if (source.getCount() > 0) {
						do {
							GroupUser user = DBManager.getInstance().getGroupUser(source);
							if (user == null) continue;
							if ((isUserVisible(user._id))) {
								addDepartmentUser(user);
								++userCount;
							}
						}
						while (userCount % GROUP_USER_MORE_LIMIT_NUM != 0 && source.moveToNext());
					}
				}

				// Items are set and the adapter notified on the UI thread.
				final List<GroupUser> sortedUsers = getSortedDepartmentUsers();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getAdapter() != null) {
							getAdapter().setItems(sortedUsers);
							notifyAdapter();
						}
					}
				});

				// The callback runs on the background thread. Its receivers post their label
				// changes to the UI thread, so those run after the list update posted above.
				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}

	/**
	 * The counterpart of hideProgress: -1 when the activity is gone.
	 */
	final int showProgress() {
		if (getLifecycleActivity() == null) return -1;

		return ActivityManager.getInstance().showProgress(getLifecycleActivity(), "", false, false);
	}

	final void hideProgress(int progressId) {
		// Negative ids, such as the -1 returned by showProgress, are ignored.
		if (getLifecycleActivity() == null || progressId < 0 ) return;

		ActivityManager.getInstance().hideProgress(getLifecycleActivity(), progressId, null);
	}

	@Override
	public void clearData() {
		clearGroupUsers();
	}

	private void clearGroupUsers() {
		if( groupUserMap != null ) groupUserMap.clear();
		clearDepartmentUsers();
	}

	private void clearDepartmentUsers() {
		if( departmentUserMap != null ) departmentUserMap.clear();
	}

	private void closeGroupUserCursor() {
		DBManager.getInstance().closeCursor(groupUserCursor);
		groupUserCursor = null;
	}

	final void closeMoreCursor() {
		DBManager.getInstance().closeCursor(moreCursor);
		moreCursor =  null;
	}

	private Map<String, Department> getDepartmentMap(String groupId) {
		// Builds an id-keyed map of the locally stored departments, skipping null entries.
		List<Department> list = DBManager.getInstance().getDepartments(groupId, false);
		Map<String, Department> map = new ConcurrentHashMap<String, Department>();
		for( Department item : list ) {
			if( item == null ) continue;

			map.put(item._id, item);
		}

		return map;
	}

	/**
	 * Starts from every stored department, removes each id the server sent, and deletes whatever
	 * remains from the database. For example, stored a, b, c against server a, c, d deletes b.
	 * Nothing is deleted when nothing is stored or the server list is null, and the callback runs
	 * in every case on the background thread.
	 */
	private void removeDeletedDepartments(final String groupId, final List<Department> items, final Callbacks.Callback0 callback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Department> dbMap = getDepartmentMap(groupId);
				if( dbMap != null && !dbMap.isEmpty() && items != null ) {
					// 서버에서 넘어온 목록에 없는 것은 지워야 한다.
					for (Department item : items) {
						if (!dbMap.containsKey(item._id)) continue;

						dbMap.remove(item._id);
					}

					if (dbMap.size() > 0) {
						Iterator<String> it = dbMap.keySet().iterator();
						while (it.hasNext()) {
							String key = it.next();
							if (!dbMap.containsKey(key) ) continue;

							DBManager.getInstance().deletedDepartment(groupId, key);
						}
					}

				}

				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}

	private void syncGroupInfo(final String groupId, final Callbacks.Callback2 listener) {
		ApiClient.getInstance().syncGetGroup(groupId, true, new Callbacks.Callback3() {
			@Override
			public void onDone(int val, Object data_, Object data1) {
				if( listener != null ) {
					listener.onDone(val, data_);
				}
			}
		});
	}

	public void syncDepartmentList( final String groupId, final Callbacks.Callback1 listener ) {
		ApiClient.getInstance().getDepartments(groupId,"", (val, data_) -> {	onDepartmentsSynced(groupId, listener, val, data_);	});
	}

	private void onDepartmentsSynced(String groupId, final Callbacks.Callback1 listener, int val, Object data_) {
		// The listener gets the server result exactly once, after stale departments have been
		// removed whenever a list came back.
		if (val == 0) {
			Api.DepartmentListInfo.Data data = null;
			if (data_ != null) {
				data = (Api.DepartmentListInfo.Data) data_;
			}
			// 받은 부서를 동기화
			if( data != null ) {
				removeDeletedDepartments(groupId, data.departments, new Callbacks.Callback0() {
					@Override
					public void onDone() {
						if( listener != null ) {
							listener.onDone(val);
						}
					}
				});
			} else if( listener != null ) {
				listener.onDone(val);
			}
		} else {
			if( listener != null ) {
				listener.onDone(val);
			}
		}
	}

	private void reloadGroupUsers( final String groupId, final String departmentId, final int progressId, Callbacks.Callback0 callback ) {
		boolean hideNotInstallUser = isHideNotInstallUser();

		// ReloadCallback carries the progress id, the keys and the caller's callback, so the count
		// and label update runs on the UI thread once the list is loaded.
		loadGroupUsersCursor(groupId, departmentId, hideNotInstallUser, new ReloadCallback(this, progressId, departmentId, groupId, callback));
	}

	private void loadGroupUsersCursor(String groupId, String departmentId, boolean hideNotInstallUser, final Callbacks.Callback0 callback ) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// Both maps are emptied and the old cursor closed before the new query, so entries
				// from an earlier load or sort order are not carried over.
				clearData();
				closeGroupUserCursor();

				// The query is ordered by sortType and limited to GROUP_USER_LIMIT_NUM rows, and
				// the cursor stays open in groupUserCursor.
				groupUserCursor = DBManager.getInstance().getCursorDepartmentGroupUsers( groupId,departmentId, hideNotInstallUser,sortType, GROUP_USER_LIMIT_NUM );
				loadUsersFromCursor(groupUserCursor, null);

				final List<GroupUser> sortedUsers = getSortedGroupUsers();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if( getAdapter() != null ) {
							getAdapter().setItems(sortedUsers);
							notifyAdapter();
						}
					}
				});

				// This callback is called on the background thread; ReloadCallback moves its work
				// to the UI thread.
				if( callback != null ) {
					callback.onDone();
				}
			}
		});
	}

	private void searchGroupUsersAsync( final String groupId, final String departmentId, final String searchText, final boolean hideNotInstallUser, final boolean ebableEmail, Callbacks.Callback2 callback ) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The previous results are cleared before the query runs. The open cursor passes
				// to the callback: MoreUsersCallback stores it in moreCursor and closes the old
				// one.
				clearDepartmentUsers();

				Cursor cursor = DBManager.getInstance().getCursorDepartmentGroupUsers( groupId, departmentId,searchText, hideNotInstallUser,ebableEmail);

				if( callback != null ) {
					callback.onDone(0, cursor);
				}
			}
		});
	}

	private void syncGroupUsers( final String groupId, final int page, final int count, final String lastSyncUserDt, final Callbacks.Callback2 callback) {
		// An empty last sync time marks the request as a full (clean) sync. Page and count are
		// passed through unchanged, and every caller here passes 0.
		final boolean clean = TextUtils.isEmpty(lastSyncUserDt);

		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				ApiClient.getInstance().SyncGroupUser(groupId, lastSyncUserDt, page, count, clean,null, new Callbacks.Callback3() {
					@Override
					public void onDone(int val, Object data_, Object data1) {
						if( callback != null ) {
							callback.onDone(val, data_);
						}
					}
				});
			}
		});
	}

	private boolean isUserVisible(String groupUserId) {
		return true;
	}

	private GroupUserListAdapter getAdapter() {
		return adapter;
	}

	private int getTotalMemberCount() {
		return totalMemberCount;
	}

	private List<GroupUser> getSortedGroupUsers() {
		// Returns null when nothing is loaded. Otherwise the users are sorted in the selected
		// order, and a footer row of itemType 1 pointing to search is appended when the group has
		// more members than can be loaded. For example, 1500 members give 1000 rows plus the
		// footer.
		if( groupUserMap == null || groupUserMap.isEmpty() ) return null;

		List<GroupUser> users = new ArrayList<GroupUser>();
		GroupUser user = null;
		Iterator<String> keys = groupUserMap.keySet().iterator();
		while( keys.hasNext() ) {
			user = groupUserMap.get(keys.next());
			if( user == null ) continue;

			users.add(user);
		}

		int total = users.size();

		if (total > 1) {
			if( sortType== SORT_NAME ) {	sortName(users);	}
			else {	sortRegist(users); }
		}

		if( getTotalMemberCount() > GROUP_USER_LIMIT_NUM ) {
			user = new GroupUser();
			user.itemType = 1;
			user.name = getString(R.string.label_search_group_user);
			//리스트 제일 마지막에 넣기
			users.add(user);
		}

		return users;
	}

	private List<GroupUser> getSortedDepartmentUsers() {
		// Search results are always sorted by name. A footer row of itemType 2 asks for more while
		// the cursor holds more rows than have been loaded; for example, 2500 hits show 1000 rows
		// plus the footer, and the footer disappears after the third pass.
		if( departmentUserMap == null || departmentUserMap.isEmpty() ) return null;

		List<GroupUser> users = new ArrayList<GroupUser>();
		GroupUser user = null;
		Iterator<String> keys = departmentUserMap.keySet().iterator();
		while( keys.hasNext() ) {
			user = departmentUserMap.get(keys.next());
			if( user == null ) continue;

			users.add(user);
		}

		int total = users.size();

		if (total > 1) {
			sortName(users);
		}

		if( getMoreCursorCount() > getDepartmentUserCount() ) {
			user = new GroupUser();
			user.itemType = 2;
			user.name = getString(R.string.label_more_view);
			//리스트 제일 마지막에 넣기
			users.add(user);
		}

		return users;
	}

	private int getDepartmentUserCount() {
		return departmentUserMap != null ? departmentUserMap.size() : 0;
	}

	private int getMoreCursorCount() {
		return moreCursor != null ? moreCursor.getCount() : 0;
	}

	private boolean useGroupProfile(String groupId) {
		Group group = GroupDB.getInstance().get(groupId);
		// B2C groups never use the group profile, whatever their UI setting.
		return !Group.isB2C(groupId) && group != null && group.ui != null && group.ui.isUseProfile();
	}

	public void sortName( List<GroupUser> items ) {
		// Uses plain String.compareTo, which is case-sensitive and ignores locale. Null or empty
		// names count as "" and sort first.
		Collections.sort(items, new Comparator<GroupUser>() {
			@Override
			public int compare(GroupUser lho, GroupUser rho) {
				final String name0 = !TextUtils.isEmpty(lho.name) ? lho.name : "";
				final String name1 = !TextUtils.isEmpty(rho.name) ? rho.name : "";
				return name0.compareTo(name1);
			}
		});
	}

	public void sortRegist( List<GroupUser> items ) {
		// Orders by reg_dt as strings in reverse, so larger values come first. Null or empty
		// values count as "" and sort last.
		Collections.sort(items, new Comparator<GroupUser>() {
			@Override
			public int compare(GroupUser lho, GroupUser rho) {
				final String rd0 = !TextUtils.isEmpty(lho.reg_dt) ? lho.reg_dt : "";
				final String rd1 = !TextUtils.isEmpty(rho.reg_dt) ? rho.reg_dt : "";
				return rd1.compareTo(rd0);
			}
		});
	}

	@Override
	public void doSearch( String searchText, Callbacks.Callback0 callback ) {
		// Completion is reported through MoreUsersCallback and its chain, which hides the progress
		// shown here.
		int progressId = showProgress();

		// 검색
		searchGroupUsersAsync(groupId, departmentId, searchText, isHideNotInstallUser(), isHideMobiPhone(), new MoreUsersCallback(this, progressId));

	}

	public void swipeRefreshDone() {
		// stop refresh
		setRefreshing(false);
	}

	//swipe refresh
	private void setRefreshing(boolean refreshing) {
		// This acts only while a refresh is running, so swipeRefreshDone has no effect when idle
		// and this method never starts the indicator.
		if( swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() ) {
			swipeRefreshLayout.setRefreshing(refreshing);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.et_search:
				searchEdit.requestFocus();
				CommonUtil.showKeypad(getLifecycleActivity(), v);
				break;
			case R.id.btn_search_delete:
				setSearchText("");
				break;
			case R.id.v_sort_container:
				showSortDialog(new Callbacks.Callback1() {
					@Override
					public void onDone(int val) {
						// Any choice, including an unknown index, reloads the list from the
						// database with progress shown.
						switch (val) {
							case 0: {
								sortTypeView.setText(R.string.label_sort_name);
								sortType = SORT_NAME;
							}
							break;

							case 1: {
								sortTypeView.setText(R.string.label_sort_regist);
								sortType = SORT_REGIST;
							}
							break;

							default: break;
						}

						reloadGroupUsers(groupId, departmentId, showProgress(), null);
					}
				});
				break;
		}
	}

	@Override
	public void onReceiver(Intent intent) {
	}

	@Override
	public void onCallStateIdle() {
		// The top activity is matched by class name. The pending result is stored only when the
		// organization chart is on top, and the activity is not finished here.
		boolean isActivated = SysUtil.isTopActivityActived( getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".organization.organizationchart.OrganizationChartActivity" );

		if(pendingOicallReturn && isActivated ){
			pendingOicallReturn = false;
			getLifecycleActivity().getIntent().putExtra("oicall_receiver_phone_number" , receiverPhoneNumber);
			getLifecycleActivity().getIntent().putExtra("oicall_tran_id" , tranId );
			getLifecycleActivity().setResult(Activity.RESULT_OK, getLifecycleActivity().getIntent());
		}
	}

	@Override
	public void onCallStateRunning() {

	}

	@Override
	public void onCallStateOffHook() {
		// Only mode 1 arms the result handoff in onCallStateIdle.
		if( oicallMode == 1 ) {
			pendingOicallReturn = true;
		}
	}
}
