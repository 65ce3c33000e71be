/*
 * Connects the driver screen's view to DriverModel. The constructor registers the presenter as the
 * model's listener, so model results come back through onApplyDone, onOidriverRequestDone and
 * onError. Every result handler stops the progress whose id the view stored in the model through
 * setProgressId. onDestroy uninits the model and nulls both references, and every method that
 * checks isFinished then returns early.
 */
package net.brabevel.oitalk.driver.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.driver.model.DriverModel;

public class DriverPresenter implements DriverContract.Presenter,
        DriverContract.OnDriverListener {

    private DriverContract.View view;
    private DriverModel model;

    public DriverPresenter(DriverContract.View view, DriverModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        // True only after onDestroy, or if null was passed to the constructor.
        return model == null || view == null;
    }

    @Override
    public void clickDriverOff(boolean driverOff) {
        if (isFinished()) return;

        view.startProgress();
        model.apply(driverOff ? driverOff : null);
    }


    @Override
    public void callDriver() {
        if (isFinished()) return;

        view.startProgress();
        model.requestOidriver();
    }

    @Override
    public void onApplyDone() {
        if (isFinished()) return;

        // Stops the progress indicator whose id was stored through setProgressId, matching the
        // startProgress call in clickDriverOff.
        view.stopProgress(model.getProgressId());
        view.showDriverOffBox();
    }

    @Override
    public void onOidriverRequestDone(String callNumberString) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.phoneCall(callNumberString);
    }

    /**
     * Empty because onResume draws the screen from the model.
     */
    @Override
    public void onInitDone() {}

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void onSettingsResult(Intent intent) {
        if (isFinished()) return;
        model.reload();
    }


    @Override
    public void setStart(Intent intent) {
        if (isFinished()) return;

        model.setStart(intent);

        // Passes true for isClick, the same as the address choices in clickItem.
        view.updateUi(model.getStartAddress(), true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;

        model.saveInstanceState(outState);
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.showErrorBox(errorCode);
    }


    @Override
    public void onDestroy() {
        // Uninit runs before the references are cleared, so the model can release its state while
        // it is still reachable.
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onResume() {
        if (isFinished()) return;

        view.updateUi(model.getMileage(),
                model.getStartAddress(),
                model.getSections(),
                model.getItems());
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) return;
        model.setProgressId(id);
    }

    @Override
    public void clickItem(Object data) {
        // data must be a DriverModel._ID, or the cast throws. DEFAULT_ADDR applies and saves the
        // default address, RECENTLY_ADDR applies the recent one, and any other id opens the map
        // with the selected location.
        DriverModel._ID id = (DriverModel._ID) data;
        if (id == DriverModel._ID.DEFAULT_ADDR) {
            model.setDefaultAddress();
            model.saveRecentlyStart();

            view.updateUi(model.getAddress(),true);

        } else if (id == DriverModel._ID.RECENTLY_ADDR) {
            model.setRecentlyAddress();

            view.updateUi(model.getLastAddress(),true);

        } else {
            _Map map = model.getSelectedMap();
            view.startMapsActivity(map);
        }
    }

    @Override
    public void clickCall() {
        // With an invalid start, the address picker is shown instead of the call box, so a call is
        // not offered until a start is chosen.
        if (model.isInvalidStart()){
            view.showAddressSelectionListBox(model.getAddressSelectionItems());
            return;
        }

        view.showDriverCallBox(model.getDefaultDriverPhone());
    }

    @Override
    public void clickAddressSettings() {
        view.showAddressSelectionListBox(model.getAddressSelectionItems());
    }

    @Override
    public void clickRecommented() {
        if (isFinished()) return;

        view.startDriverRecommentedActivity();
    }

    @Override
    public void clickLogs() {
        view.startOidriverCallLogsActivity();
    }

    @Override
    public void clickMyMileage() {
        view.startMileageActivity();
    }

    @Override
    public void clickRequestMileage() {
        if (isFinished()) return;

        view.startRequestMileageActivity();
    }
}
