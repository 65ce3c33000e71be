/*
 * Declares the contract for the parking registration screen, where a car number and a receiving
 * phone number are entered. The model reports registration through OnParkingRegistrationListener,
 * the view forwards input and clicks through Presenter, and the presenter steers the screen
 * through View.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.webview.Meta;

public class ParkingRegistrationContract {
    public interface OnParkingRegistrationListener extends BaseModelListener {
        /**
         * Carries the group id and the group user id of the new registration.
         */
        void onRegistDone(String groupid, String groupuserid);
    }

    public interface Presenter extends BasePresenter {
        /**
         * This isFinished is a parameter that comes with the car number text and has nothing to do
         * with the presenter's own isFinished check.
         */
        void setCarNumText(String carNum, boolean isFinished);
        void setRecvPhoneNumText(String numStr);
        void clickNext();
        void clickRegisterLater(boolean dontShowAgain);
        void setPointPopupResult(Intent intent);
        void clickForceUpdateParkingPhone();
    }

    public interface View extends BaseView<ParkingRegistrationContract.Presenter> {
        void initUi(boolean quickParking, String carNum, String phoneNumber);
        void nextFocus();
        void setResult(String id);
        void startMainActivity(final String groupId);
        /**
         * Takes the values that the completion screen is opened with.
         */
        void startParkingRegistrationCompleteActivity(String name, String phone, boolean emergency);
        void startPointPopupActivity();
        void showRegiterLaterBox(boolean showForNorType);
        void startParkingSmsSettingsActivity(ShopCode shopCode, Meta meta);
    }
}
