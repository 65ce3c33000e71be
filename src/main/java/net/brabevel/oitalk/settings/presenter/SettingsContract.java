/*
 * Declares the roles for the main settings screen. The View redraws a sectioned list of
 * SettingItem with a progress id, shows a font-size list box, and has one start method per
 * destination screen or system settings page. The Presenter takes clicks by SettingItem id or
 * ServiceType, font-size choices, scanned QR contents, and requests to rebuild single items. The
 * model listener adds a refresh callback.
 */
package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class SettingsContract {
    public interface View extends BaseView<Presenter> {
        /**
         * Sections and items arrive as separate lists; SettingsPresenter passes 0 as progressId in
         * every call it makes.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<SettingItem> data, int progressId);
        void startEditAccountActivity();
        void startNotificationsActivity();
        void startNotificationSettingsListActivity();
        void showFontSizeSettingsBox(List<LBItem> data);
        void startDriverActivity();
        void startParkingPhoneActivity();
        void startParkingListActivity();
        void startQRCodeScanActivity();
        /**
         * Receives the value SettingsPresenter gets from the model by parsing the scanned QR
         * contents.
         */
        void startCodeInputActivity(String code);
        void startCouponActivity();
        void startDriverSettingsActivity();
        void startInviteMembersActivity();
        void startScreenLockSettingsActivity();
        void startScreenUnlockActivity();
        void startBlockedFriendsActivity();
        void startContactsManageActivity();
        void startMileageActivity();
        void startAdvancedSettingsActivity();
        /**
         * SettingsPresenter chooses between this method and startRequestBatteryOptimizations
         * according to the model's battery-optimization state.
         */
        void startBatteryOptimizationSettings();
        void startRequestBatteryOptimizations();
        void startCustomerCenterActivity();
        void startVersionInfoActivity();
        void startRepresentativeOicallSettingsListActivity();
        void startPointShopActivity();
    }

    public interface Presenter extends BasePresenter {
        void updateItem(SettingItem._ID id);
        int getCount();
        void refresh();
        void clickItem(SettingItem._ID id);
        void setFontSizeIndex(int index);
        void saveFontSize();
        void setQRCodeContents(String contents);
        void clickDrive();
        void clickServiceItem(ServiceType type);
        void updateProfile();
        void updateScreenLock();
        void updateDriver();
        void updateMileage();
        void clickPointShop();
        void onBatteryOptimizationChanged();
    }

    public interface OnSettingListListener extends BaseModelListener {
        void onRefreshDone();
    }
}
