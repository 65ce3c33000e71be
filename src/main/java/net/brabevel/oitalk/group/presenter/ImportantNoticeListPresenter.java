/*
 * Drives the important-notice list screen by forwarding view actions to an
 * ImportantNoticeListModel and redrawing when the model calls back. onStart runs model.init, and
 * onInitDone draws the cached notices and then calls syncDatas, whose onSyncDone redraws. Marking
 * an item opens a progress that onImportantDone or onError closes with the model's stored progress
 * id. onDestroy uninits the model and nulls both references, and every guarded method then returns
 * early.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.ImportantNoticeListModel;

public class ImportantNoticeListPresenter implements ImportantNoticeListContract.Presenter, ImportantNoticeListContract.OnImportantNoticeListListener {
    private ImportantNoticeListContract.View view;
    private ImportantNoticeListModel model;

    public ImportantNoticeListPresenter(ImportantNoticeListContract.View view, ImportantNoticeListModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart(Intent intent) {
        if( isFinished() ) return;

        model.init(intent);
    }

    @Override
    public void onDestroy() {
        if( model != null ) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if( isFinished() ) return;

        model.saveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if( isFinished() ) return;

        model.restoreInstanceState(state);
    }

    @Override
    public void setProgressId(int progressId) {
        if( isFinished() ) return;

        model.setProgressId(progressId);
    }

    @Override
    public void clickItem(Notice notice) {
        if( isFinished() ) return;

        // Opens the article with the notice's group id, id and security type, passing an empty
        // string as the type.
        view.startArticleDetailActivity(notice.group_id, notice._id, notice.getSecType(), "");
    }

    @Override
    public void clickMore(Notice notice) {
        if( isFinished() ) return;

        // The menu items are built by the model for this notice, and the notice id goes along so
        // the later clickMenuItem call can name it.
        view.showMenuList(model.getMenuListItems(notice._id), notice._id);
    }

    @Override
    public void clickMenuItem(String noticeId, MENU_ID menu_id) {
        if( isFinished() ) return;

        // The menu id is not passed on; the model's putImportant receives only the notice id.
        view.startProgress();
        model.putImportant(noticeId);
    }

    @Override
    public void onError(int progressId) {
        if( isFinished() ) return;

        // The progress id is read from the model, while the callback's argument is handed to the
        // error box.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(progressId);
    }

    @Override
    public void onImportantDone() {
        if( isFinished() ) return;

        view.stopProgress(model.getProgressId());
        view.updateUi(model.getNotices(), model.getGroup(), model.getCategoryId());
    }

    @Override
    public void onInitDone() {
        if( isFinished() ) return;

        // Shows the model's current data at once, then asks for fresh data; onSyncDone draws it.
        view.updateUi(model.getNotices(), model.getGroup(), model.getCategoryId());

        model.syncDatas();
    }

    @Override
    public void onRefresh() {
        if( isFinished() ) return;

        model.refresh();
    }

    @Override
    public void onSyncDone() {
        if( isFinished() ) return;

        view.updateUi(model.getNotices(), model.getGroup(), model.getCategoryId());
    }

    @Override
    public void setChecked(boolean checked) {
        if( isFinished() ) return;

        // The checkbox state is passed on as the model's do-not-display flag.
        model.setDoNotDisplay(checked);
    }

    @Override
    public void clickThinkcall(String userId) {
        if( isFinished() ) return;

        // The group id and the E.164 phone number are taken from the model; only the user id comes
        // from the view.
        view.showThinkcall(model.getGroupId(), userId, model.getPhoneNumberE164());
    }

    @Override
    public void onThinkCallDone(int ret) {
        if( isFinished() ) return;

        // Zero or positive results are silent.
        if( ret < 0 ) {
            view.showErrorToast(ret);
        }
    }
}
