/*
 * Connects the advanced settings screen to its model. User actions such as clearing the cache go
 * to the model, and the model's callbacks come back here to stop progress and show a result or
 * error box. The presenter registers itself as the model's listener when it is built. After
 * onDestroy clears both references, every guarded method returns without doing anything.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.AdvancedSettingsModel;

public class AdvancedSettingsPresenter implements
        AdvancedSettingsContract.Presenter,
        AdvancedSettingsContract.OnAdvancedSettingsListener
{
    private AdvancedSettingsContract.View view;
    private AdvancedSettingsModel model;



    public AdvancedSettingsPresenter(AdvancedSettingsContract.View view, AdvancedSettingsModel model) {
        this.view = view;
        this.model = model;

        // Without this registration the model's completion and error callbacks would never reach
        // this presenter.
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        if(model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        // Both references are nulled together in onDestroy, so either one being null means the
        // screen is gone and callbacks must be ignored.
        return model == null || view == null;
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void onError(int errorCode) {
        if(isFinished()) {
            return;
        }

        // The model holds the progress id that the view handed over through setProgressId, so the
        // matching dialog can be closed here.
        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        // The error box also gets the account's email and national phone number from the model,
        // alongside the error code.
        view.showErrorBox(errorCode, model.getEmail(), model.getNationalPhoneNumber());
    }

    @Override
    public void clickClearCache() {
        // The progress shown here is closed in onClearCacheDone, or in onError if the model
        // reports a failure.
        view.startProgress();
        model.clearCache();
    }

    /**
     * Model initialisation needs no screen update here.
     */
    @Override
    public void onInitDone() {
        // empty
    }

    @Override
    public void onClearCacheDone() {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.showClearCacheDoneBox();
    }

    @Override
    public void onGoogleApiAvailabilityError(int errorCode, int status) {
        if(isFinished()) {
            return;
        }

        view.showGoogleApiAvailabilityErrorBox(errorCode, status);
    }
}
