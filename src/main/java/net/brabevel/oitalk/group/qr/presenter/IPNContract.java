/*
 * Declares the interfaces for a step where the user enters a car number and a receiving phone
 * number. The step then registers or updates the parking phone.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

public class IPNContract {
    public interface View {
        void updateUi(String phoneNumber);
        void startProgress();
        void stopProgress(int progressId);
        void showErrorBox(int errorCode, String groupId, int progressId);
        /**
         * Takes the progress id so the completion screen can close the dialog itself.
         */
        void startRegistCompleteActivity(String groupId, String groupName, String carNum, String recvPhone, boolean parkingPhone, int progressId);
    }

    public interface Presenter {
        void attachView(IPNContract.View view);
        void detachView();
        void init(Intent intent);
        void clickNextStep();
        void setCarNum(String carNum);
        void setRecvPhoneNum(String phoneNum);
        void setProgressId(int progressId);
        void clickForceUpdateParkingPhone();
    }
}
