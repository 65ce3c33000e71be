/*
 * Declares the interfaces for a registration step that shows an agreement state and offers
 * register or unregister. It can also branch to parking-number input, completion or the main
 * screen.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import java.util.List;

public class SPSContract {
    public interface View {
        void onFinish();
        void startMainActivity();
        /**
         * Receives the full registration state so the parking-number step can continue where this
         * one stops.
         */
        void startInputParkingNumberActivity(String groupId, String groupName, String type, List<String> codeNums, List<String> deptIds, String etc0);
        void showErrorBox(int errorCode, String message, int progressId);
        void startProgress();
        void stopProgress(int progressId);
        void startRegistCompleteActivity(String groupId, String groupName, String type, boolean openChatActived, int progressId);
        void updateUi(String groupName, boolean agreeChecked);
        void showGroupJoinComplete();
    }

    public interface Presenter {
        void attachView(SPSContract.View view);
        void detachView();
        void init(Intent intent);
        void clickBackPressed();
        void clickUnRegist();
        void clickRegist();
        void setProgressId(int progressId);
    }
}
