/*
 * Relays between a PCSModel, created in the constructor with this presenter as its listener, and
 * an attached view. User actions from the view go to the model. The model reports completion
 * through the OnPCSListener callbacks, which redraw the view with sections and items or show
 * progress, errors and result dialogs. A progress id stored in the model is shared state:
 * callbacks read it, reset it to -1 and pass it to the view. After detachView the model is gone,
 * so guarded methods do nothing.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.PCSModel;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class PCSPresenter implements PCSContract.Presenter, PCSModel.OnPCSListener {
    private PCSModel model = null;
    private PCSContract.View view = null;

    public PCSPresenter(Context context) {
        this.model = new PCSModel(context, this);
    }

    private boolean isDetached() {
        return (this.model == null || this.view == null);
    }

    @Override
    public void activityResult(int requestCode, Intent intent) {
        if (isDetached() == true) {
            return;
        }
        model.setData(requestCode, intent);

        // The title is the group name only for a shop list and empty otherwise; onGroupUserDone,
        // onInitDone and onUpdateItem repeat the same rule.
        String title = "";
        if (model.isShopList() == true) {
            title = model.getGroupName();
        }

        view.updateUi(title, model.getSections(), model.getItems(), model.isShop());
    }

    @Override
    public void attachView(PCSContract.View view) {
        this.view = view;
    }

    @Override
    public void checkedItem(ParkingSettingItem item) {
        isDetached();
    }

    @Override
    public void clickConfirm(boolean isConfirm) {
        if (isDetached() == true) {
            return;
        }
        model.updateParkingPhone(isConfirm);
    }

    @Override
    public void clickItem(ParkingSettingItem item) {
        if (isDetached() == true) {
            return;
        }
        // Routes by item id: secession and department open dialogs, and the three state ids toggle
        // their value in the model. Every other id opens the edit activity for that item.
        if (item.getId() == _ID.SECESSION) {
            view.showShopSecessionDlg();
        } else if (item.getId() == _ID.DEPARTMENT) {
            view.showDepartmentListDlg(model.getDeptItems(), item.getLabel());
        } else if (item.getId() == _ID.STATE || item.getId() == _ID.EXTEND_STATE_1 || item.getId() == _ID.EXTEND_STATE_2) {
            // State items must hold a Boolean value, since it is unboxed here; the model receives
            // its negation.
            model.setCheckedItem(item.getId(), !((boolean)item.getValue()));
        } else {
            view.startEditParkingCallActivity(model.getGroupId(), item);
        }
    }

    @Override
    public void clickSettings() {
        view.startParkingEtcSettingsActivity(model.getGroupId());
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
    public String getDepartmentLabel() {
        return (this.model != null) ? this.model.getDepartmentLabel() : "";
    }

    @Override
    public void init(Intent intent) {
        if (isDetached() == true) {
            return;
        }

        // The model starts loading before the progress indicator is shown.
        model.init(intent);
        view.startProgress();
    }

    @Override
    public boolean isDuplicateDong(List<ListDlg.Item> items) {
        // Reports false rather than failing once the presenter has been detached.
        return (model != null && model.isDuplicateDong(items) == true);
    }

    @Override
    public void onError(int result) {
        if (isDetached() == true) {
            return;
        }

        // The stored id is cleared to -1 before use, so a later callback does not stop the same
        // indicator again; -1 here means none is pending.
        int progressId = model.getProgressId();
        model.setProgressId(-1);
        if (progressId != -1) {
            view.stopProgress(progressId);
        }
        // duplicate department
        if (result == -20006) {
            view.showErrorBox(result, model.getDepartmentLabel());
        }
    }

    @Override
    public void onExistCarNum() {
        if (isDetached() == true) {
            return;
        }
        // Shows -20005 with an empty label; no progress id is read or cleared here.
        view.showErrorBox(-20005, "");
    }

    @Override
    public void onGroupUserDone() {
        if (isDetached() == true) {
            return;
        }
        int progressId = model.getProgressId();
        model.setProgressId(-1);
        view.stopProgress(progressId);

        String title = "";
        if (this.model.isShopList() == true) {
            title = this.model.getGroupName();
        }
        view.updateUi(title, this.model.getSections(), this.model.getItems(), this.model.isShop());
    }

    @Override
    public void onInitDone() {
        if (isDetached() == true) {
            return;
        }
        String title = "";
        if (this.model.isShopList() == true) {
            title = this.model.getGroupName();
        }
        view.updateUi(title, this.model.getSections(), this.model.getItems(), this.model.isShop());
    }

    @Override
    public void onParkingPhoneDone(boolean isSuccess, int errResultCode, int result, String description) {
        if (isDetached() == true) {
            return;
        }
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        // Success with result 0 finishes the screen with the progress id, and success with any
        // other result shows a dialog with that code and description. Failure stops any pending
        // progress and shows errResultCode with the description.
        if (isSuccess == true) {
            if (result == 0) {
                view.finish(progressId);
            } else {
                view.showUpdateDoneDlg(result, description, progressId);
            }
        } else {
            if (progressId != -1) {
                view.stopProgress(progressId);
            }
            view.showErrorBox(errResultCode, description);
        }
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
    public void onStartProgress() {
        if (isDetached() == true) {
            return;
        }
        view.startProgress();
    }

    @Override
    public void onUpdateItem() {
        if (isDetached() == true) {
            return;
        }
        view.updateUi((this.model.isShopList() == false)? "" : model.getGroupName(), this.model.getSections(), this.model.getItems(), this.model.isShop());
    }

    @Override
    public void setCheckedDepts(List<ListDlg.Item> items) {
        if (isDetached() == true) {
            return;
        }
        model.setCheckedDepts(items);
        // Redraws the list at once so the new department choice appears.
        onUpdateItem();
    }

    @Override
    public void setProgressId(int progressId) {
        if (isDetached() == true) {
            return;
        }
        model.setProgressId(progressId);
    }

    @Override
    public void shopSecession() {
        if (isDetached() == true) {
            return;
        }
        // Shows progress first, then asks the model to leave the current group; onSecessionDone
        // passes the stored progress id to the view.
        view.startProgress();
        model.shopSecession(model.getGroupId());
    }

}
