/*
 * Dispatches the main settings screen. The model is initialised in onStart and refreshed on every
 * onResume, and onInitDone, onRefreshDone and refresh all redraw the sectioned list with progress
 * id 0. clickItem maps each SettingItem id to a destination, asking the model first wherever the
 * target depends on state, such as the driver, battery-optimization and screen-lock items. The
 * update methods each ask the model to rebuild one item by id.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.SettingsModel;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class SettingsPresenter implements SettingsContract.Presenter,
                                          SettingsContract.OnSettingListListener {
    private SettingsContract.View mView;
    private SettingsModel mModel;

    public SettingsPresenter(SettingsContract.View view, SettingsModel model) {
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
        if (isFinished()) return;
        // The model is asked to refresh every time the screen resumes, on top of the init done
        // once in onStart.
        mModel.refresh();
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
        // The progress id is fixed at 0 here, in refresh and in onRefreshDone.
        mView.updateUi(mModel.getSections(), mModel.getItems(), 0);
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void updateItem(SettingItem._ID id) {
        if (isFinished()) return;
        mModel.updateItem(id);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void refresh() {
        if (isFinished()) return;
        // Redraws from the model's current lists without asking the model to reload; onResume is
        // the path that calls mModel.refresh.
        mView.updateUi(mModel.getSections(), mModel.getItems(), 0);
    }
    @Override
    public void clickItem(SettingItem._ID id) {
        if (isFinished()) return;
        // Ids are compared by reference in an if-chain, and an id with no branch does nothing.
        // ID_DRIVER goes through clickDrive, so menu clicks and service-item clicks follow the
        // same rule.
        if (SettingItem._ID.ID_INVITE == id) {
            mView.startInviteMembersActivity();
        } else if (SettingItem._ID.ID_PROFILE == id) {
            mView.startEditAccountActivity();
        } else if (SettingItem._ID.ID_QR_CODE == id) {
            mView.startQRCodeScanActivity();
        } else if (SettingItem._ID.ID_PARKING == id) {
            mView.startParkingPhoneActivity();
        } else if (SettingItem._ID.ID_DRIVER == id) {
            clickDrive();
        } else if (SettingItem._ID.ID_CONTACTS_MANAGE == id) {
            mView.startContactsManageActivity();
        } else if (SettingItem._ID.ID_BLOCKED_MANAGE == id) {
            mView.startBlockedFriendsActivity();
        } else if (SettingItem._ID.ID_NOTI == id) {
            mView.startNotificationsActivity();
        } else if (SettingItem._ID.ID_NOTI_SETTINGS_LIST == id) {
            mView.startNotificationSettingsListActivity();
        } else if (SettingItem._ID.ID_FONT_SIZE == id) {
            // initFontSize runs before getFontItems, so the list box is built from freshly
            // initialised font data.
            mModel.initFontSize();
            mView.showFontSizeSettingsBox(mModel.getFontItems());
        } else if (SettingItem._ID.ID_BARRERY_OPT == id) {
            // When the model reports optimization as true, the system settings page opens; when it
            // reports false, startRequestBatteryOptimizations is called instead.
            if (mModel.isBatteryOptimization()) {
                mView.startBatteryOptimizationSettings();
            } else {
                mView.startRequestBatteryOptimizations();
            }
        } else if (SettingItem._ID.ID_ADVANCED == id) {
            mView.startAdvancedSettingsActivity();
        } else if (SettingItem._ID.ID_SCREEN_LOCK == id) {
            // With no lock set, the lock settings screen opens; with a lock set, the unlock screen
            // opens instead.
            if (!mModel.isScreenLock()) mView.startScreenLockSettingsActivity();
            else mView.startScreenUnlockActivity();
        } else if (SettingItem._ID.ID_CUSTOMER == id) {
            mView.startCustomerCenterActivity();
        } else if (SettingItem._ID.ID_VER_INFO == id) {
            mView.startVersionInfoActivity();
        } else if (SettingItem._ID.ID_OICALL == id) {
            mView.startRepresentativeOicallSettingsListActivity();
        } else if (SettingItem._ID.ID_POINT == id) {
            mView.startPointShopActivity();
        }
    }

    @Override
    public void clickPointShop() {
        if (isFinished()) return;
        mView.startPointShopActivity();
    }

    @Override
    public void onRefreshDone() {
        if (isFinished()) return;
        mView.updateUi(mModel.getSections(), mModel.getItems(), 0);
    }

    @Override
    public void setFontSizeIndex(int index) {
        if (isFinished()) return;
        mModel.setFontSizeIndex(index);
    }

    @Override
    public void saveFontSize() {
        if (isFinished()) return;
        // The index chosen through setFontSizeIndex is applied by having the model update the
        // ID_FONT_SIZE item.
        mModel.updateItem(SettingItem._ID.ID_FONT_SIZE);
    }

    @Override
    public void setQRCodeContents(String contents) {
        if (isFinished()) return;
        // The model parses the raw scanned text, and the parsed result opens the code input
        // screen.
        mView.startCodeInputActivity(mModel.getQRCodeParse(contents));
    }

    @Override
    public void clickDrive() {
        if (isFinished()) return;
        // An enabled driver goes straight to the driver screen; otherwise the driver settings
        // screen opens.
        if (mModel.isDriverEnabled()) mView.startDriverActivity();
        else mView.startDriverSettingsActivity();
    }

    @Override
    public void clickServiceItem(ServiceType type) {
        if (isFinished()) return;
        // Only COUPON, PARKING_PHONE and DRIVE act here; any other ServiceType does nothing.
        if (ServiceType.COUPON == type) mView.startCouponActivity();
        else if (ServiceType.PARKING_PHONE == type) mView.startParkingPhoneActivity();
        else if (ServiceType.DRIVE == type) clickDrive();
    }

    @Override
    public void updateProfile() {
        if (isFinished()) return;
        mModel.updateItem(SettingItem._ID.ID_PROFILE);
    }

    @Override
    public void updateScreenLock() {
        if (isFinished()) return;
        mModel.updateItem(SettingItem._ID.ID_SCREEN_LOCK);
    }

    @Override
    public void updateDriver() {
        if (isFinished()) return;
        mModel.updateItem(SettingItem._ID.ID_DRIVER);
    }

    @Override
    public void updateMileage() {
        if (isFinished()) return;
    }

    @Override
    public void setProgressId(int progressId) {

    }

    @Override
    public boolean isFinished() {
        return mModel == null || mView == null;
    }

    @Override
    public void onBatteryOptimizationChanged() {
        if (isFinished()) return;
        // Rebuilds only the ID_BARRERY_OPT item in the model rather than the whole list.
        mModel.updateItem(SettingItem._ID.ID_BARRERY_OPT);
    }
}
