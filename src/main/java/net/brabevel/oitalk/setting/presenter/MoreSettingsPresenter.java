/*
 * Presenter for the more settings screen. Its model reports cache clearing results back to it as
 * the listener. clearCache starts the view's progress and hands the work to the model. onClearDone
 * and onError then stop that progress, using the id stored through setProgressId, and show either
 * a done dialog or an authentication error dialog.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.MoreSettingsModel;

public class MoreSettingsPresenter implements MoreSettingsContract.Presenter, MoreSettingsContract.OnClearCacheListener {
    private Activity activity = null;
    private MoreSettingsContract.View view = null;
    private MoreSettingsModel model = null;

    public MoreSettingsPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new MoreSettingsModel(activity, this);
    }

    @Override
    public void attachView(MoreSettingsContract.View view) {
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
    public void clearCache() {
        if(null == this.model || null == this.view)
            return ;
        // With an empty email the request stops here, before any progress starts, and the view is
        // not told anything.
        if(this.model.isEmtpyEmail()) {
            return ;
        }
        this.view.startProgress();
        this.model.clearCache();
    }

    @Override
    public void onError(int gcode) {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            // The error dialog is given the model's email and national phone number along with the
            // code.
            this.view.showErrAuthDlg(gcode, this.model.getEmail(), this.model.getNationalPhoneNumber());
        }
    }

    @Override
    public void onClearDone() {
        if(null != this.view && null != this.model) {
            this.view.stopProgress(this.model.getProgressId());
            this.view.showClearCacheDoneDlg();
        }
    }

    @Override
    public void setProgressId(int startno) {
        // Needs only the model, so it works before a view is attached.
        if(null == this.model)
            return ;
        this.model.setProgressId(startno);
    }
}
