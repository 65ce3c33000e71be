/*
 * Connects the mileage exchange request form to RequestMileageModel. Every field edit is stored in
 * the model and followed by a repaint of the request button's enabled state, so the button always
 * reflects the model's own check. clickRequest starts a progress and posts the exchange.
 * onExchangesDone later takes the stored progress id and hands it to either the error box or the
 * success box.
 */
package net.brabevel.oitalk.setting.driver.presenter;

import android.app.Activity;
import android.content.Intent;

import net.brabevel.oitalk.setting.driver.data.RequestMileageModel;

public class RequestMileagePresenter implements RequestMileageContract.Presenter, RequestMileageContract.OnRequestMileageListener {

    private RequestMileageContract.View view;
    private RequestMileageModel model;

    public RequestMileagePresenter(Activity activity) {
        model = new RequestMileageModel(activity, this);
    }

    private boolean isDetached() {
        return model == null || view == null;
    }


    @Override
    public void attachView(RequestMileageContract.View v) {
        view = v;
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
        if (isDetached()) return;

        model.init(intent);
    }

    @Override
    public void resuming() {
    }

    @Override
    public void setProgressId(int id) {
        if(isDetached()) return;

        model.setProgressId(id);
    }

    @Override
    public void setName(String name) {
        if(isDetached()) return;

        model.setBankAccountName(name);
        view.updateUi(model.isButtonEnabled());
    }

    @Override
    public void setBankName(String name) {
        if(isDetached()) return;

        model.setBankName(name);
        view.updateUi(model.isButtonEnabled());
    }

    @Override
    public void setBankAccountNumber(String number) {
        if(isDetached()) return;

        model.setBankAccountNumber(number);
        view.updateUi(model.isButtonEnabled());
    }

    @Override
    public void setReqMileage(int reqMileage) {
        if(isDetached()) return;

        model.setReqMileage(reqMileage);
        // Shows the amount the model holds after setReqMileage, not the argument itself.
        view.updateUi(model.getReqMileage(), model.isButtonEnabled());
    }

    @Override
    public void clickNumberPicker() {
        view.showNumberPicker(model.getMinMileage(), model.getMileage(), model.getMileageStep(), model.getReqMileage());
    }

    @Override
    public void clickRequest() {
        if(isDetached()) return;

        view.startProgress();  // 프로그레스바 띄우기
        // The outcome arrives asynchronously in onExchangesDone, which decides what closes the
        // progress.
        model.postExchanges();
    }

    @Override
    public void onInitDone() {
        if(isDetached()) return;

        view.updateUi(model.getMileage(), model.getReqMileage(), model.getMileageStep(), model.getBanks(), model.getBankIdx(), model.getBankAccountName(), model.getBankAccountNumber(), model.isButtonEnabled());
    }

    @Override
    public void onExchangesDone(int resCode, String msg) {
        if(isDetached()) return;

        // The id is read and then reset to -1, so it is handed to exactly one dialog. A second
        // result would pass -1.
        int tid = model.getProgressId();
        model.setProgressId(-1);

        if(resCode < 0) {
            // Negative result codes are errors, and zero or above counts as success.
            view.showErrorBox(resCode, tid);
        } else {
            view.showExchangesDoneBox(tid, msg);
        }
    }
}
