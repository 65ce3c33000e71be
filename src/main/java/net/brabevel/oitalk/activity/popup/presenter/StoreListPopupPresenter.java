/*
 * Connects the store list view to its model. It forwards lifecycle calls while both references are
 * set, and passes the loaded category and entries to the view when the model reports onInitDone.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.activity.popup.model.StoreListPopupModel;

public class StoreListPopupPresenter
        implements StoreListPopupContract.Presenter, StoreListPopupContract.OnStoreListPopupListener {
    private StoreListPopupContract.View view;
    private StoreListPopupModel model;

    public StoreListPopupPresenter(StoreListPopupContract.View view, StoreListPopupModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public void clickCall() {
        if (isFinished()) return;
    }

    @Override
    public String getGroupId() {
        // Returns an empty string once onDestroy has cleared the model.
        return model != null ? model.getGroupId() : "";
    }

    @Override
    public boolean isFinished() {
        return view == null || model == null;
    }

    @Override
    public void onDestroy() {
        // Uninitialises the model before both references are cleared; later guarded calls then
        // return early.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorId) {
        if (isFinished()) return;
        // Progress is stopped with the model's progress id before the error box is shown, so the
        // indicator does not stay up behind it.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(errorId);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        // Passes the model's own list, which the background load fills before it posts this call.
        view.initUi(model.getCategory(), model.getItems());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) return;
        model.setProgressId(id);
    }
}
