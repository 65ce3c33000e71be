/*
 * Contract for the main settings screen. The presenter answers view events such as resuming and
 * clicks on lock screen, battery optimization and driver settings. It also exposes getters and
 * setters for font size, server notice, QR contents and privacy chat time. The view receives all
 * displayed values in one updateUi call and opens the matching screens.
 */
package net.brabevel.oitalk.setting.presenter;

import net.brabevel.oitalk.api.model.ServerNotice;

public class MainSettingContract {

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void onResuming();
        void clickLockScreen();
        void updateServerNoticeRead(boolean isRead);
        void setQRContents(String QRContents);
        ServerNotice getServerNotice();
        boolean isServerNoticeRead();
        int getFontSize();
        void setFontSize(int nSize);
        void setPrivacyChatTime(int options);

        void clickDriverSettings();
        void clickExcludingBatteryOptimization();

    }

    public interface View {
        /**
         * Passes every displayed value in one call, so the view redraws the whole screen from a
         * single snapshot.
         */
        void updateUi(String versionName, int fontSize, boolean isOnCallEnabled, boolean isOrgDataEnabled,
                      boolean isOrgPartyDataEnabled, boolean isPartyDataEnabled, boolean isBatteryOptimization,
                      String strUrl, String strUserName, boolean isLockScreenEnabled, boolean isDriverEnabled,
                      String strMileage, boolean disableOidriver);
        void showErrorBox(int gcode);
        /**
         * Receives the QR contents once the model has finished handling them.
         */
        void startInputCodeNumActivity(String QRContents);
        void startLockScreenActivity();
        void startEditLockScreenActivity();
        void reqBatteryOptimization();
        void startBatteryOptimizations();
        void startActivityDriverSettings(boolean isDriverEnabled);
    }
}
