/*
 * Drives the registration complete screen. Once the model has loaded, it fills the view with the
 * group name, phone number and the emergency, NOR type and parking SMS flags. On close it either
 * returns the group id as the result or sends the user to the overlay settings guide. After the
 * point popup it opens the main screen for the model's group.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.parking.model.ParkingRegistrationCompleteModel;

public class ParkingRegistrationCompletePresenter implements ParkingRegistrationCompleteContract.Presenter, ParkingRegistrationCompleteContract.OnParkingRegistrationCompleteListener {
    private ParkingRegistrationCompleteContract.View view;
    private ParkingRegistrationCompleteModel model;

    public ParkingRegistrationCompletePresenter(ParkingRegistrationCompleteContract.View view, ParkingRegistrationCompleteModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public void clickClosed(boolean checkDoNotShowAgain) {
        // The guide is skipped if the user ticked "do not show again", the overlay permission is
        // already granted, or no safe phone number is set. For example, a user with a number but
        // no permission who leaves the box unticked sees the guide.
        if (checkDoNotShowAgain || model.isCanDrawOverlays() || model.isEmptySafePhoneNumber()) {
            view.setResult(model.getGroupId());
        }
        else {
            view.startOverlaySettingsGuideActivity();
        }
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        // Only the model is cleared, but isFinished still returns true because it checks the model
        // as well.
        model = null;
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.initUi(model.getGroupName(), model.getNationPhoneNumber(), model.isEmergencyNoti(), model.isNorType(), model.isParkingSMS());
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
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void setPointPopupResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // Whatever the popup returned, the next screen is the main screen opened on this group.
        view.startMainActivity(model.getGroupId());
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }
}
