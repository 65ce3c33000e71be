/*
 * Mediates the find-email screen between a view and a FindEmailModel. Text edits are written into
 * the model, and the model reports back through onInitDone, onFindEmailDone and onError, which
 * drive the view. The constructor registers this presenter as the model's listener, so a null
 * model there fails at once. Every other method except onDestroy first checks isFinished and does
 * nothing once either reference is null. onDestroy uninitialises the model and clears both
 * references, so any model callback that arrives later is dropped.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.account.data.FindEmailModel;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailPresenter implements FindEmailContract.Presenter, FindEmailContract.OnFindEmailListener {

    private FindEmailContract.View view;
    private FindEmailModel model;

    public FindEmailPresenter(FindEmailContract.View view, FindEmailModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        // True once onDestroy has cleared the references, or if a null view was passed in. Each
        // callback uses this as its guard, so calls made after teardown do nothing.
        return model == null || view == null;
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // The stored phone number goes through getNationalPhoneNumber before it is shown. The last
        // flag tells the view whether the number may be edited.
        view.initUi(model.getRealName(), model.getNationalPhoneNumber(model.getPhoneNumber()), model.getCountryName(), model.getDisplayCountries(), model.isPhoneNumberEditingAvailable());
    }

    @Override
    public void onNameTextChanged(String realName) {
        if (isFinished()) {
            return;
        }
        model.setRealName(realName);
    }

    @Override
    public void onPhoneNumberTextChanged(String phoneNumber) {
        if (isFinished()) {
            return;
        }
        model.setPhoneNumber(phoneNumber);
    }

    @Override
    public void onRegionCodeChanged(String regionCode) {
        if (isFinished()) {
            return;
        }
        model.setRegionCode(regionCode);
    }

    @Override
    public void clickThinkCallRequest() {
        if (isFinished()) {
            return;
        }

        // A negative value from getError is shown as an error and the popup is not opened. Zero or
        // a positive value lets the request go ahead.
        int networkError = model.getError();
        if (networkError < 0) {
            view.showErrorBox(networkError);
            return;
        }

        // The popup gets the E.164 form of the number. The third argument is false here, unlike
        // the join screen, which passes model.isForJoin().
        view.startThinkCallPopupActivity(model.getRealName(), model.getPhoneNumberE164(), false);
    }

    @Override
    public void onThinkCallCompleted(Intent data) {
        if (isFinished()) {
            return;
        }
        // Progress starts only when the model accepts the call result. A false return leaves the
        // screen idle.
        if (model.onThinkCallResult(data)) {
            view.startProgress();
        }
    }

    @Override
    public void setProgressId(int pid) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(pid);
    }

    @Override
    public void onFindEmailDone(List<Email> emails) {
        if (isFinished()) {
            return;
        }
        // Progress is stopped by the id stored earlier through setProgressId. The found emails and
        // the transaction id are then handed to the result screen.
        view.stopProgress(model.getProgressId());
        view.startFindEmailResultActivity(emails, model.getTranId());
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        model.init(intent);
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
        // uninit runs only while a model is held, so a second onDestroy does not fail.
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

}
