/*
 * Connects the found-email result screen to FindEmailResultModel. onStart initialises the model
 * from the intent, onInitDone fills the view's list from model.getEmails, and clickOk returns the
 * selected email and transaction id through view.setResult. All calls are ignored once onDestroy
 * has cleared the model and view.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.FindEmailResultModel;

public class FindEmailResultPresenter implements FindEmailResultContract.Presenter, FindEmailResultContract.OnFindEmailResultListener {

    private FindEmailResultContract.View view;
    private FindEmailResultModel model;

    public FindEmailResultPresenter(FindEmailResultContract.View view, FindEmailResultModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateList(model.getEmails());
    }

    @Override
    public void onStart(Intent intent) {
        // Only the model is checked here, not isFinished, so init still runs when the view is
        // null.
        if (model == null) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void clickOk() {
        if (isFinished()) {
            return;
        }

        view.setResult(model.getSelectEmail(), model.getTranId());
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        // The progress id comes from setProgressId. The error code is shown as it is.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void setProgressId(int pid) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(pid);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if (isFinished()) {
            return;
        }
        model.saveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if (isFinished()) {
            return;
        }
        model.restoreInstanceState(state);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // uninit runs only while a model is held. Nulling both fields makes every later callback a
        // no-op.
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }
}
