/*
 * Connects the phone-number screen to a ThinkcallModel. Number and region input go straight into
 * the model. A request is checked against the model's error code before the popup opens. The
 * popup's result is handed to the model with a progress indicator running, and the model answers
 * through onAccountState or onError, which stop the progress and either navigate or show the
 * error. onDestroy clears the view and model references, and every later call returns early.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.ThinkcallModel;

public class ThinkcallPresenter implements ThinkcallContract.Presenter, ThinkcallContract.OnThinkcallListener {
    private ThinkcallContract.View thinkcallView = null;
    private ThinkcallModel thinkcallModel = null;

    public ThinkcallPresenter(ThinkcallContract.View view, ThinkcallModel model) {
        this.thinkcallView = view;
        this.thinkcallModel = model;
        // Registration routes onAccountState, onError and onInitDone from the model into this
        // presenter.
        this.thinkcallModel.setListener(this);
    }

    @Override
    public void clickThinkcallRequest(String email) {
        if(this.isFinished())
            return;

        // A negative code blocks the popup and is shown in an error box; zero or above continues.
        int errorCode = this.thinkcallModel.getErrorCode();
        if(errorCode < 0) {
            this.thinkcallView.showErrorBox(errorCode);
            return;
        }

        // The argument is passed to the model twice: once to format an E.164 number and once to
        // decide the boolean given to the popup.
        this.thinkcallView.startThinkCallPopupActivity(this.thinkcallModel.formattedPhoneNumberE164(email), this.thinkcallModel.isForJoin(email));
    }

    @Override
    public boolean isFinished() {
        return (this.thinkcallModel == null || this.thinkcallView == null);
    }

    @Override
    public void onAccountState(boolean isExist) {
        if(this.isFinished())
            return;

        this.thinkcallView.stopProgress(this.thinkcallModel.getProgressId());
        // An existing account goes to login with true and false for the flags named isAuto and
        // isPostAuth. A missing account goes to join with the same number and transaction id.
        if(isExist)
            this.thinkcallView.startLoginActivity(this.thinkcallModel.getPhoneNumber(), this.thinkcallModel.getTranId(), true, false);
        else
            this.thinkcallView.startJoinMemberActivity(this.thinkcallModel.getPhoneNumber(), this.thinkcallModel.getTranId() );
    }

    @Override
    public void onDestroy() {
        // The null check makes repeated onDestroy calls harmless.
        if(this.thinkcallModel != null)
            this.thinkcallModel.uninit();

        this.thinkcallModel = null;
        this.thinkcallView = null;
    }

    @Override
    public void onError(int errorCode) {
        if(this.isFinished())
            return;

        this.thinkcallView.stopProgress(this.thinkcallModel.getProgressId());
        this.thinkcallView.showErrorBox(errorCode);
    }

    @Override
    public void onInitDone() {
        if(this.isFinished())
            return;

        // The phone number is shown in national format, converted by the model.
        this.thinkcallView.initUi(this.thinkcallModel.getDisplayCountries(), this.thinkcallModel.getCountryName(), this.thinkcallModel.getNationalPhoneNumber(this.thinkcallModel.getPhoneNumber()), this.thinkcallModel.isEmptyDevicePhoneNumber() );
    }

    @Override
    public void onRegionCodeChanged(String countryName) {
        if(this.isFinished())
            return;

        // Only the model is updated; the view gets nothing back.
        this.thinkcallModel.setRegionCode(countryName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(this.isFinished())
            return;

        this.thinkcallModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(this.isFinished())
            return;

        this.thinkcallModel.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if(this.isFinished())
            return;

        this.thinkcallModel.init(intent);
    }

    @Override
    public void onTextChanged(String phoneNumber) {
        if(this.isFinished())
            return;

        this.thinkcallModel.setPhoneNumber(phoneNumber);
    }

    @Override
    public void onThinkCallCompleted(Intent data) {
        if(this.isFinished())
            return;

        // The model gets the result first. The progress started next is stopped by onAccountState
        // or onError.
        this.thinkcallModel.onThinkCallResult(data);
        this.thinkcallView.startProgress();
    }

    @Override
    public void setProgressId(int progressId) {
        if(this.isFinished())
            return;

        this.thinkcallModel.setProgressId(progressId);
    }
}
