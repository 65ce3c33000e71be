/*
 * Displays a group's QR code. init hands the Intent to QRCodeModel. When the model reports
 * onInitDone, the group name, contents and code text go to the view in one update. detachView
 * uninitialises the model and clears both references, after which init and onInitDone return
 * early.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.group.qr.data.QRCodeModel;

public class QRCodePresenter implements QRCodeContract.Presenter, QRCodeModel.OnQRCodeModelListener {
    private QRCodeModel model = null;
    private QRCodeContract.View view = null;

    public QRCodePresenter(Context context) {
        this.model = new QRCodeModel(context, this);
    }

    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;

        return false;
    }

    @Override
    public void attachView(QRCodeContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model.uninit();
        }

        this.model = null;
        this.view = null;
    }

    @Override
    public void init(Intent intent) {
        if (isUnavailable()) return;

        model.init(intent);
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        // All three values are read from the model at the moment init completes.
        view.updateUi(model.getGroupName(), model.getContents(), model.getGroupCodeText());
    }
}
