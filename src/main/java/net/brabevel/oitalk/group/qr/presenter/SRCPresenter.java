/*
 * Mediates between an SRCModel and an SRCContract.View. init passes the intent to the model, which
 * calls back onInitDone to fill the UI. The finish click and the overlay check pick the next
 * screen from the safe phone number and isNorType. Every method except attachView and detachView
 * does nothing until both model and view are set.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.brabevel.oitalk.group.qr.data.SRCModel;

public class SRCPresenter implements SRCContract.Presenter, SRCModel.OnSRCModelListener {

    private SRCModel model = null;
    private SRCContract.View view = null;

    public SRCPresenter(Context context) {
        model = new SRCModel(context, this);
    }

    private boolean isNotReady() {
        return model == null || view == null;
    }

    @Override
    public void attachView(SRCContract.View view) {
        this.view = view;
    }

    @Override
    public void checkDrawOverlays(boolean requestPermission) {
        if(isNotReady()) return;

        // With no safe phone number, isNorType goes to main. With a number and requestPermission
        // false, the overlay dialog is shown for the group id and nothing else happens. With a
        // number and true, isNorType goes to main. Each remaining case falls through to the
        // chameleon screen.
        if(TextUtils.isEmpty(model.getSafePhoneNum())) {
            if(model.isNorType()) {
                view.startMainActivity();
                return;
            }
        } else {
            if(!requestPermission) {
                view.showPermissionDrawOverlaysBox(model.getGroupId());
                return;
            } else {
                if(model.isNorType()) {
                    view.startMainActivity();
                    return;
                }
            }
        }

        view.startChameleonRegAndlistActivity();
    }

    @Override
    public void clickFinish() {
        if(isNotReady()) return;

        if(model.isNorType()) {
            view.startMainActivity();
        } else {
            view.startChameleonRegAndlistActivity();
        }
    }

    @Override
    public void detachView() {
        if(model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void init(Intent intent) {
        if(isNotReady()) return;

        model.init(intent);
    }

    @Override
    public void onInitDone() {
        if(isNotReady()) return;

        view.updateUi(
                model.getGroupName(),
                model.getSafePhoneNum(),
                model.isEmergencyNoti(),
                model.isNorType()
        );
    }
}
