/*
 * Loads and shows a group's timeline list in three layers: background DB reads fill the shared
 * Timelines store, queryTimelinesInBackground builds the row list with the newest important
 * timeline first, and the update runnables apply it to the adapter on the UI thread. Swipe
 * refresh, search, endless paging, broadcasts, deletes and menu actions all end in one of the
 * three updateList forms. Server badge resets go through setBadges, and the tab badge is then
 * redrawn from BadgeManager.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.common.util.Callbacks.Callback1;
import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.adapter.RowRecyclerAdapter;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.board.CustomRecyclerView;
import net.brabevel.oitalk.group.board.GetUrlPreviewListener;
import net.brabevel.oitalk.group.board.OnGoodClickListener;
import net.brabevel.oitalk.group.board.OnSearchListener;
import net.brabevel.oitalk.group.board.timeline.data.Boards;
import net.brabevel.oitalk.group.board.timeline.data.Timelines;
import net.brabevel.oitalk.organization.GroupChildFragment;
import net.brabevel.oitalk.organization.GroupData;
import net.brabevel.oitalk.organization.OrgImportantBoardListActivity;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.organization.tab.Tabs;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * Timeline tab of a group, shown inside a TimelineMainFragment. It reads rows from the shared
 * Timelines and Boards stores and the local DB and shows them through TimelineListAdapter. It also
 * drives swipe refresh, endless paging and URL previews. Its badge is tab index 2 in Tabs and
 * badge kind "gt" in BadgeManager.getInstance().
 */
public class TimelineAllListFragment extends GroupChildFragment implements AbsListView.OnScrollListener, ViewTreeObserver.OnScrollChangedListener, OnSearchListener {
    /**
     * Built in loadView; every later use checks for null, so calls before the view exists do
     * nothing.
     */
    private SwipeRefreshLayout			swipeRefreshLayout = null;
    /**
     * Package-private so RefreshListener can reset endless paging; null until loadView.
     */
    CustomRecyclerView 					recyclerView = null;
    /**
     * Created once in loadView over the Timelines list and Boards map; callers reach it through
     * getAdapter() and check for null.
     */
    private TimelineListAdapter 		adapter = null;
    /**
     * The empty-state view; onScrollChanged treats it as a ScrollView to decide whether
     * pull-to-refresh may start.
     */
    private View 						emptyView;

	/**
	 * Set by the update runnables after a result is applied; doSearch reloads only once it is
	 * true. Package-private so those runnables can set it.
	 */
	boolean 							dataLoaded = false;
    /**
     * True while the RecyclerView is dragging or settling; URL preview results skip list rebuilds
     * while it is set, and reaching idle rebuilds the list once.
     */
    private boolean 					scrolling = false;

    /**
     * Wraps the preview request so the caller gets either the server's (0, object, object1) or
     * (-1, null, null) for any non-zero result.
     */
    private void fetchUrlPreview(final String url, final Callback3 callback) {
        ApiClient.getInstance().urlPreviewRequest(url, new Callback3() {
            @Override
            public void onDone(int i, Object object, Object object1) {
                if (i == 0) {
                    if (callback != null) {
                        callback.onDone(i,object, object1);
                    }
                } else {
                    if (callback != null) {
                        callback.onDone(-1,null, null);
                    }
                }
            }
        });
    }

    /**
     * Runs on a background thread and reports (0, importantCount, rows) to the callback on that
     * same thread, so every callback passed here moves to the UI thread itself, as the three
     * update callbacks do.
     */
    private void queryTimelinesInBackground(final String groupId, final String keyword, final List<String> boardIds, final boolean admin, final Callback3 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Admins pass a null board filter, others pass boardIds; the empty string argument
                // is passed as is.
                int totalCount = DBManager.getInstance().getImportantTimelineCount(groupId, "", keyword, admin ? null : boardIds);
                Timeline impTimeline = null;
                // The newest important timeline is fetched only when the count is positive: a
                // count of 3 fetches one row, a count of 0 fetches none.
                if (totalCount > 0) {
                    impTimeline =  DBManager.getInstance().getImportantTimelineRecent(groupId, "", keyword, admin ? null : boardIds);
                }
                // The important row is inserted at index 0 of the list Timelines.getItems()
                // returns, so it shows first; the adapter's totalCount is the count, not this
                // single row.
                List timelines = Timelines.getItems();
                if (impTimeline != null) {
                    timelines.add(0, impTimeline);
                }
                if (callback != null) {
                    callback.onDone(0, totalCount, timelines);
                }
            }
        });
    }

    /**
     * Changes the indicator only while it is showing, so a call with false stops a running refresh
     * and a call while idle does nothing.
     */
    private void setRefreshingIndicator(boolean refreshing) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    final void showGroupUserDeletedMessage(String name) {
        // The message resource is a format string that takes the group name.
        String msg = String.format(getString(R.string.msg_group_user_deleted), name);
        MessageBox.showMessage(getLifecycleActivity(), msg);
    }

    /**
     * Can be called from any thread: it drops the message when the activity is gone or finishing,
     * and otherwise shows it on the UI thread with the negative button relabeled.
     */
    private void showWarningMessage(final String msg) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }

        // Exceptions from posting are printed and swallowed.
        try {
            getLifecycleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox.showMessage(getLifecycleActivity(), getString(R.string.alert_warning), msg);
                    MessageBox.setButtonNegativeText(R.string.action_check);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action list for one timeline from role and ownership. MoreMenuItemClickListener
     * switches on the clicked position, not the label. Any change to which items are added, or
     * their order, must be mirrored there. Example: an author who is not group admin, with open
     * articles in use, gets labels (0 or 1), (3 or 4), 5, 6 at positions 0 to 3.
     */
    final void showMoreMenu(final Timeline item) {
        // 작업선택
        String[] menuItems = getResources().getStringArray(R.array.important_timeline_item_list);
        // Built in display order; an entry's index becomes the position MoreMenuItemClickListener
        // receives.
        List<ListDlg.Item> items = new ArrayList<>();

        // A timeline counts as important when important_dt is non-empty; this picks label 0 or 1
        // and is passed on so position 0 sends the opposite state.
        boolean is_important = !TextUtils.isEmpty(item.important_dt);
        boolean isMyTimeline = isOwnAccount(item.creator_id);

        // getGroup() is dereferenced here; the flags, id and name are read once and fixed in the
        // listener.
        final boolean isGroupAdmin = getGroup().isAdmin();
        final boolean isDeptAdmin = getGroup().isDepartmentAdamin();
        final String groupId = getGroup()._id;
        final String groupName = getGroup().getName();

        // Entry 0 or 1 (the important toggle) is first for admins and authors.
        if (isGroupAdmin || isMyTimeline) {
            if (!is_important) {
                items.add(new ListDlg.Item(menuItems[0]));
            }
            else {
                items.add(new ListDlg.Item(menuItems[1]));
            }
        }
        // Authors then get, in order: entry 2 only as group admin, entry 3 or 4 only when open
        // articles are in use, then entries 5 and 6.
        if (isOwnAccount(item.creator_id)) {
            if (isGroupAdmin)
                items.add(new ListDlg.Item(menuItems[2]));
            if (!isNotUseOpenArticle()) {
                if (!item.opened) {
                    items.add(new ListDlg.Item(menuItems[3]));
                } else {
                    items.add(new ListDlg.Item(menuItems[4]));
                }
            }
            items.add(new ListDlg.Item(menuItems[5]));
            items.add(new ListDlg.Item(menuItems[6]));
        }
        else {
            // A non-author gets entry 6 only as group or department admin; a non-author with
            // neither role and no toggle ends with an empty list.
            if (isGroupAdmin || isDeptAdmin) {
                items.add(new ListDlg.Item(menuItems[6]));
            }
        }

        // The listener is set after show, on the instance ListDlg holds.
        ListDlg.show(getLifecycleActivity(), getString(R.string.choice_works), items);
        ListDlg.instance().setOnItemClickListener(new MoreMenuItemClickListener(this, isGroupAdmin, isMyTimeline, groupId, item, is_important, groupName));
    }

    final void openTimelineDetail(String groupId, String boardId) {
        Intent intent = new Intent(getLifecycleActivity(), TimelineArticleDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", boardId);
        startActivity(intent);
    }

    /**
     * Opens the edit screen for an existing timeline; board_type "T" and edit_type 11 are fixed
     * values passed as they stand.
     */
    final void openEditBoard(String groupId,String groupName, String id, String boardId) {
        Intent intent = new Intent(getLifecycleActivity(), BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", id);
        intent.putExtra("board_id", boardId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("board_type", "T");
        intent.putExtra("edit_type", 11);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * select_all is always true; tabType arrives as the int board_type extra (ItemClickListener
     * passes 1).
     */
    final void openImportantBoardList(String groupId, int tabType) {
        Intent intent = new Intent(getLifecycleActivity(), OrgImportantBoardListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_type", tabType);
        intent.putExtra("select_all", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    final void openUserProfile(final String groupId, final String groupUserId, final String accountId, final String name) {
		// Groups where isProfileUsedGroup is true get GroupUserProfileActivity; all others, B2C
		// groups included, get ProfileActivity.
		Intent intent = new Intent(getLifecycleActivity(), !isProfileUsedGroup(groupId) ? ProfileActivity.class : GroupUserProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Same activity and extras as openTimelineDetail, plus replyon set to "on".
     */
    final void openTimelineReply(final String groupId, final String boardId) {
        Intent intent = new Intent(getLifecycleActivity(), TimelineArticleDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", boardId);
        intent.putExtra("replyon", "on");
        startActivity(intent);
    }

    /**
     * Empty keyword when there is no parent fragment.
     */
    private String getKeyword() {
        return getParent() != null ? getParent().getKeyword() : "";
    }

    final TimelineMainFragment getParent() {
        // Returns null without a parent; a parent that is not a TimelineMainFragment throws
        // ClassCastException on the cast.
        return getParentFragment() != null ? (TimelineMainFragment) getParentFragment() : null;
    }

    /**
     * Clears the "gt" badge kind, the one this tab reads and resets through BadgeManager.getInstance().
     */
    private void setBadges(String groupId, final Callback1 callback) {
        // The callback gets the server's result; callers zero the local count only on result 0.
        ApiManager.getInstance().doSetBadges(App.getAccountId(), groupId, "", "gt", callback);
    }

    /**
     * Reduces the three-argument server reply to its result code.
     */
    private void deleteTimeline2(final String group_id, final String party_id, final String board_id, final Callback1 callback) {
        ApiClient.getInstance().deleteTimeline(group_id, party_id, board_id, new Callback3() {
            @Override
            public void onDone(int result, Object object, Object object1) {
                if (callback != null) {
                    callback.onDone(result);
                }
            }
        });
    }

    /**
     * addGood and cancelGood pass on the result and the first payload of the server reply.
     */
    private void addGood(final String group_id, final String party_id, final String id, final String account_id, final Callback2 callback) {
        ApiClient.getInstance().FreeBoardGoodPrecess(group_id, party_id, id, account_id, new Callback3() {
            @Override
            public void onDone(int result, Object object, Object object1) {
                if (callback != null) {
                    callback.onDone(result, object);
                }
            }
        });
    }

    private void cancelGood(final String group_id, final String party_id, final String id, final String account_id, final Callback2 callback) {
        ApiClient.getInstance().TimelineGoodCancel(group_id, party_id, id, account_id, new Callback3() {
            @Override
            public void onDone(int result, Object object, Object object1) {
                if (callback != null) {
                    callback.onDone(result, object);
                }
            }
        });
    }

    /**
     * Sends the new important state; a failure whose payload is -8 also shows the write-permission
     * warning before the callback runs.
     */
    final void setTimelineImportant(final String id, final boolean is_important, final Callback1 callback) {
        ApiClient.getInstance().timelineImportant(id, is_important, new Callback3() {
            @Override
            public void onDone(int result, Object object, Object object1) {
                // The payload is unboxed as an Integer, so a non-integer payload throws
                // ClassCastException; null counts as 0. Example: (result -1, object -8) warns,
                // (result -1, object 3) does not.
                if (result == -1 && -8 == (object != null ? (int) object : 0)) {
                    showWarningMessage(getString(R.string.fail_write_permission));
                }
                if (callback != null) {
                    callback.onDone(result);
                }
            }
        });
    }

    /**
     * Sends the share flag; a failure whose payload is -8 shows the write-permission warning.
     */
    final void shareTimeline(final String id, final boolean share, final Callback1 callback) {
        ApiClient.getInstance().timelineShare(id, share, new Callback3() {
            @Override
            public void onDone(int result, Object object, Object object1) {

                if (result == -1 && -8 == (object != null ? (int) object : 0)) {
                    // When the activity is gone, this returns without calling the callback.
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                        return;
                    }

                    // This post to the UI thread comes on top of the one inside
                    // showWarningMessage.
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningMessage(getString(R.string.fail_write_permission));
                        }
                    });
                }
                if (callback != null) {
                    callback.onDone(result);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_timeline_all_list;
    }

    final TimelineListAdapter getAdapter() {
        return adapter;
    }

    /**
     * On a background thread, collects the creator_id of every Timelines entry whose creator
     * GroupUserManager does not know for the group; a creator with several such timelines is
     * listed once per timeline. Reports (0, list), or (0, null) for a null or empty map, on the
     * background thread.
     */
    private void collectUnknownCreatorIds(final String groupId, final Callback2 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Timeline> map = Timelines.getMap();
                if(map == null || map.isEmpty()) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }

                Iterator<String> keys = map.keySet().iterator();
                List<String> members = new ArrayList<>();

                while(keys.hasNext()) {
                    Timeline board = map.get(keys.next());
                    if (board != null) {
                        if (GroupUserManager.findGroupUser(groupId, board.creator_id) == null) {
                            members.add(board.creator_id);
                        }
                    }
                }

                if (callback != null) {
                    callback.onDone(0, members);
                }
            }
        });
    }

    /**
     * A null file counts as not downloading; otherwise FileDownloader is asked by file id.
     */
    final boolean isFileDownloading(_File file) {
        if (file == null) {
            return false;
        }
        return FileDownloader.isDownloading(file._id);
    }

    private boolean isProfileUsedGroup(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);
        // Needs a non-B2C group that exists in GroupDB, has a ui section and has the profile
        // option on; any missing piece gives false.
        return !Group.isB2C(groupId) && group != null && group.ui != null && group.ui.isUseProfile();
    }

    private boolean isSpecialGroup() {
        String groupId = this.getGroupId();
        // True only for one fixed group id; a null group id throws NullPointerException.
        return groupId.equals("000000010000010001000000");
    }

    private boolean isOwnAccount(String creatorId) {
        // A null creatorId gives false.
        return App.getAccountId().equals(creatorId);
    }

    /**
     * Reads rows from the DB on a background thread, hands them to Timelines.addItems with
     * boardIds, and calls back on that thread. reg_dt is empty for a first load and the last shown
     * row's date when paging.
     */
    final void loadTimelines(final String group_id, final List<String> boardIds, final String keyword, final String reg_dt, final Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Timeline> timelines = DBManager.getInstance().getTimelines(group_id, "", null, keyword, reg_dt);
                Timelines.addItems(timelines, boardIds);

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Tells the RecyclerView the current endless load is over; does nothing before the view
     * exists.
     */
    private void completeEndlessLoading() {
        if (recyclerView != null) {
            recyclerView.onEndlessLoadingCompleted();
        }
    }

    /**
     * Opens a downloaded file in an external viewer; only ActivityNotFoundException is caught, and
     * it is shown as a toast.
     */
    final void openFile(String filePath) {
        try {
            final File fileToOpen = new File(filePath);
            App.setNotCheckingPassword(true);
            // The extension comes from the file URI and is lowercased before lookup:
            // ".../Report.PDF" gives "PDF", looked up as "pdf", giving "application/pdf". An
            // unknown extension gives a null type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fileToOpen).toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            Uri fileUri;
            Intent openIntent = new Intent();
            openIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileUtil.getUriForFile(getContext(), fileToOpen);
            } else {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fileUri = Uri.fromFile(fileToOpen);
            }
            openIntent.setDataAndType(fileUri, mimetype);
            startActivity(openIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.err_msg_not_found_launch), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when the local count is positive. On server success the local count is set to 0,
     * then the tab badge redraw and the badge_sync broadcast are posted through mHandler, or
     * skipped when mHandler is null.
     */
    @Override
    public void clearBadge() {
        final String groupId = getGroupId();
        int badgeValue = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt");
        if (badgeValue > 0) {
            setBadges(groupId,  new Callback1() {
                @Override
                public void onDone(int result) {
                    if (result == 0) {
                        BadgeManager.getInstance().setGroupBadgeCount(groupId, "gt", 0);
                        if (mHandler == null) {
                            return;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Tabs.setBadgeCount(2, BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt"), GroupData.isGuest());
                                sendBroadCast("net.brabevel.oitalk.badge_sync");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns without calling back until group user sync is done. Otherwise all missing creators
     * are fetched in one doGetGroupUsers call and the callback runs after it whatever its result,
     * or at once when none are missing.
     */
    public void doCheckUnknownIds(final String groupId, final Callback0 callback) {
        if (!isGroupUserSyncDone()) {
            return;
        }

        collectUnknownCreatorIds(groupId, new Callback2() {
            @Override
            public void onDone(int result, Object object) {
                List<String> members = object != null ? (List<String>) object : null;
                if (members != null && !members.isEmpty()) {
                    doGetGroupUsers(groupId, members, new Callback1() {
                        @Override
                        public void onDone(int result) {
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    });
                    return;
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Delegates to the parent; without a parent the callback never runs.
     */
    public void doRefresh(String groupId, Callback2 callback) {
        if (getParent() != null) {
            getParent().doRefresh(groupId, callback);
        }
    }

    /**
     * Before any result is applied there is nothing to search, so the callback runs at once.
     * Otherwise the items are cleared and reloaded for a first load with the new keyword and the
     * current Boards ids, and the list is rebuilt before the callback.
     */
    @Override
    public void doSearch(String keyword, final Callback0 callback) {
        if (!dataLoaded) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        String groupId = this.getGroupId();
        List<String> ids = Boards.getIds();
        Timelines.clearItems();
        loadTimelines(groupId, ids, keyword, "", new Callback0() {
            @Override
            public void onDone() {
                updateList(-1);
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    @Override
    public int getBadge() {
        return BadgeManager.getInstance().getGroupBadgeCount(getGroupId(), "gt");
    }

    public String getGroupSyncDate(String groupId) {
        // Dereferences the parent, so this throws NullPointerException without one.
        return getParent().getGroupSyncDate(groupId);
    }

    @Override
    public int getUnreadCount() {
        return Timelines.getUnreadCount();
    }

    public boolean isRefreshing() {
        // False while the view has not been built.
        return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing(): false;
    }

    /**
     * Loads rows into Timelines for a first load, then runs a parent refresh, and only then the
     * callback; without a parent the callback never runs.
     */
    public void loadData(final String groupId, final List<String> ids, final String keyword, final String reg_date, final Callback0 callback) {
        this.loadTimelines(groupId, ids, keyword, "", new Callback0() {
            @Override
            public void onDone() {
                TimelineAllListFragment.this.doRefresh(groupId, new Callback2() {
                    @Override
                    public void onDone(int result, Object object) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    @Override
    public View loadView(View rootView) {
        // Wires the views, the adapter and all list listeners; methods that need the adapter do
        // nothing useful before this runs.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        emptyView = rootView.findViewById(R.id.v_empty);

        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.rv_list);

        // The adapter starts on the list from Timelines.getItems() and the Boards map; later
        // updates replace its data through setItems.
        adapter = new TimelineListAdapter(getLifecycleActivity(), Timelines.getItems(), Boards.getMap(), null, mGlideRequestManager, new ItemClickListener(this), new OnGoodClickListener() {
            @Override
            public void onGoodClick(Board board, Callback2 callback) {
                // Values are copied out of the row before the async call, and the callbacks below
                // use these copies.
                final String boardId = board._id;
                final String groupId = board.group_id;
                final String groupUserId = board.party_id;
                final String accountId = App.getAccountId();
                final boolean is_my_good = board.is_my_good;

                if (!is_my_good) {
                    cancelGood(groupId, groupUserId, boardId, accountId, new Callback2() {
                        @Override
                        public void onDone(int result, Object object) {
                            // On success the local store is updated before the adapter's callback
                            // runs; that callback gets the account id here and, in the other
                            // branch, the new _Good or null on failure.
                            if (result == 0) {
                                Timelines.updateGood(boardId, null);
                            }
                            if (callback != null) {
                                callback.onDone(result, accountId);
                            }
                        }
                    });
                }
                else {
                    addGood(groupId, groupUserId, boardId, accountId, new Callback2() {
                        @Override
                        public void onDone(int result, Object object) {
                            _Good updateGood = null;
                            if (result == 0) {
                                updateGood = new _Good(accountId, "");
                                Timelines.updateGood(boardId, updateGood);
                            }
                            if (callback != null) {
                                callback.onDone(result, updateGood);
                            }
                        }
                    });
                }
            }
        }, new RowRecyclerAdapter.ImageClickListener() {
            @Override
            public void ImageClickIndex(String boardId, String type, String _id, int index) {
                TimelineAllListFragment.this.openTimelineDetail(TimelineAllListFragment.this.getGroupId(), boardId);
            }
        }, new GetUrlPreviewListener() {
            @Override
            public void getUrlPreview(final String boardId, final String body) {
                // Parsing and DB work run on a background thread; updateList later hands results
                // back to the UI thread.
                ThreadUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        // url파싱 작업
                        final String url =LinkEnabledTextView.findUrlFromText(body);
                        // The URL found, possibly empty, is written to the DB before any other
                        // step.
                        DBManager.getInstance().updateTimelinePreviewUrl(TimelineAllListFragment.this.getGroupId(), "",boardId, url);

                        // With no URL the row's preview is initialized with the empty value and
                        // the list is not rebuilt.
                        if (TextUtils.isEmpty(url)) {
                            Board board = Timelines.getItem(boardId);
                            if (board != null) {
                                board.initUrlpreview(url);
                            }
                            return;
                        }

                        // A preview already held by UrlPreviews is used without a network call.
                        final UrlPreview urlPreview = UrlPreviews.find(url);
                        if (urlPreview != null) {
                            Board board = Timelines.getItem(boardId);
                            if (board != null) {
                                board.setUrlPreview(url, urlPreview);
                            }

                            // While the user scrolls the rebuild is skipped; reaching the idle
                            // scroll state rebuilds once.
                            if (!scrolling) {
                                updateList(-1);
                            }
                        }
                        else {
                            fetchUrlPreview(url, new Callback3() {
                                @Override
                                public void onDone(int result, Object object, Object object1) {
                                    // Results that arrive after the activity is gone are dropped.
                                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                                        return;
                                    }

                                    Api.UrlPreviewInfo previewInfo = null;
                                    if (result == 0) {
                                        previewInfo = (Api.UrlPreviewInfo)object;
                                    }

                                    Board board = Timelines.getItem(boardId);
                                    if (board != null) {
                                        // Success and failure are both stored on the row with the
                                        // success flag; previewInfo is null on failure.
                                        board.setUrlPreview(url,  previewInfo, result == 0);
                                    }

                                    if (!scrolling) {
                                        updateList(-1);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // Vertical and not reversed; the last argument 1000 is passed to
        // ScrollingLinearLayoutManager as is.
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false, 1000));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
            @Override
            public void onLoading() {
                // Without an adapter the load is marked complete at once.
                if (getAdapter() == null) {
                    completeEndlessLoading();
                    return;
                }

                final String groupId = TimelineAllListFragment.this.getGroupId();
                final String keyword = TimelineAllListFragment.this.getKeyword();
                final List<String> ids = Boards.getIds();
                // When the first-item date the DB reports for this group and keyword equals the
                // adapter's last row date, paging ends: both "X" means no load is started.
                final String firstRegdt = DBManager.getInstance().getFirstTimelineItemRegDt(groupId, "", null, keyword);
                final String lastRegdt = getAdapter().getLastItemRegDate();
                // These values are captured before the delay and used as they were then.
                final boolean loadMore = getAdapter().getItemCount() > 0;

                if (!TextUtils.isEmpty(firstRegdt) && firstRegdt.equals(lastRegdt)) {
                    completeEndlessLoading();
                    return;
                }

                // With no handler this returns without completing the endless load.
                if (mHandler == null) {
                    return;
                }

                getAdapter().setLoading(null);
                // The page load waits 300 ms.
                long delay = 300;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMore) {
                            // Loads with the last shown row's date as reg_dt, then rebuilds the
                            // list and ends the endless load; when the adapter was empty, nothing
                            // is loaded.
                            loadTimelines(groupId, ids, keyword, lastRegdt, new Callback0() {
                                @Override
                                public void onDone() {
                                    updateList(-1);
                                    completeEndlessLoading();
                                }
                            });
                        }
                    }
                }, delay);
            }

            @Override
            public void onScrollStateChange(int newState) {
                // RecyclerView states are 0 idle, 1 dragging and 2 settling, so any non-zero state
                // counts as scrolling.
                scrolling = newState > 0;

                // Rebuilds once on reaching idle, unless an endless load is running, which
                // rebuilds the list itself when done.
                if (!scrolling && !recyclerView.isLoading()) {
                    updateList();
                }
            }
        });

        // Lets onScrollChanged react to scrolling while the empty view is shown.
        if (emptyView != null) {
            emptyView.getViewTreeObserver().addOnScrollChangedListener(this);
        }

        return rootView;
    }

    /**
     * Redraws the adapter on the UI thread without a new query; does nothing before the adapter
     * exists.
     */
    public void notifyAdapter() {
        if (getAdapter() == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the inherited loading flag cleared.
        mIsLoading = false;
    }

    @Override
    public void onDestroyView() {
        // The observer's isAlive check is needed because a ViewTreeObserver that is no longer
        // alive throws when used.
        if (emptyView != null && getActivity() != null) {
            ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
            if (observer.isAlive()) observer.removeOnScrollChangedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageChanged() {

    }

    /**
     * Handles the deleted-timeline and sync-timeline broadcasts; everything is ignored while there
     * is no context or group, or when the intent has no action.
     */
    @Override
    public void onReceiver(Intent intent) {
        if (getContext() == null || getGroup() == null) {
            return;
        }

        final String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return;
        }

        if(action.equals("net.brabevel.oitalk.already_deleted_timeline")) {
            // Senders may put the id under board_id or _id; a non-empty board_id wins.
            String board_id = getIntentStr(intent, "board_id");
            if(TextUtils.isEmpty(board_id)) {
                board_id = getIntentStr(intent, "_id");
            }
            Timelines.removeItem(board_id);
            updateList(-1);
        }
        else if (action.equals("net.brabevel.oitalk.sync_timeline")) {
            Bundle bundle = intent.getBundleExtra("payload");
            Payload payload = bundle != null ? new Payload(bundle) : null;
            String groupId = getGroupId();
            // A sync for another group is ignored; a missing payload is treated as this group's.
            if (payload != null && !payload.getGroupId().equals(groupId)) {
                return;
            }

            doRefresh(groupId, new Callback2() {
                @Override
                public void onDone(int result, Object object) {
                    // After the refresh the list is rebuilt only while the timeline tab (index 2)
                    // is current.
                    if (isCurrentTab(2)) {
                        updateList(-1);
                    }
                }
            });
        }

        // Every non-empty action that gets past the checks above, handled or not, ends by posting
        // a tab badge redraw from BadgeManager.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Tabs.setBadgeCount(2, BadgeManager.getInstance().getGroupBadgeCount(getGroupId() ,"gt"), GroupData.isGuest());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the visible timeline tab resets the server badge; on success the local count is set
        // to 0.
        if (isCurrentTab(2)) {
            final String groupId = getGroupId();
            setBadges(groupId, new Callback1() {
                @Override
                public void onDone(int result) {
                    if (result == 0) {
                        BadgeManager.getInstance().setGroupBadgeCount(groupId, "gt", 0);
                    }
                }
            });
        }

        // Runs right away, not after the reset above, so it shows the count held before the server
        // reply.
        Tabs.setBadgeCount(2, BadgeManager.getInstance().getGroupBadgeCount(getGroupId() ,"gt"), GroupData.isGuest());
    }

    /**
     * Allows pull-to-refresh only at the very top: the first item is visible and its top is not
     * above the list. A first item with top -12 turns it off; top 0 turns it on.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top = recyclerView != null && recyclerView.getChildCount() != 0 ? recyclerView.getChildAt(0).getTop() : 0;
        setSwipeRefreshEnabled(firstVisibleItem == 0 && top >= 0);
    }

    private void setSwipeRefreshEnabled(boolean enable) {
        if (swipeRefreshLayout == null) {
            return;
        }

        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void onScrollChanged() {
        // Only while the empty view is visible does its scroll position decide: scrollY 0 allows
        // pull-to-refresh, anything else blocks it. A failed ScrollView cast is caught and
        // printed.
        try {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                boolean enable = false;
                ScrollView scrollView = (ScrollView) emptyView;
                if (scrollView != null) {
                    enable = scrollView.getScrollY() == 0;
                }
                setSwipeRefreshEnabled(enable);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onUpdateAppBadge(int badgeCount) {
        // Tab index 2 is this timeline tab; GroupData.isGuest() is passed on with the count.
        Tabs.setBadgeCount(2, badgeCount, GroupData.isGuest());
    }

    /**
     * Asks for confirmation, then deletes on the server behind a progress dialog. Success removes
     * the row locally, rebuilds the list (which hides the dialog) and lowers the badge count
     * clamped at 0: 1 becomes 0, 0 stays 0. Failure hides the dialog and warns only while the
     * activity is still there.
     */
    public void showConfirmDeleteTimelineDlg(final String group_id, final String party_id, final String board_id) {

        MessageBox.showConfirmMessage(getLifecycleActivity(), getString(R.string.alert_delete_title), getString(R.string.alert_delete_comment), new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onClick(int action_id, int button_id) {
                if (button_id == BaseDialog.BTN_OK) {
                    final int progress_id = App.showProgress(getLifecycleActivity());
                    deleteTimeline2(group_id, party_id, board_id, new Callback1() {
                        @Override
                        public void onDone(int result) {
                            if (result == 0) {
                                Timelines.removeItem(board_id);
                                updateList(progress_id);
                                if (--mBadgeCount < 0) {
                                    mBadgeCount = 0;
                                }
                                onUpdateAppBadge(mBadgeCount);
                            }
                            else {
                                hideProgress(progress_id);
                                if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                                    return;
                                }

                                    showWarningMessage(getString(R.string.deleted_fail));
                            }
                        }
                    });
                }
            }
        });

        // Set right after the dialog is shown, to relabel its positive button.
        MessageBox.setButtonPositiveText(R.string.action_board_delete);
    }

    /**
     * The callback gets the clicked button id, or -2 for the back key; FileDownloadConfirmCallback
     * acts only on BTN_OK.
     */
    public void showConfirmDownloadFileDlg(String fileName, final Callback1 callback) {
        MessageBox.showConfirmMessage(getLifecycleActivity(),
                getString(R.string.file_download),
                getString(R.string.file_download_first) + fileName + getString(R.string.file_download_last),
                new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {
                        if (callback != null) {
                            callback.onDone(-2);
                        }
                    }

                    @Override
                    public void onClick(int action_id, int button_id) {
                        if (callback != null) {
                            callback.onDone(button_id);
                        }
                    }
                });
    }

    /**
     * OK in this dialog shares the timeline through ShareConfirmDialogListener.
     */
    public void showShareConfirmPopup(final String groupId, final String boardId) {
        MessageBox.showConfirmMessage(getLifecycleActivity(),
            getString(R.string.alert_warning),
            getString(R.string.label_share_confirm_comment),
            new ShareConfirmDialogListener(this, groupId, boardId));
        MessageBox.setButtonPositiveText(R.string.label_ok);
    }

    /**
     * Ends a swipe refresh: stops the indicator and turns the parent's tabs back on after
     * RefreshListener turned them off.
     */
    public void swipeRefreshDone() {
        setRefreshingIndicator(false);
        if (this.getParent() != null) {
            this.getParent().setEnableTabs(true);
        }
    }

    /**
     * Rebuild without a progress dialog; its result path, BoardListUpdateRunnable, does not end a
     * swipe refresh.
     */
    public void updateList() {
        // The lock covers only reading state and starting the query; the query and the UI update
        // run later, outside it.
        synchronized(this) {
            if (getContext() == null) {
                return;
            }

            String groupId = this.getGroupId();
            String keyword = getKeyword();

            // getGroup() is dereferenced; the role flags are read now and carried through the
            // callback, so the adapter gets the values from request time.
            boolean isGroupAdmin = getGroup().isAdmin();
            boolean isDeptAdmin = getGroup().isDepartmentAdamin();
            boolean notUseOpenArticle = getGroup().isNotUseOpenArticle();

            queryTimelinesInBackground(groupId, keyword, Boards.getIds(), isGroupAdmin, new BoardListUpdateCallback(this, groupId, isGroupAdmin, isDeptAdmin, notUseOpenArticle));
        }
    }

    /**
     * Callers with no progress dialog pass -1. Besides the context, this form also checks that the
     * activity is alive, and it is the form whose result ends a swipe refresh.
     */
    public void updateList(int progressId) {
        synchronized(this) {
            if (getContext() == null || getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                return;
            }

            String groupId = this.getGroupId();
            String keyword = getKeyword();
            boolean isGroupAdmin = getGroup().isAdmin();
            boolean isDeptAdmin = getGroup().isDepartmentAdamin();
            boolean notUseOpenArticle = getGroup().isNotUseOpenArticle();

            queryTimelinesInBackground(groupId, keyword, Boards.getIds(), isGroupAdmin, new ListUpdateCallback(this, groupId, isGroupAdmin, isDeptAdmin, notUseOpenArticle, progressId));
        }
    }

    /**
     * Uses the caller's values instead of reading group state; the callback runs on the UI thread
     * after the adapter is filled.
     */
    public void updateList(int progressId, String groupId, String keyword, List<String> boardIds, boolean isGroupAdmin, boolean isDeptAdmin, boolean notUseOpenArticle, Callback0 callback) {
        synchronized(this) {
            if (getContext() == null) {
                return;
            }

            queryTimelinesInBackground(groupId, keyword, boardIds, isGroupAdmin, new ListUpdateWithCallback(this, groupId, isGroupAdmin, isDeptAdmin, notUseOpenArticle, progressId, callback));
        }
    }

    // The list's listeners and callbacks live in their own classes of this package, so the
    // group fragment's state they read is opened up to them here.
    @Override
    public boolean isAdmin() {
        return super.isAdmin();
    }

    @Override
    public boolean isPlus() {
        return super.isPlus();
    }

    @Override
    public Group getGroup() {
        return super.getGroup();
    }

    @Override
    public String getGroupUserId() {
        return super.getGroupUserId();
    }

    @Override
    public boolean isNotUseOpenArticle() {
        return super.isNotUseOpenArticle();
    }

    @Override
    public void hideProgress(int progress) {
        super.hideProgress(progress);
    }
}
