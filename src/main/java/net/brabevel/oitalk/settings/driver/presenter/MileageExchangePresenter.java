/*
 * Connects the mileage exchange view to MileageExchangeModel. Each bank field or amount change is
 * written into the model and followed by a repaint using model.isEnabled(), so the model decides
 * when the form is enabled. clickOk starts progress and posts the exchange, and onExchangeDone or
 * onError stops it by the model's progress id. onDestroy clears both references, after which
 * guarded methods and late callbacks do nothing.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.driver.model.MileageExchangeModel;

public class MileageExchangePresenter implements MileageExchangeContract.Presenter, MileageExchangeContract.OnMileageExchangeListener{
    private MileageExchangeContract.View view;
    private MileageExchangeModel model;


    public MileageExchangePresenter(MileageExchangeContract.View view, MileageExchangeModel model) {
        this.view = view;
        this.model = model;

        // Registering here means model callbacks reach this presenter from the first init call
        // onward.
        model.setListener(this);
    }




    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void onResume() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // uninit runs while the model is still held. The null check makes a repeated onDestroy
        // harmless.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }

    @Override
    public boolean isFinished() {
        // onDestroy clears both references together, and late model callbacks are dropped by this
        // check.
        return model == null || view == null;
    }





    /*
    MileageExchangeContract.Presenter--------------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void setBankName(String bankName) {
        model.setBankName(bankName);
        // After each bank field change, only the enabled flag is repainted.
        view.updateUi(model.isEnabled());
    }

    @Override
    public void setBankAccountName(String bankAccountName) {
        model.setBankAccountName(bankAccountName);
        view.updateUi(model.isEnabled());
    }

    @Override
    public void setBankNum(String bankNum) {
        model.setBankNum(bankNum);
        view.updateUi(model.isEnabled());
    }

    @Override
    public void setMileageExchange(int MileageExchange) {
        model.setMileageExchange(MileageExchange);
        // The model formats the amount text, so the view shows the model's string rather than the
        // raw int.
        view.updateUi(model.getMileageExchangeToString(), model.isEnabled());
    }

    @Override
    public void clickNumberPicker() {
        // Opens the picker at the current exchange amount, bounded by the model's min and max and
        // moving in the model's step.
        view.showNumberPicker(model.getMinMileage(), model.getMaxMileage(), model.getMileageStep(), model.getMileageExchange());
    }

    @Override
    public void clickOk() {
        view.startProgress();
        model.postExchanges();
    }


    /*
    MileageExchangeContract.OnMileageExchangeListener---------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        // Mileage is read once and reused for the formatted balance and the description, so both
        // show the same value.
        int mileage = model.getMileage();
        view.updateUi(model.getMileageToString(mileage), model.getMileageExchangeToString(), model.getDesc(mileage), model.getBankNames(), model.getBank(), model.getBankNameIdx(), model.isEnabled());
    }

    @Override
    public void onExchangeDone(String doneMessage) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        // The model's message string becomes the title of the done box.
        view.showMileageExchangeDoneBox(doneMessage);
    }

    @Override
    public void onError(int code) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.showErrorBox(code);
    }
}
