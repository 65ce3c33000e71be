/*
 * Connects the store detail view to its model. A tap on call or on the image reads the loaded
 * entry's phone number or file list from the model and hands it to the view. Lifecycle calls are
 * forwarded to the model while both references are set, and onDestroy clears them.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.activity.popup.model.StoreDetailModel;

public class StoreDetailPresenter
        implements StoreDetailContract.Presenter, StoreDetailContract.OnStoreDetailListener {
    private StoreDetailContract.View view;
    private StoreDetailModel model;

    public StoreDetailPresenter(StoreDetailContract.View view, StoreDetailModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public void clickCall() {
        if (isFinished()) return;
        view.actionCall(model.getPhoneNumber());
    }

    @Override
    public void clickImage() {
        if (isFinished()) return;
        // Starts at position 0, the only file the model ever returns.
        view.startSimpleImageViewerActivity(model.getFiles(), 0);
    }

    @Override
    public boolean isFinished() {
        return view == null || model == null;
    }

    @Override
    public void onDestroy() {
        // The model is uninitialised first; after this, isFinished is true and the guarded methods
        // return early.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorId) {
        if (isFinished()) return;
        view.showErrorBox(errorId);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        // The item can be null when neither the Intent nor the database supplied one.
        view.initUi(model.getItem());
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
