/*
 * Connects the call log screen to OidriverCallLogsModel, using the same listener registration and
 * teardown as the other settings presenters. Loading happens in two stages. onStart shows progress
 * and initialises the model. onInitDone paints the sections and items and then asks the model to
 * sync. onSyncDone stops progress and paints again.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.driver.model.OidriverCallLogsModel;

public class OidriverCallLogsPresenter implements OidriverCallLogsContract.Presenter, OidriverCallLogsContract.OnOidriverCallLogsListener {
    private OidriverCallLogsContract.View view;
    private OidriverCallLogsModel model;


    public OidriverCallLogsPresenter(OidriverCallLogsContract.View view, OidriverCallLogsModel model) {
        this.view = view;
        this.model = model;

        model.setListener(this);
    }




    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;

        // Progress started here stays up through onInitDone and is stopped only in onSyncDone or
        // onError.
        view.startProgress();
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
        // onDestroy clears both references together, and callbacks arriving after teardown are
        // dropped here.
        return model == null || view == null;
    }




    /*
    OidriverCallLogsContract.Presenter-------------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void refresh() {
        // No progress is shown for a refresh; onRefreshDone repaints without stopping any.
        model.refresh();
    }

    @Override
    public void clickCancel(String updatedId) {
        // Starts progress before the cancel request; onCancelDone or onError stops it.
        view.startProgress();
        model.cancelOidriver(updatedId);
    }


    /*
    OidriverCallLogsContract.OnOidriverCallLogsListener--------------------------------------------------------------------------------------------------------------------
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

        // The initial data is shown before the sync starts, so the list is visible while progress
        // is still up.
        view.updateUi(model.getSections(), model.getItems());
        // The sync starts only after init completes, and its result arrives in onSyncDone.
        model.syncOidriverCallLogsCaller();
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onRefreshDone() {
        if (isFinished()) return;

        // No stopProgress here, matching refresh, which starts none.
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onCancelDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.updateUi(model.getSections(), model.getItems());
    }
}
