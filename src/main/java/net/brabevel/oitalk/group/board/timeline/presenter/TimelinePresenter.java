/*
 * Connects a timeline screen to a TimelineModel: view events go to the model, and the model's
 * results come back through the OnTimelineModelListener callbacks, which redraw the view. Startup
 * is a chain: the constructor calls model.init, then initBoardsDone loads timelines, then
 * initTimelinesDone draws cached data and calls onRefresh. onRefresh syncs boards, and
 * syncBoardsDone then syncs timelines for the returned board ids. Navigation clicks are forwarded
 * to the OnGroupMainListener held by the model. Once onDetachView nulls the model and view,
 * isFinished turns true and nearly every method returns early.
 */
package net.brabevel.oitalk.group.board.timeline.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.board.timeline.data.TimelineModel;
import net.brabevel.oitalk.group.main.OnGroupMainListener;

/**
 * Acts both as the view's presenter and as the model's callback target, so the model is built with
 * this instance as its listener.
 */
public class TimelinePresenter implements TimelineContract.Presenter, TimelineModel.OnTimelineModelListener {

    /**
     * Set to null by onDetachView; a null model or view is what isFinished reports as finished.
     */
    private TimelineModel model = null;
    private TimelineContract.View view = null;

    /**
     * The view is stored before the model is created and init is called, so a callback that
     * arrives during init already finds both fields set.
     */
    public TimelinePresenter(Context context, TimelineContract.View view, OnGroupMainListener onGroupMainListener) {
        this.view = view;

        model = new TimelineModel(context, onGroupMainListener, this);
        model.init();
    }

    @Override
    public void onResuming() {
        if (isFinished()) return;
        // Before the first timeline sync completes, the startup chain runs its own refresh, so a
        // resume does nothing.
        if (!model.isInitDone()) return;

        onRefresh(false);
    }

    @Override
    public void onRefresh(boolean reload) {
        if (isFinished()) return;

        // The result arrives asynchronously in syncBoardsDone, which carries the reload flag on to
        // syncTimelines.
        model.syncBoards(model.getGroupId(), reload);
    }

    @Override
    public void onScrollStateChanged(boolean isLastItemVisible, boolean isFirstItemVisible, boolean firstSlotVisible2s) {
        if (isFinished()) return;

        // Records whether the last item is visible; updateNotify and the URL preview callbacks
        // skip redrawing while model.isScrolling() is true.
        model.setScrolling(isLastItemVisible);

        // Redraws only when none of the three flags is set, that is, when the list rests away from
        // both ends and the first slot has not been visible for the tracked time.
        if (!isLastItemVisible && !isFirstItemVisible && !firstSlotVisible2s) {
            String groupId = model.getGroupId();
            boolean isAdmin = model.isAdmin();

            int importantCount = model.getImportantTimelineCount(groupId, model.getKeyword(), isAdmin);
            Timeline importantRecent = null;
            // The most recent important timeline is fetched only when the count is positive; with
            // a count of 0 a null is passed on to showTimelines.
            if (importantCount > 0) importantRecent = model.getImportantTimelineRecent(groupId, model.getKeyword(), isAdmin);
            showTimelines(importantCount, importantRecent);
        }
    }

    @Override
    public void onClearBadge(boolean reload) {
        if (isFinished()) return;

        model.clearBadges(reload);
    }

    @Override
    public void onLoadMore(String boardId, int progressId) {
        if (isFinished()) return;

        model.loadMore(boardId, progressId);
    }

    @Override
    public void onReceiver(Intent intent) {
        if (isFinished()) return;

        model.receiver(intent);
    }

    @Override
    public void setUserVisibleHint() {
        if (isFinished()) return;
        // Acts only after a sync has finished, so repeated visibility changes cannot stack
        // refreshes.
        if (!model.isSyncDone()) return;

        // Clearing syncDone before refreshing blocks further refreshes until syncTimelinesDone
        // sets it true again.
        if (model.isSyncTimeOver()) {
            model.setSyncDone(false);
            onRefresh(false);
        }
    }

    @Override
    public void onDetachView() {
        // The model is released before both references are dropped; after this, isFinished is true
        // and later callbacks are ignored.
        if (model != null) model.uninit();

        model = null;
        view = null;
    }

    @Override
    public void syncBoardsDone(boolean result, String syncGroupId, List<String> boardIds, boolean reload) {
        if (isFinished()) return;

        // On success the board list is redrawn and the timelines of the synced boards are fetched.
        // On failure the screen is redrawn from local data, and no timeline sync is started.
        if (result) {
            String groupId = model.getGroupId();
            String groupName = model.getGroupName();
            boolean isAdmin = model.isAdmin();

            view.updateBoardList(model.getBoardItems(groupId, model.getKeyword()), groupName, model.isExistBoards(groupId, isAdmin));

            model.syncTimelines(syncGroupId, "", boardIds, reload);
        } else refreshWithImportant();
    }

    @Override
    public void syncTimelinesDone(boolean result, boolean reload) {
        if (isFinished()) return;

        if (result) {
            // A reload hands the redraw to model.reload; otherwise the list is redrawn with
            // important items and authors not yet known are looked up.
            if (reload) model.reload();
            else {
                refreshWithImportant();

                model.findUnknownGroupUsers();
            }
        } else refreshWithImportant();

        // Both flags are set whether or not the sync succeeded, so onResuming and
        // setUserVisibleHint are unblocked even after a failed first sync.
        if (!model.isInitDone()) model.setInitDone(true);
        if (!model.isSyncDone()) model.setSyncDone(true);
    }

    @Override
    public void updateBadge(int normal, int important, boolean toast) {
        if (isFinished()) return;

        view.updateBadgeUi(normal, important, toast);
    }

    @Override
    public void clickWriteButton() {
        if (isFinished()) return;

        // When boards exist the user first chooses a board from a dialog; otherwise writing starts
        // at once with an empty file path.
        if (model.isExistBoards(model.getGroupId(), model.isAdmin())) {
            view.showBoardListDlg(model.getBoardListItems());
        } else writeTimeline("");
    }

    @Override
    public void clickImportantTimeline() {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startImportantTimelineListActivity(model.getGroupId(), 1, model.isAdmin(), model.getKeyword());
    }

    @Override
    public void clickItem(Timeline timeline) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startTimelineDetailActivity(model.getGroupId(), timeline._id, false);
    }

    @Override
    public void clickImage(String timelineId) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startTimelineDetailActivity(model.getGroupId(), timelineId, false);
    }

    @Override
    public void clickFile(String timelineId) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        List<_File> files = model.getFiles(timelineId);
        // With no file list nothing happens; more than one file opens the timeline detail, and a
        // single file is opened directly.
        if (files == null) return;

        if (files.size() > 1) model.getOnGroupMainListener().startTimelineDetailActivity(model.getGroupId(), timelineId, false);
        else model.getOnGroupMainListener().openFile(files.get(0));
    }

    @Override
    public void clickMap(_Map map) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startMapDetailsActivity(model.getGroupId(), map);
    }

    @Override
    public void clickProfile(String name, String signal, String url, String comment, boolean isGroup) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startProfileActivity(name, signal, url, comment, isGroup);
    }

    @Override
    public void clickUrl(String url) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startUrlLinked(model.getUrl(url));
    }

    @Override
    public void clickShared(Timeline timeline) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().showSharedListDlg(null, timeline, null, "t");
    }

    @Override
    public void clickMoreButton(String timelineId) {
        if (isFinished()) return;

        Timeline timeline = model.findItem(timelineId);
        if (timeline == null) return;

        view.showMoreMenuDlg(timeline, model.getMoreMenuListItems(timeline));
    }

    @Override
    public void clickGoodButton(String timelineId, boolean selected) {
        if (isFinished()) return;
        // Taps are ignored while the previous like request is pending; goodDone sets the flag back
        // to true.
        if (!model.isGoodDone()) return;

        // The selected state decides the request: selected sends a like, unselected cancels it.
        if (selected) model.goodTimeline(model.getGroupId(), timelineId);
        else model.cancelGoodTimeline(model.getGroupId(), timelineId);
    }

    @Override
    public void clickReplyButton(Timeline timeline) {
        if (isFinished()) return;

        model.getOnGroupMainListener().startTimelineDetailActivity(model.getGroupId(), timeline._id, true);
    }

    @Override
    public void clickMoreMenu(Timeline timeline, int type) {
        if (isFinished()) return;
        // Negative menu types are ignored; non-negative types with no matching case fall through
        // the switch and do nothing.
        if (type < 0) return;

        switch (type) {
            // Types 1 and 2 both toggle the important mark, under a progress indicator that
            // timelineImportantDone stops on failure.
            case 1:
                //no break;
            case 2:
                view.startProgress();
                model.timelineImportant(timeline);
                break;
            case 64:
                view.showConfirmDeleteTimelineDlg(timeline);
                break;
            // Copying is refused with error code -30001 when the timeline has no content, and the
            // clipboard is left unchanged.
            case 4:
                if (model.isEmptyContent(timeline)) {
                    view.showErrorBox(-30001);
                    return;
                }

                model.setClipBoard(timeline);
                break;
            // Types 8 and 16 both share; a timeline that is not opened needs the user's
            // confirmation first, while an opened one is shared at once.
            case 8:
                //no break;
            case 16:
                if (!model.isOpened(timeline)) view.showConfirmSharedDlg(timeline);
                else model.sharedTimeline(timeline);
                break;
            case 32:
                if (model.getOnGroupMainListener() == null) return;
                model.getOnGroupMainListener().startModifyBoardActivity(model.getGroupId(), model.getGroupName(), timeline._id, "", "T");
                break;
        }
    }

    @Override
    public void clickBoardItem(BoardItem item) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startTimelineListActivity(model.getGroupId(), item);
    }

    @Override
    public void initBoardsDone() {
        if (isFinished()) return;

        String groupId = model.getGroupId();
        String groupName = model.getGroupName();
        boolean isAdmin = model.isAdmin();

        // The initial load uses the model's board items without a keyword filter; loadTimelines
        // then leads to initTimelinesDone.
        view.updateBoardList(model.getBoardItems(), groupName, model.isExistBoards(groupId, isAdmin));
        model.loadTimelines(groupId, model.getBoardIds(isAdmin), "");
    }

    @Override
    public void initTimelinesDone() {
        if (isFinished()) return;

        // Cached timelines are shown first, then a full board and timeline sync is started.
        refreshWithImportant();

        onRefresh(false);
    }

    @Override
    public void setKeyword(String keyword) {
        if (isFinished()) return;

        model.setKeyword(keyword);
    }

    @Override
    public void searchBoard(int keywordType) {
        if (isFinished()) return;

        // Both searches use the keyword stored by setKeyword, so setKeyword must be called first;
        // the keywordType argument is not used.
        model.searchBoards(model.getKeyword());
    }

    @Override
    public void searchTimeline(int keywordType) {
        if (isFinished()) return;

        model.searchTimelines(model.getKeyword());
    }

    @Override
    public void searchDone(List<BoardItem> items, String groupName) {
        if (isFinished()) return;

        view.updateBoardList(items, groupName);
    }

    @Override
    public void searchDone(int importantTimelineCount, Timeline importantTimelineRecent) {
        // No isFinished check is needed here, because showTimelines makes the same check.
        showTimelines(importantTimelineCount, importantTimelineRecent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void updateNotify() {
        if (isFinished()) return;
        // Skips redrawing while the model reports scrolling, so the list is not redrawn during a
        // scroll.
        if (model.isScrolling()) return;

        view.updateList();
    }

    @Override
    public void writeTimeline(String filePath) {
        if (isFinished()) return;
        if (model.getOnGroupMainListener() == null) return;

        model.getOnGroupMainListener().startWriteTimelineActivity(model.getGroupId(), model.getGroupName(), filePath, "T");
    }

    @Override
    public void goodDone(boolean result) {
        if (isFinished()) return;

        // The flag is reset even when the request failed, so the like button works again.
        model.setGoodDone(true);

        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();
        int importantCount = model.getImportantTimelineCount(groupId, model.getKeyword(), isAdmin);

        Timeline importantRecent = null;
        if (importantCount > 0) importantRecent = model.getImportantTimelineRecent(groupId, model.getKeyword(), isAdmin);
        showTimelines(importantCount, importantRecent);
    }

    /**
     * Unlike showTimelines, also passes the board data and the current progress id to the view;
     * used after a full refresh.
     */
    private void showAllTimelines(int importantCount, Timeline importantRecent) {
        if (isFinished()) return;

        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();
        List<Timeline> timelines = model.getTimelines(importantRecent);

        view.updateTimelineList(timelines, model.getBoardDatas(), importantCount, groupId, isAdmin, model.isDepartmentAdmin(), model.isNotUseOpenArticle(), model.getProgressId());
    }

    /**
     * Lighter redraw used after incremental changes such as load more, delete, like and URL
     * previews; it omits the board data and the progress id.
     */
    private void showTimelines(int importantCount, Timeline importantRecent) {
        if (isFinished()) return;

        List<Timeline> timelines = model.getTimelines(importantRecent);
        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();
        boolean isDepartmentAdmin = model.isDepartmentAdmin();

        view.updateTimelineList(timelines, importantCount, groupId, isAdmin, isDepartmentAdmin, model.isNotUseOpenArticle());
    }

    @Override
    public void getUrlPreview(String timelineId, String body) {
        if (isFinished()) return;

        model.getUrlPreview(timelineId, body);
    }

    @Override
    public void getUrlPreviewDone() {
        if (isFinished()) return;
        // The URL preview is not drawn while scrolling; a later redraw will show it.
        if (model.isScrolling()) return;

        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();

        int impCount = model.getImportantTimelineCount(groupId, model.getKeyword(), isAdmin);
        Timeline importantRecent = null;
        if (impCount > 0) importantRecent = model.getImportantTimelineRecent(groupId, model.getKeyword(), isAdmin);

        showTimelines(impCount, importantRecent);
    }

    @Override
    public void findUrlPreview(String timelineId, String body) {
        if (isFinished()) return;

        model.findUrlPreview(timelineId, body);
    }

    @Override
    public void findUrlPreviewDone() {
        if (isFinished()) return;
        if (model.isScrolling()) return;

        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();

        int impCount = model.getImportantTimelineCount(groupId, model.getKeyword(), isAdmin);
        Timeline importantRecent = null;
        if (impCount > 0) importantRecent = model.getImportantTimelineRecent(groupId, model.getKeyword(), isAdmin);

        showTimelines(impCount, importantRecent);
    }

    @Override
    public void onLoadMoreDone(int importantCount, Timeline importantRecent) {
        if (isFinished()) return;

        showTimelines(importantCount, importantRecent);

        // Newly loaded pages may contain authors not yet known, so they are looked up after
        // drawing.
        model.findUnknownGroupUsers();
    }

    @Override
    public void deleteTimelineDone(boolean result, int type, int importantCount, Timeline importantRecent) {
        if (isFinished()) return;

        // The progress indicator is stopped before the result is checked, so it is cleared on both
        // success and failure.
        view.stopProgress(model.getProgressId());

        if (!result) {
            view.showErrorBox(type);
            return;
        }

        showTimelines(importantCount, importantRecent);
    }

    @Override
    public void deleteTimeline(Timeline timeline) {
        if (isFinished()) return;
        // A null timeline is ignored before any progress indicator is shown.
        if (timeline == null) return;

        view.startProgress();

        model.deleteTimeline(timeline);
    }

    @Override
    public void sharedTimeline(Timeline timeline) {
        if (isFinished()) return;
        if (timeline == null) return;

        view.startProgress();

        model.sharedTimeline(timeline);
    }

    @Override
    public void sharedTimelineDone(boolean result, int type) {
        if (isFinished()) return;

        // On failure the progress indicator is stopped and the error shown; on success the
        // timelines are synced again to reflect the share.
        if (!result) {
            view.stopProgress(model.getProgressId());
            view.showErrorBox(type);
            return;
        } else model.syncTimelines(model.getGroupId(), "", null, false);
    }

    @Override
    public void timelineImportantDone(boolean result, int type) {
        if (isFinished()) return;

        if (!result) {
            view.stopProgress(model.getProgressId());
            // Of the failure codes, only -8 shows an error box; other failures only stop the
            // progress indicator.
            if (type == -8) view.showErrorBox(type);
        } else model.syncTimelines(model.getGroupId(), "", null, false);
    }

    @Override
    public void refreshDone(int importantCount, Timeline importantRecent) {
        if (isFinished()) return;

        showAllTimelines(importantCount, importantRecent);

        model.findUnknownGroupUsers();
    }

    @Override
    public void onResuming(String keyword, boolean allSync) {
        if (isFinished()) return;
        if (!model.isInitDone()) return;

        model.setKeyword(keyword);

        // With allSync, timelines are synced directly with a null board id list, skipping the
        // board sync that onRefresh starts first.
        if (allSync) model.syncTimelines(model.getGroupId(), "", null, false);
        else onRefresh(false);
    }

    @Override
    public boolean isLoadMore(String boardId) {
        // More can be loaded only while the model exists and its check on the board's first item
        // registration date reports no match.
        return model != null && !model.isEqualFirstItemRegDt(boardId);
    }

    @Override
    public boolean isFinished() {
        // True after onDetachView, when the presenter must not touch the model or view.
        return model == null || view == null;
    }

    /**
     * Unlike the other redraw paths, this one counts important timelines over the visible board id
     * list instead of passing the admin flag.
     */
    private void refreshWithImportant() {
        if (isFinished()) return;

        String groupId = model.getGroupId();
        boolean isAdmin = model.isAdmin();
        List<String> boardIds = model.getBoardIds(isAdmin);

        int importantCount = model.getImportantTimelineCount(groupId, model.getKeyword(), boardIds);

        Timeline importantRecent = null;
        if (importantCount > 0) importantRecent = model.getImportantTimelineRecent(groupId, model.getKeyword(), boardIds);

        showAllTimelines(importantCount, importantRecent);
    }
}
