/*
 * Connects a ParkingEtcSettingsModel, created in the constructor with this presenter as its
 * listener, to an attached view. start passes the Intent to the model, whose onInitDone callback
 * fills the view. Item clicks open the profile editor, the car count picker or the secession
 * dialog, and model callbacks redraw the list or report the secession result. The model holds a
 * progress id that onSecessionDone reads, resets to -1 and hands to the view.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingsModel;

public class ParkingEtcSettingsPresenter implements ParkingEtcSettingsContract.Presenter, ParkingEtcSettingsModel.OnParkingEtcSettingsListener {

    private ParkingEtcSettingsContract.View view = null;
    private ParkingEtcSettingsModel model = null;

    public ParkingEtcSettingsPresenter(Context context) {
        model = new ParkingEtcSettingsModel(context, this);
    }

    private boolean isDetached() {
        return (this.model == null || this.view == null);
    }

    @Override
    public void attachView(ParkingEtcSettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void clickItem(ParkingEtcSettingItem._ID id) {
        if (id == ParkingEtcSettingItem._ID.PROFILE) {
            view.startEidtGroupUserActivity(model.getGroupId(), model.getAccountId(), model.getGroupName(), model.getGroupUserId());
        } else if (id == ParkingEtcSettingItem._ID.CAR_NUM) {
            view.showOwnCarCountSelectionListBox(model.getOwnOfCarCountItems(), model.getOwnOfCarCountIndex());
        } else if (id == ParkingEtcSettingItem._ID.UNREGIST) {
            view.showShopSecessionDlg();
        }
    }

    @Override
    public void clickUnregist() {
        if (isDetached() == true) {
            return;
        }
        // Shows progress before asking the model to leave the group; the outcome arrives in
        // onSecessionDone.
        view.startProgress();
        model.shopSecession(model.getGroupId());
    }

    @Override
    public void detachView() {
        if (this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public String getSubTitle() {
        // Returns an empty string once the presenter has been detached.
        return (model != null) ? model.getGroupName() : "";
    }

    @Override
    public void onInitDone() {
        if (isDetached() == true) {
            return;
        }
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onSecessionDone(boolean isSuccess, int result) {
        if (isDetached() == true) {
            return;
        }
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        view.shopSecessionResult(isSuccess, result, progressId);
    }

    @Override
    public void onSyncGroupUserDone() {
        if (isDetached() == true) {
            return;
        }
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void refreshGroupUser() {
        if (isDetached() == true) {
            return;
        }
        // The refreshed data reaches the view through onSyncGroupUserDone, not through a return
        // value here.
        model.refreshGroupUser();
    }

    @Override
    public void selectOwnOfCarCount(String ownOfCarCount) {
        // Stores the picked count, then redraws the list from the model so the new count is shown.
        model.setOwnOfCarCount(ownOfCarCount);
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void setProgressId(int progressId) {
        if (isDetached() == true) {
            return;
        }
        model.setProgressId(progressId);
    }

    @Override
    public void start(Intent intent) {
        if (isDetached() == true) {
            return;
        }
        model.init(intent);
    }
}
