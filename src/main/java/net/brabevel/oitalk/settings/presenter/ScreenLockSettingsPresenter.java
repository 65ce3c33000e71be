/*
 * Handles the screen-lock toggle in two steps. setChecked passes the switch state to the model,
 * and the model answers with onCheckedChangedDone. For true, that opens the lock screen in set
 * mode; for false, it just shows the switch off. setScreenLock stores a final value and redraws
 * from the model, and clickChangePasscode opens the lock screen in change mode.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.ScreenLockSettingsModel;

public class ScreenLockSettingsPresenter implements ScreenLockSettingsContract.Presenter,
                                                    ScreenLockSettingsContract.OnScreenLockSettingsListener {
    private ScreenLockSettingsContract.View mView;
    private ScreenLockSettingsModel mModel;

    public ScreenLockSettingsPresenter(ScreenLockSettingsContract.View view, ScreenLockSettingsModel model) {
        this.mView = view;
        this.mModel = model;
        model.setListener(this);
    }
    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        mModel.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (mModel != null) mModel.uninit();
        mModel = null;
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        mView.updateUi(mModel.isScreenLock());
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void setChecked(boolean checked) {
        if (isFinished()) return;
        mModel.setChecked(checked);
    }

    @Override
    public void setScreenLock(boolean screenLock) {
        if (isFinished()) return;
        mModel.setScreenLock(screenLock);
        // The view is redrawn from the model's value rather than the argument, so it shows
        // whatever the model actually kept.
        mView.updateUi(mModel.isScreenLock());
    }

    @Override
    public void clickChangePasscode() {
        if (isFinished()) return;
        mView.startScreenLockActivity(true);
    }

    @Override
    public void onCheckedChangedDone(boolean checked) {
        // Turning the lock on is handed to the passcode screen opened with change=false, so the
        // switch is not redrawn here; turning it off redraws at once.
        if (checked) {
            mView.startScreenLockActivity(false);
        } else {
            mView.updateUi(checked);
        }
    }

    @Override
    public void setProgressId(int progressId) {

    }

    @Override
    public boolean isFinished() {
        return mModel == null || mView == null;
    }
}
