/*
 * Connects the extra parking settings view to ParkingEtcSettingsModel. It registers itself as the
 * model's listener, forwards lifecycle calls and clicks, and redraws the list when the model
 * finishes init, loads the group user or updates the profile. Secession runs under a progress
 * indicator, which is stopped on success or on error using the model's progress id. After
 * onDestroy both references are null, and isFinished makes the guarded callbacks return early.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.parking.model.ParkingEtcSettingsModel;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class ParkingEtcSettingsPresenter implements ParkingEtcSettingsContract.Presenter, ParkingEtcSettingsContract.OnParkingEtcSettingsListener {
    private ParkingEtcSettingsContract.View view;
    private ParkingEtcSettingsModel model;

    public ParkingEtcSettingsPresenter(ParkingEtcSettingsContract.View view, ParkingEtcSettingsModel model) {
        this.view = view;
        this.model = model;
        // This must happen before onStart so that the model's onInitDone reaches this presenter.
        model.setListener(this);
    }

    @Override
    public void clickBack() {
        if (isFinished()) {
            return;
        }

        // Passing false for clear marks a normal exit, as opposed to the exit after secession.
        view.setResult(model.isRefresh(), false);
    }

    @Override
    public void clickItem(ParkingEtcSettingItem item) {
        // Clicks on rows other than PROFILE, CAR_COUNT and SECESSION do nothing.
        if (item.getId() == ParkingEtcSettingItem._ID.PROFILE) {
            // Apartment groups open a screen keyed by group and group user; other groups need only
            // the group id.
            if (model.isApartment()) {
                view.startEditAptProfileManageActivity(model.getGroupId(), model.getGroupUserId());
            }
            else {
                view.startEditGroupUserActivity(model.getGroupId());
            }
        }
        else if (item.getId() == ParkingEtcSettingItem._ID.CAR_COUNT) {
            view.showCarCountSelectionBox(model.getDlgItems());
        }
        else if (item.getId() == ParkingEtcSettingItem._ID.SECESSION) {
            view.showSecessionBox();
        }
    }

    @Override
    public void clickSecession() {
        // The progress indicator is shown before the request so that onSecessionDone or onError
        // can stop it.
        view.startProgress();
        model.secession();
    }

    @Override
    public void clickSelection() {
    }

    @Override
    public String getSubTitle() {
        // Gives an empty subtitle once onDestroy has cleared the model.
        return model != null ? model.getGroupName() : "";
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            // uninit runs before the references are dropped so the model can release its own
            // state.
            model.uninit();
        }
        model = null;
        view = null;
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
    public void onGetGroupUserDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getSections(), model.getItems());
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
    public void onSecessionDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        // Passes clear as true so the caller can tell a secession exit from a normal back press.
        view.setResult(model.isRefresh(), true);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }

    @Override
    public void setSelection(int no) {
        model.setSelection(no);
    }

    @Override
    public void updateProfile() {
        if (isFinished()) {
            return;
        }

        model.updateProfile();
        // The list is redrawn right after the model call, not through a listener callback.
        view.updateUi(model.getSections(), model.getItems());
    }
}
