/*
 * Collects the etc0 value for a group registration. init loads the model from the Intent, and
 * onInitDone shows the group name, label and sentence. clickNextStep either reports a missing
 * value or forwards every model value to the next screen; nothing is sent to a server here. After
 * detachView, every method except attachView returns early.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.group.qr.data.SIEModel;

public class SIEPresenter implements SIEContract.Presenter, SIEModel.OnSIEListener {
    private SIEModel model = null;
    private SIEContract.View view = null;

    public SIEPresenter(Context context) {
        this.model = new SIEModel(context, this);
    }

    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;

        return false;
    }

    @Override
    public void attachView(SIEContract.View view) {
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
    public void clickNextStep() {
        if (isUnavailable()) return;

        // An empty etc0 blocks progress only when the model marks it essential, showing error
        // -200008 with the field's label.
        if (model.isEssential() == true && model.isEmptyEtc0() == true) {
            view.showErrorBox(-200008, model.getLabel());
        } else {
            // Every piece of registration state is read from the model and passed on unchanged,
            // including any etc0 value.
            view.startNextStepActivity(model.getGroupId(), model.getGroupName(), model.getType(), model.getCodeNums(), model.getRequestJoin(), model.getUi(), model.getDeptIds(), model.getEtc0());
        }
    }

    @Override
    public void setEtc0(String etc0) {
        if (isUnavailable()) return;

        model.setEtc0(etc0);
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        view.updateUi(model.getGroupName(), model.getLabel(), model.getSentence());
    }
}
