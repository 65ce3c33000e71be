/*
 * Declares the screen and presenter interfaces that SRCPresenter and its view implement for one QR
 * screen.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

public class SRCContract {

    public interface View {
        void startMainActivity();
        void startChameleonRegAndlistActivity();
        void showPermissionDrawOverlaysBox(String groupId);
        void startPermissionDrawOverlays();
        /**
         * isSafeAlarm receives the model's isEmergencyNoti value from SRCPresenter.onInitDone.
         */
        void updateUi(String groupName, String safePhoneNum, boolean isSafeAlarm, boolean isNorType);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        void checkDrawOverlays(boolean requestPermission);
        void clickFinish();
    }
}
