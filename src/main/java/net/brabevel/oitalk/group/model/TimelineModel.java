/*
 * Keeps the timeline posts of one group and board in memory, loading them from the local article
 * database and keeping them current by syncing with the server. Posts sit in a synchronized map
 * keyed by id: background tasks fill it and prune it, and getTimelines takes a sorted copy for
 * display. init or restoreInstanceState must run first to set the group, board and name;
 * loadFromDB then picks the board's departments and fills the map. Server actions (delete, like,
 * important, open sharing) call the API and, on success, run an incremental sync before telling
 * the listener on the main thread.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.presenter.TimelineContract;

public class TimelineModel extends BaseModel<TimelineContract.OnTimelineListener> {

    private Group group;
    /**
     * Replaced in init or restoreInstanceState before any load or sync reads it.
     */
    private String groupId = "000000010000010001000000";
    private String boardId;
    private String boardName;
    /**
     * Keyed by timeline _id, so a re-synced post replaces its stale copy. The map is wrapped as
     * synchronized because background threads put and remove entries while the main thread reads
     * them.
     */
    private Map<String, Timeline> timelines = Collections.synchronizedMap(new HashMap<>());
    private Share boardShare;
    /**
     * Board record for groupId and boardId, looked up in initData.
     */
    private BoardItem board;
    private String keyword;
    private List<BoardItem> boardItems = new ArrayList<>();
    /**
     * Set by loadBoardDepartments from the board's share record, or reset to a single all-members
     * entry.
     */
    private List<Department> departments = new ArrayList<>();

    /**
     * Created on the constructing thread's looper; setKeyword uses it to debounce searchRunnable.
     */
    private Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            searchWithKeyword();
        }
    };

    /**
     * On success the change is pulled back through an incremental sync before onDeleteDone fires.
     * On failure the payload is read as an int error code, and a null payload becomes -1.
     */
    private void onDeleteResult(int code, Object object) {
        if (code == 0) {
            syncTimelines(null, code1 -> onDeleteFinished(code1));
        } else {
            int errorCode = 0;
            if (object != null) {
                errorCode = (int) object;
            } else {
                errorCode = -1;
            }
            // every error other than -8 is reported as a generic delete failure
            if (errorCode != -8) {
                errorCode = -100085;
            }
            if (getListener() != null) {
                getListener().onError(errorCode);
            }
        }
    }

    private void onDeleteFinished(int code) {
        if (getListener() != null) {
            getListener().onDeleteDone();
        }
    }

    /**
     * Captures groupId at call time so the result is stored under the group it was requested for.
     * The stored sync date turns this into an incremental fetch of changes since the last sync.
     * deletedIds is passed through to onSyncResult unchanged.
     */
    private void syncTimelines(List<String> deletedIds, Callbacks.Callback1 callback) {
        String currentGroupId = groupId;
        String syncDate = SyncDateDB.getInstance().getTimelineSyncDate(currentGroupId, "");
        ApiClient.getInstance().getTimelines(currentGroupId, "", syncDate, (code, object) -> onSyncResult(callback, deletedIds, currentGroupId, code, object));
    }

    /**
     * A code of -1 counts as failure, and the callback then runs right away on the calling thread.
     * Any other code merges deletions and fetched posts on a background thread, then runs the
     * callback on the main thread.
     */
    private void onSyncResult(Callbacks.Callback1 callback, List<String> deletedIds, String groupId, int code, Object object) {
        if (code != -1) {
            executeBackgroundThread(() -> {
                Api.TimelineInfos.Data data = null;
                if (deletedIds != null && !deletedIds.isEmpty()) {
                    // deleteTimelines returns the ids it removed from the database, and those same
                    // ids are dropped from the map.
                    removeTimelines(ArticleDB.getInstance().deleteTimelines(groupId, "", deletedIds));
                }

                if (object != null) {
                    data = (Api.TimelineInfos.Data) object;
                    addFilteredTimelines(data.timelines);
                }
                executeMainThread(() -> invokeCallback1(callback, code));
            });
        } else if (callback != null) {
            callback.onDone(code);
        }
    }

    /**
     * Applies the same board and keyword filter the database queries use, so merged sync results
     * match what a reload would show. For example, with keyword "ab", a post whose creator is
     * "xaby" is kept, while one by "bob" with body "hi" is skipped. A null board_id is first set
     * to "", so a model whose boardId is "" accepts posts that have no board.
     */
    private void addFilteredTimelines(List<Timeline> timelines) {
        if (this.timelines == null) {
            return;
        }
        if (timelines == null) {
            return;
        }
        if (timelines.isEmpty()) {
            return;
        }
        String keyword = getKeyword();
        for (Timeline timeline : timelines) {
            if (timeline.board_id == null) {
                timeline.board_id = "";
            }
            if (getBoardId().equals(timeline.board_id) || timeline.board_id == null) {
                if (isEmpty(keyword) == false) {
                    String creatorName = timeline.creator_name != null ? timeline.creator_name : "";
                    String content = timeline.content != null && timeline.content.body != null ? timeline.content.body : "";
                    if (creatorName.contains(keyword) == false && content.contains(keyword) == false) {
                        continue;
                    }
                }
                this.timelines.put(timeline._id, timeline);
            }
        }
    }

    /**
     * Merges into the current entries without clearing them. Callers that want a fresh page call
     * clearTimelines first.
     */
    private void putTimelines(Map<String, Timeline> timelines) {
        if (this.timelines == null) {
            return;
        }
        if (timelines == null || timelines.isEmpty()) {
            return;
        }
        this.timelines.putAll(timelines);
    }

    private void removeTimelines(List<String> ids) {
        if (this.timelines == null) {
            return;
        }
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (String id : ids) {
            this.timelines.remove(id);
        }
    }

    private void removeTimeline(String id) {
        if (this.timelines == null) {
            return;
        }
        this.timelines.remove(id);
    }

    private void clearTimelines() {
        if (this.timelines != null) {
            this.timelines.clear();
        }
    }

    /**
     * The result goes to onDeleteResult, which resyncs or reports the error.
     */
    public void delete(String id) {
        ApiClient.getInstance().deleteTimeline(groupId, id, (code, object) -> onDeleteResult(code, object));
    }

    private void onRefreshFinished() {
        if (getListener() != null) {
            getListener().onRefreshDone();
        }
    }

    /**
     * code is ignored: the reload runs whether or not the sync succeeded, using the keyword
     * captured when refresh started.
     */
    private void refreshWithKeyword(String keyword, int code) {
        loadTimelinesInBackground(groupId, keyword, () -> onRefreshFinished());
    }

    /**
     * The map is cleared before the sync so stale posts vanish. Sync results merge into the empty
     * map, then the database reload restores the rest, and onRefreshDone fires last.
     */
    public void refresh() {
        clearTimelines();
        String keyword = getKeyword();
        syncTimelines(null, code -> refreshWithKeyword(keyword, code));
    }

    /**
     * Uses Timeline's natural ordering.
     */
    private void sortTimelines(List<Timeline> timelines) {
        Collections.sort(timelines);
    }

    public void syncTimeline() {
        syncTimelines(null, code -> onSyncFinished(code));
    }

    private void onLoadMoreFinished() {
        if (getListener() != null) {
            getListener().onLoadMoreDone();
        }
    }

    /**
     * Reads the next page after offset only when code is positive. The listener still gets
     * onLoadMoreDone on the main thread, so its loading state ends either way.
     */
    private void loadMorePage(int code, String groupId, String offset) {
        if (code > 0) {
            Map<String, Timeline> timelines = ArticleDB.getInstance().getTimelines(groupId, "", getBoardId(), getKeyword(), offset);
            putTimelines(timelines);
        }
        executeMainThread(() -> onLoadMoreFinished());
    }

    /**
     * Captures groupId before going to the background thread.
     */
    public void loadMoreFromDB(String offset, int code) {
        String currentGroupId = groupId;
        executeBackgroundThread(() -> loadMorePage(code, currentGroupId, offset));
    }

    private void searchWithKeyword() {
        search(getKeyword());
    }

    private void onSearchDone() {
        if (getListener() != null) {
            getListener().onLoadDone();
        }
    }

    /**
     * Runs on the calling thread; from searchRunnable that is the handler's thread. It replaces
     * the map with the first page matching keyword, then reports onLoadDone.
     */
    private void search(String keyword) {
        String currentGroupId = groupId;
        clearTimelines();
        Map<String, Timeline> timelines = ArticleDB.getInstance().getTimelines(currentGroupId, "", getBoardId(), keyword, "");
        putTimelines(timelines);
        executeMainThread(() -> onSearchDone());
    }

    /**
     * Loads with an empty keyword, ignoring the current keyword, and notifies nobody.
     */
    private void reloadFromDb() {
        clearTimelines();
        putTimelines(ArticleDB.getInstance().getTimelines(groupId, "", getBoardId(), "", ""));
    }

    /**
     * Resets the list to the unfiltered board contents off the main thread.
     */
    public void initKeyword() {
        executeBackgroundThread(() -> reloadFromDb());
    }

    /**
     * endInit closes the beginInit opened in initData.
     */
    private void finishInit() {
        endInit();
        if (getListener() != null) {
            getListener().onLoadDone();
        }
    }

    /**
     * Chooses the department list for the board's share. With no board id, or a share that names
     * no departments, the list becomes the all-members entry. Named departments are looked up and
     * sorted by name when there are more than one, with the all-members entry as fallback if none
     * are found. With no share record the list is left as it was. Timelines are loaded afterward
     * and finishInit fires.
     */
    private void loadBoardDepartments() {
        if (!isEmpty(getBoardId())) {
            boardShare = ArticleDB.getInstance().getBoardShare(getGroupId(), getBoardId());
            if (boardShare != null) {
                if (boardShare.departments != null && !boardShare.departments.isEmpty()) {
                    departments = DepartmentDB.getInstance().getDepartments(getGroupId(), boardShare.departments);
                    if (departments == null || departments.isEmpty()) {
                        addAllMemberDepartment();
                    } else {
                        if (departments != null) {
                            if (departments.size() > 1) {
                                sortDept(departments);
                            }
                        }
                    }
                } else {
                    addAllMemberDepartment();
                }
            }
        } else {
            addAllMemberDepartment();
        }
        loadTimelinesInBackground(getGroupId(), getKeyword(), () -> finishInit());
    }

    public void loadFromDB() {
        executeBackgroundThread(() -> loadBoardDepartments());
    }

    private void loadTimelinesAsync(String groupId, String keyword, Callbacks.Callback0 callback) {
        Map<String, Timeline> timelines = ArticleDB.getInstance().getTimelines(groupId, "", getBoardId(), keyword, "");
        putTimelines(timelines);
        executeMainThread(() -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    private void loadTimelinesInBackground(String groupId, String keyword, Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadTimelinesAsync(groupId, keyword, callback));
    }

    /**
     * Null or empty names compare as "", so they sort ahead of any named department.
     */
    private static int compareDepartmentNames(Department left, Department right) {
        String name1 = "";
        String name2 = "";
        if (!TextUtils.isEmpty(left.name)) {
            name1 = left.name;
        }

        if (!TextUtils.isEmpty(right.name)) {
            name2 = right.name;
        }
        return name1.compareTo(name2);
    }

    public void sortDept(List<Department> list) {
        Collections.sort(list, (d1, d2) -> compareDepartmentNames(d1, d2));
    }

    /**
     * Same success path as delete: resync, then onSharingOpenedDone. Failure codes pass through
     * unchanged, with no mapping.
     */
    private void onSharingOpenedResult(int code, Object object) {
        if (code == 0) {
            syncTimelines(null, code1 -> onSharingOpenedDone2(code1));
        } else {
            int errorCode = 0;
            if (object != null) {
                errorCode = (int) object;
            } else {
                errorCode = -1;
            }
            if (getListener() != null) {
                getListener().onError(errorCode);
            }
        }
    }

    private void onSharingOpenedDone2(int code) {
        if (getListener() != null) {
            getListener().onSharingOpenedDone();
        }
    }

    /**
     * Toggles the state by sending the opposite of the cached opened flag. An id not in the map
     * counts as not opened, so it requests opening.
     */
    public void sharingOpened(String timelineId) {
        boolean opened = !isOpened(timelineId);
        ApiClient.getInstance().putTimelineOpen(timelineId, opened, (code, object) -> onSharingOpenedResult(code, object));
    }

    /**
     * Returns 0, or -100087 when content copy is chosen but the body is empty. The attached URL is
     * preview_url if set, otherwise the first link found in the body. The share link is the
     * configured share URL plus "n/" or "t/" and the item id, e.g. "t/" + id for a Timeline.
     */
    public int copy(MENU_ID menuId, Board item) {
        String boardType = "";
        if (item instanceof Notice) {
            boardType = "n";
        } else if (item instanceof Timeline) {
            boardType = "t";
        }
        String content = item.content != null && !isEmpty(item.content.body) ? item.content.body : "";
        String attachedUrl = item.preview_url;
        if (isEmpty(attachedUrl) && isEmpty(content) == false) {
            attachedUrl = LinkEnabledTextViewV2.findUrl(content);
        }
        if (MENU_ID.ORG_URL_COPY.equals(menuId)) {
            Utils.copyToClipboard(getAppContext(), attachedUrl);
        } else if (MENU_ID.URL_COPY.equals(menuId)) {
            String url = Config.getShareUrl();
            url += boardType + "/" + item._id;
            Utils.copyToClipboard(getAppContext(), url);
        } else if (MENU_ID.CONTENT_COPY.equals(menuId)) {
            if (isEmpty(content)) {
                return -100087;
            }
            Utils.copyToClipboard(getAppContext(), content);
        }
        return 0;
    }

    /**
     * On failure the optimistic unlike is undone by re-adding the like locally. endSyncing runs
     * before the listener so a new like can start.
     */
    private void onGoodDeleteResult(String id, int code, Object object) {
        if (code == 0) {
            syncTimelines(null, code1 -> onGoodDeleteDone(code1));
        } else {
            endSyncing();
            addGoodLocally(id);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
        }
    }

    private void onGoodDeleteDone(int code) {
        endSyncing();
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    /**
     * On failure the optimistic like is reverted locally before onGoodDone.
     */
    private void onGoodPosted(String id, int code, Object object) {
        if (code == 0) {
            syncTimelines(null, code1 -> onGoodRegistered(code1));
        } else {
            endSyncing();
            removeGoodLocally(id);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
        }
    }

    private void onGoodRegistered(int code) {
        endSyncing();
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    /**
     * Updates the cached post first so the UI reacts at once, then calls the server; the result
     * handlers revert it on failure. The syncing flag allows only one like request in flight, and
     * calls made while one runs, or before the group loads, are dropped. callback fires as soon as
     * the request is sent, not when it finishes.
     */
    public void good(String id, boolean cansel, Callbacks.Callback0 callback) {
        if (isSyncing()) {
            return;
        }
        if (group == null) {
            return;
        }
        beginSyncing();
        if (cansel == false) {
            addGoodLocally(id);
            ApiClient.getInstance().postGoodTimeline(group._id, id, (code, object) -> onGoodPosted(id, code, object));
        } else {
            removeGoodLocally(id);
            ApiClient.getInstance().deleteGoodTimeline(id, (code, object) -> onGoodDeleteResult(id, code, object));
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Clamps the count at zero: a count of 0 decrements to -1 and is reset to 0.
     */
    private void removeGoodLocally(String id) {
        Timeline timeline = timelines.get(id);
        if (timeline == null) {
            return;
        }
        timeline.is_my_good = false;
        if (--timeline.num_good < 0) {
            timeline.num_good = 0;
        }
        timelines.put(id, timeline);
    }

    private void addGoodLocally(String id) {
        Timeline timeline = timelines.get(id);
        if (timeline == null) {
            return;
        }
        timeline.is_my_good = true;
        ++timeline.num_good;
        timelines.put(id, timeline);
    }

    private void onSyncFinished(int code) {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    private void onImportantDone2(int code) {
        if (getListener() != null) {
            getListener().onImportantDone();
        }
    }

    private void onImportantResult(int code, Object object) {
        if (code == 0) {
            syncTimelines(null, code1 -> onImportantDone2(code1));
        } else {
            int errorCode = 0;
            if (object != null) {
                errorCode = (int) object;
            } else {
                errorCode = -1;
            }
            if (getListener() != null) {
                getListener().onError(errorCode);
            }
        }
    }

    /**
     * Sends true to mark a post whose important_dt is empty, and false to unmark one that has a
     * date.
     */
    public void putImportant(String id) {
        Timeline timeline = timelines.get(id);
        ApiClient.getInstance().putTimelineImportant(id, isEmpty(timeline.important_dt), (code, object) -> onImportantResult(code, object));
    }

    /**
     * Builds at most one header section, for the most recent important post, and only when
     * offsetCount is positive. In the all-boards view (BoardData has boards but none selected), a
     * post whose board has no name is labelled as the public timeline.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections(int offsetCount) {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        if (offsetCount > 0) {
            Timeline timeline = getImportantTimelineRecent();
            if (timeline != null) {
                BoardData.getInstance().getName(timeline.board_id);
                boolean isAllBoard = BoardData.getInstance().isEmpty() == false && BoardData.getInstance().getSelectId() == null;
                String name = BoardData.getInstance().getName(timeline.board_id);
                if (isAllBoard && isEmpty(name)) {
                    name = getString(R.string.label_public_timeline);
                }
                sections.add(new SectionedRecyclerViewAdapter.Section(name, timeline, 0, (long) offsetCount));
            }
        }

        return sections;
    }

    /**
     * Iterating a synchronized map needs its own monitor, hence the lock around the copy. The
     * returned list is new, so sorting or changing it leaves the map untouched.
     */
    public List<Timeline> getTimelines() {
        List<Timeline> listTimeline = new ArrayList<>();
        synchronized (this.timelines) {
            for (String id : this.timelines.keySet()) {
                listTimeline.add(this.timelines.get(id));
            }
        }
        if (listTimeline.size() > 1) {
            sortTimelines(listTimeline);
        }
        return listTimeline;
    }

    /**
     * Counts in the database with the current board and keyword filter.
     */
    public int getImportantTimelineCount() {
        return ArticleDB.getInstance().getImportantTimelineCount(groupId, "", getBoardId(), getKeyword());
    }

    public Timeline getImportantTimelineRecent() {
        return ArticleDB.getInstance().getImportantTimelineRecent(groupId, "", getBoardId(), getKeyword());
    }

    public List<Department> getDepts() {
        return departments;
    }

    /**
     * Recreates the list if it is null, so addAllMemberDepartment can always add to it.
     */
    private void clearDepartments() {
        if (departments == null) {
            departments = new ArrayList<>();
            return;
        }
        departments.clear();
    }

    /**
     * The entry's empty _id marks the whole membership rather than one department.
     */
    private void addAllMemberDepartment() {
        clearDepartments();
        Department department = new Department();
        department._id = "";
        department.name = getString(R.string.msg_all_memeber_public);
        departments.add(department);
    }

    /**
     * Reports -100087, the same code copy uses, when the post is unknown or has no body text.
     */
    public void setClipBoard(String id) {
        Timeline timeline = timelines.get(id);
        if (timeline == null || timeline.content == null || isEmpty(timeline.content.body)) {
            if (getListener() != null) {
                getListener().onError(-100087);
            }
            return;
        }
        Utils.copyToClipboard(getAppContext(), timeline.content.body);
    }

    public boolean isAdmin() {
        if (group != null && group.isAdmin()) {
            return true;
        }
        return false;
    }

    public GroupUser getGroupUser(String groupId, String accountId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accountId);
    }

    /**
     * ORG_URL_SHARE returns the attached URL, which is preview_url or the first link in the body.
     * Every other menu id returns the share link built as in copy.
     */
    public String shareText(MENU_ID menuId, Board item) {
        String boardType = "";
        if (item instanceof Notice) {
            boardType = "n";
        } else if (item instanceof Timeline) {
            boardType = "t";
        }

        String content = item.content != null && !isEmpty(item.content.body) ? item.content.body : "";
        String attachedUrl = item.preview_url;
        if (isEmpty(attachedUrl) && isEmpty(content) == false) {
            attachedUrl = LinkEnabledTextViewV2.findUrl(content);
        }
        if (MENU_ID.ORG_URL_SHARE.equals(menuId)) {
            return attachedUrl;
        }
        String url = Config.getShareUrl();
        url += boardType + "/" + item._id;
        return url;
    }

    /**
     * Returns "" for an id that is not in the map.
     */
    public String getBoardId(String id) {
        Timeline timeline = timelines.get(id);
        if (timeline == null) {
            return "";
        }
        return timeline.board_id;
    }

    public void checkDownloadFile(_File file) {
        executeBackgroundThread(() -> resolveDownloadedFile(file));
    }

    /**
     * A download record counts only if its id matches and the file is still on disk. A record
     * whose file is gone is deleted, so the next check leads to a fresh download.
     */
    private void resolveDownloadedFile(_File file) {
        File fileTarget = null;
        String savedFilePath = "";
        boolean isDownloadedFile = false;

        _File getFile = DBManager.getInstance().getDownloadItem("", file._id);
        if (getFile != null && getFile._id != null && getFile._id.equals(file._id)) {
            savedFilePath = getFile.getPath();
            isDownloadedFile = FileUtil.isExistDownFile(savedFilePath);
            if (isDownloadedFile == false) {
                DBManager.getInstance().deleteDownloadFile(file._id);
            }
        }

        if (isDownloadedFile) {
            fileTarget = new File(savedFilePath);
        }
        final File target = fileTarget;
        executeMainThread(() -> notifyFileReady(target, file));
    }

    /**
     * A found file goes to onFindFile with its MIME type. Otherwise onDownloadFile is told whether
     * that file is already downloading.
     */
    private void notifyFileReady(File target, _File file) {
        if (getListener() == null) {
            return;
        }
        if (target != null) {
            getListener().onFindFile(target, FileUtil.getMimeType(target));
        } else {
            getListener().onDownloadFile(file, file != null && FileDownloader.isDownloading(file._id));
        }
    }

    /**
     * The titles array is read by position, so its order must match the MENU_ID order below: 3
     * items without a URL and 5 with one.
     */
    public List<LBItem> getSharedMenuItems(Board item) {
        List<LBItem> lbItems = new ArrayList<>();

        String content = item.content != null && !isEmpty(item.content.body) ? item.content.body : "";

        String attachedUrl = item.preview_url;
        if (isEmpty(attachedUrl) && isEmpty(content) == false) {
            attachedUrl = LinkEnabledTextViewV2.findUrl(content);
        }
        boolean hasUrl = false;

        if (isEmpty(attachedUrl) == false) {
            hasUrl = true;
        }

        String[] titles = getAppContext().getResources().getStringArray(hasUrl == false ? R.array.share_item_list : R.array.original_url_share_item_list);
        int index = 0;
        if (hasUrl == false) {
            lbItems.add(new LBItem(titles[index++], MENU_ID.URL_COPY));
            lbItems.add(new LBItem(titles[index++], MENU_ID.CONTENT_COPY));
            lbItems.add(new LBItem(titles[index++], MENU_ID.URL_SHARE));
        } else {
            lbItems.add(new LBItem(titles[index++], MENU_ID.ORG_URL_COPY));
            lbItems.add(new LBItem(titles[index++], MENU_ID.URL_COPY));
            lbItems.add(new LBItem(titles[index++], MENU_ID.CONTENT_COPY));
            lbItems.add(new LBItem(titles[index++], MENU_ID.ORG_URL_SHARE));
            lbItems.add(new LBItem(titles[index++], MENU_ID.URL_SHARE));
        }
        return lbItems;
    }

    private static void invokeCallback1(Callbacks.Callback1 callback, int code) {
        if (callback != null) {
            callback.onDone(code);
        }
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Reads values by position: 0 register important, 1 unregister, 2 copy, 3 share, 4 unshare, 5
     * modify, 6 delete. Returns null if the post or group is unknown, and an empty list for a
     * non-owner who is not an admin. For example, an admin viewing someone else's unmarked post
     * gets register important and delete.
     */
    public List<LBItem> getMenuListItems(String id) {
        List<LBItem> arrayList = new ArrayList<>();
        Timeline timeline = timelines.get(id);
        if (timeline == null || group == null) {
            return null;
        }
        String[] values = getAppContext().getResources().getStringArray(R.array.important_timeline_item_list);
        boolean isAdmin = group != null && group.isAdmin();
        boolean isDepartAdmin = group != null && group.isDepartmentAdamin();
        boolean isMine = MyAccount.getInstance().isSelf(timeline.creator_id);
        int index = isEmpty(timeline.important_dt) ? 0 : 1;


        if (isAdmin || isMine) {
            arrayList.add(new LBItem(values[index], index == 0 ? MENU_ID.IMPORTANT_REGISTER : MENU_ID.IMPORTANT_UNREGISTER));
        }

        if (isMine) {
            arrayList.add(new LBItem(values[2], MENU_ID.COPY));
            if (group == null || group.isNotUseOpenArticle() == false) {
                int valueIndex = 3;
                if (timeline.opened) {
                    valueIndex = 4;
                }
                arrayList.add(new LBItem(values[valueIndex], timeline.opened ? MENU_ID.UNSHARED : MENU_ID.SHARED));
            }
            arrayList.add(new LBItem(values[5], MENU_ID.MODIFY));
            arrayList.add(new LBItem<>(values[6], MENU_ID.DELETE));
        } else {
            if (isAdmin || isDepartAdmin) {
                arrayList.add(new LBItem<>(values[6], MENU_ID.DELETE));
            } else {
                return arrayList;
            }
        }
        return arrayList;
    }

    public boolean isOpened(String id) {
        Timeline timeline = timelines.get(id);
        return timeline != null && timeline.opened;
    }

    /**
     * Compares the database's first registration date for the current filter with regDt. An empty
     * date from the database always gives false.
     */
    public boolean isEqualFirstItemRegDt(String regDt) {
        String dt = "";
        dt = ArticleDB.getInstance().getFirstTimelineItemRegDt(groupId, "", getBoardId(), getKeyword());
        if (isEmpty(dt) == false && dt.equals(regDt)) {
            return true;
        }
        return false;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        if (group != null) {
            return group.getName();
        }
        return "";
    }

    public synchronized String getKeyword() {
        return keyword;
    }

    /**
     * Debounces the search: each call cancels the pending search and schedules a new one, at once
     * for an empty keyword and after 300 ms otherwise. Typing "a" then "ab" within 300 ms runs a
     * single search for "ab".
     */
    public void setKeyword(final String keyword) {
        this.keyword = keyword;
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, isEmpty(this.keyword) ? 0 : 300);
        }
    }

    public String getUrl(String url) {
        StringBuilder sb = new StringBuilder();
        if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
            sb.append("http://");
        }
        sb.append(url);
        return sb.toString();
    }

    /**
     * Saves only the ids and board name; posts are reloaded after restore rather than saved.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
        outState.putString("board_id", boardId);
        outState.putString("board_name", boardName);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        groupId = savedInstanceState.getString("group_id", "");
        boardId = savedInstanceState.getString("board_id", "");
        boardName = savedInstanceState.getString("board_name", "");
        initData();
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        boardId = getIntentStr(intent, "board_id");
        boardName = getIntentStr(intent, "board_name");
        initData();
    }

    /**
     * beginInit here is closed by endInit in finishInit. If the group is not in the database,
     * group stays null, which makes good and getMenuListItems return early.
     */
    private void initData() {
        beginInit();
        group = GroupDB.getInstance().get(groupId);
        board = ArticleDB.getInstance().getBoard(groupId, boardId);
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    public TimelineModel(Context context) {
        super(context);
    }

    @Override
    public void uninit() {
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
        }
        clearTimelines();
        super.uninit();
    }
}
