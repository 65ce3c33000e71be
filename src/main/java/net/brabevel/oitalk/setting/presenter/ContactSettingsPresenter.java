/*
 * Presenter for contact settings that builds its model with itself as the refresh listener.
 * refreshContacts starts the view's progress and asks the model to refresh. The model then calls
 * onRefreshDone or onError, and both stop the progress using the id stored in the model. The id is
 * not reset afterwards, so it stays set until setProgressId replaces it.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.ContactSettingsModel;

public class ContactSettingsPresenter implements ContactSettingsContract.Presenter, ContactSettingsContract.OnContactSettingsListener {
    private Activity activity = null;
    private ContactSettingsContract.View view = null;
    private ContactSettingsModel model = null;

    public ContactSettingsPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new ContactSettingsModel(activity, this);
    }

    @Override
    public void attachView(ContactSettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if(null != this.model) {
            this.model.uninit();
            this.model = null;
        }
        view = null;
        activity = null;
    }

    @Override
    public void initContactSettings() {
        if(null != this.view && null != this.model) {
            this.view.setAutoContactChecked(this.model.isAddAutoContactChecked());
            this.view.setContactSyncDate(this.model.getContactSyncDate());
        }
    }

    @Override
    public void onError(int gcode) {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            this.view.showErrorTostMessage(gcode);
        }
    }

    @Override
    public void onRefreshDone() {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            // The sync date is read again after the refresh, so the view shows the new value.
            this.view.onRefreshDone(this.model.getContactSyncDate());
        }
    }

    @Override
    public void refreshContacts() {
        // The progress starts before the model is asked to refresh, so a quick completion callback
        // always has a progress to stop.
        if(null != this.model && null != this.view) {
            this.view.startProgress();
            this.model.refreshContacts();
        }
    }

    @Override
    public void setProgressId(int startno) {
        // Needs only the model, so the id can be stored before a view is attached.
        if(null == this.model)
            return ;
        this.model.setProgressId(startno);
    }

    @Override
    public void toggle() {
        if(null != this.view && null != this.model)
            this.view.setAutoContactChecked(this.model.toggle());
    }
}
