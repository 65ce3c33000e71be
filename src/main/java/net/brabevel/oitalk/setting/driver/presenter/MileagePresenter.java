/*
 * Connects the mileage screen to MileageModel. The model is created with this presenter as its
 * listener. Both onInitDone and onSyncDone redraw the screen the same way from the model's
 * getters. All work is ignored once detachView has uninitialised the model and cleared both
 * references.
 */
package net.brabevel.oitalk.setting.driver.presenter;

import android.app.Activity;
import android.content.Intent;

import net.brabevel.oitalk.setting.driver.data.MileageModel;

public class MileagePresenter implements MileageContract.Presenter, MileageContract.OnMileageListener {

    private MileageContract.View view;
    private MileageModel model;

    public MileagePresenter(Activity activity) {
        model = new MileageModel(activity, this);
    }

    private boolean isDetached() {
        return model == null || view == null;
    }


    @Override
    public void attachView(MileageContract.View view) {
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
        if (isDetached()) return;

        model.init(intent);
    }

    @Override
    public void resuming() {
    }

    @Override
    public void setProgressId(int id) {
    }

    @Override
    public void refresh() {
        if(isDetached()) return;

        // The new data comes back through onSyncDone, which repaints the whole screen.
        model.syncOidriversInfo();
    }

    @Override
    public void onInitDone() {
        if(isDetached()) return;

        view.updateUi(model.getMileage(), model.getHistoryCount(), model.getExchange(), model.getLogs());
    }

    @Override
    public void onSyncDone() {
        if(isDetached()) return;

        view.updateUi(model.getMileage(), model.getHistoryCount(), model.getExchange(), model.getLogs());
    }
}
