/*
 * Connects an EPCModel, created in the constructor with this presenter as its listener, to an
 * attached view. The view calls init with the launching Intent, and the model's onInitDone
 * callback then fills the view from the model's getters. Typed text and country choices are pushed
 * into the model, and clickConfirm checks the text before handing the result to the view.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.organization.service.data.EPCModel;
import net.brabevel.oitalk.organization.service.data._ID;

public class EPCPresenter implements EPCContract.Presenter, EPCModel.OnEPCModelListener {

    private EPCContract.View view = null;
    private EPCModel model = null;

    public EPCPresenter(Context context) {
        this.model = new EPCModel(context, this);
    }

    /**
     * Stays true once detachView has cleared the model, so attaching a new view afterwards still
     * leaves every guarded method doing nothing.
     */
    private boolean isDetached() {
        return (this.model == null || this.view == null);
    }

    @Override
    public void attachView(EPCContract.View view) {
        this.view = view;
    }

    @Override
    public void clickConfirm() {
        if (isDetached() == true) {
            return;
        }

        // Car number ids are checked only when the text is non-empty, so CAR_NUM with empty text
        // skips the check and is returned as is. A failed check shows error -20000 and returns
        // without a result.
        String data = model.getData();
        if ((model.getId() == _ID.CAR_NUM || model.getId() == _ID.EXTEND_CAR_NUM_1 || model.getId() == _ID.EXTEND_CAR_NUM_2) && model.isEmptyText(data) == false) {
            if (model.isValidCarNum(data) == false) {
                // invalid car number
                view.showErrorBox(-20000);
                return;
            }
        }

        // For phone ids the model saves the entered number before the result is handed back.
        if (model.getId() == _ID.RECV_PHONE || model.getId() == _ID.EXTEND_RECV_PHONE_1 || model.getId() == _ID.EXTEND_RECV_PHONE_2) {
            model.savePhoneNumber();
        }
        view.setResult(model.getId(), data, model.getNationCode());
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
    public void init(Intent intent) {
        if (isDetached() == true) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void onInitDone() {
        if (isDetached() == true) {
            return;
        }
        view.initUi(model.getId(), model.getLabel(), model.getData(), model.getHint(), model.getContryNames(), model.getCountryName(), model.getUsedPhoneNumbers());
    }

    @Override
    public void onItemSelectedPhoneNumber(String phoneNumber) {
        view.updatePhoneNumber(phoneNumber);
    }

    @Override
    public void setCountryName(String countryName) {
        if (isDetached() == true) {
            return;
        }
        model.setNationCodeByCountryName(countryName);
    }

    @Override
    public void setInputText(String data) {
        if (isDetached() == true) {
            return;
        }
        model.setData(data);
    }

}
