/*
 * Connects the contacts management screen to its model. onStart calls model.init, and onInitDone
 * draws the model's items with no progress id. A click on the auto-add item toggles that setting
 * in the model without showing progress. A click on any other item shows progress and asks the
 * model to refresh, and onRefreshDone redraws the list with the model's progress id so the view
 * can close that dialog.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.ContactsManageModel;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;

public class ContactsManagePresenter implements
        ContactsManageContract.Presenter,
        ContactsManageContract.OnContactsManageListener
{
    private ContactsManageContract.View view;
    private ContactsManageModel model;

    public ContactsManagePresenter(ContactsManageContract.View view, ContactsManageModel model) {
        this.view = view;
        this.model = model;

        // Registration routes init, refresh and error callbacks back to this presenter.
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
        // empty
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

    @Override
    public void onError(int errorCode) {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.showErrorBox(errorCode);
    }

    @Override
    public void onInitDone() {
        if(isFinished()) {
            return;
        }

        // Passes -1 because no progress was started during init.
        view.updateUi(model.getItems(), -1);
    }

    @Override
    public void clickItem(ContactsManageItem._ID id) {
        if(isFinished()) {
            return;
        }

        // Only ID_AUTO_ADD is a toggle; every other id is handled as a refresh request.
        if(id == ContactsManageItem._ID.ID_AUTO_ADD) {
            model.toggleAutoAddContacts();
        } else {
            view.startProgress();

            model.refresh();
        }
    }

    @Override
    public void onRefreshDone() {
        if(isFinished()) {
            return;
        }

        // The id comes from the model, where setProgressId stored the progress shown in clickItem,
        // so the view can close it together with the redraw.
        view.updateUi(model.getItems(), model.getProgressId());
    }
}
