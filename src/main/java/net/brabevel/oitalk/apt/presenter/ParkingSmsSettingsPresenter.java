/*
 * Sits between the parking SMS settings view and its model: user actions go to the model, and the
 * model's listener callbacks come back here to drive the view. The constructor registers this
 * object as the model's listener. Every action and callback checks isFinished, so once onDestroy
 * detaches the model and view, late callbacks do nothing. Request actions start a progress
 * indicator. The done and error callbacks stop it using the id the model holds.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.apt.model.ParkingSmsSettingsModel;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsContract.OnParkingSmsSettingsListener;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsContract.Presenter;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsContract.View;
import net.brabevel.oitalk.terms.data.TermsType;

public class ParkingSmsSettingsPresenter implements Presenter, OnParkingSmsSettingsListener {
    private ParkingSmsSettingsModel model;
    private View view;

    /**
     * The model must not be null, since it is given this presenter as listener right away. Without
     * that registration no completion callback would reach the view.
     */
    public ParkingSmsSettingsPresenter(View view, ParkingSmsSettingsModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    /**
     * Calls uninit before dropping the references. After this every guarded method is a no-op.
     */
    @Override
    public void onDestroy() {
        if (this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    // Finished once detached from either the model or the view.
    @Override
    public boolean isFinished() {
        return this.model == null || this.view == null;
    }

    /**
     * The id is kept in the model and read back by onUpdateDone, onRegiterDone and onError, so
     * stopProgress ends the same indicator.
     */
    @Override
    public void setProgressId(int requestId) {
        if (!isFinished()) {
            this.model.setProgressId(requestId);
        }
    }

    @Override
    public void setPhoneNumberChecked(int pos) {
        if (!isFinished()) {
            this.model.setPhoneNumberChecked(pos);
        }
    }

    @Override
    public void setARS(int pos) {
        if (!isFinished()) {
            this.model.setARS(pos);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!isFinished()) {
            this.model.saveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!isFinished()) {
            this.model.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Returns false instead of throwing once the model is detached.
     */
    @Override
    public boolean isApartment() {
        return this.model != null && this.model.isApartment();
    }

    @Override
    public void onResume() {
    }

    /**
     * Results of init reach the view through onInitDone, not directly from here.
     */
    @Override
    public void onStart(Intent intent) {
        if (!isFinished()) {
            this.model.init(intent);
        }
    }

    @Override
    public void clickRealNameModify() {
        if (!isFinished()) {
            this.view.startRealNameModifyActivity(this.model.getRealName());
        }
    }

    /**
     * Refreshes only when the returned intent carries a non-empty "data" value. The view shows the
     * model's real name rather than that value.
     */
    @Override
    public void setRealNameModifyResult(Intent data) {
        if (!isFinished() && !Utils.isEmpty(this.model.getIntentStr(data, "data"))) {
            this.view.updateUi(this.model.getRealName());
        }
    }

    /**
     * Passes true to regiter, where clickRegisterLater passes false for the same call.
     */
    @Override
    public void clickRegister() {
        if (!isFinished()) {
            this.view.startProgress();
            this.model.regiter(true);
        }
    }

    @Override
    public void clickRegisterLater() {
        if (!isFinished()) {
            // If the model already reports agreement, the screen closes with no request and no
            // progress indicator.
            if (this.model.isAgree()) {
                this.view.onFinish();
                return;
            }
            this.view.startProgress();
            this.model.regiter(false);
        }
    }

    /**
     * The forced update finishes in onUpdateDone, or in onError on failure.
     */
    @Override
    public void clickForceUpdateParkingPhone() {
        if (!isFinished()) {
            this.view.startProgress();
            this.model.updateParkingPhone(true);
        }
    }

    @Override
    public void clickGuide() {
        if (!isFinished()) {
            this.view.startGuideActivity(this.model.getGuideUrl());
        }
    }

    @Override
    public void clickLink(TermsType termsType) {
        // A null type is ignored. Loaded contents arrive through onTermsLoadDone.
        if (!isFinished() && termsType != null) {
            this.model.loadTerms(termsType);
        }
    }

    @Override
    public void onInitDone() {
        if (!isFinished()) {
            this.view.initUi(this.model.getRealName(), this.model.getNationalPhoneNumbers(), this.model.getPhoneNumberCheckedPos(), this.model.getCarNum(), this.model.getMenuItems(), this.model.getArsPos(), this.model.isRegisterLaterButtonVisible(), this.model.getSubmitText());
        }
    }

    /**
     * Rebuilds the form the same way as onInitDone, so synced values replace everything shown.
     */
    @Override
    public void onSyncDone() {
        if (!isFinished()) {
            this.view.initUi(this.model.getRealName(), this.model.getNationalPhoneNumbers(), this.model.getPhoneNumberCheckedPos(), this.model.getCarNum(), this.model.getMenuItems(), this.model.getArsPos(), this.model.isRegisterLaterButtonVisible(), this.model.getSubmitText());
        }
    }

    @Override
    public void onUpdateDone() {
        if (!isFinished()) {
            this.view.stopProgress(this.model.getProgressId());
            this.view.showCompletedBox(this.model.isSms());
        }
    }

    @Override
    public void onRegiterDone() {
        if (!isFinished()) {
            this.view.stopProgress(this.model.getProgressId());
            // A join opens the completion screen with the group ids. Otherwise a completed box
            // shows whether SMS applies.
            if (this.model.isJoin()) {
                this.view.startParkingRegistrationCompleteActivity(this.model.getGroupId(), this.model.getGroupUserId(), this.model.isJoin());
            } else {
                this.view.showCompletedBox(this.model.isSms());
            }
        }
    }

    @Override
    public void onTermsLoadDone(TermsType termsType, String[] contents) {
        if (!isFinished()) {
            this.view.showTermsBox(termsType, contents);
        }
    }

    @Override
    public void onError(int error) {
        if (!isFinished()) {
            // Stops the progress first so the indicator does not stay up behind the error box. The
            // model's group name is passed along with the error code.
            this.view.stopProgress(this.model.getProgressId());
            this.view.showErrorBox(error, this.model.getGroupName());
        }
    }
}
