/*
 * Drives the customer center menu. onStart calls model.init, and onInitDone draws the model's
 * sections and items. clickItem routes by item id: help opens the guide screen, and the system
 * notice item shows progress and requests the server notice. The notice arrives in
 * onServerNoticeDonwloaded, which closes the progress and shows it in a box. Any other id opens a
 * terms screen for the terms type the model maps that id to.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.settings.model.CustomerCenterModel;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;

public class CustomerCenterPresenter implements
        CustomerCenterContract.Presenter,
        CustomerCenterContract.OnCustomerCenterListener
{
    private CustomerCenterContract.View view;
    private CustomerCenterModel model;

    public CustomerCenterPresenter(CustomerCenterContract.View view, CustomerCenterModel model) {
        this.view = view;
        this.model = model;

        // Registration routes init, notice download and error callbacks back to this presenter.
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        if(model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    /**
     * On error the running progress is stopped, and nothing else is shown to the user.
     */
    @Override
    public void onError(int errorCode) {
        if(isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
    }

    @Override
    public void onServerNoticeDonwloaded(ServerNotice serverNotice) {
        if(isFinished()) {
            return;
        }

        // This closes the progress that clickItem started for the system notice request.
        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.showServerNoticeBox(serverNotice);
    }

    @Override
    public void onInitDone() {
        if(isFinished()) {
            return;
        }

        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void clickItem(CustomerCenterItem._ID customerCenteId) {
        // Ids are compared by reference, which is valid for the enum constants used here.
        if(customerCenteId == CustomerCenterItem._ID.ID_HELP) {
            view.startGuideActivity();
        } else if(customerCenteId == CustomerCenterItem._ID.ID_SYS_NOTI) {
            view.startProgress();

            model.getServerNotice();
        } else {
            // Every id other than help and system notice falls through to terms, so the model must
            // map each remaining id to a terms type.
            view.startTermsDetailViewActivity(model.getTermsType(customerCenteId));
        }
    }
}
