/*
 * Relays between the add-info view and AddInfoModel: lifecycle calls go down to the model, and its
 * init, error and registration callbacks come back to update the view. The constructor makes the
 * presenter the model's listener. After onDestroy both references are null and isFinished returns
 * true, which turns each guarded method into a no-op.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.qrcode.model.AddInfoModel;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;

public class AddInfoPresenter implements AddInfoContract.Presenter, AddInfoContract.OnAddInfoListener {

    private AddInfoContract.View    view;
    private AddInfoModel            model;

    public AddInfoPresenter(AddInfoContract.View view, AddInfoModel model) {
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
        model = null;
        view = null;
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

        // The spinner is stopped by the id the model kept from setProgressId before the error box
        // shows, with the group name as its subtitle.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(err, model.getGroupName());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getItems(), model.getData(), model.getDept());
    }

    @Override
    public void onRegistDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // After registering, a model with parking phone off ends here with the completion notice;
        // otherwise the user moves on to parking-service selection for the same shop.
        if (model.isParkingPhoneEnabled() == false) {
            view.showRegistCompleted();
        } else {
            view.startParkingServiceSelectionActivity(model.getData());
        }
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
    public void clickItem(AddInfoItem._ID id) {

        if (id == AddInfoItem._ID.DEPT) {
            view.startDepartmentSelectionActivity(model.getId(), model.getGroupName());
        }
    }

    @Override
    public void clickRegist() {
        if (isFinished()) {
            return;
        }

        // a department is required before registering
        if (model.isEssential() && (model.getDept() == null)) {
            view.showErrorBox(-100024);
            return;
        }

        // Progress starts before regist so that onRegistDone or onError can stop it with the
        // model's progress id.
        view.startProgress();
        model.regist();
    }

    @Override
    public void setResult(Intent data) {
        if (isFinished()) {
            return;
        }

        model.setResult(data);

        // The list is redrawn right after the model takes the picker result, so a chosen
        // department shows at once.
        view.updateUi(model.getItems(), model.getData(), model.getDept());

    }

    @Override
    public String getSubTitle() {
        return model.getGroupName();
    }
}
