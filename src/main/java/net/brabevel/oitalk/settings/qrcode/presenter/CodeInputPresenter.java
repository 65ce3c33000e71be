/*
 * Drives the code-input screen from CodeInputModel: the user types or scans code parts, the
 * presenter asks the model for a shop lookup once the code is complete, the view shows the shop,
 * and Next opens department selection or parking registration, or returns the code when mode is
 * positive. Model callbacks arrive through OnCodeInputListener, set in the constructor. onDestroy
 * uninits the model and clears both references, after which isFinished stops most calls.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.qrcode.model.CodeInputModel;

public class CodeInputPresenter implements CodeInputContract.Presenter, CodeInputContract.OnCodeInputListener {

    private CodeInputContract.View  view;
    private CodeInputModel          model;

    public CodeInputPresenter(CodeInputContract.View view, CodeInputModel model) {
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

    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onInitDone(boolean nextFocus) {
        if (isFinished()) {
            return;
        }

        // The fields are filled from the model's codes first; if the model already holds a code
        // that needs a shop lookup, the lookup starts under a spinner.
        view.initUi(model.getCodes(), nextFocus);

        if (model.isReqShopCode()) {
            view.startProgress();
            model.getShopCodeByCode();
        }
    }

    @Override
    public void onStart(Bundle intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onNextRequest(int index) {
        // When the part at index does not yet need a lookup, focus just moves to that field;
        // otherwise the shop lookup begins.
        if (model.isReqShopCode(index) == false) {
            view.requestFocus(index);
        } else {
            view.startProgress();
            model.getShopCodeByCode();
        }

    }

    @Override
    public void onClear() {
        if (isFinished()) {
            return;
        }

        // Sends no codes and no shop to the view once the model reports it has cleared.
        view.updateUi(null, null, true);
    }

    @Override
    public void clears() {
        if (isFinished()) {
            return;
        }

        model.clears();
    }

    @Override
    public void clickQRCodeScan() {
        if (isFinished()) {
            return;
        }

        // Old codes are cleared first, so a scan starts from empty fields.
        model.clears();

        view.startQRCodeScanActivity(model.getSeqNo(), model.getCallbackName());
    }

    @Override
    public void clickNext() {
        if (isFinished()) {
            return;
        }

        int errCode = model.getError();

        // A negative error code blocks moving on and is shown with the shop name; zero or above
        // lets the flow go on.
        if (errCode < 0) {
            view.showErrorBox(errCode, model.getName());
            return;
        }

        // A positive mode returns the code and shop to the caller instead of starting
        // registration.
        if (model.getMode() > 0) {
            view.setResultCode(model.getCode(), model.getShopCode());
            return;
        }

        // Normal groups and shops where isDept or isEtc0 holds go to department selection with the
        // codes and inviter; all others go straight to parking registration.
        if (model.isNorGroup() || model.isDept() || model.isEtc0()) {
            view.startShopDepartmentSelectionActivity(model.getShopCode(), model.getCodes(), model.getInviter());
        } else {
            view.startParkingRegistrationActivity(model.getShopCode(), model.getCodes(), model.getInviter());
        }
    }

    @Override
    public void clickRegisterNow(boolean isRegisteredParkingGroup) {
        if (isFinished()) {
            return;
        }

        if (isRegisteredParkingGroup == false) {
            view.startParkingRegistrationActivity(model.getId());

            return;
        }

        view.startParkingListActivity();
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void setResult(Intent data) {
        if (isFinished()) {
            return;
        }

        // Takes the returned data into the model, then branches the same way as clickNext.
        model.setData(data);

        if (model.isNorGroup() || model.isDept() || model.isEtc0()) {
            view.startShopDepartmentSelectionActivity(model.getShopCode(), model.getCodes(), model.getInviter());
        } else {
            view.startParkingRegistrationActivity(model.getShopCode(), model.getCodes(), model.getInviter());
        }
    }

    @Override
    public void setCodeContents(String contents) {
        if (isFinished()) {
            return;
        }

        model.setCodeContents(contents);

        view.initUi(model.getCodes(), true);

        // Only a scan that yields three code parts starts the shop lookup; fewer parts leave the
        // fields for the user to complete.
        if (model.getCodes().size() == 3) {
            view.startProgress();
            model.getShopCodeByCode();
        }

    }

    @Override
    public void inputCode(int index, String text) {
        if (isFinished()) {
            return;
        }

        model.addCode(index, text);
    }

    @Override
    public void clickTerms() {
        view.startTermsDetailViewActivity(model.getName());
    }

    @Override
    public void onShopInfoDone(int groupStatus) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        view.updateUi(model.getShopCode(), model.isAlreadyJoinedGroup());

    }

    @Override
    public void onAddShopDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // A normal group with parking phone enabled shows nothing here; any other result gets the
        // completion box, its button asked for only for normal groups.
        if (model.isNorGroup() && model.isParkingPhoneEnabled()) {

        } else {
            view.showRegistCompleteBox(model.getName(), model.isNorGroup());
        }
    }

    @Override
    public int getMode() {
        if (model != null) {
            return model.getMode();
        }

        return 0;
    }
}
