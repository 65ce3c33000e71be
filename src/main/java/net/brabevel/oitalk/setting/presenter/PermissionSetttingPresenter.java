/*
 * Presenter that syncs contacts on the permission screen. syncContacts starts the view's progress
 * and asks the model, which was built with this presenter as its listener, to sync. Whether the
 * sync succeeds or fails, the callback stops the progress using the model's stored id and opens
 * the splash screen.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.PermissionSettingModel;

public class PermissionSetttingPresenter implements PermissionSettingContract.Presenter, PermissionSettingContract.OnSyncContactsListener {
    private Activity activity = null;
    private PermissionSettingContract.View view = null;
    private PermissionSettingModel model = null;

    public PermissionSetttingPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new PermissionSettingModel(activity, this);
    }

    @Override
    public void attachView(PermissionSettingContract.View view) {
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
    public void onError(int gcode) {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            // The error path moves to the splash screen just like success, so the flow continues
            // even without a finished sync.
            this.view.startSplashActivity();
        }
    }

    @Override
    public void onSyncContactsDone() {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            this.view.startSplashActivity();
        }
    }

    @Override
    public void setProgressId(int startno) {
        // Only the model is required, so the id can be stored before a view is attached.
        if(null == this.model)
            return ;
        this.model.setProgressId(startno);
    }

    @Override
    public void syncContacts() {
        if(null != this.view && null != this.model) {
            // The progress starts before the sync is requested, so either callback has a progress
            // to stop.
            this.view.startProgress();
            this.model.syncContacts();
        }
    }

}
