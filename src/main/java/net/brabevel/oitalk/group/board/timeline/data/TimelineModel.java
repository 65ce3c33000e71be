/*
 * Backs a group's timeline screen by keeping its board list and timeline items in the Boards and
 * Timelines stores, filling them from the local database, bringing them up to date through
 * ApiClient calls, and reporting each finished step to an OnTimelineModelListener. Boards are
 * loaded first, because for non-admin users their ids filter which timeline rows are added and
 * counted. Database and store work runs through ThreadUtil.runOnBackgroundThread, and server
 * replies arrive through Callbacks, so listener methods can be called off the main thread. uninit
 * releases the stores, context and listener, and any callback that arrives later then skips its
 * listener call.
 */
package net.brabevel.oitalk.group.board.timeline.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.group.main.OnGroupMainListener;
import net.brabevel.oitalk.group.main.data.GroupModel;

public class TimelineModel extends GroupModel {
    /**
     * Each menu id is a distinct power of two. getMoreMenuListItems writes the same numbers (1, 2,
     * 4, 8, 16, 32, 64) as literals rather than using these names, so a change here must be made
     * there too.
     */
    public static final int MENU_ID_IMPORTANT_REGISTER = 1;
    public static final int MENU_ID_IMPORTANT_UNREGISTER = 2;
    public static final int MENU_ID_URL_COPY = 4;
    public static final int MENU_ID_SHARED = 8;
    public static final int MENU_ID_UNSHARED = 16;
    public static final int MENU_ID_MODIFY = 32;
    public static final int MENU_ID_DELETE = 64;

    /**
     * deleteTimeline reports -30000 for every server failure except detail code -8, which it
     * passes through unchanged.
     */
    public static final int ERR_FAIL_DELETE_TIMELINE = -30000;
    public static final int ERR_EMPTY_CONTENT_TIMELINE = -30001;

    private Context context = null;
    /**
     * The gate flags start true so that the first request can go ahead. init clears initDone, and
     * goodTimeline and cancelGoodTimeline clear goodDone. Within this class, only the public
     * setters set them back to true.
     */
    private boolean initDone = true;
    private boolean syncDone = true;
    private boolean scrolling = false; //RecyclerView Scrolling 상태
    private boolean goodDone = true;
    private boolean clickReply = false;
    /**
     * badgeReady is cleared before doSetBadges and restored in its callback whatever the error
     * code, so clearBadges calls made while a request is pending do nothing.
     */
    private boolean badgeReady = true;  //API가 한번만 호출되도록 제한하기 위함

    /**
     * A keyword of "" means no search filter. loadMore, reload, syncTimelines and
     * isEqualFirstItemRegDt read it, while searchTimelines takes its keyword as an argument.
     */
    private int progressId = -1;
    private String keyword = "";

    // Event Listener
    OnTimelineModelListener modelListener = null;

    //other variables
    private List<String> loadingUrlPreviews = new ArrayList<>();

    /**
     * Completion callbacks for the asynchronous operations below. Most are called from a
     * background thread or an API callback, not necessarily the main thread.
     */
    public interface OnTimelineModelListener {
        void initBoardsDone();

        void initTimelinesDone();

        void updateBadge(int timelineBadge, int newsBadge, boolean isGuest);

        void syncTimelinesDone(boolean success, boolean isNotify);

        void syncBoardsDone(boolean success, String groupId, List<String> addIds, boolean isNotify);

        void timelineImportantDone(boolean success, int errorCode);

        void onLoadMoreDone(int count, Timeline item);

        void deleteTimelineDone(boolean success, int errorCode, int count, Timeline item);

        void updateNotify();

        void sharedTimelineDone(boolean success, int errorCode);

        void refreshDone(int count, Timeline item);

        void searchDone(List<BoardItem> data, String title);

        void searchDone(int count, Timeline item);

        void goodDone(boolean isGood);

        void findUrlPreviewDone();

        void getUrlPreviewDone();
    }

    /**
     * The context is used for strings, the menu string array and the clipboard. uninit sets it to
     * null.
     */
    public TimelineModel(Context context, OnGroupMainListener listener, OnTimelineModelListener modelListener) {
        super(listener);
        this.context = context;
        this.modelListener = modelListener;
    }

    /**
     * Returns "" once uninit has cleared the context, so getBoardListItems still gets a non-null
     * label.
     */
    private String getStringById(int resId) {
        return context != null ? context.getString(resId) : "";
    }

    /**
     * Turns a missing extra into "" so receiver can test it with isEmptyString and fall back to a
     * second key.
     */
    private String getIntentString(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return (value == null) ? "" : value;
    }

    /**
     * Reads the group's stored "timeline_sync_dt" value with an empty department id. syncTimelines
     * sends it to the server, and isSyncTimeOver compares it with the current time.
     */
    private String getSyncDate(String groupId) {
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", "timeline_sync_dt");
    }

    /**
     * Badge key "gt" is the same key that setTimelineBadgeCount writes and that clearBadges sends
     * to the server, so the three must stay in step.
     */
    private int getTimelineBadgeCount(String groupId) {
        return BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt");
    }

    private int getNewsBadgeCount(String groupId) {
        return BadgeManager.getInstance().getGroupBadgeCount(groupId, "gnews");
    }

    final boolean isEmptyString(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * getUrlPreview passes the URL being fetched, not a timeline id. The null checks in these
     * helpers cover calls that arrive after uninit has set the list to null.
     */
    private void addLoadingUrlPreview(String id) {
        if (loadingUrlPreviews != null) {
            loadingUrlPreviews.add(id);
        }
    }

    private boolean isLoadingUrlPreview(String id) {
        if (loadingUrlPreviews != null) {
            return loadingUrlPreviews.contains(id);
        }
        return false;
    }

    /**
     * A file counts as a previewable image only when its name is an image name, a thumbnail URL
     * exists and the name is not a video name. getFiles keeps the files for which this is false.
     */
    private boolean isPreviewableImage(String filename, String thumbUrl) {
        return (FileUtil.isImageFile(filename) && !TextUtils.isEmpty(thumbUrl) && !FileUtil.isVideoFile(filename));
    }

    private void removeLoadingUrlPreview(String id) {
        if (loadingUrlPreviews != null) {
            loadingUrlPreviews.remove(id);
        }
    }

    /**
     * The list must be non-null. A list created here exists only in this method and the caller
     * never sees it, which is why updateGood creates item.good before calling.
     */
    private void addGood(List<_Good> list, _Good item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
    }

    /**
     * Scans from the end and removes only the last entry whose id matches. If an account appears
     * twice, one call removes one entry.
     */
    private void removeGood(List<_Good> list, String accountId) {
        if (list != null && !list.isEmpty()) {
            for (int index = list.size() - 1; index >= 0; index--) {
                _Good item = list.get(index);
                if (item != null && item.id.equals(accountId)) {
                    list.remove(index);
                    break;
                }
            }
        }
    }

    private void setTimelineBadgeCount(String groupId, int count) {
        BadgeManager.getInstance().setGroupBadgeCount(groupId, "gt", count);
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void setInitDone(boolean isDone) {
        this.initDone = isDone;
    }

    public boolean isSyncDone() {
        return this.syncDone;
    }

    public void setSyncDone(boolean isDone) {
        this.syncDone = isDone;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isGoodDone() {
        return this.goodDone;
    }

    public void setGoodDone(boolean isDone) {
        this.goodDone = isDone;
    }

    public boolean isClickReply() {
        return this.clickReply;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public int getProgressId() {
        return this.progressId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getMyAccountId() {
        return App.getAccountId();
    }

    /**
     * Compares with the app-wide account id from App, not with the group user id from
     * getGroupUserId.
     */
    public boolean isSelfAccountId(String accountId) {
        return getMyAccountId().equals(accountId);
    }

    /**
     * Boards and Timelines are reached through static calls, so they are shared by every
     * TimelineModel and are not owned by this instance alone. Nulling loadingUrlPreviews turns the
     * URL-tracking helpers into no-ops for callbacks that arrive late.
     */
    @Override
    public void uninit() {
        super.uninit();

        this.context = null;
        Boards.uninit();
        Timelines.uninit();
        this.modelListener = null;
        if (loadingUrlPreviews != null) {
            loadingUrlPreviews.clear();
        }
        this.loadingUrlPreviews = null;
    }

    /**
     * True for a null item, null content, or a null or empty body. setClipBoard uses it to skip
     * copying.
     */
    public boolean isEmptyContent(Timeline item) {
        return (item == null || item.content == null || isEmptyString(item.content.body));
    }

    public boolean isOpened(Timeline item) {
        return (item != null && item.opened);
    }

    /**
     * Adds a 10-second margin. If the stored sync time converts to local 12:00:00.000, this
     * returns true only once the current time is later than 12:00:10.000.
     */
    public boolean isSyncTimeOver() {
        return DateUtil.convertUTCToLocalTimeMillis(getSyncDate(getGroupId())) + 10000L < DateUtil.getCurrentTimeMillis();
    }

    /**
     * Compares regDt with the reg date of the first row the database returns for the current group
     * and keyword. If no date comes back, the result is false.
     */
    public boolean isEqualFirstItemRegDt(String regDt) {
        String firstRegDt = DBManager.getInstance().getFirstTimelineItemRegDt(getGroupId(), "", null, getKeyword());
        return !isEmptyString(firstRegDt) && firstRegDt.equals(regDt);
    }

    public Map<String, BoardItem> getBoardDatas() {
        return Boards.getMap();
    }

    /**
     * Keys boards by _id and skips null entries, and a later duplicate _id overwrites an earlier
     * one. Null or empty input gives null rather than an empty map, and getNewBoardIds treats null
     * as containing no ids.
     */
    final Map<String, BoardItem> toBoardItemMap(List<BoardItem> datas) {
        if (datas == null || datas.isEmpty()) {
            return null;
        }

        Map<String, BoardItem> boards = new ConcurrentHashMap<>();
        for (BoardItem item : datas) {
            if (item == null) {
                continue;
            }
            boards.put(item._id, item);
        }
        return boards;
    }

    /***[ Boards ] ***/
    final List<String> getNewBoardIds(List<BoardItem> datas, Map<String, BoardItem> boards) {
        // Returns the ids in datas that are missing from boards and skips empty ids. For example,
        // datas [A, B, ""] with boards {B} gives [A], and with boards null it gives [A, B].
        List<String> result = new ArrayList<>();
        for (BoardItem item : datas) {
            if (isEmptyString(item._id)) {
                continue;
            }

            if (boards == null || !boards.containsKey(item._id)) {
                result.add(item._id);
            }
        }
        return result;
    }

    /**
     * Delegates to Boards.init, which calls callback0 when it is done. Every board load in this
     * class goes through here.
     */
    public void loadBoards(String groupId, String accountId, boolean isAdmin, Callbacks.Callback0 callback0) {
        Boards.init(groupId, accountId, isAdmin, callback0);
    }

    /**
     * Only setInitDone sets initDone back to true. Reaching initBoardsDone means boards are ready,
     * and timelines can then be loaded with their ids.
     */
    public void init() {
        setInitDone(false);
        loadBoards(getGroupId(), getGroupUserId(), isAdmin(), new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (modelListener != null) {
                    modelListener.initBoardsDone();
                }
            }
        });
    }

    /**
     * Runs only when the local "gt" count is above zero and no request is pending. After the
     * server succeeds, the local count is set to 0 and the listener gets 0 with the unchanged news
     * count. When isTop is true, the group main screen is also asked to sync badges. groupId and
     * isGuest are read before the call, so the callback uses the values from the time of the
     * request.
     */
    public void clearBadges(boolean isTop) {
        String groupId = getGroupId();
        boolean isGuest = isGuest();

        if (badgeReady && getTimelineBadgeCount(groupId) > 0) {
            badgeReady = false;
            ApiManager.getInstance().doSetBadges(getMyAccountId(), groupId, "", "gt", new Callbacks.Callback1() {
                @Override
                public void onDone(int errorCode) {
                    if (errorCode == 0) {
                        setTimelineBadgeCount(groupId, 0);
                        if (modelListener != null) {
                            modelListener.updateBadge(0, getNewsBadgeCount(groupId), isGuest);
                        }
                        if (isTop && getOnGroupMainListener() != null) {
                            getOnGroupMainListener().onSyncBadges();
                        }
                    }
                    badgeReady = true;
                }
            });
        }
    }

    /**
     * Reads all rows for the group and keyword (an empty lastRegDt means no paging point) on a
     * background thread. boardIds is null for admins, as getBoardIds shows.
     */
    public void loadTimelines(String groupId, List<String> boardIds, String keyword) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Timelines.addItems(DBManager.getInstance().getTimelines(groupId, "", null, keyword, ""), boardIds);

                if (modelListener != null) {
                    modelListener.initTimelinesDone();
                }
            }
        });
    }

    /**
     * Admins get null, which callers pass to Timelines.addItems and to the important-count queries
     * in place of a board list. Other users get Boards' ids, so boards must be loaded before this
     * is called.
     */
    public List<String> getBoardIds(boolean isAdmin) {
        return isAdmin ? null : Boards.getIds();
    }

    /**
     * With an empty keyword, this returns every board. Otherwise the keyword is passed to
     * getDeptIds as its deptId argument, and the ids that come back filter the boards together
     * with the keyword.
     */
    public List<BoardItem> getBoardItems(String groupId, String keyword) {
        if (isEmptyString(keyword)) {
            return Boards.getItems();
        }

        List<String> deptIds = getDeptIds(groupId, keyword);
        return getBoardItems(groupId, keyword, deptIds);
    }

    public List<BoardItem> getBoardItems(String groupId, String keyword, List<String> deptIds) {
        return Boards.getItems(groupId, keyword, deptIds);
    }

    public List<BoardItem> getBoardItems() {
        return Boards.getItems();
    }

    /**
     * A board with an empty _id is labelled with the free-board string instead of its name. Null
     * entries are skipped but the original index is kept, so [A, null, B] gives items with indices
     * 0 and 2, each tagged with its board id.
     */
    public List<ListDlg.Item> getBoardListItems() {
        List<ListDlg.Item> result = new ArrayList<>();
        List<BoardItem> items = getBoardItems();
        int length = (items != null) ? items.size() : 0;
        for (int index = 0; index < length; index += 1) {
            BoardItem item = items.get(index);
            if (item == null) {
                continue;
            }

            String id = item._id;
            String name = isEmptyString(id) ? getStringById(R.string.label_free_board) : item.name;
            result.add(new ListDlg.Item(name, -1, -1, index, false, id));
        }
        return result;
    }

    /**
     * When count is above zero, older rows before lastRegDt are added first. The important count
     * and most recent important item are then recomputed and reported every time, even when no
     * page is loaded. Group, keyword and admin state are read on the background thread, at run
     * time.
     */
    public void loadMore(String lastRegDt, int count) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String groupId = getGroupId();
                String keyword = getKeyword();
                boolean isAdmin = isAdmin();
                List<String> boardIds = getBoardIds(isAdmin);

                if (count > 0) {
                    prevLoadTimelines(groupId, boardIds, keyword, lastRegDt);
                }

                int importantCount = getImportantTimelineCount(groupId, keyword, boardIds);
                Timeline item = (importantCount > 0) ? getImportantTimelineRecent(groupId, keyword, boardIds) : null;

                if (modelListener != null) {
                    modelListener.onLoadMoreDone(importantCount, item);
                }
            }
        });
    }

    /**
     * The same query as loadTimelines, except that lastRegDt is passed as the paging point, so
     * only rows before it are fetched.
     */
    public void prevLoadTimelines(String groupId, List<String> boardIds, String keyword, String lastRegDt) {
        Timelines.addItems(DBManager.getInstance().getTimelines(groupId, "", null, keyword, lastRegDt), boardIds);
    }

    /**
     * Group, user, admin flag and keyword are captured on the calling thread, and every later step
     * uses those values even if the model changes during the reload.
     */
    public void reload() {
        String groupId = getGroupId();
        String accountId = getGroupUserId();
        boolean isAdmin = isAdmin();
        String keyword = getKeyword();

        loadBoards(groupId, accountId, isAdmin, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                ThreadUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // getBoardIds is called only after the board reload has finished, so the
                        // timeline filter uses the new board list.
                        List<String> boardIds = getBoardIds(isAdmin);
                        Timelines.addItems(DBManager.getInstance().getTimelines(groupId, "", null, keyword, ""), boardIds);
                        int importantCount = getImportantTimelineCount(groupId, keyword, boardIds);
                        Timeline importantItem = (importantCount > 0) ? getImportantTimelineRecent(groupId, keyword, boardIds) : null;
                        if (modelListener != null) {
                            modelListener.refreshDone(importantCount, importantItem);
                        }
                    }
                });
            }
        });
    }

    /**
     * The local board list is captured before the request, so it can be compared with the server's
     * list. If the request fails, no listener method is called.
     */
    public void syncBoards(final String groupId, final boolean isNotify) {
        String accountId = getGroupUserId();
        boolean isAdmin = isAdmin();
        List<BoardItem> datas = Boards.getItems();
        getSyncDate(groupId);
        ApiClient.getInstance().getBoardList(groupId, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object object1, Object object2) {
                boolean success = (errorCode == 0);

                if (success) {
                    // object1 is cast unchecked to List<BoardItem>. A null object1 gives a null
                    // map, and every non-empty local id then ends up in addIds.
                    List<BoardItem> datas1 = (object1 != null) ? (List<BoardItem>) object1 : null;
                    Map<String, BoardItem> items = toBoardItemMap(datas1);
                    // addIds holds the ids of boards from the earlier local list that the server's
                    // list does not contain, not ids that have just appeared on the server.
                    List<String> addIds = getNewBoardIds(datas, items);

                    // Boards are reloaded before the listener is told, so a handler of
                    // syncBoardsDone reads the refreshed Boards. success is always true on this
                    // path.
                    loadBoards(groupId, accountId, isAdmin, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            if (modelListener != null) {
                                modelListener.syncBoardsDone(success, groupId, addIds, isNotify);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server for changes since the stored sync date and processes the reply on a
     * background thread. syncTimelinesDone is always called, even on an error or null data, with
     * success meaning errorCode == 0.
     */
    public void syncTimelines(String groupId, String deptId, final List<String> removeBoardIds, final boolean isNotify) {
        String syncDt = getSyncDate(groupId);
        ApiClient.getInstance().syncTimeline(groupId, deptId, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(final int errorCode, final Object datas, Object object) {
                ThreadUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0 && datas != null) {
                            // The reply payload is cast unchecked to Api.FreeBoardSync.Data.
                            Api.FreeBoardSync.Data data = (Api.FreeBoardSync.Data) datas;
                            if (data.timelines != null && data.timelines.size() > 0) {
                                // With no search keyword, the returned timelines go through
                                // addItems. During a search they go through updateItems instead.
                                // No board filter is passed in either case.
                                boolean isEmpty = isEmptyString(getKeyword());
                                if (isEmpty) {
                                    Timelines.addItems(data.timelines, null);
                                } else {
                                    Timelines.updateItems(data.timelines);
                                }
                            }

                            // Timelines that belong to removeBoardIds are then deleted from the
                            // database and from the store.
                            if (removeBoardIds != null && !removeBoardIds.isEmpty()) {
                                deleteTimelinesByIds(groupId, deptId, removeBoardIds);
                            }
                        }

                        if (modelListener != null) {
                            modelListener.syncTimelinesDone(errorCode == 0, isNotify);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the database rows in batches of 20. For example, 45 ids call deleteTimelines1 after
     * the 20th, 40th and 45th id with 20, 20 and 5 ids. After that, every id is removed from
     * Timelines in one call.
     */
    final void deleteTimelinesByIds(String groupId, String deptId, List<String> boardIds) {
        if (boardIds != null && !boardIds.isEmpty()) {
            List<String> timelineIds = DBManager.getInstance().findTimelineIdsByBoardIds(groupId, deptId, boardIds);
            if (timelineIds != null && !timelineIds.isEmpty()) {
                int index = 0;
                int length = timelineIds.size();
                List<String> items = new ArrayList<>();
                for (String id : timelineIds) {
                    items.add(id);

                    if ((index + 1) % 20 == 0 || (index + 1) == length) {
                        DBManager.getInstance().deleteTimelines1(groupId, deptId, items);
                        // The batch is cleared only when more ids follow, so the final batch is
                        // not cleared after it is sent.
                        if ((index + 1) < length) {
                            items.clear();
                        }
                    }
                    index += 1;
                }
                Timelines.removeItems(timelineIds);
            }
        }
    }

    /**
     * The second parameter is named deptId, but getBoardItems passes the search keyword into it.
     */
    public List<String> getDeptIds(String groupId, String deptId) {
        return DBManager.getInstance().getDepartmentIds(groupId, deptId);
    }

    /**
     * Returns null when the timeline is unknown or has no files. Returns an empty list when every
     * file is a previewable image. Otherwise it returns only the files that are shown as
     * attachments.
     */
    public List<_File> getFiles(String timelineId) {
        Board item = Timelines.getItem(timelineId);
        if (item != null && item.files != null && !item.files.isEmpty()) {
            List<_File> result = new ArrayList<>();
            for (_File file : item.files) {
                if (file != null && !isPreviewableImage(file.name, file.thumb_url)) {
                    result.add(file);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Takes the first URL found in content and stores it in the database even when it is empty. An
     * empty URL resets the preview and notifies at once. A non-empty URL is fetched only when the
     * item has no finished preview and no fetch of that URL is already running.
     */
    public void getUrlPreview(final String timelineId, String content) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final Timeline item = Timelines.getItem(timelineId);
                if (item == null) {
                    return;
                }

                String groupId = getGroupId();
                final String url = LinkEnabledTextView.findUrlFromText(content);
                DBManager.getInstance().updateTimelinePreviewUrl(groupId, "", timelineId, url);
                if (isEmptyString(url)) {
                    item.initUrlpreview(url);
                    Timelines.updateItem(item);

                    if (modelListener != null) {
                        modelListener.getUrlPreviewDone();
                    }
                    return;
                }

                // Requests are deduplicated by URL. If two timelines share a URL at the same
                // moment, only the first starts a request, and this call leaves the second
                // unchanged and sends no notification for it.
                if (!isLoadingUrlPreview(url)) {
                    UrlPreview urlpreview = item.urlpreview;
                    if (urlpreview == null || (urlpreview != null && !urlpreview.is_done)) {
                        addLoadingUrlPreview(url);
                        postUrlPreview(url, new Callbacks.Callback3() {
                            @Override
                            public void onDone(int errorCode, Object data1, Object data2) {
                                // On failure, info is null and setUrlPreview receives false, so
                                // the attempt is recorded against the item.
                                final Api.UrlPreviewInfo info = (errorCode == 0) ? (Api.UrlPreviewInfo) data1 : null;
                                item.setUrlPreview(url, info, errorCode == 0);
                                Timelines.updateItem(item);
                                // The URL is removed only after the item is updated, which lets
                                // later calls request it again.
                                removeLoadingUrlPreview(url);
                                if (modelListener != null) {
                                    modelListener.getUrlPreviewDone();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Any non-zero error code becomes -1 with both payloads null, so callers only ever see 0 with
     * data or -1 with nulls. A null callback is skipped.
     */
    public void postUrlPreview(String url, final Callbacks.Callback3 callback) {
        ApiClient.getInstance().urlPreviewRequest(url, new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object object1, Object object2) {
                if (errorCode == 0) {
                    if (callback != null) {
                        callback.onDone(errorCode, object1, object2);
                    }
                } else if (callback != null) {
                    callback.onDone(-1, null, null);
                }
            }
        });
    }

    /**
     * Position k in the string array is paired with tag 2^k, from register important (0, tag 1) to
     * delete (6, tag 64), so the array needs at least 7 entries. The context and timelineItem.sec
     * must be non-null. For example, a department admin viewing another user's post that is not
     * important gets [register important (1), delete (64)].
     */
    public List<ListDlg.Item> getMoreMenuListItems(Timeline timelineItem) {
        String[] items = context.getResources().getStringArray(R.array.important_timeline_item_list);
        List<ListDlg.Item> results = new ArrayList<>();

        boolean isAdmin = isAdmin();
        boolean isDeptAdmin = isDepartmentAdmin();
        boolean isSelf = isSelfAccountId(timelineItem.creator_id);
        boolean isImportant = !isEmptyString(timelineItem.important_dt);
        boolean isType = !isEmptyString(timelineItem.sec.type);
        // Index 1 is the unregister entry, chosen when important_dt is set. Index 0 is the
        // register entry.
        int index = isImportant ? 1 : 0;

        if (isAdmin || isDeptAdmin || isSelf) {
            results.add(new ListDlg.Item(items[index], -1, -1, 0, false, Integer.valueOf(isImportant ? 2 : 1)));
        }
        if (isSelf) {
            // URL copy and the share toggle are offered only for posts with an empty sec.type. The
            // share toggle is also hidden when opening articles is turned off for the group.
            if (!isType) {
                results.add(new ListDlg.Item(items[2], -1, -1, 0, false, 4));
                if (!isNotUseOpenArticle()) {
                    // A post that is not yet opened gets the share entry (tag 8), and an opened
                    // post gets the unshare entry (tag 16).
                    boolean isShared = !timelineItem.opened;

                    results.add(new ListDlg.Item(items[isShared ? 3 : 4], -1, -1, 0, false, Integer.valueOf(isShared ? 8 : 16)));
                }
            }
            results.add(new ListDlg.Item(items[5], -1, -1, 0, false, Integer.valueOf(32)));
            results.add(new ListDlg.Item(items[6], -1, -1, 0, false, Integer.valueOf(64)));
        } else if (isAdmin || isDeptAdmin) {
            results.add(new ListDlg.Item(items[6], -1, -1, 0, false, Integer.valueOf(64)));
        }
        return results;
    }

    public String getUrl(String url) {
        StringBuilder sb = new StringBuilder();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            sb.append("http://");
        }
        sb.append(url);
        return sb.toString();
    }

    /**
     * Copies only the body text, and does nothing when isEmptyContent is true.
     */
    public void setClipBoard(Timeline item) {
        if (isEmptyContent(item)) {
            return;
        }
        CommonUtil.setClipBoard(context, item.content.body);
    }

    public Timeline findItem(String timelineId) {
        return Timelines.getItem(timelineId);
    }

    public boolean isExistBoards(String deptId, boolean isFreeBoard) {
        return Boards.isExist(deptId, isFreeBoard);
    }

    /**
     * Returns early when the store is empty. Otherwise it collects the creator ids that the group
     * main listener does not know, without deduplicating them, so a creator with three posts
     * appears three times. With none missing, it only asks the listener to refresh. Otherwise it
     * asks the group main screen to fetch those users.
     */
    public void findUnknownGroupUsers() {
        if (Timelines.isEmpty()) {
            return;
        }

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String groupId = getGroupId();

                Iterator<String> iterator = Timelines.getIterator();
                List<String> ids = new CopyOnWriteArrayList<>();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    Timeline item = Timelines.getItem(id);
                    if (item == null || getOnGroupMainListener() == null) {
                        continue;
                    }

                    boolean isUser = getOnGroupMainListener().isExistGroupUser(groupId, item.creator_id);
                    if (!isUser) {
                        ids.add(item.creator_id);
                    }
                }

                if (ids.isEmpty()) {
                    if (modelListener != null) {
                        modelListener.updateNotify();
                    }
                } else {
                    if (getOnGroupMainListener() != null) {
                        getOnGroupMainListener().onGetGroupUsers(groupId, ids);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously. It looks up the cached preview for url, attaches it to the item even
     * when it is null, notifies the listener and returns it.
     */
    public UrlPreview findUrlPreview(String timelineId, String url) {
        UrlPreview urlpreview = UrlPreviews.find(url);
        Timeline item = Timelines.getItem(timelineId);
        if (item != null) {
            item.setUrlPreview(url, urlpreview);
            Timelines.updateItem(item);
        }
        if (modelListener != null) {
            modelListener.findUrlPreviewDone();
        }
        return urlpreview;
    }

    public List<Timeline> getTimelines() {
        return Timelines.getItems();
    }

    /**
     * Puts item at position 0 of the list returned by getTimelines. A null item leaves the list as
     * it is.
     */
    public List<Timeline> getTimelines(Timeline item) {
        List<Timeline> items = getTimelines();
        if (item != null) {
            items.add(0, item);
        }
        return items;
    }

    public int getImportantTimelineCount(String groupId, String keyword, List<String> boardIds) {
        return DBManager.getInstance().getImportantTimelineCount(groupId, "", keyword, boardIds);
    }

    /**
     * Same query as the list overload, except that admin status selects the board filter through
     * getBoardIds.
     */
    public int getImportantTimelineCount(String groupId, String keyword, boolean isAdmin) {
        return DBManager.getInstance().getImportantTimelineCount(groupId, "", keyword, getBoardIds(isAdmin));
    }

    public Timeline getImportantTimelineRecent(String groupId, String keyword, List<String> boardIds) {
        return DBManager.getInstance().getImportantTimelineRecent(groupId, "", keyword, boardIds);
    }

    public Timeline getImportantTimelineRecent(String groupId, String keyword, boolean isAdmin) {
        return DBManager.getInstance().getImportantTimelineRecent(groupId, "", keyword, getBoardIds(isAdmin));
    }

    /**
     * A null item is reported as a failure with code 0. The request flag is true when important_dt
     * is empty, which asks to mark the post important, and false otherwise. The local item is not
     * changed here.
     */
    public void timelineImportant(Timeline item) {
        if (item == null && modelListener != null) {
            modelListener.timelineImportantDone(false, 0);
        }
        if (item == null) {
            return;
        }

        ApiClient.getInstance().timelineImportant(item._id, isEmptyString(item.important_dt), new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object object1, Object object2) {
                if (modelListener == null) {
                    return;
                }

                int errorCode1 = 0;
                // A detail code is taken from object1 only when errorCode is -1 and object1 is
                // set. Otherwise 0 is reported.
                if (errorCode == -1 && object1 != null) {
                    errorCode1 = (Integer) object1;
                }
                modelListener.timelineImportantDone(errorCode == 0, errorCode1);
            }
        });
    }

    /**
     * item must be non-null. The server failure detail -8 is passed through, and any other detail,
     * or no detail, becomes -30000. For example, a detail of -3 is reported as -30000. On success,
     * the local removal below runs.
     */
    public void deleteTimeline(Timeline item) {
        final String timelineId = item._id;

        ApiClient.getInstance().deleteTimeline(getGroupId(), "", timelineId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object object1, Object object2) {
                boolean success = (errorCode == 0);
                if (!success) {
                    int errorCode1 = 0;
                    if (object1 != null) {
                        errorCode1 = (Integer) object1;
                    }
                    errorCode1 = (errorCode1 == -8) ? errorCode1 : -30000;

                    if (modelListener != null) {
                        modelListener.deleteTimelineDone(false, errorCode1, 0, null);
                    }
                    return;
                }
                deleteTimeline(timelineId);
            }
        });
    }

    /**
     * Removes the timeline from the store, its database row and its news rows, then reports the
     * recomputed important count. Unlike loadMore, the most recent important item is fetched even
     * when the count is 0. receiver calls this directly for timelines that were already deleted,
     * without a server request.
     */
    public void deleteTimeline(final String timelineId) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String groupId = getGroupId();
                String keyword = getKeyword();
                boolean isAdmin = isAdmin();

                Timelines.removeItem(timelineId);
                DBManager.getInstance().deleteTimeline(groupId, "", timelineId, false);
                DBManager.getInstance().deletePartyNews(groupId, "", timelineId);
                List<String> boardIds = getBoardIds(isAdmin);
                int importantCount = getImportantTimelineCount(groupId, keyword, boardIds);
                Timeline importantItem = getImportantTimelineRecent(groupId, keyword, boardIds);
                if (modelListener != null) {
                    modelListener.deleteTimelineDone(true, 0, importantCount, importantItem);
                }
            }
        });
    }

    /**
     * Asks the server to open the post if it is not opened yet and to close it otherwise. The
     * local opened flag is not changed here, and a detail code is read only on failure.
     */
    public void sharedTimeline(Timeline item) {
        final boolean share = !isOpened(item);
        ApiClient.getInstance().timelineShare(item._id, share, new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object object1, Object object2) {
                boolean success = (errorCode == 0);

                int errorCode1 = 0;
                if (!success && object1 != null) {
                    errorCode1 = (Integer) object1;
                }
                if (modelListener != null) {
                    modelListener.sharedTimelineDone(success, errorCode1);
                }
            }
        });
    }

    /**
     * Clears goodDone. On success, the local count is updated only while a listener is attached,
     * so after uninit the item is left unchanged.
     */
    public void goodTimeline(String groupId, final String timelineId) {
        setGoodDone(false);
        ApiClient.getInstance().FreeBoardGoodPrecess(groupId, "", timelineId, getMyAccountId(), new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object data1, Object data2) {
                boolean ok = (errorCode == 0);
                if (modelListener != null) {
                    if (ok) {
                        updateGood(timelineId, true);
                    }
                    modelListener.goodDone(ok);
                }
            }
        });
    }

    /**
     * For example, num_good 3 becomes 4 and this account is appended to good when add is true.
     * When add is false, it becomes 3 again and this account's last entry is removed. The updated
     * item is written back to the store.
     */
    public void updateGood(String timelineId, boolean add) {
        Timeline item = Timelines.getItem(timelineId);
        if (item == null) {
            return;
        }
        item.is_my_good = add;
        if (add) {
            item.num_good += 1;
            if (item.good == null) {
                item.good = new ArrayList<>();
            }
            addGood(item.good, new _Good(getMyAccountId(), ""));
        } else {
            item.num_good -= 1;
            removeGood(item.good, getMyAccountId());
        }
        Timelines.updateItem(item);
    }

    /**
     * The reverse of goodTimeline: goodDone is cleared, and on success updateGood is called with
     * add set to false.
     */
    public void cancelGoodTimeline(String groupId, final String timelineId) {
        setGoodDone(false);
        ApiClient.getInstance().TimelineGoodCancel(groupId, "", timelineId, getMyAccountId(), new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object data1, Object data2) {
                boolean ok = (errorCode == 0);
                if (modelListener != null) {
                    if (ok) {
                        updateGood(timelineId, false);
                    }
                    modelListener.goodDone(ok);
                }
            }
        });
    }

    /**
     * Uses the keyword argument, not the stored keyword, which callers set separately through
     * setKeyword. The store is cleared before it is refilled, so only matching rows remain.
     */
    public void searchTimelines(String keyword) {

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String groupId = getGroupId();
                List<String> boardIds = getBoardIds(isAdmin());

                Timelines.clear();
                Timelines.addItems(DBManager.getInstance().getTimelines(groupId, "", null, keyword, ""), boardIds);

                int count = getImportantTimelineCount(groupId, keyword, boardIds);
                Timeline item = (count > 0) ? getImportantTimelineRecent(groupId, keyword, boardIds) : null;

                if (modelListener != null) {
                    modelListener.searchDone(count, item);
                }
            }
        });
    }

    /**
     * Reads the group name and the keyword-filtered boards on a background thread and reports both
     * together.
     */
    public void searchBoards(String keyword) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String groupName = getGroupName();
                List<BoardItem> datas = getBoardItems(getGroupId(), keyword);

                if (modelListener != null) {
                    modelListener.searchDone(datas, groupName);
                }
            }
        });
    }

    /**
     * Intents with an empty action are ignored. Every other action, including unknown ones, ends
     * with a badge refresh from the local counts, unless the sync branch returns early.
     */
    public void receiver(Intent intent) {
        String action = intent.getAction();

        if (isEmptyString(action)) {
            return;
        }

        String groupId = getGroupId();
        boolean isGuest = isGuest();

        if (action.equals("net.brabevel.oitalk.sync_timeline")) {
            String groupId2 = "";

            Bundle bundle = intent.getBundleExtra("payload");
            // Without a payload, groupId2 stays "", and the early return below applies whenever
            // this model has a group id.
            Payload payload = (bundle != null) ? new Payload(bundle) : null;

            if (payload != null) {
                groupId2 = payload.getGroupId();
            }
            // For example, a model for group G that receives a payload for group H returns here
            // and also skips the badge refresh. A model with an empty group id syncs whatever
            // group the payload names.
            if (!isEmptyString(groupId) && groupId.equals(groupId2) == false) {
                return;
            }

            syncTimelines(groupId2, "", null, false);
        } else if (action.equals("net.brabevel.oitalk.already_deleted_timeline")) {
            // The id is read from "board_id" first and falls back to "_id". Only the local copy is
            // deleted.
            String timelineId = getIntentString(intent, "board_id");
            if (isEmptyString(timelineId)) {
                timelineId = getIntentString(intent, "_id");
            }
            deleteTimeline(timelineId);
        }

        if (modelListener != null) {
            modelListener.updateBadge(getTimelineBadgeCount(groupId), getNewsBadgeCount(groupId), isGuest);
        }
    }

}
