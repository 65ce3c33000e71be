/*
 * Validates a car number and receiving phone held in IPNModel, then asks the model either to
 * register the group or to update the parking phone. The result comes back through
 * OnIPNModelListener. The progress id stored by the view is passed on with the result rather than
 * stopped here. After detachView, both references are null and every other method returns early.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.group.qr.data.IPNModel;

public class IPNPresenter implements IPNContract.Presenter, IPNModel.OnIPNModelListener {
    private IPNModel model = null;
    private IPNContract.View view = null;

    public IPNPresenter(Context context) {
        this.model = new IPNModel(context, this);
    }

    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;

        return false;
    }

    @Override
    public void attachView(IPNContract.View view) {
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
        if (isUnavailable()) return;

        model.init(intent);
    }

    @Override
    public void clickNextStep() {
        if (isUnavailable()) return;

        // Checks run in order and the first failure wins: empty car number gives -200001, an
        // invalid one -200003, and an empty phone -200002. Each is shown with an empty group id
        // and progress -1.
        int errorCode = 0;

        if (model.isEmptyCarNum()) {
            errorCode = -200001;
        } else if (model.isValidCarNum(model.getCarNum()) == false) {
            errorCode = -200003;
        } else if (model.isEmptyRecvPhoneNum()) {
            errorCode = -200002;
        } else {
            view.startProgress();

            // Models not of Nor type register the group by QR code; Nor-type models only update
            // the parking phone, without forcing.
            if (model.isNorType() == false) {
                model.registGroupAsQRCode();
            } else {
                model.updateParkingPhone(false);
            }
            // A started request skips the error box below.
            return;
        }

        view.showErrorBox(errorCode, "", -1);
    }

    @Override
    public void setCarNum(String carNum) {
        if (isUnavailable()) return;

        model.setCarNum(carNum);
    }

    @Override
    public void setRecvPhoneNum(String phoneNum) {
        if (isUnavailable()) return;

        model.setRecvPhone(phoneNum);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isUnavailable()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void clickForceUpdateParkingPhone() {
        if (isUnavailable()) return;

        // The same parking-phone update with the force flag set, without the car number and phone
        // checks of clickNextStep.
        view.startProgress();
        model.updateParkingPhone(true);
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        // The stored phone number is shown after conversion by the model's
        // getNationTypePhoneNumber.
        view.updateUi(model.getNationTypePhoneNumber(model.getRecvPhone()));
    }

    @Override
    public void onRegistDone(boolean success, String groupId, String groupName, String carNum, String recvPhone, boolean parkingPhone, int errorCode) {
        if (isUnavailable()) return;

        // The id is read and reset to -1; the view receives it and closes its own dialog.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        if (success == true) {
            view.startRegistCompleteActivity(groupId, groupName, carNum, recvPhone, parkingPhone, progressId);
        } else {
            view.showErrorBox(errorCode, groupName, progressId);
        }
    }
}
