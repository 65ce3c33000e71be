/*
 * Presenter for the main settings screen that builds its model with itself as listener. Actions
 * that touch the view need both the model and an attached view. Setters and getters need only the
 * model: after detach, the getters return null, false or 0, and the setters do nothing. onResuming
 * rebuilds the whole screen from the model's current values. The model calls onQRCodeDone when it
 * has processed QR contents given through setQRContents, and the presenter then opens the code
 * entry screen.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.setting.data.MainSettingModel;

public class MainSettingPresenter implements MainSettingContract.Presenter, MainSettingModel.OnMainSettingListener {
    private Activity activity = null;
    private MainSettingContract.View view = null;
    private MainSettingModel model = null;

    public MainSettingPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new MainSettingModel(activity, this);
    }

    private boolean isUnavailable()
    {
        if(null == this.model || null == this.view)
            return true;
        return false;
    }

    @Override
    public void attachView(MainSettingContract.View view) {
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
    public void onQRCodeDone(String QRContent) {
        if(isUnavailable())
            return ;
        // The QR content comes from the model's callback, not from the value passed to
        // setQRContents.
        this.view.startInputCodeNumActivity(QRContent);
    }

    @Override
    public void onResuming() {
        // All values are read fresh on each resume, so changes made on other screens show up when
        // the user returns.
        if(null != this.model && null != this.view)
            this.view.updateUi(this.model.getCurrentVersion(), this.model.getFontSize(), this.model.isOnCallEnabled(),
                    this.model.isOrgDataEnabled(), this.model.isOrgPartyDataEnabled(), this.model.isPartyDataEnabled(),
                    this.model.isBatteryOptimization(), this.model.getThumbUrl(), this.model.getName(), this.model.isLockScreen(),
                    this.model.isDriverEnabled(), this.model.getMileage(), this.model.isDisableOidriver());
    }

    @Override
    public void clickLockScreen() {
        if(null != this.model && null != this.view) {
            // An existing lock screen opens the edit screen, and otherwise the screen for setting
            // one up opens.
            if(this.model.isLockScreen())
                this.view.startEditLockScreenActivity();
            else
                this.view.startLockScreenActivity();
        }
    }

    @Override
    public void clickExcludingBatteryOptimization() {
        if(null != this.model && null != this.view) {
            // When the model reports isBatteryOptimization as true, the battery optimization
            // screen opens; otherwise the view is asked to request it.
            if(this.model.isBatteryOptimization())
                this.view.startBatteryOptimizations();
            else
                this.view.reqBatteryOptimization();
        }
    }

    @Override
    public void clickDriverSettings() {
        if(null != this.model && null != this.view) {
            this.view.startActivityDriverSettings(this.model.isDriverEnabled());
        }
    }

    @Override
    public void updateServerNoticeRead(boolean isRead) {
        // Writes even when no view is attached.
        if(null == this.model)
            return ;
        this.model.updateServerNoticeRead(isRead);
    }

    @Override
    public ServerNotice getServerNotice() {
        return null != this.model ? this.model.getServerNotice() : null;
    }

    @Override
    public boolean isServerNoticeRead() {
        return null != this.model ? this.model.isServerNoticeRead() : false;
    }

    @Override
    public void setPrivacyChatTime(int options) {
        if(null == this.model)
            return ;
        this.model.setPrivacyChatTime(options);
    }

    @Override
    public void setQRContents(String QRContents) {
        if(null == this.model)
            return ;
        this.model.setQRContents(QRContents);
    }

    @Override
    public int getFontSize() {
        // Returns 0 once the model has been released.
        return (this.model != null ? this.model.getFontSize() : 0);
    }

    @Override
    public void setFontSize(int nSize) {
        if(null == this.model)
            return ;
        this.model.setFontSize(nSize);
    }
}
