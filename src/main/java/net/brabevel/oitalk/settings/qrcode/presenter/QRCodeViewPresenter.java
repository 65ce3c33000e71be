/*
 * Shows a QR code from QRCodeViewModel: onStart hands the intent to the model, and when the model
 * reports init done the view gets the contents and the group code text. The presenter is the
 * model's listener from construction on.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.qrcode.model.QRCodeViewModel;

public class QRCodeViewPresenter implements QRCodeViewContract.Presenter, QRCodeViewContract.OnQRCodeViewListener {

    private QRCodeViewContract.View view;
    private QRCodeViewModel         model;

    public QRCodeViewPresenter(QRCodeViewContract.View view, QRCodeViewModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null);
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        // Only the model is cleared here, yet that alone makes isFinished return true, so later
        // lifecycle calls do nothing.
        model = null;

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onError(int err) {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // The subtitle here is the group code text, while getSubTitle gives the group name.
        view.updateUi(model.getContents(), model.getGroupCodeText());
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public String getSubTitle() {
        if (model != null) {
            return model.getGroupName();
        }

        // Returns an empty subtitle once onDestroy has cleared the model.
        return "";
    }
}
