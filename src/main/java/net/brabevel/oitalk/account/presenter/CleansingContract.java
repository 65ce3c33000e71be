/*
 * Defines the three roles of a timed auth-code screen. The model reports auth, cleansing, timer
 * ticks, timeout and Play services availability failures through OnCleansingListener. The
 * presenter turns these reports into View calls, and turns user actions into model calls.
 */
package net.brabevel.oitalk.account.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class CleansingContract {
    public interface View extends BaseView<Presenter> {
        void showCleansingDone();
        void startMainActivity();
        void updateTime(String time);
        void updateUi(String target, String authCode, String time);
        /**
         * Receives the result code and request code from the model's availability check,
         * unchanged.
         */
        void showGoogleApiAvailabilityErrorBox(int googleApiAvailablityResultCode, int requestCode);
    }

    public interface Presenter extends BasePresenter {
        void auth();
        void clickCleansing();
        void resumeTimer();
        void sendAuthCodeToEmail();
        void setAuthCode(String authCode);
    }

    /**
     * onTick fires on each timer step. onTimeout fires when the timer runs out.
     */
    public interface OnCleansingListener extends BaseModelListener {
        void onAuthDone();
        void onCleansingDone();
        void onTick();
        void onTimeout();
        void onGoogleApiAvailabilityError(int googleApiAvailablityResultCode, int requestCode);
    }
}
