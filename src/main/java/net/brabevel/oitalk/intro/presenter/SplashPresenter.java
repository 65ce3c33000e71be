/*
 * Connects the splash view to SplashModel, registers itself as the model's listener and turns
 * model results into view actions. checkVerify leads to onNeedUpdate, which either shows the
 * update box or starts auth, and onAuthDone opens the main screen. clearCache shows progress, then
 * onClearCacheDone hides it and asks for the account state, and onAccountState opens the Thinkcall
 * screen. Once onDestroy nulls the view and model, isFinished is true and every entry point
 * returns at once.
 */
package net.brabevel.oitalk.intro.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.intro.data.SplashModel;

public class SplashPresenter implements SplashContract.Presenter, SplashContract.OnSplashModelListener {
    
    private SplashContract.View view;
    private SplashModel model;

    public SplashPresenter(SplashContract.View view, SplashModel model) {
        this.view = view;
        this.model = model;

        // The listener is set before onStart so that model.init can reach onInitDone.
        this.model.setListener(this);
    }
    
    @Override
    public boolean isFinished() {
        return view == null || model == null;
    }

    @Override
    public void onStart(Intent intent) {
        if (model == null) return;

        this.model.init(intent);
    }

    @Override
    public void onResume() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onDestroy() {
        if (model != null) {
            // The model is uninitialised before the fields are nulled; nulling them turns late
            // asynchronous callbacks into no-ops through isFinished.
            model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;

        model.setProgressId(progressId);
    }


    @Override
    public void auth() {
        if (isFinished()) return;

        model.auth();
    }

    @Override
    public void checkVerify() {
        if (isFinished()) return;

        model.checkVerify();
    }

    @Override
    public void clearCache() {
        if (isFinished()) return;

        // Progress starts before the background clear and is stopped in onClearCacheDone using the
        // model's progress id.
        this.view.startProgress();
        this.model.clearCache();
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        view.initUi();
    }

    @Override
    public void onError(int error) {
        if (isFinished()) return;

        view.showErrorBox(error, model.getEmail(), model.getPhoneNumber());
    }

    @Override
    public void onNeedUpdate(boolean needUpdate, boolean isEssential) {
        if (isFinished()) return;

        if(needUpdate) {
            view.showAppUpdateBox(isEssential);
        } else {
            // No update needed, so startup goes straight on to authentication.
            model.auth();
        }
    }

    @Override
    public void onGoogleApiAvailabilityError(int errorCode, int resultCode) {
        if (isFinished()) return;

        view.showGoogleApiAvailabilityErrorBox(errorCode, resultCode);
    }

    @Override
    public void onAuthDone() {
        if (isFinished()) return;

        view.startMainActivity();
    }

    @Override
    public void onClearCacheDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        this.model.checkAccountState();
    }

    @Override
    public void onAccountState(boolean isAuth) {
        if (isFinished()) return;

        // isAuth is not read: both true and false open the same screen, including the logged-out
        // result from auth.
        view.startThinkcallActivity();
    }

}
