/*
 * Connects the driver auto-dispatch settings screen to DriverSettingsModel. View actions are
 * passed to the model, and the model reports back through the OnDriverSettingsListener methods
 * this same object implements. Most entry points return early while the model or the view is null,
 * so nothing runs until attachView, and after detachView all later calls and late model callbacks
 * are ignored. Apply goes from clickApply to an optional area lookup, then to
 * onGetEmployeePhoneNumberDone, which may call apply, and ends in onApplyDone, which stops the
 * progress and either finishes or shows an error.
 */
package net.brabevel.oitalk.setting.driver.presenter;

import android.app.Activity;
import android.content.Intent;

import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.setting.driver.data.DriverSettingsModel;

public class DriverSettingsPresenter implements DriverSettingsContract.Presenter, DriverSettingsContract.OnDriverSettingsListener {

    private DriverSettingsContract.View view;
    private DriverSettingsModel model;

    /**
     * The model gets this presenter as its listener. It is built only here, so once detachView
     * nulls it the presenter cannot be reused.
     */
    public DriverSettingsPresenter(Activity activity) {
        model = new DriverSettingsModel(activity, this);
    }

    private boolean isDetached() {
        return model == null || view == null;
    }

    private void refreshUi(boolean showProgress) {
        // The view receives the pending progress id once, and the model's copy is reset to -1 so a
        // later refresh does not report the same id again.
        int progressId = model.getProgressId();
        if(progressId != -1) {
            model.setProgressId(-1);
        }

        view.updateUi(model.isEnabled(), model.getEmployeePhoneNumOrCode(), model.getEmployeeName(), model.getName(), model.getLocalNames(), model.getSelIdx(), model.getAddress(), progressId, showProgress, model.isApplyEnabled());
    }

    @Override
    public void attachView(DriverSettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void init(Intent intent) {
        if (isDetached()) return;

        model.init(intent);
    }

    @Override
    public void resuming() {
        if(isDetached()) return;

        refreshUi(false);
    }

    @Override
    public void setProgressId(int id) {
        if(isDetached()) return;

        model.setProgressId(id);
    }

    @Override
    public void setStart(String startAddress, String startAddressName, POI startPoi) {
        if(isDetached()) return;

        model.setStart(startAddress, startAddressName, startPoi);
        view.updateUi(model.getAddress());
    }

    /**
     * 핸드폰 번호나 입력상태일 때 이벤트
     */
    @Override
    public void setPhoneNumberOrCode(String phoneNumOrCode) {
        if(isDetached()) return;

        model.setEmployeePhoneNumberOrCode(phoneNumOrCode);

        // The name is sent as an empty string because the typed number has changed, so any name
        // shown for the old number no longer applies.
        view.updateUi(model.isEnabled(), "", model.isApplyEnabled());
    }

    @Override
    public void setEnabled(boolean on) {
        if(isDetached()) return;

        model.setEnabled(on);
        // No employee name is shown while the phone/code field is empty.
        view.updateUi(on, model.isEmptyPhoneOrCode() ? "" : model.getEmployeeName(), model.isApplyEnabled());
    }

    @Override
    public void setName(String name) {
        if(isDetached()) return;

        model.setName(name);
    }

    @Override
    public void clickApply() {
        if(isDetached()) return;

        view.startProgress();
        // With a phone or code entered, areas are looked up first using the E.164 form, and the
        // result arrives in onGetEmployeePhoneNumberDone. With the field empty, apply runs at once
        // with null.
        if(!model.isEmptyPhoneOrCode()) {
            model.getOidriverAreasByPhone(model.getPhoneE164OrCode(), false);
        } else {
            model.apply(null);
        }
    }

    @Override
    public void clickForce() {
        if(isDetached()) return;

        view.startProgress();
        // Passes Boolean.TRUE, whereas the normal apply path passes null.
        model.apply(Boolean.TRUE);
    }

    @Override
    public void clickEmployeeAndOidriver(String phoneNumOrCode) {
        if(isDetached()) return;

        view.startProgress();
        model.setEmployeePhoneNumberOrCode(phoneNumOrCode);
        // Unlike clickApply, this passes the raw picked value rather than the E.164 form, and the
        // second argument is true instead of false.
        model.getOidriverAreasByPhone(phoneNumOrCode, true);
    }

    @Override
    public void clickDelete() {
        if(isDetached()) return;

        model.deleteStart();
        view.updateUi(model.getAddress());
    }

    @Override
    public void clickOpenMap() {
        if(isDetached()) return;

        view.openMap(model.getMap());
    }

    @Override
    public boolean isSettings() {
        // Returns false instead of throwing once detachView has nulled the model.
        return model != null && model.isSettings();
    }

    @Override
    public void onGetEmployeePhoneNumberDone(boolean showProgress, int responseCode, boolean employeeIsIn) {
        if(isDetached()) return;

        refreshUi(showProgress);

        // A negative code is an error. A non-negative code whose employee is not in goes on to
        // apply(null). A non-negative code whose employee is in only gets the refresh above.
        if(responseCode < 0) {
            view.stopProgress(model.getProgressId());   // 프로그레스바 멈추기
            view.showErrorBox(responseCode);
        } else if(!employeeIsIn) {
            model.apply(null);
        }
    }

    @Override
    public void onApplyDone(int responseCode) {
        if(isDetached()) return;

        // The progress stops before either branch, so success and failure both clear it.
        view.stopProgress(model.getProgressId());   // 프로그레스바 멈추기
        if(responseCode < 0) {
            view.showErrorBox(responseCode);
        } else {
            view.onFinish(model.isEnabled());
        }
    }

    @Override
    public void onInitDone() {
        if(isDetached()) return;

        refreshUi(false);
    }

    @Override
    public void onSyncDone() {
        if(isDetached()) return;

        refreshUi(false);
    }

}
