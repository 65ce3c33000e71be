/*
 * Connects the driver settings view to DriverSettingsModel and registers itself as the model's
 * listener on construction. User actions are stored in the model. The employee lookup and apply
 * requests show progress until the matching callback or onError stops it, and every callback
 * repaints the view from the model's getters. onDestroy uninitialises the model and drops both
 * references, so isFinished turns true and guarded methods and late callbacks do nothing.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.settings.driver.model.DriverSettingsModel;

public class DriverSettingsPresenter implements DriverSettingsContract.Presenter, DriverSettingsContract.OnDriverSettingsListener {
    private DriverSettingsContract.View view;
    private DriverSettingsModel model;


    public DriverSettingsPresenter(DriverSettingsContract.View view, DriverSettingsModel model) {
        this.view = view;
        this.model = model;

        // Registering here means model callbacks reach this presenter from the first init call
        // onward.
        model.setListener(this);
    }




    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void onResume() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // uninit runs while the model is still held. The null check keeps a repeated onDestroy
        // from failing.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }

    @Override
    public boolean isFinished() {
        // onDestroy clears both references together, so either one being null means the screen is
        // torn down.
        return model == null || view == null;
    }




    /*
    DriverSettingsContract.Presenter---------------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void clickSwitch(boolean checked) {
        // The switch is redrawn from the value read back from the model, not from checked, so the
        // view shows what the model holds.
        model.setEnabled(checked);
        view.updateUi(model.isEnabled());
    }

    @Override
    public void clickByPhoneOrCode(String phone_or_code) {
        if (isFinished()) return;

        // Progress starts before the lookup; onByEmployeePhoneDone or onError stops it using the
        // model's progress id.
        view.startProgress();
        model.setPhoneOrCode(phone_or_code);
        model.getByEmployeePhone(phone_or_code);
    }

    @Override
    public void clickOpenMap() {
        if (isFinished()) return;

        view.startMapActivity(model.getMap());
    }

    @Override
    public void clickApply() {
        view.startProgress();

        // Passing null instead of true is the only difference from clickForce. Both start progress
        // and end in onApplyDone or onError.
        model.apply(null);
    }

    @Override
    public void clickForce() {
        view.startProgress();

        model.apply(true);
    }

    @Override
    public void clickRemoveStart() {
        model.removeStart();
        // After the start is removed, only the address part of the view is refreshed.
        view.updateUi(model.getAddress());
    }




    @Override
    public void setNickName(String nickName) {
        model.setNickName(nickName);
    }

    @Override
    public void setPhoneOrCode(String phone_or_code) {
        model.setPhoneOrCode(phone_or_code);

        // Clearing the field also blanks the shown phone/code and employee phone, while the switch
        // keeps the model's state. A non-empty value changes nothing on screen here.
        if (Utils.isEmpty(phone_or_code))
            view.updateUi(model.isEnabled(), "", "");
    }

    @Override
    public void setStart(Intent intent) {
        if (isFinished()) return;

        model.setStart(intent);
        view.updateUi(model.getAddress());
    }



    /*
    DriverSettingsContract.OnDriverSettingsListener-----------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onError(int code) {
        if (isFinished()) return;

        // Stops whichever progress id the model holds, then shows the error box.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(code);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        // Pushes all five fields on init. onSyncDone sends the same values through updateUi.
        view.initUi(model.isEnabled(), model.getViewName(), model.getViewCode(), model.getNickName(), model.getAddress());
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;

        view.updateUi(model.isEnabled(), model.getViewName(), model.getViewCode(), model.getNickName(), model.getAddress());
    }

    @Override
    public void onApplyDone(boolean needConfirm) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.onFinish(needConfirm);
    }

    @Override
    public void onByEmployeePhoneDone() {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        // Refreshes only the switch and the name/code pair; the nickname and address on screen
        // stay as they are.
        view.updateUi(model.isEnabled(), model.getViewName(), model.getViewCode());
    }
}
