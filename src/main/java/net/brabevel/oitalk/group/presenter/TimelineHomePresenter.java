/*
 * Connects a tabbed timeline home view with a TimelineHomeModel. User actions are guarded and
 * forwarded to the model. The model answers through the listener callbacks, which pull timelines,
 * sections or boards from it and redraw the view. Tab position 0 is the timeline list, and every
 * other position redraws the board list. Instance state is saved and restored entirely by the
 * model. After onDestroy both references are cleared, so isFinished turns every later call into a
 * no-op.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.TimelineHomeModel;

public class TimelineHomePresenter implements TimelineHomeContract.Presenter, TimelineHomeContract.OnTimelineHomeListener {
    private TimelineHomeContract.View timelineHomeView;
    private TimelineHomeModel timelineHomeModel;

    public TimelineHomePresenter(TimelineHomeContract.View view, TimelineHomeModel model) {
        this.timelineHomeView = view;
        this.timelineHomeModel = model;

        // Registered in the constructor, so the listener is in place before onStart calls init.
        timelineHomeModel.setListener(this);
    }

    /**
     * Redraws only the timeline list. It is used as the completion callback for good.
     */
    private void updateTimelineList() {
        timelineHomeView.updateUi(timelineHomeModel.getTimelines());
    }

    @Override
    public void clearBadges(Callbacks.Callback1 callback) {
        if(isFinished()) return;
        timelineHomeModel.clearBadges(callback);
    }

    @Override
    public void clickBoardItem(BoardItem boardItem) {
        if(isFinished()) return;
        // Opens the board's own list with the model's group id. Nothing in the model is changed
        // here.
        timelineHomeView.startTimelineListActivity(timelineHomeModel.getGroupId(), boardItem);
    }

    @Override
    public void clickDelete(String timelineId) {
        if(isFinished()) return;
        // Progress is closed in onDeleteDone or onError using the id stored by setProgressId.
        timelineHomeView.startProgress();
        timelineHomeModel.delete(timelineId);
    }

    @Override
    public void clickGood(String timelineId, boolean isGood) {
        if(isFinished()) return;
        timelineHomeModel.good(timelineId, isGood, () -> updateTimelineList());
    }

    @Override
    public void clickMenu(String timelineId) {
        if(isFinished()) return;
        timelineHomeView.showMenuList(timelineHomeModel.getMenuListItems(timelineId), timelineId);
    }

    @Override
    public void clickMenuItem(String timelineId, MENU_ID menu_id) {
        if(isFinished()) return;
        if(MENU_ID.IMPORTANT_REGISTER.equals(menu_id) || MENU_ID.IMPORTANT_UNREGISTER.equals(menu_id)) {
            timelineHomeView.startProgress();
            timelineHomeModel.putImportant(timelineId);
        }
        else if(MENU_ID.COPY.equals(menu_id)) {
            timelineHomeModel.setClipBoard(timelineId);
        }
        else if(MENU_ID.SHARED.equals(menu_id) || MENU_ID.UNSHARED.equals(menu_id)) {
            // An unopened timeline goes to the view's showSharingOpened without touching the
            // model. An opened one calls sharingOpened directly with progress shown.
            if(!timelineHomeModel.isOpened(timelineId)) {
                timelineHomeView.showSharingOpened(timelineId);
            }
            else {
                timelineHomeView.startProgress();
                timelineHomeModel.sharingOpened(timelineId);
            }
        }
        else if(MENU_ID.MODIFY.equals(menu_id)) {
            Group group = timelineHomeModel.getGroup();
            // The category handed to the editor is the board id the model returns for this
            // timeline.
            timelineHomeView.startModifyActivity(group._id, group.getName(), timelineId, timelineHomeModel.getBoardId(timelineId));
        }
        else if(MENU_ID.DELETE.equals(menu_id)) {
            timelineHomeView.showDeleteArticle(timelineId);
        }
    }

    @Override
    public void clickSharingOpned(String timelineId) {
        if(isFinished()) return;
        timelineHomeView.startProgress();
        timelineHomeModel.sharingOpened(timelineId);
    }

    @Override
    public void clickTab(int tabPos) {
        if(isFinished()) return;
        timelineHomeModel.setTabPos(tabPos);
    }

    @Override
    public boolean isFinished() {
        return timelineHomeModel == null ||
                timelineHomeView == null;
    }

    @Override
    public boolean isLoadMore(String targetRegDt) {
        // True only while the model exists and the given regDt differs from that of the first
        // item. Equal timestamps or a destroyed presenter give false.
        return timelineHomeModel != null && !timelineHomeModel.isEqualFirstItemRegDt(targetRegDt);
    }

    @Override
    public void loadMore(String regDt, int count) {
        if(isFinished()) return;
        timelineHomeModel.loadMoreFromDB(regDt, count);
    }

    @Override
    public void onClearBadgesDone() {
        if(isFinished()) return;
        timelineHomeView.updateBadges();
    }

    @Override
    public void onDeleteDone() {
        if(isFinished()) return;
        timelineHomeView.stopProgress(timelineHomeModel.getProgressId());
        timelineHomeView.updateUi(timelineHomeModel.getTimelines());
    }

    @Override
    public void onDestroy() {
        if(timelineHomeModel != null) {
            timelineHomeModel.uninit();
        }
        // Clearing both fields after uninit is what makes isFinished true for any callback that
        // arrives later.
        timelineHomeModel = null;
        timelineHomeView = null;
    }

    @Override
    public void onError(int errorCode) {
        if(isFinished()) return;
        timelineHomeView.stopProgress(timelineHomeModel.getProgressId());
        timelineHomeView.showErrorBox(errorCode);
    }

    @Override
    public void onGoodDone() {
        if(isFinished()) return;
        timelineHomeView.stopProgress(timelineHomeModel.getProgressId());
        timelineHomeView.updateUi(timelineHomeModel.getTimelines());
    }

    @Override
    public void onImportantDone() {
        if(isFinished()) return;
        timelineHomeView.stopProgress(timelineHomeModel.getProgressId());

        int importantCnt = timelineHomeModel.getImportantTimelineCount();

        timelineHomeView.updateUi(timelineHomeModel.getSections(importantCnt), timelineHomeModel.getTimelines());
    }

    @Override
    public void onInitDone() {
        if(isFinished()) return;

        int importantCnt = timelineHomeModel.getImportantTimelineCount();

        // The first draw after init passes tab-bar visibility and the model's first-sync flag.
        // Load, refresh and sync on tab 0 always pass false instead.
        timelineHomeView.updateUi(timelineHomeModel.getSections(importantCnt), timelineHomeModel.getTimelines(), timelineHomeModel.isTabBarVisible(), timelineHomeModel.isFirstSync());
    }

    @Override
    public void onLoadDone(int tabPos) {
        if(isFinished()) return;
        // Position 0 gets the sectioned timeline list built from the important count. Any other
        // position shows boards with the section from getBoardSection; for example, a load for tab
        // 1 redraws only the board list.
        if(tabPos == 0) {
            int importantCnt = timelineHomeModel.getImportantTimelineCount();
            timelineHomeView.updateUi(timelineHomeModel.getSections(importantCnt), timelineHomeModel.getTimelines(), timelineHomeModel.isTabBarVisible(), false);
        }
        else {
            timelineHomeView.updateBoardListUi(timelineHomeModel.getBoardSection(), timelineHomeModel.getBoards());
        }
    }

    @Override
    public void onLoadMoreDone() {
        if(isFinished()) return;
        timelineHomeView.updateUi(timelineHomeModel.getTimelines());
    }

    @Override
    public void onReceiver(Intent intent) {
        if(isFinished()) return;
        timelineHomeModel.onReceiver(intent);
    }

    @Override
    public void onRefreshDone(int tabPos) {
        if(isFinished()) return;
        if(tabPos == 0) {
            int importantCnt = timelineHomeModel.getImportantTimelineCount();
            timelineHomeView.updateUi(timelineHomeModel.getSections(importantCnt), timelineHomeModel.getTimelines(), timelineHomeModel.isTabBarVisible(), false);
        }
        else {
            timelineHomeView.updateBoardListUi(timelineHomeModel.getBoardSection(), timelineHomeModel.getBoards());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle restoreBundle) {
        if(isFinished()) return;
        timelineHomeModel.restoreInstanceState(restoreBundle);
    }

    @Override
    public void onResume() {
        // The resume sync is skipped while isInitializing reports true, so resuming during the
        // start-up load adds no extra sync.
        if(isFinished() || timelineHomeModel.isInitializing()) return;
        timelineHomeModel.syncTimeline(true);
    }

    @Override
    public void onSaveInstanceState(Bundle saveBundle) {
        if(isFinished()) return;
        // The presenter holds nothing of its own to persist, so the bundle is filled by the model
        // alone.
        timelineHomeModel.saveInstanceState(saveBundle);
    }

    @Override
    public void onSharingOpenedDone() {
        if(isFinished()) return;
        timelineHomeView.stopProgress(timelineHomeModel.getProgressId());
        timelineHomeView.updateUi(timelineHomeModel.getTimelines());
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) return;
        timelineHomeModel.init(intent);
    }

    @Override
    public void onSyncDone() {
        if(isFinished()) return;

        int importantCnt = timelineHomeModel.getImportantTimelineCount();

        timelineHomeView.updateUi(timelineHomeModel.getSections(importantCnt), timelineHomeModel.getTimelines(), timelineHomeModel.isTabBarVisible(), false);
    }

    @Override
    public void refresh(int tabPos) {
        if(isFinished()) return;
        timelineHomeModel.refresh(tabPos);
    }

    @Override
    public void setKeyword(String keyword) {
        if(isFinished()) return;
        timelineHomeModel.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) return;
        // The id stored here is read back by the done and error callbacks to close the matching
        // progress indicator.
        timelineHomeModel.setProgressId(progressId);
    }
}
