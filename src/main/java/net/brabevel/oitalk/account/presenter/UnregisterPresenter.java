/*
 * Connects the account-deletion screen to an UnregisterModel. A click starts progress and asks the
 * model to delete the account. The model answers through onDeleteDone, which opens the join
 * screen, or onError, which shows the code, and both stop the progress by the id stored via
 * setProgressId. onDestroy releases the model and clears both references, after which every method
 * returns early.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.UnregisterModel;

public class UnregisterPresenter implements UnregisterContract.Presenter, UnregisterContract.OnUnregisterListener {
    private UnregisterContract.View unregisterView = null;
    private UnregisterModel unregisterModel = null;

    public UnregisterPresenter(UnregisterContract.View view, UnregisterModel model) {
        this.unregisterView = view;
        this.unregisterModel = model;
        model.setListener(this);
    }

    @Override
    public void clickUnregister() {
        if(this.isFinished()) return;

        // Progress starts before the delete request, so whichever callback answers can stop it.
        this.unregisterView.startProgress();
        this.unregisterModel.deleteAccount();
    }

    @Override
    public boolean isFinished() {
        return ( this.unregisterModel == null || this.unregisterView == null );
    }

    @Override
    public void onDeleteDone() {
        if(this.isFinished()) return;

        // After a deletion the user is sent to the join screen.
        this.unregisterView.stopProgress(this.unregisterModel.getProgressId());
        this.unregisterView.startJoinMemberActivity();
    }

    @Override
    public void onDestroy() {
        // uninit runs only while a model is still held, so calling onDestroy twice is harmless.
        if(this.unregisterModel != null)
            this.unregisterModel.uninit();

        this.unregisterModel = null;
        this.unregisterView = null;
    }

    @Override
    public void onError(int errorCode) {
        if(this.isFinished()) return;

        this.unregisterView.stopProgress(this.unregisterModel.getProgressId());
        this.unregisterView.showErrorBox(errorCode);
    }

    /**
     * The view gets no update when model init finishes.
     */
    @Override
    public void onInitDone() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(this.isFinished()) return;

        this.unregisterModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(this.isFinished()) return;

        this.unregisterModel.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if(this.isFinished()) return;

        this.unregisterModel.init(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if(this.isFinished()) return;

        this.unregisterModel.setProgressId(progressId);
    }
}
