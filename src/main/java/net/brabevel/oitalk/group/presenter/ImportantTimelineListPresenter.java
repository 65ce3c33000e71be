/*
 * Connects the important-timeline list view to an ImportantTimelineListModel and redraws the list
 * whenever the model reports init, sync or an importance change. onStart calls model.init;
 * onInitDone only draws and starts no sync, so new data arrives through onRefresh, then
 * model.refresh, then onSyncDone. Choosing a menu item opens a progress that onImportantDone or
 * onError closes with the model's stored progress id. After onDestroy nulls the view and model,
 * all guarded methods return early.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.ImportantTimelineListModel;

public class ImportantTimelineListPresenter implements ImportantTimelineListContract.Presenter, ImportantTimelineListContract.OnImportantTimelineListListener {
    private ImportantTimelineListContract.View view;
    private ImportantTimelineListModel model;

    public ImportantTimelineListPresenter(ImportantTimelineListContract.View view, ImportantTimelineListModel model) {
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
    public void clickMore(Timeline timeline) {
        if( isFinished() ) return;

        // The model builds the menu for this timeline id, and the id is sent along so the choice
        // can be routed back.
        view.showMenuList(model.getMenuListItems(timeline._id), timeline._id);
    }

    @Override
    public void clickMenuItem(String noticeId, MENU_ID menu_id) {
        if( isFinished() ) return;

        view.startProgress();
        // Only the id reaches the model; the menu id is not passed on.
        model.putImportant(noticeId);
    }

    @Override
    public void onError(int ret) {
        if( isFinished() ) return;

        view.stopProgress(model.getProgressId());
        // Progress is stopped with the model's stored id, while the error box shows the code the
        // callback received.
        view.showErrorBox(ret);
    }

    @Override
    public void onImportantDone() {
        if( isFinished() ) return;

        view.stopProgress(model.getProgressId());
        view.updateUi(model.getTimelines(), model.getGroup(), model.getBoardId());
    }

    @Override
    public void onInitDone() {
        if( isFinished() ) return;

        // The view receives the data the model already holds after init; no sync is started here.
        view.updateUi(model.getTimelines(), model.getGroup(), model.getBoardId());
    }

    @Override
    public void onRefresh() {
        if( isFinished() ) return;

        model.refresh();
    }

    @Override
    public void onSyncDone() {
        if( isFinished() ) return;

        view.updateUi(model.getTimelines(), model.getGroup(), model.getBoardId());
    }
}
