/*
 * Connects the mileage screen to MileageModel and registers itself as the model's listener. After
 * init, the view receives the mileage text, info items, usage logs and history count. refresh asks
 * the model for new data. onSyncDone stops progress and repaints everything, while onLoadDone
 * repaints only the logs and count. After onDestroy clears both references, guarded entry points
 * and late callbacks do nothing.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.driver.model.MileageModel;

public class MileagePresenter implements MileageContract.Presenter, MileageContract.OnMileageListener {
    private MileageContract.View view;
    private MileageModel model;


    public MileagePresenter(MileageContract.View view, MileageModel model) {
        this.view = view;
        this.model = model;

        model.setListener(this);
    }




    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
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
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // uninit runs while the model is still held. The null check makes a repeated onDestroy
        // harmless.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }

    @Override
    public boolean isFinished() {
        // onDestroy clears both references together, so late callbacks are dropped by this check.
        return model == null || view == null;
    }


    /*
    MileageContract.Presenter-----------------------------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void clickRequestMileage() {
        // Navigation only; the model is not involved.
        view.startRequestMileageActivity();
    }

    @Override
    public void refresh() {
        if (isFinished()) return;
        // Ignored after onDestroy. Results come back through the listener callbacks.
        model.refresh();
    }


    /*
    MileageContract.OnMileageListener-------------------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onError(int code) {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.showErrorBox(code);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        // Unlike onSyncDone, no progress is stopped here, since onStart starts none.
        view.updateUi(model.getMileage(), model.getItems(), model.getLogs(), model.getHistoryCount());
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.updateUi(model.getMileage(), model.getItems(), model.getLogs(), model.getHistoryCount());
    }

    @Override
    public void onLoadDone() {
        if (isFinished()) return;
        // Mileage and info rows are left untouched; only the logs and count change.
        view.updateUi(model.getLogs(), model.getHistoryCount());
    }
}
