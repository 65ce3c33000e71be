/*
 * Connects the version info view to VersionInfoModel. Starting the presenter runs the model's
 * init, whose onInitDone and later onVerityDone callbacks both redraw the view with the model's
 * current and newer versions. onDestroy releases the model and drops both references.
 */
package net.brabevel.oitalk.version.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.version.model.VersionInfoModel;

public class VersionInfoPresenter implements VersionInfoContract.Presenter, VersionInfoContract.OnVersionInfoListener {

    private VersionInfoContract.View view = null;
    private VersionInfoModel model = null;

    public VersionInfoPresenter(VersionInfoContract.View view, VersionInfoModel model) {
        this.view = view;
        this.model = model;
        // Registering here, before onStart, matters because model.init calls onInitDone directly
        // while it runs.
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        // Also true after onDestroy, so callbacks that arrive late from the version check are
        // ignored.
        return model == null || view == null;
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void clickUpdate() {
        if (isFinished()) {
            return;
        }

        // Only forwards the click to the view, which carries out the update itself.
        view.updateApp();
    }

    @Override
    public void setProgressId(int progressId) {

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
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getCurVer(), model.getNewVer(), model.isUpdate());
    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onVerityDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getCurVer(), model.getNewVer(), model.isUpdate());
    }
}
