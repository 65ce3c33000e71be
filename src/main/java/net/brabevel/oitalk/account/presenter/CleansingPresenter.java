/*
 * Mediates between the cleansing view and CleansingModel: view actions become model calls, and
 * model callbacks become view updates. The constructor registers the presenter as the model's
 * listener, so the model's events come back here. Each method that uses the view or model first
 * checks isFinished, which is true once onDestroy has cleared both references, so late callbacks
 * do nothing. A progress indicator is closed with the id the view stored in the model through
 * setProgressId.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.CleansingModel;

public class CleansingPresenter implements CleansingContract.Presenter, CleansingContract.OnCleansingListener {
    private CleansingContract.View view;
    private CleansingModel model;

    public CleansingPresenter(CleansingContract.View view, CleansingModel model) {
        this.view = view;
        this.model = model;

        this.model.setListener(this);
    }

    @Override
    public void auth() {
        if (isFinished()) return;
        view.startProgress();
        model.auth();
    }

    @Override
    public void clickCleansing() {
        // If the timer has already finished, this reports the same error code as onTimeout and
        // never reaches the model. Otherwise it pauses the timer before cleansing starts;
        // resumeTimer lets the view start it again.
        if (isFinished()) return;
        if (model.isFinishTimer() == true) {
            onError(-100014);
            return;
        }

        model.pauseTimer();
        model.cleansing();
    }

    @Override
    public boolean isFinished() {
        // True after onDestroy, which nulls both fields.
        return model == null || view == null;
    }

    @Override
    public void onAuthDone() {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.startMainActivity();
    }

    @Override
    public void onCleansingDone() {
        if (isFinished()) return;
        view.showCleansingDone();
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void onError(int error) {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void onGoogleApiAvailabilityError(int googleApiAvailablityResultCode, int requestCode) {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.showGoogleApiAvailabilityErrorBox(googleApiAvailablityResultCode, requestCode);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        view.updateUi(model.getTarget(), model.getAuthCode(), model.getTime());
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
    public void onTick() {
        if (isFinished()) return;
        view.updateTime(model.getTime());
    }

    @Override
    public void onTimeout() {
        onError(-100014);
    }

    @Override
    public void resumeTimer() {
        if (isFinished()) return;
        model.resumeTimer();
    }

    @Override
    public void sendAuthCodeToEmail() {
        if (isFinished()) return;
        model.sendAuthCodeToEmail();
    }

    @Override
    public void setAuthCode(String authCode) {
        if (isFinished()) return;
        model.setAuthCode(authCode);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }
}
