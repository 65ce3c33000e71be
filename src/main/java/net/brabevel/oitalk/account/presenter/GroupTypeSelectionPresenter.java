/*
 * Drives the group-type selection screen over GroupTypeSelectionModel. onStart initialises the
 * model, and onInitDone puts the model's name into the view. Results from QR scanning and code
 * input are read through the model and decide which screen opens next. Every callback is skipped
 * once onDestroy has cleared the model and view.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.GroupTypeSelectionModel;

public class GroupTypeSelectionPresenter implements GroupTypeSelectionContract.Presenter,
        GroupTypeSelectionContract.OnGroupTypeSelectionListener {

    private GroupTypeSelectionContract.View view;
    private GroupTypeSelectionModel model;

    public GroupTypeSelectionPresenter(GroupTypeSelectionContract.View view, GroupTypeSelectionModel model) {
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

        view.initUi(model.getName());
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void onClickOnlyChat() {
        if (isFinished()) {
            return;
        }
        view.startMainActivity();
    }

    @Override
    public void onQRCodeResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; only data is used.
        if (isFinished()) {
            return;
        }

        // The model is updated from data before it is queried, so the checks below and
        // getShopCode/getCode see this result.
        model.setResult(data);

        // A result the model reports as isNorGroup, isDept or isEtc0 goes to department/etc
        // selection. Any other result goes to parking registration, with the same shop code and
        // code.
        if (model.isNorGroup() || model.isDept() || model.isEtc0()) {
            view.startDepartmentOrEtcSelectionActivity(model.getShopCode(), model.getCode());
        } else {
            view.startParkingRegistrationActivity(model.getShopCode(), model.getCode());
        }
    }

    @Override
    public void onCodeInputResult(int requestCode, int resultCode, Intent data) {
        if (isFinished()) {
            return;
        }

        // Reads the group_id extra through the model. When it is empty nothing happens and the
        // user stays on this screen.
        String groupId = model.getIntentStr(data, "group_id");
        if (!model.isEmpty(groupId)) {
            view.startMainActivity(groupId);
        }
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        // Only stops progress by the stored id. Unlike the other presenters, no error box is shown
        // here.
        view.stopProgress(model.getProgressId());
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
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

}
