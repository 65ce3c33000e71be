/*
 * Routes the parking group list between its view and ParkingListModel. Tapping a group opens its
 * settings if consent was already given, or the consent screen if not. A consent result goes to
 * the model, which answers through onAgreeDone to open settings; a missing result triggers a
 * reload instead. Both init and refresh completions redraw the list from the model's sections and
 * items, and errors get no handling here.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.parking.model.ParkingListModel;

public class ParkingListPresenter implements ParkingListContract.Presenter, ParkingListContract.OnParkingListListener {
    private ParkingListContract.View view;
    private ParkingListModel model;

    public ParkingListPresenter(ParkingListContract.View view, ParkingListModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public void clickItem(String id, boolean agreed) {
        if (agreed) {
            // Groups that were already agreed open with -1 as the request code; onAgreeDone passes
            // the model's code instead.
            view.startParkingSettingsActivity(id, -1);
        }
        else {
            view.startGroupUserAgreeActivity(id);
        }
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onAgreeDone(String groupId, int allowOwnerCode) {
        if (isFinished()) {
            return;
        }

        view.startParkingSettingsActivity(groupId, allowOwnerCode);
    }

    @Override
    public void onAgreeResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        if (intent == null) {
            // With no result data there is nothing for the model to parse, so the list is
            // reloaded.
            reload();
            return;
        }

        model.onAgreeResult(intent);
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            // The model is uninitialised before both references are cleared, after which
            // isFinished returns true.
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onRefreshDone() {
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
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void refresh() {
        if (isFinished()) {
            return;
        }

        model.refresh();
    }

    @Override
    public void reload() {
        if (isFinished()) {
            return;
        }

        model.reload();
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }
}
