/*
 * Timeline list screen for one group board: it keeps the board's timelines in memory, filters them
 * by search keyword, pages older rows in as the user scrolls, and offers per-item actions
 * (important flag, share, edit, delete, like). Rows arrive from the local database through
 * loadTimelines, and from the server through syncTimeline2, which merges into the same
 * timelineMap. refreshTimelineList then rebuilds the sorted list on a background thread, hands it
 * to the adapter, and hides the progress handle it was given. Several small callback classes chain
 * these steps, each carrying the group id, sync date and progress handle. timelineMap and
 * importantTimelineMap are ConcurrentHashMaps because background loads, network callbacks and the
 * UI thread all write them.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.adapter.RowRecyclerAdapter;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupBoard;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fab.FloatingActionMenu;
import net.brabevel.oitalk.group.board.CustomRecyclerView;
import net.brabevel.oitalk.group.board.GetUrlPreviewListener;
import net.brabevel.oitalk.group.board.OnGoodClickListener;
import net.brabevel.oitalk.group.board.OnSearchListener;
import net.brabevel.oitalk.organization.OrgImportantBoardListActivity;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * 타임라인 목록 액티비티
 *
 */

public class TimelineListActivity extends BasePermissionActivityV2 implements AbsListView.OnScrollListener,
		ViewTreeObserver.OnScrollChangedListener, View.OnClickListener, OnSearchListener {

	/**
	 * Package-visible because InitialLoadCallback refreshes it; it is created lazily in initView,
	 * and closed and set to null in onDestroy.
	 */
	DepartmentListDrawerLayout departmentDrawer = null;

	private SwipeRefreshLayout swipeRefresh = null;
	private CustomRecyclerView recyclerView = null;

	private TimelineListAdapter adapter = null;
	private EditText searchEdit = null;
	private FrameLayout searchDeleteLayout = null;
	private FloatingActionMenu writeMenu = null;
	private View emptyView;

	private Group group = null;

	private BoardItem boardItem = null;

	private String boardId = "";

	private String boardName = "";

	private Map<String, String> adminIds = null;

	private Share share = null;
	private List<Department> departments = null;
	/**
	 * Maps a department id to (group user id → account id); getGroupUserCount and getGroupUsers
	 * read it, and onDestroy sets it to null.
	 */
	private Map<String, Map<String, String>> groupUserMap = new ConcurrentHashMap<>();

	// 현재 게시판의 타임라인과 중요 타임라인을 ID로 보관
	private ConcurrentHashMap<String, Timeline> timelineMap = new ConcurrentHashMap<>();
	/**
	 * Subset of timelineMap whose important_dt is non-empty; getItems clears and rebuilds it on
	 * every list refresh.
	 */
	private ConcurrentHashMap<String, Timeline> importantTimelineMap = new ConcurrentHashMap<>();

	/**
	 * Updated on every search text change and passed verbatim to every DB timeline query, so all
	 * refresh paths use the keyword currently typed.
	 */
	String searchKeyword = "";

	private static final int DEFAULT_VALUE = 0;

	/**
	 * True while the recycler's scroll state is above 0; URL preview results skip their list
	 * refresh while it is set.
	 */
	private boolean endlessScrolling = false;

	/**
	 * Created while the activity is constructed, so posted runnables such as searchRunnable run on
	 * the main thread.
	 */
	private Handler handler = new Handler();
	
	// 부서 팝업을 위한 DrawLayout
	private DepartmentListDrawerLayout createDepartmentDrawer() {
		// The drawer repopulates its items each time it opens, so it shows the departments loaded
		// by loadDepartments.
		Toolbar toolbar =  findViewById(R.id.toolbar);
		return new DepartmentListDrawerLayout(isB2C(), this, toolbar,
				(DrawerLayout) findViewById(R.id.drawer_layout),
				new DepartmentListDrawerLayout.OnMenuItemClickListener() {
					@Override
					public void onBack() {
					}
				},
				new DepartmentListDrawerLayout.OnDrawerListener() {
					@Override
					public void onClosed() {
					}

					@Override
					public void onOpened() {
						departmentDrawer.setItems();
					}
				});
	}

	// 멤버 팝업을 위한 DrawLayout
	private GroupUserListDrawerLayout createGroupUserDrawer() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		return new GroupUserListDrawerLayout(this, toolbar,
				(DrawerLayout) findViewById(R.id.drawer_layout),
				new GroupUserListDrawerLayout.OnMenuItemClickListener() {
					@Override
					public void onBack() {

					}

					@Override
					public void onShowProfile(String groupUserId, String accountId, String name) {
						// Profiles opened from the member drawer always use the current group's
						// id.
						openUserProfile(getGroupId(), groupUserId, accountId, name);
					}
				},
				new GroupUserListDrawerLayout.OnDrawerListener() {
					@Override
					public void onClosed() {
					}

					@Override
					public void onOpened() {
						departmentDrawer.setItems();
					}
				});
	}

	/**
	 * Gets group id.
	 *
	 * @return the group id
	 */
	public String getGroupId() {
		// Returns "" rather than null when the intent's group id was not found in GroupDB, so
		// callers can pass it straight to queries and extras.
		return group != null ? group._id : "";
	}

	/**
	 * get group sync date
	 * @param groupId the group id
	 * @return sync date.
	 */
	public String getGroupSyncDate(String groupId) {
		// Reads the stored timeline sync date for the group with an empty party id; the sync calls
		// hand this value to syncTimeline2.
		return DBManager.getInstance().getGroupPartySyncDate(groupId, "", "timeline_sync_dt");
	}

	private String getTimelineSyncDate(String groupId) {
		return DBManager.getInstance().getGroupPartySyncDate(groupId, "", "timeline_sync_dt");
	}

	/**
	 * Gets share.
	 *
	 * @return the share
	 */
	public Share getShare() {
		return share;
	}

	/**
	 * Gets departments.
	 *
	 * @return the departments
	 */
	public List<Department> getDepartments() {
		return departments;
	}

	/**
	 * Gets admin ids.
	 *
	 * @return the admin ids
	 */
	public Map<String, String> getAdminIds() {
		return adminIds;
	}

	/**
	 * Sets refresh enabled.
	 *
	 * @param enabled the enabled
	 */
	private void setRefreshEnabled(boolean enabled) {
        // No-op until initView has found the SwipeRefreshLayout.
        if (this.swipeRefresh == null)
            return;
		this.swipeRefresh.setEnabled(enabled);
	}

	/**
	 * Sets refreshing.
	 *
	 * @param refreshing the refreshing
	 */
	private void setRefreshing(final boolean refreshing) {
        // Acts only while the indicator is already spinning, so stopRefreshing after a refresh not
        // started by a swipe leaves the layout as it is.
        if (this.swipeRefresh != null && swipeRefresh.isRefreshing()) {
			this.swipeRefresh.setRefreshing(refreshing);
		}
	}

	/**
	 * 그륩 멤버수 얻기
	 *
	 * @return the group user count
	 */
	public int getGroupUserCount(String departmentId) {
		// An empty department id means the whole group, counted by GroupUserManager; otherwise the
		// count is the size of that department's entry in groupUserMap, and 0 when there is none.
		if (isEmptyText(departmentId))
			return GroupUserManager.getTotalCount();

		int participantCount = 0;

		if (groupUserMap.containsKey(departmentId)) {
			Map<String, String> participants = groupUserMap.get(departmentId);
			participantCount = participants != null ? participants.size() : 0;
		}

		return participantCount;
	}

	public void sort(List<GroupUser> datas) {

		// Null or empty names compare as "", so unnamed users sort first; String.compareTo is
		// case-sensitive, so "Bob" sorts before "alice".
		Collections.sort(datas, new Comparator<GroupUser>() {
			@Override
			public int compare(GroupUser lhs, GroupUser rhs) {

				String lhsName = !TextUtils.isEmpty(lhs.name) ? lhs.name : "";
				String rhsName = !TextUtils.isEmpty(rhs.name) ? rhs.name : "";

				return lhsName.compareTo(rhsName);
			}
		});
	}

	public void sortDepartmentName(List<Department> datas) {

		Collections.sort(datas, new Comparator<Department>() {
			@Override
			public int compare(Department lhs, Department rhs) {

				String lhsName = !TextUtils.isEmpty(lhs.name) ? lhs.name : "";
				String rhsName = !TextUtils.isEmpty(rhs.name) ? rhs.name : "";

				return lhsName.compareTo(rhsName);
			}
		});
	}

	/**
	 * Gets group user list.
	 *
	 * @param departmentId the department id
	 * @return the group user list
	 */
	public List<GroupUser> getGroupUsers(String departmentId) {
		// An empty department id returns every group user; otherwise each (group user id → account
		// id) pair of the department is resolved to a GroupUser, and pairs that resolve to null
		// are dropped.
		List<GroupUser> groupUsers = null;
		final String groupId = getGroupId();
		if (isEmptyText(departmentId)) {
			groupUsers = GroupUserManager.getGroupUsersAll();
		} else {
			groupUsers = new ArrayList<>();
			if (groupUserMap.containsKey(departmentId)) {
				Map<String, String> participants = groupUserMap.get(departmentId);
				if (participants != null && !participants.isEmpty()) {
					for (String groupUserId : participants.keySet()) {
						String accountId = participants.get(groupUserId);
						GroupUser groupUser = null;
						// With an account id the user is looked up by group and account; without
						// one, by the group user id alone.
						if (!isEmptyText(accountId)) {
							groupUser = GroupUserManager.findGroupUser(groupId, accountId);
						} else {
							groupUser = GroupUserManager.getGroupUserNotInst(groupUserId);
						}

						if (groupUser != null)
							groupUsers.add(groupUser);
					}
				}
			}
		}
		// Sorting by name only happens with two or more users; an empty or single-entry list is
		// returned as built.
		if (groupUsers != null && groupUsers.size() > 1)
			sort(groupUsers);
		return groupUsers;
	}

	private void initSearchBar(View parent) {
		// Without the search layout nothing is wired and searchEdit stays null, so the search
		// helpers below become no-ops.
		if (parent == null)
			return;
        View topDivider = parent.findViewById(R.id.v_top_div);
        if (topDivider != null)
        	topDivider.setVisibility(View.VISIBLE);

        searchEdit = (EditText) parent.findViewById(R.id.et_search);
		searchDeleteLayout = (FrameLayout) parent.findViewById(R.id.btn_search_delete);
		searchDeleteLayout.setOnClickListener(this);
		setSearchHint(getString(R.string.label_timeline_all_search_hint));
		setSearchText("");
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Debounces the search: each change cancels the pending searchRunnable and posts
				// it again. Typing "a" then "b" within 500 ms runs one search for "ab" 500 ms
				// after the last key. Clearing the text posts with delay 0, so the unfiltered list
				// comes back at once.
				int searchTextLength = s.length();
				setSearchDeleteVisible(searchTextLength > 0);
				searchKeyword = s.toString();
				if (handler != null) {
					handler.removeCallbacks(searchRunnable);
					handler.postDelayed(searchRunnable, searchTextLength > 0 ? 500 : DEFAULT_VALUE);
				}
			}
		});
	}

	/**
	 * Set search hint.
	 *
	 * @param hint the hint
	 */
	private void setSearchHint(String hint) {
		if (this.searchEdit == null)
			return;
		this.searchEdit.setHint(hint);
	}

	/**
	 * Set search text.
	 *
	 * @param searchText the search text
	 */
	private void setSearchText(String searchText) {
		if (this.searchEdit != null)
			this.searchEdit.setText(searchText);
	}

	/**
	 * Gets search text.
	 *
	 * @return the search text
	 */
	private String getSearchText() {
		return this.searchEdit != null ? this.searchEdit.getText().toString() : "";
	}

	/**
	 * Clears the in-memory rows and resets endless paging before loading, so the result holds only
	 * rows that match the new keyword, starting from the first page.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			clearTimelines();
			recyclerView.initEndlessRecyclerOnScroll();
			doSearch(searchKeyword, null);
		}
	};

	@Override
	public void doSearch(String keyword, final Callbacks.Callback0 doneCallback) {
		// Loads from the first page (empty lastRegDate) and refreshes without a progress handle
		// (-1). refreshTimelineList only schedules background work, so doneCallback can run before
		// the adapter has the new rows.
		loadTimelines(getGroupId(), getBoardId(), keyword, "", new Callbacks.Callback0() {
			@Override
			public void onDone() {
				refreshTimelineList(-1);
				if (doneCallback != null)
					doneCallback.onDone();
			}
		});
	}

	private void setSearchDeleteVisible(boolean visible) {
		if (this.searchDeleteLayout == null)
			return;
		this.searchDeleteLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private String getBoardName() {
		return this.boardName;
	}

	private String getGroupName() {
		return this.group != null ? this.group.getName() : "";
	}

	private TimelineListAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * 그룹
	 *
	 * @return the group
	 */
	public Group getGroup() {
		return this.group;
	}

	/**
	 * Gets board id.
	 *
	 * @return the board id
	 */
	public String getBoardId() {
		return this.boardId;
	}

	/**
	 * Is free board boolean.
	 *
	 * @return the boolean
	 */
	public boolean isFreeBoard() {
		// A board with no id is treated as the free board; readIntentExtras also skips loading a
		// BoardItem for it.
		return isEmptyText(getBoardId());
	}

	/**
	 * 전체 멤버 공개 항목을 부서 목록에 추가한다.
	 */
	private void addAllMemberDepartment() {
		// Adds a pseudo-department with an empty id, the same id that getGroupUserCount and
		// getGroupUsers treat as the whole group. It appends, so each call adds another entry.
		Department department = new Department();
		department._id = "";
		department.name = getString(R.string.msg_all_memeber_public);
		if (this.departments == null)
			this.departments = new ArrayList<Department>();
		this.departments.add(department);
	}

	/**
	 * Read intent extras.
	 *
	 * @param intent the intent
	 */
	private void readIntentExtras(Intent intent) {

		// Both ids come from intent extras; group is null when GroupDB has no such id, and
		// boardItem is loaded only for a non-empty board id.
		final String groupId = getIntentStr(intent, "group_id");
		final String boardId = getIntentStr(intent, "board_id");
		this.boardName = getIntentStr(intent, "board_name");
		this.group = GroupDB.getInstance().get(groupId);
		this.boardId = boardId;
		this.boardItem = isEmptyText(boardId) ? null : DBManager.getInstance().getBoardItem(groupId, boardId);
	}

	/**
	 * 단체 관리자인가?
	 *
	 * @return the boolean
	 */
	final boolean isGroupAdmin() {
		return this.group != null ? this.group.isAdmin() : false;
	}

	/**
	 * Null files count as not downloading; otherwise FileDownloader is asked by file id.
	 */
	final boolean isFileDownloading(_File file) {
		if (file == null)
			return false;
		return FileDownloader.isDownloading(file._id);
	}

	private boolean containsMyGood(List<_Good> goods) {
		if (goods == null || goods.isEmpty())
			return false;
		// Matches likes by comparing each _Good id with the signed-in account id; null entries are
		// skipped.
		String accountId = App.getAccountId();
		for (int i = 0; i < goods.size(); i++) {
			_Good good = goods.get(i);
			if (good == null)
				continue;
			if (good.id.equals(accountId))
				return true;
		}
		return false;
	}

	private void addGood(List<_Good> goods, _Good good) {
		if (goods == null)
			goods = new ArrayList<_Good>();
		else {
			// Keeps at most one like from the current account: when the list already has one, the
			// new good is not added.
			if (containsMyGood(goods))
				return;
		}
		goods.add(good);
	}

	/**
	 * 프로필 사용 유무
	 * B2C 그룹이 아니고 그룹 UI 설정에서 프로필을 사용할 때만 true
	 */
	private boolean isUseProfile(String groupId) {
		// Profile screens are used only for non-B2C groups whose UI settings enable them; an
		// unknown group or missing ui gives false.
		Group group = GroupDB.getInstance().get(groupId);
		boolean useProfile = false;
		if ((!Group.isB2C(groupId)) && group != null && group.ui != null) {
			useProfile = group.ui.isUseProfile();
		}
		return useProfile;
	}

	private void removeGood(List<_Good> goods, String groupUserId) {
		if (goods == null || goods.isEmpty())
			return;
		_Good good;
		// Walks from the end and removes only the first match found, so a list with duplicate
		// entries for one id loses just the last of them.
		for (int i = goods.size() - 1; i >= 0; i--) {
			good = goods.get(i);
			if (good == null)
				continue;
			if (good.id.equals(groupUserId)) {
				goods.remove(i);
				break;
			}
		}
	}

	private void putTimeline(Timeline timeline) {

		// Rows from other boards are ignored; a null or empty board_id counts as "", which matches
		// the free board. Adding a row also files it into or out of importantTimelineMap according
		// to important_dt.
		if (timeline == null) {
			return;
		}

		String curBoardId = isEmptyText(timeline.board_id) ? "" : timeline.board_id;
		if (!this.getBoardId().equals(curBoardId))
			return;
		timelineMap.put(timeline._id, timeline);
		if (!TextUtils.isEmpty(timeline.important_dt)) {
			this.putImportantTimeline(timeline);
		} else
			removeImportantTimeline(timeline._id);
	}

	private void removeTimeline(final String timelineId) {
		// An empty id or an empty timelineMap clears every important entry and returns; otherwise
		// the row is dropped from both maps.
		if (TextUtils.isEmpty(timelineId) || timelineMap == null || timelineMap.isEmpty()) {
			if (importantTimelineMap != null)
				importantTimelineMap.clear();
			return;
		}
		if (timelineMap.containsKey(timelineId)) {
			timelineMap.remove(timelineId);
		}
		removeImportantTimeline(timelineId);
	}

	private void putTimelines(List<Timeline> timelines) {
		String curBoardId;
		for (Timeline timeline : timelines) {
			if (timeline == null)
				continue;
			curBoardId = isEmptyText(timeline.board_id) ? "" : timeline.board_id;
			if (!this.getBoardId().equals(curBoardId))
				continue;
			// Rows flagged deleted, in DB results or sync payloads, are removed rather than
			// stored, so a sync can delete rows shown on screen.
			if (timeline.deleted) {
				removeTimeline(timeline._id);
			} else {
				putTimeline(timeline);
			}
		}
	}

	private void sortTimelines(List<Timeline> datas) {
		Collections.sort(datas, timelineComparator);
	}

	/**
	 * Sorts newest first by comparing reg_dt strings in reverse, ignoring case. Null or empty
	 * dates become "", which compares lowest, so undated rows go to the end.
	 */
	private Comparator<Timeline> timelineComparator = new Comparator<Timeline>() {
		@Override
		public int compare(Timeline src, Timeline dest) {
			String srcRegDate = !TextUtils.isEmpty(src.reg_dt) ? src.reg_dt : "";
			String destRegDate = !TextUtils.isEmpty(dest.reg_dt) ? dest.reg_dt : "";
			return destRegDate.compareToIgnoreCase(srcRegDate);
		}
	};

	private void putImportantTimeline(Timeline timeline) {
		if (importantTimelineMap == null)
			return;
		importantTimelineMap.put(timeline._id, timeline);
	}

	private void removeImportantTimeline(String importantTimelineId) {
		if (importantTimelineMap != null && importantTimelineMap.containsKey(importantTimelineId))
			importantTimelineMap.remove(importantTimelineId);
	}

	private void clearTimelines() {
		if (timelineMap != null)
			timelineMap.clear();
	}

	private void updateGood(String timelineId, _Good good) {
		// Does nothing unless the row is loaded. A non-null good adds the current account's like,
		// creating the list when needed; null removes the current account's like.
		if (timelineMap == null || timelineMap.isEmpty() || !timelineMap.containsKey(timelineId))
			return;
		Timeline timeline = timelineMap.get(timelineId);
		if (timeline == null)
			return;
		if (good != null) {
			if (timeline.good == null)
				timeline.good = new ArrayList<_Good>();
			addGood(timeline.good, good);
		} else
			removeGood(timeline.good, App.getAccountId());
		// Shares the same list object with the important copy, so both maps show the same like
		// state.
		updateImportantGood(timelineId, timeline.good);
	}

	private void updateImportantGood(String timelineId, List<_Good> goods) {
		if (importantTimelineMap == null || importantTimelineMap.isEmpty() || !importantTimelineMap.containsKey(timelineId))
			return;
		Timeline timeline = importantTimelineMap.get(timelineId);
		if (timeline != null) {
			timeline.good = goods;
		}
	}

	private boolean isNotUseOpenArticle2() {
		if (this.group != null) {
			GroupBoard board = this.group.board;
			if (board != null)
				return board.not_use_open_article;
		}
		return false;
	}

	private boolean isMyAccount(String targetAccountId) {
		return App.getAccountId().equals(targetAccountId);
	}

	private void completeEndlessLoading() {
		if (recyclerView != null)
			recyclerView.onEndlessLoadingCompleted();
	}

	final void openFile(String filePath) {
		try {
			File file = new File(filePath);
			// Set before the external viewer starts, so returning from it does not trigger the
			// app's password check.
			App.setNotCheckingPassword(true);
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			// An extension MimeTypeMap does not know gives a null MIME type, which is then set on
			// the intent as is.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileUtil.getUriForFile(this, file);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, mimeType);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.err_msg_not_found_launch), Toast.LENGTH_SHORT).show();
		}
	}

	final void showGroupUserDeleted(String groupName) {
		String msg = String.format(getString(R.string.msg_group_user_deleted), groupName);
		MessageBox.with(this).setMessage(msg).show();
	}

	private void initView() {

		// The search bar is set up first, because its setSearchText("") posts a search only once
		// the TextWatcher is attached.
		initSearchBar(findViewById(R.id.ll_search_layout));

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Resets endless paging so that pages load again from the top after the pull
				// refresh.
				if (recyclerView != null)
					recyclerView.initEndlessRecyclerOnScroll();

				final String groupId = getGroupId();
				final String boardId = getBoardId();
				final String keyword = searchKeyword;
				String syncDate = getGroupSyncDate(groupId);

				// Syncs from the stored sync date; whatever the result, the in-memory rows are
				// then cleared and reloaded from the DB, so the list shows the DB contents,
				// including rows the sync merged.
				syncTimeline2(groupId, "", syncDate, new Callbacks.Callback2() {
					@Override
					public void onDone(int resultCode, Object syncData) {
						clearTimelines();
						loadTimelines(groupId, boardId, keyword, "", new Callbacks.Callback0() {
							@Override
							public void onDone() {
								refreshTimelineList(-1);
							}
						});
					}
				});
			}
        });

		View emptyView = findViewById(R.id.v_empty);
		this.emptyView = emptyView;

		recyclerView = (CustomRecyclerView) findViewById(R.id.rv_list);

		// Built with getItems(), which is empty at this point because timelineMap has not been
		// filled; rows arrive later through refreshTimelineList.
		adapter = new TimelineListAdapter(this,
					getItems(),
					null,
					this.boardId,
					GlideApp.with(this),
					new TimelineItemClickListener(this),
					new OnGoodClickListener() {
                        @Override
                        public void onGoodClick(Board board, final Callbacks.Callback2 callback) {
                            // The like request uses the current account id as the group user id;
                            // on success updateGood changes the in-memory row, and the adapter's
                            // callback gets the result code either way.
                            final String timelineId = board._id;
                            final String groupId = board.group_id;
                            final String partyId = board.party_id;
                            final String groupUserId = App.getAccountId();
                            // When is_my_good is false, the cancel request is sent and the
                            // callback receives the account id; otherwise the like request is sent
                            // and the callback receives the new _Good, or null on failure.
                            if (!board.is_my_good) {
                                requestCancelGood(groupId, partyId, timelineId, groupUserId, new Callbacks.Callback2() {
                                    @Override
                                    public void onDone(int resultCode, Object response) {
                                        if (resultCode == 0) {
                                            updateGood(timelineId,null);
                                        }
                                        if (callback != null) {
                                            callback.onDone(resultCode, groupUserId);
                                        }
                                    }
                                });
                            } else {
                                requestGood(groupId, partyId, timelineId, groupUserId, new Callbacks.Callback2() {
                                    @Override
                                    public void onDone(int resultCode, Object response) {
                                        _Good good = null;
                                        if (resultCode == 0) {
                                            // The local like record carries only the account id;
                                            // its second field is left empty.
                                            good = new _Good(groupUserId, "");
                                            updateGood(timelineId, good);
                                        }
                                        if (callback != null) {
                                            callback.onDone(resultCode, good);
                                        }
                                    }
                                });
                            }
                        }
                    },
					new RowRecyclerAdapter.ImageClickListener() {
						@Override
						public void ImageClickIndex(String boardId, String boardTitle, String boardContent, int pos) {
	                        openArticleDetail(getGroupId(), boardId);                        }
					},
					new GetUrlPreviewListener() {
                        @Override
                        public void getUrlPreview(final String timelineId, final String text) {
                            // Runs off the UI thread because it reads and writes the DB. The URL
                            // found in the text is stored on the row before any preview is
                            // fetched.
                            ThreadUtil.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String uri = LinkEnabledTextView.findUrlFromText(text);
                                    DBManager.getInstance().updateTimelinePreviewUrl(getGroupId(), "", timelineId, uri);
                                    // A cached preview is applied directly; otherwise a network
                                    // request fills it in, and on failure the row is marked with a
                                    // null preview and the failed flag.
                                    UrlPreview urlPreview = DBManager.getInstance().getUrlPreview(uri);
                                    if (urlPreview != null) {
                                        Timeline timeline = timelineMap.get(timelineId);
                                        if (timeline != null) {
                                            timeline.setUrlPreview(uri, urlPreview);
                                        }
                                        // The list refresh is skipped while the user is scrolling;
                                        // the preview stays on the in-memory row and shows at the
                                        // next refresh.
                                        if (!endlessScrolling) {
                                            refreshTimelineList(-1);
                                        }
                                    } else {
                                        requestUrlPreview(uri, new Callbacks.Callback3() {
                                            @Override
                                            public void onDone(int resultCode, Object o1, Object o2) {
                                                Api.UrlPreviewInfo data = ((resultCode == 0) ? (Api.UrlPreviewInfo) o1 : null);
                                                Timeline timeline = timelineMap.get(timelineId);
                                                if (timeline != null) {
                                                    timeline.setUrlPreview(uri, data, (resultCode == 0));
                                                }
                                                if (!endlessScrolling) {
                                                    refreshTimelineList(-1);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
		);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setEmptyView(emptyView);
		recyclerView.setAdapter(adapter);

		recyclerView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {

			@Override
			public void onLoading() {
				// Stops paging at once when the adapter is missing.
				final TimelineListAdapter adapter = getAdapter();
				if (adapter == null) {
					completeEndlessLoading();
					return;
				}
				final String groupId = getGroupId();
				final String boardId = getBoardId();
				// When the DB's first reg date for this board and keyword equals the adapter's
				// last item date, the list is taken as fully loaded and paging is marked complete
				// without a query.
				String firstRegDate = DBManager.getInstance().getFirstTimelineItemRegDt(groupId, "", getBoardId(), searchKeyword);
				final String lastRegDate = adapter.getLastItemRegDate();
				// Captured before the loading row is added; with no rows yet, the delayed task
				// loads nothing.
				final boolean nextLoading = adapter.getItemCount() > 0;
				if (!TextUtils.isEmpty(firstRegDate)) {
					if (firstRegDate.equals(lastRegDate)) {
						completeEndlessLoading();
						return;
					}
				}
				// Adds the adapter's loading row, and the 300 ms delay then gives it a chance to
				// show before the next page is loaded.
				getAdapter().setLoading(null);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (nextLoading) {
							// lastRegDate is the cursor: the DB query uses it to return the page
							// after the last row shown, and paging is marked complete once the
							// refresh is scheduled.
							loadTimelines(groupId, boardId, searchKeyword, lastRegDate, new Callbacks.Callback0() {
								@Override
								public void onDone() {
									refreshTimelineList(-1);
									completeEndlessLoading();
								}
							});
						}
					}
				}, 300);
			}

			@Override
			public void onScrollStateChange(int state) {
				// Any state above 0 counts as scrolling.
				endlessScrolling = state > 0;
			}
		});

		if (this.emptyView != null)
			this.emptyView.getViewTreeObserver().addOnScrollChangedListener(this);

		if (departmentDrawer == null)
			departmentDrawer = createDepartmentDrawer();

		// 글쓰기 메뉴
		writeMenu = (FloatingActionMenu) findViewById(R.id.fam_write);
		if (writeMenu != null) {
			writeMenu.setAnimated(false);
			writeMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Starts a new post on the current board; the group name is "" when the group
					// is not loaded.
					openWriteBoard(getGroupId(), getGroupName(), getBoardId());
				}
			});
		}

		setToolbar((Toolbar) findViewById(R.id.toolbar));
		setOverflowMenuVisible(true);
		setOverflowMenuIcon(R.drawable.icon_overflow_menu_light_selector);
	}

	private void showErrorBox(final String msg) {
		// Skips the dialog once the activity is finishing. The dialog is posted to the UI thread,
		// so callers on network or background threads can use this.
		if (isFinishing()) {
			return;
		}
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageBox.with(TimelineListActivity.this).setMessage(msg).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void loadTimelines(final String groupId, final String boardId, final String keyword, final String lastRegDate, final Callbacks.Callback0 doneCallback) {
		// The DB read and the merge run on a background thread, and doneCallback also runs there,
		// so callbacks must move their UI work to the UI thread themselves.
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				putTimelines(DBManager.getInstance().getTimelines(groupId, "", boardId, keyword, lastRegDate));
				if (doneCallback != null)
					doneCallback.onDone();
			}
		});
	}

	final void refreshTimelineList(final int dismissHandleId) {
		// Does nothing once the activity is finishing, so the passed progress handle is not
		// hidden. Otherwise the admin and open-article flags are read now and the handle goes to
		// HideProgressCallback; -1 means no handle.
		if (isFinishing()) {
			return;
		}
		updateListItems(getGroupId(), getBoardId(), searchKeyword, isGroupAdmin(),
				getGroup() != null && getGroup().isDepartmentAdamin(), getGroup() != null && getGroup().isNotUseOpenArticle(),
				new HideProgressCallback(TimelineListActivity.this, dismissHandleId));
	}

	private void updateListItems(final String groupId, final String boardId, final String keyword,
									final boolean isAdmin, final boolean isDepartmentAdmin, final boolean notUseOpenArticle,
									final Callbacks.Callback0 doneCallback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The important count and the most recent important row are read separately. The
				// row is put in front of the regular list at index 0, and the count goes to the
				// adapter alongside it.
				final int importantCount = DBManager.getInstance().getImportantTimelineCount(groupId, "", boardId, keyword);
				Timeline importantTimeline = null;
				if (importantCount > 0) {
					importantTimeline = DBManager.getInstance().getImportantTimelineRecent(groupId, "", boardId, keyword);
				}
				if (getAdapter() != null) {
					List<Timeline> timelines = getItems();
					if (importantTimeline != null)
						timelines.add(0, importantTimeline);
					// setItems is called from the background thread; notifyDataSetChanged runs
					// later on the UI thread through HideProgressCallback.
					getAdapter().setItems(timelines, null, importantCount, groupId, isAdmin, isDepartmentAdmin, notUseOpenArticle);
				}
				if (doneCallback != null)
					doneCallback.onDone();
			}
		});
	}

	/**
	 * Builds a fresh list from timelineMap, keeping only rows of the current board. As a side
	 * effect it rebuilds importantTimelineMap from scratch, so the important map always matches
	 * the rows returned.
	 */
	private List<Timeline> getItems() {
		// 등록일 역순 정렬
		List<Timeline> returnList = new ArrayList<Timeline>();
		Timeline timeline;

		if (importantTimelineMap != null && !importantTimelineMap.isEmpty())
			importantTimelineMap.clear();

		if (timelineMap != null && !timelineMap.isEmpty()) {
			String boardId;
			for (String timelineId: timelineMap.keySet()) {
				timeline = timelineMap.get(timelineId);
				boardId = isEmptyText(timeline.board_id) ? "" : timeline.board_id;
				if (!boardId.equals(getBoardId()))
					continue;
				returnList.add(timeline);
				if (!TextUtils.isEmpty(timeline.important_dt)) {
					putImportantTimeline(timeline);
				} else {
					removeImportantTimeline(timeline._id);
				}
			}
			// Sorted after filtering, newest reg_dt first.
			sortTimelines(returnList);
		}

		return returnList;
	}

	final void stopRefreshing() {
		setRefreshing(false);
	}

	@Override
	public IntentFilter getIntentFilter() {
		// Receives the timeline broadcasts that onReceive handles: an update, a delete and an
		// already-deleted notice.
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.brabevel.oitalk.update_timeline");
		filter.addAction("net.brabevel.oitalk.delete_timeline");
		filter.addAction("net.brabevel.oitalk.already_deleted_timeline");
		return filter;
	}

	final void notifyAdapter() {
		// Posted to the UI thread so background callbacks can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TimelineListAdapter adapter = getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending debounced search, so searchRunnable cannot touch the views after
		// destroy.
		if (handler != null)
			handler.removeCallbacks(searchRunnable);
		clearTimelines();
		if (adminIds != null) {
			adminIds.clear();
			adminIds = null;
		}
		if (share != null) {
			if (share.departments != null) {
				share.departments.clear();
				share.departments = null;
			}
			share = null;
		}
		if (departments != null) {
			departments.clear();
			departments = null;
		}
		if (groupUserMap != null) {
			groupUserMap.clear();
			groupUserMap = null;
		}
		if (departmentDrawer != null) {
			departmentDrawer.close();
			departmentDrawer = null;
		}
	}

	private void loadDepartments(final String groupId, final String boardId, final Callbacks.Callback0 doneCallback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// For a real board, departments come from the board's share record: the listed
				// departments are loaded and sorted by name, or the all-members entry is used when
				// the list is empty or none match. A missing share record leaves departments
				// unchanged, and the free board always gets the all-members entry.
				if (!isEmptyText(boardId)) {
					share = DBManager.getInstance().getBoardShare(groupId, boardId);
					if (share != null) {
						if (share.departments != null && !share.departments.isEmpty()) {
							departments = DBManager.getInstance().getDepartments(getGroupId(), share.departments);
							if (departments == null || departments.isEmpty()) {
								addAllMemberDepartment();
							}
							if (departments != null && departments.size() > 1)
								sortDepartmentName(departments);
						} else {
							addAllMemberDepartment();
						}
					}
				} else {
					addAllMemberDepartment();
				}

				if (doneCallback != null)
					doneCallback.onDone();
			}
		});
	}

	private void requestUrlPreview(final String uri, final Callbacks.Callback3 doneCallback) {
		ApiClient.getInstance().urlPreviewRequest(uri, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				// Failures are passed on as -1 with null payloads, whatever the client reported,
				// so callers only test for 0.
				if (resultCode == 0) {
					if (doneCallback != null)
						doneCallback.onDone(resultCode, o1, o2);
				} else {
					if (doneCallback != null)
						doneCallback.onDone(-1, null, null);
				}
			}
		});
	}

	private void requestDeleteTimeline(String groupId, String partyId, String timelineId, final Callbacks.Callback2 doneCallback) {
		ApiClient.getInstance().deleteTimeline(groupId, partyId, timelineId, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				if (doneCallback != null)
					doneCallback.onDone(resultCode, o1);
			}
		});
	}

	private void requestGood(String groupId, String partyId, String timelineId, String groupUserId, final Callbacks.Callback2 doneCallback) {
		ApiClient.getInstance().FreeBoardGoodPrecess(groupId, partyId, timelineId, groupUserId, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				if (doneCallback != null)
					doneCallback.onDone(resultCode, o1);
			}
		});
	}

	private void requestCancelGood(String groupId, String partyId, String timelineId, String groupUserId, final Callbacks.Callback2 doneCallback) {
		ApiClient.getInstance().TimelineGoodCancel(groupId, partyId, timelineId, groupUserId, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				if (doneCallback != null)
					doneCallback.onDone(resultCode, o1);
			}
		});
	}

	private void requestImportant(final String timelineId, final boolean important, final Callbacks.Callback1 doneCallback) {
		ApiClient.getInstance().timelineImportant(timelineId, important, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				if (resultCode == -1) {
					// On failure o1 holds the server error code; -8 shows the write-permission
					// message, and doneCallback still gets the raw result code.
					int errorCode = o1 != null ? (int) o1 : 0;
					// 쓰기 권한 없음
					if (-8 == errorCode) {
						showErrorBox(getString(R.string.fail_write_permission));
					}
				}
				if (doneCallback != null)
					doneCallback.onDone(resultCode);
			}
		});
	}

	private void requestShare(final String timelineId, final boolean share, final Callbacks.Callback1 doneCallback) {

		ApiClient.getInstance().timelineShare(timelineId, share, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				if (resultCode == -1) {
					int errorCode = o1 != null ? (int) o1 : 0;
					// 쓰기 권한 없음
					if (-8 == errorCode) {
						// When the activity is finishing, this returns before doneCallback runs,
						// so the share callback never sees this result.
						if (isFinishing()) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorBox(getString(R.string.fail_write_permission));
							}
						});
					}
				}
				if (doneCallback != null)
					doneCallback.onDone(resultCode);
			}
		});
	}

	final void syncTimeline2(String groupId, String boardId, String syncDate, final Callbacks.Callback2 doneCallback) {
		ApiClient.getInstance().syncTimeline(groupId, boardId, syncDate, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object o1, Object o2) {
				// On success the returned rows are merged (other boards filtered out, deleted rows
				// removed) and the new sync_dt goes to the callback; on failure or an empty
				// payload the callback gets null.
				if (resultCode == 0 && o1 != null) {
					Api.FreeBoardSync.Data data = (Api.FreeBoardSync.Data) o1;
					if (data.timelines != null && data.timelines.size() > 0)
						putTimelines(data.timelines);
					if (doneCallback != null)
						doneCallback.onDone(resultCode, data.sync_dt);
				} else {
					if (doneCallback != null)
						doneCallback.onDone(resultCode, null);
				}
			}
		});
	}

	/**
	 * 타임라인 게시물 상세화면으로 이동
	 */
	final void openArticleDetail(String groupId, String timelineId) {
		Intent intent = new Intent(this, TimelineArticleDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("group_id", groupId);
		// The detail screen takes the timeline id under the board_id key.
		intent.putExtra("board_id", timelineId);
		startActivity(intent);
	}

	/**
	 * 중요 게시물 목록으로 이동
	 */
	final void openImportantBoardList(String groupId, int type, String selectedParticipant, boolean isAdmin, String keyword) {
		Intent intent = new Intent(this, OrgImportantBoardListActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("board_type", type);
		// select_all is true only for a null board id; an empty id gives false and writes no
		// board_id extra.
		intent.putExtra("select_all", selectedParticipant == null);
		if (!TextUtils.isEmpty(selectedParticipant))
			intent.putExtra("board_id", selectedParticipant);
		intent.putExtra("admin", isAdmin);
		intent.putExtra("keyword", keyword);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * 멤버 프로필 화면으로 이동
	 */
	final void openUserProfile(String groupId, String targetId, String accountId, String name) {
		Intent intent;
		// Whether the group uses profiles decides which profile screen opens; both receive the
		// same extras.
		if (!isUseProfile(groupId)) {
			intent = new Intent(this, ProfileActivity.class);
		} else {
			intent = new Intent(this, GroupUserProfileActivity.class);
		}
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_user_id", targetId);
		intent.putExtra("account_id", accountId);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * 댓글 표시 상태로 게시물 상세화면으로 이동
	 */
	final void openReply(String groupId, String timelineId) {
		Intent intent = new Intent(this, TimelineArticleDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("group_id", groupId);
		intent.putExtra("board_id", timelineId);
		// The reply flag is what separates this from openArticleDetail.
		intent.putExtra("replyon", "on");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to the window.
		setTheme(R.style.TimelineListTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_list);
		// The extras must be read before initView, because the adapter is built with this.boardId.
		readIntentExtras(getIntent());
		initView();

		final String groupId = getGroupId();
		final String boardId = getBoardId();
		final String keyword = searchKeyword;
		// The progress handle travels through InitialLoadCallback and LoadDoneRefreshCallback into
		// refreshTimelineList, which hides it once the first list is built.
		int  progress = showProgress();

		loadDepartments(groupId, boardId, new InitialLoadCallback(this, groupId, boardId, keyword, progress));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // An open drawer takes the back press and closes; only a closed drawer lets it finish the
        // activity.
        if (departmentDrawer != null && departmentDrawer.isOpened()) {
			departmentDrawer.toggleMenu();
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search_delete:
				// 검색 텍스트 삭재
				searchKeyword = "";
				// Clearing the text fires the TextWatcher with length 0, which runs the unfiltered
				// search at once.
				setSearchText("");
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getBoardName(), getGroupName());
		// Re-binds the current rows so the list reflects changes made on screens opened from here.
		notifyAdapter();

		if (departmentDrawer != null && departmentDrawer.isOpened()) {
			departmentDrawer.setItems();
		}
	}

	@Override
	public void onClickOverflowMenu(View v) {
        if (departmentDrawer != null) {
			// The keypad is hidden so it does not stay over the drawer.
			departmentDrawer.toggleMenu();
			if (departmentDrawer.getDrawerLayout() != null)
				CommonUtil.hideKeypad(this, departmentDrawer.getDrawerLayout());
		}
	}

	@Override
	protected void onReceive(Intent intent) {
        String action = intent.getAction();
        String timelineId = intent.getStringExtra("_id");
        if (action.equals("net.brabevel.oitalk.update_timeline")) {
            // Updated rows are re-read from the DB and merged; putTimeline drops them if they
            // belong to another board.
            this.putTimeline(DBManager.getInstance().getTimeline(getGroupId(), "", timelineId));
            refreshTimelineList(-1);
        } else if (action.equals("net.brabevel.oitalk.delete_timeline")) {
            removeTimeline(timelineId);
            refreshTimelineList(-1);
        } else if (action.equals("net.brabevel.oitalk.already_deleted_timeline")) {
			String boardId = getIntentStr(intent, "board_id");
			// Uses the board_id extra as the id to remove when present, and falls back to _id.
			removeTimeline(TextUtils.isEmpty(boardId) ? getIntentStr(intent, "_id") : boardId);
			refreshTimelineList(-1);
		} else {
            super.onReceive(intent);
        }
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull refresh is allowed only when the first item is at position 0 and its top edge has
		// not scrolled above the view.
		int top = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
		setRefreshEnabled(firstVisibleItem == 0 && top >= 0);
	}

	@Override
	public void onScrollChanged() {
		try {
			if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
				// Assumes the empty view is a ScrollView; any other view throws and the exception
				// is caught, leaving the refresh state unchanged.
				ScrollView sv = (ScrollView) emptyView;
				if (sv != null) {
					setRefreshEnabled(sv.getScrollY() == 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	/**
	 * Skips a null callback and passes the dismiss button id through as the result.
	 */
	private static void invokeDismissCallback(Callbacks.Callback1 c, int result) {
		if (c != null)
			c.onDone(result);
	}

	public void showConfirmDeleteTimelineDlg(final String groupId, final String partyId, final String timelineId) {
		MessageBox.with(this)
                .setTitle(getString(R.string.alert_delete_title))
                .setMessage(getString(R.string.alert_delete_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.action_board_delete))
                .setOnDismissListener((i) -> {
                    // The chosen button id reaches handleDeleteConfirm; only the positive button
                    // acts.
                    handleDeleteConfirm(groupId, partyId, timelineId, i);
                })
                .show();
	}

	private void handleDeleteConfirm(String groupId, String partyId, String timelineId, int def) {
		switch (def) {
			case DialogInterface.BUTTON_POSITIVE:
				// The progress handle goes to refreshTimelineList on success, which hides it after
				// the rebuild; on failure it is hidden right away before the error dialog.
				int dismissHandleId = showProgress();
				requestDeleteTimeline(groupId, partyId, timelineId, new Callbacks.Callback2() {
					@Override
					public void onDone(int resultCode, Object response) {
						if (resultCode == 0) {
							removeTimeline(timelineId);
							refreshTimelineList(dismissHandleId);
						} else {
							hideProgress(dismissHandleId);
							// A failing response carries the error code; -8 gets the
							// write-permission message and every other code the generic delete
							// failure.
							if (response != null && (int) response == -8) {
								showErrorBox(getString(R.string.fail_write_permission));
							} else {
								showErrorBox(getString(R.string.deleted_fail));
							}
						}
					}
				});
				return;
		}
	}

	public void showConfirmDownloadFileDlg(String fileName, final Callbacks.Callback1 c) {
		MessageBox.with(this)
				.setTitle(getString(R.string.file_download))
				.setMessage(getString(R.string.file_download_first) + fileName + getString(R.string.file_download_last))
				.setButtonType(BaseDialog.BTNType.OKCANCEL)
				.setOnDismissListener((i) -> {
					// The caller receives the raw button id and decides what confirms the
					// download.
					invokeDismissCallback(c, i);
				}).show();
	}

	public void showShareConfirmPopup(final String groupId, final String timelineId) {
		MessageBox.with(this)
                .setTitle(getString(R.string.alert_warning))
                .setMessage(getString(R.string.label_share_confirm_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener((i) -> {
                    handleShareConfirm(groupId, timelineId, i);
                }).show();
	}

	private void handleShareConfirm(String groupId, String timelineId, int def) {
		switch (def) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only a positive answer shares: sharing is turned on with the stored sync date,
				// and TimelineShareConfirmCallback syncs, refreshes and hides the progress handle.
				String syncDateShare = getGroupSyncDate(groupId);
				int dismissHandleId = showProgress();
				requestShare(timelineId, true, new TimelineShareConfirmCallback(TimelineListActivity.this, groupId, syncDateShare, dismissHandleId));
				return;
		}
	}

	final void showTimelineMenu(final Timeline timeline) {
		List<LBItem> items;
		// Which items appear depends on the role, so a list position means different actions for
		// different users; handleTimelineMenuAction recomputes the same conditions to map each
		// position back to an action.
		final String[] menuItems = getResources().getStringArray(R.array.important_timeline_item_list);
		items = new ArrayList<>();
		final boolean important = !TextUtils.isEmpty(timeline.important_dt);
		final boolean myWork = isMyAccount(timeline.creator_id);
		final boolean admin = getGroup().isAdmin();
		final boolean depAdmin = getGroup().isDepartmentAdamin();
		final String groupId = getGroup()._id;
		final String groupName = getGroup().getName();

		if (admin || depAdmin || myWork) {
			// Item 0 always toggles the important flag for admins, department admins and authors;
			// other users get an empty list.
			items.add(!important ? new LBItem(menuItems[0]) : new LBItem(menuItems[1]));
		}
		// 자기 글인 경우
		if (myWork) {
			// menuItems[2] appears only for an admin's own post; in handleTimelineMenuAction that
			// position reaches the body copy below.
			if (admin)
				items.add(new LBItem(menuItems[2]));
			if (!isNotUseOpenArticle2())
				items.add(!timeline.opened ? new LBItem(menuItems[3]) : new LBItem(menuItems[4]));
			items.add(new LBItem(menuItems[5]));
			items.add(new LBItem(menuItems[6]));
		} else {
			// 운영진인 경우
			if (admin || depAdmin) {
				items.add(new LBItem(menuItems[6]));
			}
		}

		ListBox.with(this, items)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((position, itemData) ->
                        handleTimelineMenuAction(admin, depAdmin, myWork, groupId, timeline, important, groupName, position, itemData))
                .show();
	}

	private void handleTimelineMenuAction(boolean admin, boolean depAdmin, boolean myWork, String groupId, Timeline timeline, boolean important, String groupName, int position, Object data) {
		// Positions are decoded against the list built in showTimelineMenu. For an admin author
		// with open articles enabled the list is [important, menuItems[2], share toggle,
		// menuItems[5], menuItems[6]], so 1 copies, 2 toggles sharing, 3 edits and 4 deletes. For
		// a non-admin author with open articles disabled it is [important, menuItems[5],
		// menuItems[6]], so 1 edits and 2 deletes.
		switch (position) {
			// 중요 공지/일반 공지
			case 0:
				// Requests the opposite of the current important state; the toggle callback then
				// syncs and refreshes, or hides the progress handle on failure.
				if (admin || depAdmin || myWork) {
					int dismissHandleId = showProgress();
					String syncDate = getGroupSyncDate(groupId);
					requestImportant(timeline._id, !important, new TimelineImportantToggleCallback(TimelineListActivity.this, groupId, syncDate, dismissHandleId));
					return;
				}
				break;
			case 1:
				// For a non-author the only item after the toggle is menuItems[6], so position 1
				// deletes.
				if (!myWork) {
					showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
					return;
				}
				if (!admin) {
					if (!isNotUseOpenArticle2()) {
						if (!timeline.opened) {
							showShareConfirmPopup(groupId, timeline._id);
						} else {
							int dismissHandleId = showProgress();
							String syncDate2 = getGroupSyncDate(groupId);
							// An open post is closed without a confirmation dialog; opening one
							// goes through showShareConfirmPopup first.
							requestShare(timeline._id, false, new ShareOpenCallback(this, groupId, syncDate2, dismissHandleId));
						}
					} else {
						openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
					}
					return;
				}
				break;
			case 2:
				// For an admin author, position 2 is the share toggle, or edit when open articles
				// are disabled. For a non-admin author it is edit, or delete when open articles
				// are disabled.
				if (admin) {
					if (!isNotUseOpenArticle2()) {
						if (!timeline.opened) {
							showShareConfirmPopup(groupId, timeline._id);
						} else {
							int dismissHandleId = showProgress();
							String syncDate2 = getGroupSyncDate(groupId);
							requestShare(timeline._id, false, new TimelineShareCallback(this, groupId, syncDate2, dismissHandleId));
						}
						return;
					}
				} else if (isNotUseOpenArticle2()) {
					showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
					return;
				}
				openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
				return;
			case 3:
				// Position 3 deletes unless the row is an admin author's post with open articles
				// enabled, where menuItems[5] sits at 3 and opens the editor.
				if (!admin || isNotUseOpenArticle2() || !myWork) {
					showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
					return;
				}
				openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
				return;
			/** 삭제 */
			case 4:
				showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
				return;
			default:
				return;
		}
		// 본문 복사
		if (timeline.content != null && !TextUtils.isEmpty(timeline.content.body)) {
			// Reached only through a break, from position 0 or position 1 when no branch above
			// returned; copies the post body, or shows a toast when it is empty.
			CommonUtil.setClipBoard(TimelineListActivity.this, timeline.content.body);
		} else {
			Toast.makeText(this, getString(R.string.toast_text_content_body_empty), Toast.LENGTH_SHORT).show();
		}
	}


	private void openEditBoard(String groupId, String groupName, String timelineId, String boardId) {
		Intent intent = new Intent(this, BaseEditBoardActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("_id", timelineId);
		intent.putExtra("board_id", boardId);
		intent.putExtra("group_name", groupName);
		intent.putExtra("board_type", "T");
		// Edit type 11 and board type "T" are the values the editor is opened with for an existing
		// timeline post.
		intent.putExtra("edit_type", 11);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void openWriteBoard(String groupId, String groupName, String boardId) {
		// Without an edit type or post id, the editor opens for a new post on the current board.
		Intent intent = new Intent(this, BaseEditBoardActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_name", groupName);
		intent.putExtra("board_id", boardId);
		intent.putExtra("board_type", "T");
		startActivity(intent);
	}

}
