/*
 * Connects a group user profile view to AptGroupUserProfileModel. After the model initialises from
 * the intent, onInitDone renders the GroupUser the model already holds and starts a sync, and
 * onSyncDone renders it again once the sync ends; onError ends progress and shows the code.
 * onDestroy clears both references, after which every other method returns early.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.apt.model.AptGroupUserProfileModel;

public class AptGroupUserProfilePresenter implements AptGroupUserProfileContract.Presenter,
        AptGroupUserProfileContract.OnAptGroupUserProfileListener {

    private AptGroupUserProfileModel model;
    private AptGroupUserProfileContract.View view;

    public AptGroupUserProfilePresenter(AptGroupUserProfileContract.View view, AptGroupUserProfileModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null) ? true : false;
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {
        if (isFinished()) {
            return;
        }

    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }

        // Both references are cleared, so isFinished is true from here on.
        model = null;
        view = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // The view is filled first from what the model already holds, so something shows while the
        // sync runs.
        view.initUi(model.getGroupUser());

        // Progress starts just before the sync request and is stopped by onSyncDone or onError.
        view.startProgress();
        model.syncGroupUser();
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        // Stops progress with the id stored through setProgressId before rendering again.
        view.stopProgress(model.getProgressId());

        view.initUi(model.getGroupUser());
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

}
