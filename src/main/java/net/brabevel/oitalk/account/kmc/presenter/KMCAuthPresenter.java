/*
 * Connects the activity to KMCAuthModel: page messages go to the model, and the model's success
 * and error callbacks become dialogs on the view. The constructor registers this presenter as the
 * model's listener. Each forwarding method returns early once onDestroy has cleared the model and
 * view, so late callbacks from the page, the API or a dialog are ignored.
 */
package net.brabevel.oitalk.account.kmc.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.kmc.data.KMCAuthModel;

public class KMCAuthPresenter implements KMCAuthContract.Presenter, KMCAuthContract.OnKMCAuthListener {
    private KMCAuthContract.View view;
    private KMCAuthModel model;

    public KMCAuthPresenter(KMCAuthContract.View view, KMCAuthModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        // True once onDestroy has nulled either reference.
        return model == null || view == null;
    }

    @Override
    public void message(String message) {
        if (isFinished())
            return;
        model.result(message);
    }

    @Override
    public void onCertResultDone() {
        if (isFinished())
            return;
        view.showAuthCompleteBox();
    }

    @Override
    public void onDestroy() {
        // The model is uninitialised before the references are dropped, so it stops holding this
        // listener's work.
        if (model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished())
            return;
        // The model's code is passed as is; the view turns -62 into the phone-mismatch message.
        view.showErrorBox(errorCode);
    }

    @Override
    public void onInitDone() {
        if (isFinished())
            return;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished())
            return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished())
            return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished())
            return;
        model.init(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished())
            return;
        model.setProgressId(progressId);
    }
}
