/*
 * Mediates a notice list screen between a view and a NoticeModel in both directions. View events
 * arrive through the Presenter methods and are forwarded to the model. The model reports back
 * through the OnNoticeListener callbacks, which read its current notices, sections and categories
 * and push them into the view. The constructor registers the presenter as the model's listener.
 * onDestroy uninitialises the model and clears both shared references, after which isFinished is
 * true and every guarded method returns without effect, so late callbacks are ignored.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.NoticeModel;

public class NoticePresenter implements NoticeContract.Presenter, NoticeContract.OnNoticeListener {
    private NoticeContract.View noticeView;
    private NoticeModel noticeModel;

    public NoticePresenter(NoticeContract.View noticeView, NoticeModel noticeModel) {
        this.noticeView = noticeView;
        this.noticeModel = noticeModel;

        // Registers this presenter so the model's done and error calls reach it, and it is already
        // in place by the time onStart calls init.
        this.noticeModel.setListener(this);
    }

    /**
     * Used as the completion callback for good. It redraws only the notice list and leaves
     * sections and categories as they were.
     */
    private void updateNoticeList() {
        noticeView.updateUi(noticeModel.getNotices());
    }

    @Override
    public void clearBadges(Callbacks.Callback1 callback) {
        if(isFinished()) return;
        noticeModel.clearBadges(callback);
    }

    @Override
    public void clickCategory(String categoryId) {
        if(isFinished()) return;
        noticeModel.loadNoticesByCategoryId(categoryId);
    }

    @Override
    public void clickDelete(String articleId) {
        if(isFinished()) return;

        // The progress shown here is closed in onDeleteDone or onError, both of which pass the
        // progress id stored earlier through setProgressId.
        noticeView.startProgress();
        noticeModel.delete(articleId);
    }

    @Override
    public void clickDepts(List<String> ids) {
        // A null or empty id list returns early, so the view is never asked to show departments
        // for nothing.
        if(isFinished() || ids == null || ids.isEmpty()) return;
        noticeView.showDepartmentList(noticeModel.getTargetDepts(ids));
    }

    @Override
    public void clickGood(String articleId, boolean isGood) {
        if(isFinished()) return;
        // The lambda redraws the list when the model runs it, and onGoodDone also redraws, so one
        // click can refresh the list twice.
        noticeModel.good(articleId, isGood, () -> updateNoticeList());
    }

    @Override
    public void clickMenu(String articleId) {
        if(isFinished()) return;
        noticeView.showMenuList(noticeModel.getMenuListItems(articleId), articleId);
    }

    @Override
    public void clickMenuItem(String articleId, MENU_ID menu_id) {
        if(isFinished()) return;
        // Register and unregister share one putImportant call with no direction argument. The
        // outcome comes back through onImportantDone, which rebuilds the sections from a fresh
        // important count.
        if(MENU_ID.IMPORTANT_REGISTER.equals(menu_id) || MENU_ID.IMPORTANT_UNREGISTER.equals(menu_id)) {
            noticeView.startProgress();
            noticeModel.putImportant(articleId);
        }
        else if(MENU_ID.COPY.equals(menu_id)) {
            noticeModel.setClipBoard(articleId);
        }
        else if(MENU_ID.SHARED.equals(menu_id) || MENU_ID.UNSHARED.equals(menu_id)) {
            // An article that is not yet opened is handed to the view's showSharingOpened and the
            // model is left untouched. An already opened article goes straight to sharingOpened
            // with progress shown.
            if(!noticeModel.isOpened(articleId)) {
                noticeView.showSharingOpened(articleId);
            }
            else {
                noticeView.startProgress();
                noticeModel.sharingOpened(articleId);
            }
        }
        else if(MENU_ID.MODIFY.equals(menu_id)) {
            // Articles for which isSec is true are refused with an error box, and no editor is
            // started.
            if(noticeModel.isSec(articleId)) {
                noticeView.showErrorBox(-100086);
                return;
            }
            Group group = noticeModel.getGroup();
            // The editor receives the currently selected category, not a category looked up for
            // this article.
            noticeView.startModifyActivity(group._id, group.getName(), articleId, noticeModel.getSelectedCategoryId());
        }
        else if(MENU_ID.DELETE.equals(menu_id)) {
            noticeView.showDeleteArticle(articleId);
        }
    }

    @Override
    public void clickSecItem(String articleId, boolean isImportant) {
        if(isFinished()) return;
        // The do-not-display flag, stored through setChecked, decides between showing the security
        // popup first and opening the thinkcall step directly with the group id and E.164 phone
        // number.
        if(!noticeModel.isDoNotDisplay()) {
            noticeView.showSecurityPopup(articleId, isImportant);
        }
        else {
            noticeView.showThinkcall(noticeModel.getGroupId(), articleId, isImportant, noticeModel.getPhoneNumberE164());
        }
    }

    @Override
    public void clickSharingOpned(String articleId) {
        if(isFinished()) return;
        noticeView.startProgress();
        noticeModel.sharingOpened(articleId);
    }

    @Override
    public void clickThinkcall(String articleId, boolean isImportant) {
        if(isFinished()) return;
        noticeView.showThinkcall(noticeModel.getGroupId(), articleId, isImportant, noticeModel.getPhoneNumberE164());
    }

    @Override
    public String getSelectedCategoryId() {
        // This does not go through isFinished. It only needs the model and returns an empty id
        // after onDestroy instead of throwing.
        return noticeModel != null ? noticeModel.getSelectedCategoryId() : "";
    }

    @Override
    public boolean isFinished() {
        return noticeModel == null || noticeView == null;
    }

    @Override
    public boolean isLoadMore(String targetRegDt) {
        // True only while the model exists and the given regDt differs from that of the model's
        // first item. Equal timestamps or a destroyed presenter give false.
        return noticeModel != null && !noticeModel.isEqualFirstItemRegDt(targetRegDt);
    }

    @Override
    public boolean isWriteActived() {
        // Writing is allowed only when the model is neither read-only nor plus, and never after
        // onDestroy.
        return noticeModel != null && !noticeModel.isReadOnly() && !noticeModel.isPlus();
    }

    @Override
    public void loadMore(String regDt, int count) {
        if(isFinished()) return;
        noticeModel.loadMoreFromDB(regDt, count);
    }

    @Override
    public void onClearBadgesDone() {
        if(isFinished()) return;
        noticeView.updateBadges();
    }

    @Override
    public void onDeleteDone() {
        if(isFinished()) return;
        Debug.trace("+++++++++++ onDeleteDone");
        noticeView.stopProgress(noticeModel.getProgressId());
        noticeView.updateUi(noticeModel.getNotices());
    }

    @Override
    public void onDestroy() {
        if(noticeModel != null) {
            noticeModel.uninit();
        }
        noticeModel = null;
        noticeView = null;
    }

    @Override
    public void onError(int errorCode) {
        if(isFinished()) return;
        noticeView.stopProgress(noticeModel.getProgressId());
        noticeView.showErrorBox(errorCode);
    }

    @Override
    public void onGoodDone() {
        if(isFinished()) return;
        Debug.trace("+++++++++++ onGoodDone");
        noticeView.updateUi(noticeModel.getNotices());
    }

    @Override
    public void onImportantDone() {
        if(isFinished()) return;
        Debug.trace("+++++++++++ onImportantDone");
        noticeView.stopProgress(noticeModel.getProgressId());

        int importantCnt = noticeModel.getImportantNoticeCount();

        // After an important change, sections are rebuilt from the new important count, but
        // categories are not resent.
        noticeView.updateUi(noticeModel.getSections(importantCnt), noticeModel.getNotices());
    }

    @Override
    public void onInitDone() {
        if(isFinished()) return;

        int importantCnt = noticeModel.getImportantNoticeCount();

        // Init and sync send the same three lists. Init passes the model's first-sync flag, while
        // onSyncDone always passes false.
        noticeView.updateUi(noticeModel.getCategories(true), noticeModel.getSections(importantCnt), noticeModel.getNotices(), noticeModel.isFirstSync());
    }

    @Override
    public void onLoadDone() {
        if(isFinished()) return;

        int importantCnt = noticeModel.getImportantNoticeCount();

        noticeView.updateUi(noticeModel.getSections(importantCnt), noticeModel.getNotices());
    }

    @Override
    public void onLoadMoreDone() {
        if(isFinished()) return;
        noticeView.updateUi(noticeModel.getNotices());
    }

    @Override
    public void onReceiver(Intent intent) {
        if(isFinished()) return;
        noticeModel.onReceiver(intent);
    }

    @Override
    public void onRefreshDone() {
        if(isFinished()) return;
        int importantCnt = noticeModel.getImportantNoticeCount();
        // Categories are read once so that the tab index is computed against the same list handed
        // to the view.
        List<Category> categories = noticeModel.getCategories(true);
        noticeView.updateUi(categories, noticeModel.getSections(importantCnt), noticeModel.getNotices(), noticeModel.getTabSelectIndex(categories));
    }

    @Override
    public void onRestoreInstanceState(Bundle restoreBundle) {

    }

    @Override
    public void onResume() {
        if(isFinished()) return;
        // Called on every resume, so notices are re-synced each time the screen comes back to the
        // foreground.
        noticeModel.syncNotices(true);
    }

    @Override
    public void onSaveInstanceState(Bundle saveBundle) {
    }

    @Override
    public void onSharingOpenedDone() {
        if(isFinished()) return;
        Debug.trace("+++++++++++ onSharingOpenedDone");
        noticeView.stopProgress(noticeModel.getProgressId());
        noticeView.updateUi(noticeModel.getNotices());
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) return;
        // The launching intent goes to the model's init. onInitDone is the entry that later draws
        // categories, sections and notices together with the first-sync flag.
        noticeModel.init(intent);
    }

    @Override
    public void onSyncDone() {
        if(isFinished()) return;

        int importantCnt = noticeModel.getImportantNoticeCount();

        noticeView.updateUi(noticeModel.getCategories(true), noticeModel.getSections(importantCnt), noticeModel.getNotices(), false);
    }

    @Override
    public void refresh() {
        if(isFinished()) return;
        noticeModel.refresh();
    }

    @Override
    public void setChecked(boolean isDonotDisplay) {
        if(isFinished()) return;
        noticeModel.setDoNotDisplay(isDonotDisplay);
    }

    @Override
    public void setKeyword(String keyword) {
        if(isFinished()) return;
        noticeModel.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) return;
        // The id stored here is read back by the done and error callbacks to close the matching
        // progress indicator.
        noticeModel.setProgressId(progressId);
    }
}
