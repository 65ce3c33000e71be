/*
 * Connects a timeline screen to its model. User actions from the view are checked by isFinished
 * and then either become view navigation calls or are forwarded to the model. The model reports
 * back through the OnTimelineListener methods, since the constructor registers this presenter as
 * its listener. Long operations follow one pattern: the view starts a progress indicator, the
 * model does the work, and the matching done or error callback stops that indicator by the model's
 * progress id and redraws. After onDestroy clears both references, each method that checks
 * isFinished does nothing, so callbacks that arrive late are dropped.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.TimelineModel;

public class TimelinePresenter implements TimelineContract.Presenter, TimelineContract.OnTimelineListener {

    /**
     * Both references are set to null in onDestroy, and isFinished treats either one being null as
     * the finished state.
     */
    private TimelineContract.View view = null;
    private TimelineModel model = null;

    public TimelinePresenter(TimelineContract.View timelineView, TimelineModel timelineModel) {
        this.view = timelineView;
        model = timelineModel;

        // Without this registration none of the model's results (onLoadDone, onError and the
        // others) would reach this presenter or the view.
        model.setListener(this);
    }

    @Override
    public void onDownloadFile(_File file, boolean isError) {
        if (isFinished()) return;

        // On failure the view gets the fixed error code -100088 together with the file's name;
        // otherwise the downloaded file is handed to the view.
        if (isError) {
            view.showErrorBox(-100088, file.name);
        }
        else {
            view.showFileDownload(file);
        }
    }

    @Override
    public void onFindFile(File file, String fileType) {
        if (isFinished()) return;

        view.openFile(file, fileType);
    }

    @Override
    public void clickArticleDetail(String groupId, String boardId, boolean scrollCommnets) {
        if (isFinished()) return;

        view.startArticleDetailActivity(groupId, boardId, scrollCommnets);
    }

    @Override
    public void clickDelete(String articleId) {
        if (isFinished()) return;

        // The indicator started here is stopped in onDeleteDone or onError, both of which look it
        // up through model.getProgressId().
        view.startProgress();

        model.delete(articleId);
    }

    @Override
    public void clickFile(_File file) {
        if (isFinished()) return;
        // A null file is dropped here, so the model is never asked to check a null file.
        if (file == null) return;

        model.checkDownloadFile(file);
    }

    @Override
    public void clickGood(String articleId, boolean isGood) {
        if (isFinished()) return;

        // updateTimelineUi is passed as a callback, so the list can be redrawn from
        // model.getTimelines() through this path as well as through onGoodDone.
        model.good(articleId, isGood, this::updateTimelineUi);
    }

    @Override
    public void clickGroupProfile(String groupId, String userId, String roleId) {
        if (isFinished()) return;

        // model.getGroup() must be non-null here. The user may be null, and then an empty user id
        // and deleted=false are passed.
        Group group = model.getGroup();
        GroupUser user = model.getGroupUser(groupId, userId);
        view.startGroupProfileActivity(groupId, group.name,
                userId, user != null ? user._id : "",
                roleId, user != null ? user.deleted : false,
                group.isGroupProfile());
    }

    @Override
    public void clickImportantArticle() {
        if (isFinished()) return;

        view.startImportantArticleListActivity(model.getGroupId(), model.getBoardId(), model.getKeyword(), model.isAdmin());
    }

    @Override
    public void clickMap(String distance, _Map map) {
        if (isFinished()) return;

        view.startMapDetailsActivity(distance, map);
    }

    @Override
    public void clickMenu(String articleId) {
        if (isFinished()) return;

        view.showMenuList(model.getMenuListItems(articleId), articleId);
    }

    @Override
    public void clickMenuItem(String articleId, MENU_ID menuId) {
        if (isFinished()) return;

        // Register and unregister both lead to the same putImportant call with only the article
        // id, so this call does not say which way the flag changes.
        if (MENU_ID.IMPORTANT_REGISTER.equals(menuId) || MENU_ID.IMPORTANT_UNREGISTER.equals(menuId)) {
            view.startProgress();
            model.putImportant(articleId);
        } else if (MENU_ID.COPY.equals(menuId)) {
            model.setClipBoard(articleId);
        } else if (MENU_ID.SHARED.equals(menuId) || MENU_ID.UNSHARED.equals(menuId)) {
            // If the article is not yet opened, the view shows its sharing prompt and the model is
            // not called; clickSharingOpned later performs the same progress and sharingOpened
            // step.
            if (!model.isOpened(articleId)) {
                view.showSharingOpened(articleId);
                return;
            }

            view.startProgress();
            model.sharingOpened(articleId);
        } else if (MENU_ID.MODIFY.equals(menuId)) {
            Group group = model.getGroup();
            // The board id is looked up per article instead of using the screen's current board.
            view.startModifyActivity(group._id, group.getName(), articleId, model.getBoardId(articleId));
        } else if (MENU_ID.DELETE.equals(menuId)) {
            view.showDeleteArticle(articleId);
        }
    }

    @Override
    public void clickShared(Board board) {
        if (isFinished()) return;

        view.showSharedList(model.getSharedMenuItems(board), board);
    }

    @Override
    public void clickSharedMenuItem(MENU_ID menuId, Board board) {
        if (isFinished()) return;

        // Only the two URL share items produce text for the view's share action. Any other item
        // goes to model.copy, and a negative result is shown as an error; for example, a result of
        // -5 leads to showErrorBox(-5), while 0 or more shows nothing.
        if (MENU_ID.ORG_URL_SHARE.equals(menuId) || MENU_ID.URL_SHARE.equals(menuId)) {
            view.sendShared(model.shareText(menuId, board));
        } else {
            int result = model.copy(menuId, board);
            if (result < 0) {
                view.showErrorBox(result);
            }
        }
    }

    @Override
    public void clickSharingOpned(String articleId) {
        if (isFinished()) return;

        view.startProgress();
        model.sharingOpened(articleId);
    }

    @Override
    public void clickUrl(String url) {
        if (isFinished()) return;

        view.startActionView(model.getUrl(url));
    }

    @Override
    public void clickWrite() {
        if (isFinished()) return;

        view.startWriteActivity(model.getGroupId(), model.getGroupName(), model.getBoardId());
    }

    @Override
    public List<Department> getDepartments() {
        // This method does not check isFinished, so after onDestroy it returns null instead of
        // doing nothing.
        return model != null ? model.getDepts() : null;
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public boolean isLoadMore(String regDt) {
        // More items load only when regDt differs from the first item's regDt; after onDestroy the
        // result is false.
        return model != null && !model.isEqualFirstItemRegDt(regDt);
    }

    @Override
    public void loadMore(String regDt, int scrollTo) {
        if (isFinished()) return;

        model.loadMoreFromDB(regDt, scrollTo);
    }

    @Override
    public void onDeleteDone() {
        if (isFinished()) return;

        // The indicator is stopped before the redraw, using the id stored earlier through
        // setProgressId.
        view.stopProgress(model.getProgressId());

        int importantCount = model.getImportantTimelineCount();

        // Section headers are built from the count of important items and drawn together with the
        // full timeline list.
        view.updateUi(model.getSections(importantCount), model.getTimelines());
    }

    @Override
    public void onDestroy() {
        // The model is uninitialised before both references are dropped; from here on isFinished
        // returns true.
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorId) {
        if (isFinished()) return;

        // The error path also stops the indicator, so a failed operation does not leave it
        // spinning.
        view.stopProgress(model.getProgressId());

        view.showErrorBox(errorId);
    }

    @Override
    public void onGoodDone() {
        if (isFinished()) return;

        updateTimelineUi();
    }

    @Override
    public void onImportantDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());

        int importantCount = model.getImportantTimelineCount();

        view.updateUi(model.getSections(importantCount), model.getTimelines());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        // The group and board names are shown before the database load begins.
        view.initUi(model.getGroupName(), model.getBoardName());

        // The indicator started here is stopped in onLoadDone or onError.
        view.startProgress();
        model.loadFromDB();
    }

    @Override
    public void onLoadDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());

        int importantCount = model.getImportantTimelineCount();

        view.updateUi(model.getSections(importantCount), model.getTimelines());
    }

    @Override
    public void onLoadMoreDone() {
        if (isFinished()) return;

        updateTimelineUi();
    }

    @Override
    public void onReceiver(Intent intent) {

    }

    @Override
    public void onRefreshDone() {
        if (isFinished()) return;

        // No indicator is stopped here, because refresh does not start one in this presenter.
        int importantCount = model.getImportantTimelineCount();

        view.updateUi(model.getSections(importantCount), model.getTimelines());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        if (isFinished()) return;

        model.restoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        if (isFinished()) return;

        // Syncing is skipped while the model reports that it is still initializing.
        if (!model.isInitializing()) {
            model.syncTimeline();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if (isFinished()) return;

        model.saveInstanceState(state);
    }

    @Override
    public void onSharingOpenedDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());

        // Only the timeline list is redrawn here; the sections are left as they were.
        view.updateUi(model.getTimelines());
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;

        model.init(intent);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;

        int importantCount = model.getImportantTimelineCount();

        view.updateUi(model.getSections(importantCount), model.getTimelines());
    }

    @Override
    public void refresh() {
        if (isFinished()) return;

        model.refresh();
    }

    @Override
    public void setKeyword(String keyword) {
        if (isFinished()) return;

        model.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;

        // The id from the view is kept in the model so that later done and error callbacks can
        // stop the matching indicator.
        model.setProgressId(progressId);
    }

    /**
     * This method does not check isFinished itself. onGoodDone and onLoadMoreDone check it first,
     * but when it runs as the callback given to model.good, the view and model must still be
     * non-null.
     */
    private void updateTimelineUi() {
        view.updateUi(model.getTimelines());
    }
}
