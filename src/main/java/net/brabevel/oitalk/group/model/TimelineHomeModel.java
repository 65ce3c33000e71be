/*
 * Keeps the state behind a group's timeline home screen: a map of timeline posts keyed by id and a
 * list of boards. Both are filled first from the local article database and board cache, then kept
 * in step with the server. init loads local data on a background thread. startInit then fetches
 * boards, handleRefreshSynced rebuilds them, and requestTimelines pulls timeline changes that
 * applyTimelineSync merges into the map before the listener is called on the main thread. good,
 * delete, putImportant and sharingOpened each call the server and, on success, run
 * requestTimelines again before notifying the listener. Background and main-thread code share the
 * synchronized timelines map and the keyword and tab fields; tab 0 filters timelines and any other
 * tab filters boards.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.presenter.TimelineHomeContract;

public class TimelineHomeModel extends BaseModel<TimelineHomeContract.OnTimelineHomeListener> {
    /**
     * When the bundle is missing or has no "group_id", the constant below is used, and partyId
     * defaults to empty; every server and DB query is scoped by this pair.
     */
    private String groupId;
    private String partyId;
    /**
     * 0 selects the timeline list and any other value selects the board list; loadTimelines,
     * refresh and reloadForTab branch only on zero versus non-zero.
     */
    private int tabPos;
    /**
     * Timelines keyed by _id. Background threads write to it and the main thread reads it, so it
     * is a synchronized map, and any iteration must hold its lock, as getTimelines does.
     */
    private Map<String, Timeline> timelines;
    /**
     * Boards for the non-zero tab, rebuilt from BoardData after board loads and keyword changes.
     */
    private List<BoardItem> boards;
    private String keyword;
    /**
     * The Handler is bound to the looper of the thread that builds the model, so reloadTask and
     * the loadTimelines call inside it run on that thread.
     */
    private Handler handler;
    private Runnable reloadTask;

    /**
     * A null bundle keeps the defaults; the keyword always starts empty.
     */
    public TimelineHomeModel(Context context, Bundle bundle) {
        super(context);
        this.groupId = "000000010000010001000000";
        this.partyId = "";
        this.tabPos = 0;
        this.timelines = Collections.synchronizedMap(new HashMap());
        this.boards = new ArrayList();
        this.handler = new Handler();
        this.reloadTask = () -> {
            reloadKeyword();
        };
        if (bundle != null) {
            this.groupId = bundle.getString("group_id", "000000010000010001000000");
            this.partyId = bundle.getString("party_id", "");
        }
        this.keyword = "";
    }

    private static void invokeCallback0(Callbacks.Callback0 callback0) {
        if (callback0 != null) {
            callback0.onDone();
        }
    }

    /**
     * Passes the result code on with 0 in place of a payload, so callers see only the code.
     */
    private static void invokeCallback2(Callbacks.Callback2 callback2, int i) {
        if (callback2 != null) {
            callback2.onDone(i, 0);
        }
    }

    /**
     * On success with data, the ids from BoardData.findRemoveIds are taken before addAll changes
     * the cache. Those ids are callback2's payload, and callers pass them to requestTimelines for
     * deletion. On any failure the payload is null, so no timelines are deleted.
     */
    private static void handleBoardInfos(Callbacks.Callback2 callback2, int i, Object obj) {
        List<String> list;
        if (i == 0 && obj != null) {
            Api.BoardInfos.Data data = (Api.BoardInfos.Data) obj;
            list = BoardData.getInstance().findRemoveIds(data.boards);
            BoardData.getInstance().addAll(data.boards);
        } else {
            list = null;
        }
        if (callback2 != null) {
            callback2.onDone(i, list);
        }
    }

    private void addBoards(List<BoardItem> list) {
        List<BoardItem> list2 = this.boards;
        if (list2 != null) {
            list2.addAll(list);
        }
    }

    /**
     * A null or empty map leaves the current entries untouched; otherwise same-id entries are
     * replaced and others kept, so callers clear first when they want a fresh list.
     */
    private void addTimelinesFromDb(Map<String, Timeline> map) {
        if (this.timelines == null || map == null || map.isEmpty()) {
            return;
        }
        this.timelines.putAll(map);
    }

    private void clearBoards() {
        List<BoardItem> list = this.boards;
        if (list != null) {
            list.clear();
        }
    }

    private void clearTimelines() {
        Map<String, Timeline> map = this.timelines;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Every caller receives its reply through handleBoardInfos, as (code, board ids or null).
     */
    private void loadBoards(Callbacks.Callback2 callback2) {
        ApiClient.getInstance().getBoards(this.groupId, "", (i, obj) -> {
            TimelineHomeModel.handleBoardInfos(callback2, i, obj);
        });
    }

    /**
     * loadLocal takes the board keyword before the party id, unlike this method's parameter order.
     */
    private void loadInBackground(String groupId, String partyId, String boardKeyword, String timelineKeyword, Callbacks.Callback0 callback0) {
        executeBackgroundThread(() -> {
            loadLocal(groupId, boardKeyword, partyId, timelineKeyword, callback0);
        });
    }

    /**
     * Runs on a background thread. BoardData is initialised for the group before its items are
     * read. Boards and DB timelines are appended to whatever the lists already hold, then
     * callback0 is posted to the main thread.
     */
    private void loadLocal(String groupId, String boardKeyword, String partyId, String timelineKeyword, Callbacks.Callback0 callback0) {
        BoardData.getInstance().init(groupId);
        addBoards(BoardData.getInstance().getItems(boardKeyword));
        addTimelinesFromDb(ArticleDB.getInstance().getTimelines(groupId, partyId, null, timelineKeyword, ""));
        executeMainThread(() -> {
            TimelineHomeModel.invokeCallback0(callback0);
        });
    }

    /**
     * The DB is queried only when count is above 0. onLoadMoreDone is posted in either case so the
     * caller's loading state always ends.
     */
    private void loadMoreLocal(int count, String groupId, String partyId, String regDt) {
        if (count > 0) {
            addTimelinesFromDb(ArticleDB.getInstance().getTimelines(groupId, partyId, null, getKeyword(), regDt));
        }
        executeMainThread(() -> {
            notifyLoadMore();
        });
    }

    /**
     * Rebuilds only the given tab's list. Tab 0 clears the timeline map and refills it from the DB
     * with the keyword; any other tab refills boards from BoardData. Example: keyword "ab" on tab
     * 2 leaves the timeline map unchanged and lists only the boards BoardData returns for "ab".
     * onLoadDone(tab) follows on the main thread.
     */
    private void loadTimelines(String keyword, int tabPos) {
        String groupId = this.groupId;
        String partyId = this.partyId;
        if (tabPos == 0) {
            clearTimelines();
        } else {
            clearBoards();
        }
        if (tabPos == 0) {
            addTimelinesFromDb(ArticleDB.getInstance().getTimelines(groupId, partyId, null, keyword, ""));
        } else {
            addBoards(BoardData.getInstance().getItems(keyword));
        }
        executeMainThread(() -> {
            notifyLoadDone(tabPos);
        });
    }

    /**
     * Timeline is read through a Board reference. The flag and count change on the entry taken
     * from the map, which is then put back under the same id. Unknown ids are ignored.
     */
    private void markGood(String timelineId) {
        Board board = this.timelines.get(timelineId);
        if (board == null) {
            return;
        }
        board.is_my_good = true;
        board.num_good++;
        this.timelines.put(timelineId, (Timeline) board);
    }

    private void notifyLoadDone(int i) {
        if (getListener() != null) {
            getListener().onLoadDone(i);
        }
    }

    private void notifyLoadMore() {
        if (getListener() != null) {
            getListener().onLoadMoreDone();
        }
    }

    private void notifyRefreshDone(int i) {
        if (getListener() != null) {
            getListener().onRefreshDone(i);
        }
    }

    /**
     * Applies a sync batch. Entries flagged deleted are dropped from the map, and all others
     * replace any entry with the same _id. Before a timeline is stored, each of its video files
     * gets its path from ArticleDB.getTimelineFileLocalPath for that timeline and file id.
     */
    private void putTimelines(List<Timeline> list) {
        if (this.timelines == null || list == null || list.isEmpty()) {
            return;
        }
        for (Timeline timeline : list) {
            if (timeline.deleted) {
                if (this.timelines.containsKey(timeline._id)) {
                    this.timelines.remove(timeline._id);
                }
            } else {
                if (timeline.files != null && !timeline.files.isEmpty()) {
                    for (_File _file : timeline.files) {
                        if (_file.isVideo()) {
                            _file.path = ArticleDB.getInstance().getTimelineFileLocalPath(timeline._id, _file.getId());
                        }
                    }
                }
                this.timelines.put(timeline._id, timeline);
            }
        }
    }

    /**
     * Resets the other tab's list to its unfiltered state: tab 0 reloads every board, and any
     * other tab clears and reloads all timelines. setTabPos calls this after clearing the keyword.
     * Example: keyword "ab" filtered the boards on tab 1, then setTabPos(0) brings every board
     * back. No listener is told when this ends.
     */
    private void reloadForTab(int i) {
        if (i == 0) {
            clearBoards();
            addBoards(BoardData.getInstance().getItems(""));
            return;
        }
        clearTimelines();
        addTimelinesFromDb(ArticleDB.getInstance().getTimelines(this.groupId, this.partyId, null, "", ""));
    }

    /**
     * Reads the keyword and tab through the synchronized getters when it runs, so a delayed post
     * uses the latest values, not those at posting time.
     */
    private void reloadKeyword() {
        loadTimelines(getKeyword(), getTabPos());
    }

    private void removeTimeline(String timelineId) {
        Map<String, Timeline> map = this.timelines;
        if (map == null) {
            return;
        }
        map.remove(timelineId);
    }

    private void removeTimelines(List<String> list) {
        if (this.timelines == null || list == null || list.isEmpty()) {
            return;
        }
        for (String timelineId : list) {
            this.timelines.remove(timelineId);
        }
    }

    /**
     * Sends the stored timeline sync date for this group and party. groupId and partyId are
     * captured now, so the reply is applied to the pair that was requested. list holds board ids
     * whose timelines are deleted, or null to delete nothing.
     */
    private void requestTimelines(List<String> list, Callbacks.Callback2 callback2) {
        ApiClient apiClient = ApiClient.getInstance();
        String groupId = this.groupId;
        String partyId = this.partyId;
        apiClient.getTimelines(groupId, partyId, SyncDateDB.getInstance().getTimelineSyncDate(groupId, partyId), (i, obj) -> {
            handleTimelineSync(callback2, list, groupId, partyId, i, obj);
        });
    }

    /**
     * Only -1 counts as failure. callback2 still gets (-1, obj) so waiting flows finish, and the
     * listener gets onError with obj read as an Integer, or -1. Any other code, including non-zero
     * ones, goes on to applyTimelineSync on a background thread.
     */
    private void handleTimelineSync(Callbacks.Callback2 callback2, List<String> list, String groupId, String partyId, int i, Object obj) {
        if (i == -1) {
            if (callback2 != null) {
                callback2.onDone(i, obj);
            }
            if (getListener() != null) {
                getListener().onError(obj != null ? ((Integer) obj).intValue() : -1);
            }
            return;
        }
        executeBackgroundThread(() -> {
            applyTimelineSync(list, groupId, partyId, obj, callback2, i);
        });
    }

    /**
     * Deletes first, then merges. ArticleDB deletes timelines for the given board ids and the ids
     * it returns leave the map. The server's timelines then go through putTimelines. Only the code
     * i is posted back on the main thread, not the payload.
     */
    private void applyTimelineSync(List<String> list, String groupId, String partyId, Object obj, Callbacks.Callback2 callback2, int i) {
        if (list != null && !list.isEmpty()) {
            removeTimelines(ArticleDB.getInstance().deleteTimelines(groupId, partyId, list));
        }
        if (obj != null) {
            putTimelines(((Api.TimelineInfos.Data) obj).timelines);
        }
        executeMainThread(() -> {
            TimelineHomeModel.invokeCallback2(callback2, i);
        });
    }

    /**
     * Uses Timeline's natural ordering.
     */
    private void sortTimelines(List<Timeline> list) {
        Collections.sort(list);
    }

    /**
     * Runs on the main thread after the local load, so the listener gets onInitDone with cached
     * data before the server round trip. The board reply continues in handleRefreshSynced.
     */
    private void startInit() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
        loadBoards((i, obj) -> {
            handleRefreshSynced(i, obj);
        });
    }

    /**
     * Mirror of markGood; the count is floored at 0, so 0 stays 0 instead of becoming -1.
     */
    private void unmarkGood(String timelineId) {
        Board board = this.timelines.get(timelineId);
        if (board == null) {
            return;
        }
        board.is_my_good = false;
        int i = board.num_good - 1;
        if (i < 0) {
            i = 0;
        }
        board.num_good = i;
        this.timelines.put(timelineId, (Timeline) board);
    }

    /**
     * Only code 0 is reported, and failures end with no notice. A given callback1 replaces the
     * listener's onClearBadgesDone, so only one of them is told.
     */
    private void handleClearBadges(Callbacks.Callback1 callback1, int i, Object obj) {
        if (i != 0) {
            return;
        }
        if (callback1 != null) {
            callback1.onDone(i);
        } else if (getListener() != null) {
            getListener().onClearBadgesDone();
        }
    }

    private void handleDeleteDone(int i, Object obj) {
        if (getListener() != null) {
            getListener().onDeleteDone();
        }
    }

    /**
     * On failure, -8 passes through unchanged. Every other code, including a missing payload read
     * as -1, becomes -100085; for example a payload of -3 is reported as -100085. On success the
     * timelines are synced again before onDeleteDone.
     */
    private void handleDeleteResult(int i, Object obj) {
        if (i != 0) {
            int code = obj != null ? ((Integer) obj).intValue() : -1;
            if (code != -8) {
                code = -100085;
            }
            if (getListener() != null) {
                getListener().onError(code);
            }
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleDeleteDone(i1, obj1);
        });
    }

    private void handleGoodPosted(int i, Object obj) {
        endSyncing();
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    /**
     * Failure undoes the optimistic markGood and ends syncing at once. Success keeps syncing
     * active until the following timeline sync replies in handleGoodPosted.
     */
    private void handlePostGood(String timelineId, int i, Object obj) {
        if (i != 0) {
            endSyncing();
            unmarkGood(timelineId);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleGoodPosted(i1, obj1);
        });
    }

    private void handleGoodSynced(int i, Object obj) {
        endSyncing();
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    /**
     * Counterpart of handlePostGood: failure restores the good with markGood.
     */
    private void handleDeleteGood(String timelineId, int i, Object obj) {
        if (i != 0) {
            endSyncing();
            markGood(timelineId);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleGoodSynced(i1, obj1);
        });
    }

    /**
     * Last step of init. endInit pairs with beginInit in init and runs even when the sync replied
     * -1.
     */
    private void handleInitSynced(int i, Object obj) {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    /**
     * Rebuilds the board list from BoardData with no keyword, then syncs timelines and deletes
     * those of the board ids in obj. The code i is not checked, so a failed board load still
     * syncs, with a null list.
     */
    private void handleRefreshSynced(int i, Object obj) {
        clearBoards();
        addBoards(BoardData.getInstance().getItems(""));
        List<String> list = obj != null ? (List<String>) obj : null;
        requestTimelines(list, (i1, obj1) -> {
            handleInitSynced(i1, obj1);
        });
    }

    private void handleSyncDone(int i, Object obj) {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    /**
     * Continues only when the board load succeeded. It passes no board ids, so unlike syncTimeline
     * no timelines are deleted here.
     */
    private void handleReceiverSync(int i, Object obj) {
        if (i != 0) {
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleSyncDone(i1, obj1);
        });
    }

    private void handleImportantDone(int i, Object obj) {
        if (getListener() != null) {
            getListener().onImportantDone();
        }
    }

    /**
     * Failure reports the payload code or -1; success syncs timelines before onImportantDone.
     * handleSharingResult has the same shape.
     */
    private void handleImportantResult(int i, Object obj) {
        if (i != 0) {
            if (getListener() != null) {
                getListener().onError(obj != null ? ((Integer) obj).intValue() : -1);
            }
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleImportantDone(i1, obj1);
        });
    }

    /**
     * Final step of refresh, reached whatever the sync code was. It rebuilds both lists from local
     * data with the keywords chosen in refresh, then reports onRefreshDone for the same tab.
     */
    private void refreshLocal(String boardKeyword, String timelineKeyword, int i, int i1, Object obj) {
        loadInBackground(this.groupId, this.partyId, boardKeyword, timelineKeyword, () -> {
            notifyRefreshDone(i);
        });
    }

    private void refreshAfterSync(String boardKeyword, String timelineKeyword, int i, int i1, Object obj) {
        List<String> list = obj != null ? (List<String>) obj : null;
        requestTimelines(list, (i3, obj1) -> {
            refreshLocal(boardKeyword, timelineKeyword, i, i3, obj1);
        });
    }

    private void handleSharingOpened(int i, Object obj) {
        if (getListener() != null) {
            getListener().onSharingOpenedDone();
        }
    }

    private void handleSharingResult(int i, Object obj) {
        if (i != 0) {
            if (getListener() != null) {
                getListener().onError(obj != null ? ((Integer) obj).intValue() : -1);
            }
            return;
        }
        requestTimelines(null, (i1, obj1) -> {
            handleSharingOpened(i1, obj1);
        });
    }

    /**
     * clearsBadges set also clears the server badges, with the listener informed through
     * onClearBadgesDone.
     */
    private void handleSyncTimelineDone(boolean clearsBadges, int i, Object obj) {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        if (clearsBadges) {
            clearBadges(null);
        }
    }

    /**
     * Same board rebuild and timeline sync as handleRefreshSynced, but it ends in
     * handleSyncTimelineDone instead of ending init.
     */
    private void handleSyncTimeline(boolean clearsBadges, int i, Object obj) {
        clearBoards();
        addBoards(BoardData.getInstance().getItems(""));
        List<String> list = obj != null ? (List<String>) obj : null;
        requestTimelines(list, (i1, obj1) -> {
            handleSyncTimelineDone(clearsBadges, i1, obj1);
        });
    }

    /**
     * Clears badges for the signed-in account in this group, with an empty third argument and "gt"
     * as the fourth.
     */
    public void clearBadges(Callbacks.Callback1 callback1) {
        ApiClient.getInstance().clearBadges(MyAccount.getInstance().getId(), getGroupId(), "", "gt", (i, obj) -> {
            TimelineHomeModel.this.handleClearBadges(callback1, i, obj);
        });
    }

    /**
     * Only the server is asked here; the map changes through the resync in handleDeleteResult.
     */
    public void delete(String timelineId) {
        ApiClient.getInstance().deleteTimeline(this.groupId, timelineId, (i, obj) -> {
            TimelineHomeModel.this.handleDeleteResult(i, obj);
        });
    }

    public int getBoardCount() {
        if (this.boards != null) {
            return this.boards.size();
        }
        return 0;
    }

    /**
     * Returns an empty string for an unknown id.
     */
    public String getBoardId(String timelineId) {
        Board board = this.timelines.get(timelineId);
        return board != null ? board.board_id : "";
    }

    /**
     * Returns one header section with the timeline label while no keyword is set, and none while
     * searching.
     */
    public List<SectionedRecyclerViewAdapter.Section> getBoardSection() {
        ArrayList arrayList = new ArrayList();
        if (isEmpty(getKeyword())) {
            arrayList.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_timeline), 0, 0, true, false, false));
        }
        return arrayList;
    }

    /**
     * Returns the field itself, which background loads keep changing.
     */
    public List<BoardItem> getBoards() {
        return this.boards;
    }

    /**
     * Returns null when groupId is empty.
     */
    public Group getGroup() {
        if (!isEmpty(this.groupId)) {
            return GroupDB.getInstance().get(this.groupId);
        }
        return null;
    }

    public String getGroupId() {
        return this.groupId;
    }

    /**
     * Like getImportantTimelineRecent and isEqualFirstItemRegDt, this filters by the board
     * selected in BoardData and by the current keyword.
     */
    public int getImportantTimelineCount() {
        return ArticleDB.getInstance().getImportantTimelineCount(this.groupId, this.partyId, BoardData.getInstance().getSelectId(), getKeyword());
    }

    public Timeline getImportantTimelineRecent() {
        return ArticleDB.getInstance().getImportantTimelineRecent(this.groupId, this.partyId, BoardData.getInstance().getSelectId(), getKeyword());
    }

    private synchronized String getKeyword() {
        return this.keyword;
    }

    /**
     * Entries come from R.array.important_timeline_item_list by index: 0 or 1 register or
     * unregister important (1 when important_dt is set), 2 copy, 3 or 4 share or unshare, 5
     * modify, 6 delete. Admins and the creator get the important item. Only the creator gets copy
     * and modify, and share unless the group sets isNotUseOpenArticle. Admins, department admins
     * and the creator get delete, and anyone else gets an empty list. An unknown id returns null.
     * Example: an admin who is not the creator, on a post without important_dt, gets items 0 and
     * 6.
     */
    public List<LBItem> getMenuListItems(String timelineId) {
        Board board = this.timelines.get(timelineId);
        String deleteLabel = "";
        if (board == null) {
            return null;
        }
        Group group = getGroup();
        String[] stringArray = getAppContext().getResources().getStringArray(R.array.important_timeline_item_list);
        boolean isAdmin = group != null && group.isAdmin();
        boolean isDepartmentAdmin = group != null && group.isDepartmentAdamin();
        boolean isSelf = MyAccount.getInstance().isSelf(board.creator_id);
        int i = !isEmpty(board.important_dt) ? 1 : 0;
        List<LBItem> arrayList = new ArrayList();
        if (isAdmin || isSelf) {
            arrayList.add(new LBItem(stringArray[i], i == 0 ? MENU_ID.IMPORTANT_REGISTER : MENU_ID.IMPORTANT_UNREGISTER));
        }
        if (isSelf) {
            arrayList.add(new LBItem(stringArray[2], MENU_ID.COPY));
            if (group == null || !group.isNotUseOpenArticle()) {
                arrayList.add(new LBItem(stringArray[!board.opened ? 3 : 4], !board.opened ? MENU_ID.SHARED : MENU_ID.UNSHARED));
            }
            arrayList.add(new LBItem(stringArray[5], MENU_ID.MODIFY));
            deleteLabel = stringArray[6];
        } else if (!isAdmin && !isDepartmentAdmin) {
            return arrayList;
        } else {
            deleteLabel = stringArray[6];
        }
        arrayList.add(new LBItem(deleteLabel, MENU_ID.DELETE));
        return arrayList;
    }

    /**
     * A positive count i adds one section for the most recent important timeline, carrying i as a
     * Long. Its board name shows only when BoardData has boards and none is selected. An empty
     * name then falls back to the public timeline label; otherwise the name is empty. Example: i =
     * 3, no board selected and an unnamed board gives the public label. Zero or less returns an
     * empty list.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections(int i) {
        ArrayList arrayList = new ArrayList();
        if (i > 0) {
            Board importantTimelineRecent = getImportantTimelineRecent();
            if (importantTimelineRecent != null) {
                boolean showBoardName = false;
                if (!BoardData.getInstance().isEmpty() && BoardData.getInstance().getSelectId() == null) {
                    showBoardName = true;
                }
                String name = BoardData.getInstance().getName(importantTimelineRecent.board_id);
                if (showBoardName) {
                    if (isEmpty(name)) {
                        name = getString(R.string.label_public_timeline);
                    }
                } else {
                    name = "";
                }
                arrayList.add(new SectionedRecyclerViewAdapter.Section(name, importantTimelineRecent, 0, Long.valueOf((long) i)));
            }
        }
        return arrayList;
    }

    private synchronized int getTabPos() {
        return this.tabPos;
    }

    /**
     * Non-deleted entries are copied while the map's lock is held, so background writes cannot
     * interleave, and sorting happens outside the lock. Zero or one item is returned unsorted.
     */
    public List<Timeline> getTimelines() {
        ArrayList arrayList = new ArrayList();
        synchronized (this.timelines) {
            for (String timelineId : this.timelines.keySet()) {
                Board board = this.timelines.get(timelineId);
                if (!board.deleted) {
                    arrayList.add(board);
                }
            }
        }
        if (arrayList.size() > 1) {
            sortTimelines(arrayList);
        }
        return arrayList;
    }

    /**
     * Optimistic toggle. When isGood is true the good is already set, so it is unmarked locally and
     * deleted on the server; otherwise it is marked and posted. On failure, handlePostGood and
     * handleDeleteGood undo the local change. The isSyncing guard allows one toggle in flight at a
     * time, and every reply path calls endSyncing. With no group, nothing changes and callback0 is
     * not called.
     */
    public void good(String timelineId, boolean isGood, Callbacks.Callback0 callback0) {
        if (isSyncing()) {
            return;
        }
        Group group = getGroup();
        if (group == null) {
            return;
        }
        beginSyncing();
        if (!isGood) {
            markGood(timelineId);
            ApiClient.getInstance().postGoodTimeline(group._id, timelineId, (i, obj) -> {
                TimelineHomeModel.this.handlePostGood(timelineId, i, obj);
            });
        } else {
            unmarkGood(timelineId);
            ApiClient.getInstance().deleteGoodTimeline(timelineId, (i, obj) -> {
                TimelineHomeModel.this.handleDeleteGood(timelineId, i, obj);
            });
        }
        // Runs right after the request is sent, before any reply, so the caller sees the
        // optimistic state; it is also skipped while a toggle is in flight.
        if (callback0 != null) {
            callback0.onDone();
        }
    }

    /**
     * beginInit pairs with endInit in handleInitSynced. Both lists are cleared first because
     * loadLocal only appends.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);
        beginInit();
        clearTimelines();
        clearBoards();
        loadInBackground(this.groupId, this.partyId, "", "", () -> {
            startInit();
        });
    }

    /**
     * Runs reloadForTab off the calling thread, and nothing is reported when it finishes.
     */
    public void initKeyword(int i) {
        executeBackgroundThread(() -> {
            reloadForTab(i);
        });
    }

    public boolean isEqualFirstItemRegDt(String regDt) {
        String firstTimelineItemRegDt = ArticleDB.getInstance().getFirstTimelineItemRegDt(this.groupId, this.partyId, BoardData.getInstance().getSelectId(), getKeyword());
        // This is false when the DB has no first item, even if regDt is empty too.
        return !isEmpty(firstTimelineItemRegDt) && firstTimelineItemRegDt.equals(regDt);
    }

    /**
     * True when no timeline sync date is stored for this group and party.
     */
    public boolean isFirstSync() {
        return isEmpty(SyncDateDB.getInstance().getTimelineSyncDate(this.groupId, this.partyId));
    }

    public boolean isOpened(String timelineId) {
        Board board = this.timelines.get(timelineId);
        return board != null && board.opened;
    }

    public boolean isTabBarVisible() {
        return getBoardCount() > 0;
    }

    /**
     * groupId and partyId are captured on the caller's thread. regDt takes the place of the empty
     * last argument that full loads pass to getTimelines.
     */
    public void loadMoreFromDB(String regDt, int count) {
        String groupId = this.groupId;
        String partyId = this.partyId;
        executeBackgroundThread(() -> {
            loadMoreLocal(count, groupId, partyId, regDt);
        });
    }

    /**
     * Broadcasts without a payload are taken as meant for the default group with an empty party,
     * so they match only a model built with those defaults. Any other group or party is ignored.
     * Only the sync_timeline action starts a board load followed by a timeline sync.
     */
    public void onReceiver(Intent intent) {
        String action = intent.getAction();
        Bundle bundleExtra = intent.getBundleExtra("data");
        Payload payload = bundleExtra != null ? (Payload) bundleExtra.getParcelable("payload") : null;
        String payloadGroupId = payload != null ? payload.getGroupId() : "000000010000010001000000";
        String payloadPartyId = payload != null ? payload.getPartyId() : "";
        if (!payloadGroupId.equals(this.groupId) || !payloadPartyId.equals(this.partyId)) {
            return;
        }
        if (action.equals("net.brabevel.oitalk.sync_timeline")) {
            loadBoards((i, obj) -> {
                TimelineHomeModel.this.handleReceiverSync(i, obj);
            });
        }
    }

    /**
     * Sends true when important_dt is empty and false otherwise, so each call toggles; unknown ids
     * send nothing.
     */
    public void putImportant(String timelineId) {
        Board board = this.timelines.get(timelineId);
        if (board == null) {
            return;
        }
        ApiClient.getInstance().putTimelineImportant(timelineId, isEmpty(board.important_dt), (i, obj) -> {
            TimelineHomeModel.this.handleImportantResult(i, obj);
        });
    }

    /**
     * Drops BoardData and both lists, reloads boards from the server, syncs timelines, then
     * rebuilds locally. The keyword filters only tab i's list: with "ab", refresh(0) uses "" for
     * boards and "ab" for timelines, and refresh(1) does the reverse. refreshLocal runs on any
     * sync code, so onRefreshDone follows each board reply.
     */
    public void refresh(int i) {
        BoardData.getInstance().uninit();
        clearTimelines();
        clearBoards();
        String boardKeyword = i != 0 ? getKeyword() : "";
        String timelineKeyword = i == 0 ? getKeyword() : "";
        loadBoards((i2, obj) -> {
            TimelineHomeModel.this.refreshAfterSync(boardKeyword, timelineKeyword, i, i2, obj);
        });
    }

    /**
     * Reports -100087 when the id is unknown or the post has no body text; otherwise copies the
     * body.
     */
    public void setClipBoard(String timelineId) {
        Board board = this.timelines.get(timelineId);
        if (board == null || board.content == null || isEmpty(board.content.body)) {
            if (getListener() != null) {
                getListener().onError(-100087);
            }
        } else {
            Utils.copyToClipboard(getAppContext(), board.content.body);
        }
    }

    /**
     * Debounces reloads. Each call cancels the pending reloadTask and reposts it, 300 ms later for
     * a non-empty keyword and at once for an empty one. Typing "a" then "ab" within 300 ms gives
     * one reload with "ab".
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.reloadTask);
            this.handler.postDelayed(this.reloadTask, isEmpty(this.keyword) ? 0 : 300);
        }
    }

    /**
     * A keyword in effect is cleared and the other tab's list is reset through initKeyword.
     * onRefreshDone is sent at once, without waiting for that background reload.
     */
    public void setTabPos(int i) {
        this.tabPos = i;
        if (!isEmpty(this.keyword)) {
            this.keyword = "";
            initKeyword(i);
        }
        if (getListener() != null) {
            getListener().onRefreshDone(i);
        }
    }

    /**
     * Sends the opposite of the current opened flag; an unknown id counts as not opened, so true
     * is sent.
     */
    public void sharingOpened(String timelineId) {
        boolean isOpened = !isOpened(timelineId);
        ApiClient.getInstance().putTimelineOpen(timelineId, isOpened, (i, obj) -> {
            TimelineHomeModel.this.handleSharingResult(i, obj);
        });
    }

    /**
     * clearsBadges is carried through to handleSyncTimelineDone.
     */
    public void syncTimeline(boolean clearsBadges) {
        loadBoards((i, obj) -> {
            TimelineHomeModel.this.handleSyncTimeline(clearsBadges, i, obj);
        });
    }

    /**
     * The pending keyword reload is cancelled first so it cannot refill the lists after they are
     * cleared; the shared BoardData instance is uninitialised too.
     */
    @Override
    public void uninit() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.reloadTask);
        }
        BoardData.getInstance().uninit();
        clearTimelines();
        clearBoards();
        super.uninit();
    }
}
